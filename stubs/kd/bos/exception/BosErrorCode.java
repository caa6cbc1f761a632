// Stand-in of the platform: common error codes.
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode paramError = new ErrorCode("bos.paramError", "%s");
    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "system error");
}
