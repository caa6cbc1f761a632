/*
 * Each state carries its stored code, "1" to "4"; these codes differ from the pool type codes.
 */
package kd.ssc.enums;

/**
 * Task states as stored in t_tk_task.fstate.
 */
public enum TaskStateEnum {

    TO_BE_DIS("1"),

    DIS_EXCEPTION("2"),

    TO_BE_AUDIT("3"),

    REUPLOAD_IMAGE("4");

    private String value;

    TaskStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
