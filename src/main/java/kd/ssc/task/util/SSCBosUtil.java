/*
 * Reads one shared-centre setting value by centre id and key.
 */
package kd.ssc.task.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 共享中心平台工具类
 */
public class SSCBosUtil {

    /**
     * 获取共享中心参数设置（ssc_setting：ssc 共享中心，key 参数名，value 参数值）
     *
     * @param key       参数名
     * @param sscId     共享中心id
     * @param fromCache 是否从缓存读取
     * @return 参数值文本，未设置时为null
     */
    public static Object getSscSettingInfo(String key, long sscId, boolean fromCache) {
        QFilter[] filters = new QFilter("ssc", "=", sscId).and("key", "=", key).toArray();
        // The cache path loads the whole setting object. The direct path queries only the value
        // field, which is all the return statement uses.
        DynamicObject setting = fromCache ? BusinessDataServiceHelper.loadSingleFromCache("ssc_setting", filters)
                : QueryServiceHelper.queryOne("ssc_setting", "value", filters);
        // Returns null when no row matches; otherwise returns the value as text.
        return setting == null ? null : setting.getString("value");
    }
}
