/*
 * Pairs a key from the field mapping JSON with a display name. AssessTypeEnum points at four of
 * these entries; ACHIEVE_ACCESS_TIME is the one it does not use.
 */
package kd.ssc.enums.achieve;

/**
 * 计算因子字段映射项：fieldKey 为字段映射 JSON 中的键，fieldName 为提示用的名称
 */
public enum CalFactorFieldConfigEnum {

    ACHIEVE_ACCESS_TIME("accesstime", "考核时间"),

    ACHIEVE_USER("user", "人员"),

    ACHIEVE_WORK_GROUP("workgroup", "工作组"),

    ACHIEVE_USER_GROUP("usergroup", "用户组"),

    ACHIEVE_SSC("ssc", "共享中心");

    private String fieldKey;

    private String fieldName;

    CalFactorFieldConfigEnum(String fieldKey, String fieldName) {
        this.fieldKey = fieldKey;
        this.fieldName = fieldName;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }
}
