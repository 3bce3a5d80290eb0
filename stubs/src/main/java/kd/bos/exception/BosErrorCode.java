/* Stands in for the platform's kd.bos.exception.BosErrorCode: the platform's general error codes. */
package kd.bos.exception;

public final class BosErrorCode {
    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "%s");
    public static final ErrorCode downloadFailed = new ErrorCode("bos.downloadFailed", "%s");

    private BosErrorCode() {
    }
}
