// Stand-in of the platform: a multi-language text, keyed by locale id.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocaleString extends LinkedHashMap<String, String> {

    public static final String ZH_CN = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(ZH_CN, value);
    }

    public LocaleString(String localeId, String value) {
        put(localeId, value);
    }

    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString s = new LocaleString();
        s.putAll(map);
        return s;
    }

    /**
     * Prefers zh_CN whatever the current language, unlike the platform, which picks the request's
     * language.
     */
    public String getLocaleValue() {
        String v = get(ZH_CN);
        return v != null || isEmpty() ? v : values().iterator().next();
    }

    public void setLocaleValue(String value) {
        put(ZH_CN, value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
