/*
 * Stands in for the platform's kd.bos.service.ServiceFactory: the platform's services by interface.
 * Here it serves IInteService, answering from the user's bos_user row (dateformat, timeformat;
 * yyyy-MM-dd and HH:mm:ss when the user has none).
 */
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.IInteService;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class ServiceFactory {
    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        if (type == IInteService.class) {
            return type.cast(new IInteService() {
                @Override
                public String getDateFormat(Long userId) {
                    return userFormat(userId, "dateformat", "yyyy-MM-dd");
                }

                @Override
                public Map<String, String> getTimeFormat(Long userId) {
                    Map<String, String> formats = new HashMap<>();
                    formats.put("timeFormat", userFormat(userId, "timeformat", "HH:mm:ss"));
                    return formats;
                }
            });
        }
        throw new IllegalArgumentException("No service " + type.getName());
    }

    private static String userFormat(Long userId, String field, String defaultFormat) {
        DynamicObject user = userId == null ? null : BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        String format = user == null ? null : user.getString(field);
        return format == null || format.trim().isEmpty() ? defaultFormat : format;
    }
}
