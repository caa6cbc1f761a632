/*
 * Maps each assessment object code, "1" to "4", to the field mapping entry for that object type.
 * getAssessTypeByValue scans the constants in declaration order and matches the code exactly.
 */
package kd.ssc.enums.achieve;

/**
 * 考核对象类型；每种类型对应计算因子字段映射中的一项
 */
public enum AssessTypeEnum {

    WORK_GROUP("1", CalFactorFieldConfigEnum.ACHIEVE_WORK_GROUP),

    USER("2", CalFactorFieldConfigEnum.ACHIEVE_USER),

    SSC_ORG("3", CalFactorFieldConfigEnum.ACHIEVE_SSC),

    USER_GROUP("4", CalFactorFieldConfigEnum.ACHIEVE_USER_GROUP);

    private String value;

    private CalFactorFieldConfigEnum factorFieldConfigEnum;

    AssessTypeEnum(String value, CalFactorFieldConfigEnum factorFieldConfigEnum) {
        this.value = value;
        this.factorFieldConfigEnum = factorFieldConfigEnum;
    }

    public String getValue() {
        return value;
    }

    public CalFactorFieldConfigEnum getFactorFieldConfigEnum() {
        return factorFieldConfigEnum;
    }

    /**
     * Returns null when no type has the value.
     */
    public static AssessTypeEnum getAssessTypeByValue(String value) {
        for (AssessTypeEnum assessType : values()) {
            // equals is called on the constant's code, so a null argument matches nothing and
            // yields null instead of throwing.
            if (assessType.value.equals(value)) {
                return assessType;
            }
        }
        return null;
    }
}
