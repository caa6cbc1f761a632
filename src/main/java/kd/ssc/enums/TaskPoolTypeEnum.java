/*
 * Task pool codes "0" to "3" as text; getValue gives the code used in pooltype filters.
 */
package kd.ssc.enums;

/**
 * 任务池类型
 */
public enum TaskPoolTypeEnum {
    // 待分配
    TO_BE_DIS("0"),
    // 处理中
    PROCESSING("1"),
    // 已完成
    COMPLETED("2"),
    // 待补扫影像
    TO_BE_IMAGE("3");

    private final String value;

    TaskPoolTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
