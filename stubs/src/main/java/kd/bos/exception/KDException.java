/* Stands in for the platform's kd.bos.exception.KDException: the platform's unchecked exception, with an error code. */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
    }

    protected KDException(String message) {
        super(message);
    }

    static String format(ErrorCode code, Object... args) {
        if (code == null) {
            return null;
        }
        String pattern = code.getMessage();
        if (pattern == null) {
            return code.getCode();
        }
        if (args == null || args.length == 0) {
            return pattern;
        }
        try {
            return String.format(pattern, args);
        } catch (java.util.IllegalFormatException e) {
            return pattern + " " + java.util.Arrays.toString(args);
        }
    }
}
