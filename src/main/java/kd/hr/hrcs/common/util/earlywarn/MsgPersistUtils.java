/*
 * Reads a stored warning message's table cell back as a value: the text MsgDataPersistBo stored,
 * converted by the column's value type (dates were stored as "yyyy-MM-dd HH:mm:ss" in the system
 * time zone).
 */
package kd.hr.hrcs.common.util.earlywarn;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.warn.MsgDataHeadFieldBo;

public class MsgPersistUtils {

    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static Object convertValueType(String column, MsgDataHeadFieldBo headField, TimeZone timeZone) {
        DataTypeEnum type = headField == null ? null : DataTypeEnum.of(headField.getValueType());
        if (column == null || type == null) {
            return column;
        }
        switch (type) {
            case LONG:
                return Long.valueOf(column);
            case INTEGER:
                return Integer.valueOf(column);
            case BIGDECIMAL:
                return new BigDecimal(column);
            case BOOLEAN:
                return Boolean.valueOf(column);
            case DATE:
            case DATETIME:
                SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
                format.setTimeZone(timeZone);
                try {
                    return format.parse(column);
                } catch (ParseException e) {
                    return column;
                }
            default:
                return column;
        }
    }
}
