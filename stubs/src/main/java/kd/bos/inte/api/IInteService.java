/* Stands in for the platform's kd.bos.inte.api.IInteService: a user's regional formats. */
package kd.bos.inte.api;

import java.util.Map;

public interface IInteService {
    String getDateFormat(Long userId);

    /** "timeFormat" -> the user's time format. */
    Map<String, String> getTimeFormat(Long userId);
}
