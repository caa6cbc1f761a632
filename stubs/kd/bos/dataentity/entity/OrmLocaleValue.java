// Stand-in of the platform: a stored multi-language value, keyed by locale id.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
}
