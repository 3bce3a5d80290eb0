/* Stands in for the platform's kd.bos.portal.util.SerializationUtils: JSON serialisation, here on fastjson. */
package kd.bos.portal.util;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {
    private SerializationUtils() {
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
