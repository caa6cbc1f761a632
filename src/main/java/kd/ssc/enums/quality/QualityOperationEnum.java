/*
 * Each operation carries its stored code: "1" distribute, "2" pass, "3" reject.
 */
package kd.ssc.enums.quality;

/**
 * Quality check operations, stored in task_qcoperationrecord.operation.
 */
public enum QualityOperationEnum {

    DISTRIBUTE("1"),

    PASS("2"),

    REJECT("3");

    private String value;

    QualityOperationEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
