/* Stands in for the HR base layer's HRLongValueParseService: a long id from a parameter value (null when there is none). */
package kd.hr.hbp.business.application.impl.common;

public class HRLongValueParseService {
    private static final HRLongValueParseService INSTANCE = new HRLongValueParseService();

    public static HRLongValueParseService getInstance() {
        return INSTANCE;
    }

    /** The value as a Long: numbers as they are, numeric text parsed; null, blank or other text gives null. */
    public Long parseLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        return text.matches("-?\\d+") ? Long.valueOf(text) : null;
    }
}
