/*
 * Lists the aggregation names a factor can use, as lowercase text. The lookup compares with
 * equals, so "SUM" or null returns null rather than SUM.
 */
package kd.ssc.enums.achieve;

/**
 * 计算因子的聚合方式
 */
public enum FactorAggTypeEnum {

    SUM("sum"),

    COUNT("count"),

    AVG("avg"),

    MAX("max"),

    MIN("min");

    private String value;

    FactorAggTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns null when no aggregation type has the value.
     */
    public static FactorAggTypeEnum getFactorAggTypeByValue(String value) {
        for (FactorAggTypeEnum aggType : values()) {
            if (aggType.value.equals(value)) {
                return aggType;
            }
        }
        return null;
    }
}
