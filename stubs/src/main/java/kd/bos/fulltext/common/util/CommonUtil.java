/* Stands in for the platform's kd.bos.fulltext.common.util.CommonUtil: the stack trace of an error as text. */
package kd.bos.fulltext.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CommonUtil {
    private CommonUtil() {
    }

    public static String getStackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
