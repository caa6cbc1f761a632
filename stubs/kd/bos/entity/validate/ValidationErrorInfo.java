// Stand-in of the platform: one validation message.
package kd.bos.entity.validate;

public class ValidationErrorInfo {

    private final Object pkValue;
    private final String errorCode;
    private final String message;
    private final ErrorLevel level;

    /**
     * The key, both indexes and the title are dropped in this stub, while the platform class keeps
     * them.
     */
    public ValidationErrorInfo(String key, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
                               String title, String message, ErrorLevel level) {
        this.pkValue = pkValue;
        this.errorCode = errorCode;
        this.message = message;
        this.level = level;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public ErrorLevel getLevel() {
        return level;
    }
}
