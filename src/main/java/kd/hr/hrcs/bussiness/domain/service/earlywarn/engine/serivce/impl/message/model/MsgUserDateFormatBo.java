/* A user's own date, date-time and time formats, used to write dates in their messages. */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model;

import java.io.Serializable;

public class MsgUserDateFormatBo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Each field holds a format pattern as text. All three start null and are set only through the
     * setters, with no check that a pattern is valid.
     */
    private String dateFormat;
    private String dateTimeFormat;
    private String timeFormat;

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public void setDateTimeFormat(String dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }
}
