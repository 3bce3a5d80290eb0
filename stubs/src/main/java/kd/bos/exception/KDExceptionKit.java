/* Stands in for the platform's kd.bos.exception.KDExceptionKit: the text of an error for a log. */
package kd.bos.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class KDExceptionKit {
    private KDExceptionKit() {
    }

    public static String formatErrorMessage(ErrorCode errorCode, Throwable e) {
        StringWriter sw = new StringWriter();
        if (errorCode != null) {
            sw.append(errorCode.getCode()).append(": ");
        }
        if (e != null) {
            e.printStackTrace(new PrintWriter(sw));
        }
        return sw.toString();
    }
}
