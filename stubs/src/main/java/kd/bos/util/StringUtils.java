/* Stands in for the platform's kd.bos.util.StringUtils: string tests. */
package kd.bos.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
