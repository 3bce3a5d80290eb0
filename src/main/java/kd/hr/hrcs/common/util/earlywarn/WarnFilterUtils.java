/*
 * Turns a condition on a query field (a base condition of a scheme, or one condition of a data
 * filter) into a QFilter on that field's alias. The text value is read by the field's value type;
 * "in" and "not in" take comma-separated values, "like" matches a part of the text.
 */
package kd.hr.hrcs.common.util.earlywarn;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.enums.FilterOperatorEnum;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.model.earlywarn.WarnBaseConditionBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;

public class WarnFilterUtils {

    /**
     * Passes on the condition's field alias, operator and selected value unchanged.
     */
    public static QFilter condition2QFilter(WarnBaseConditionBo condition, List<WarnQueryFieldBo> queryFields) {
        return toQFilter(condition.getFieldAlias(), condition.getOperator(), condition.getSelectValue(), queryFields);
    }

    /**
     * The filter "field operator value". The field is a query field's alias or path (its alias is
     * used), the operator a FilterOperatorEnum value or name.
     */
    public static QFilter toQFilter(String field, String operator, String value, List<WarnQueryFieldBo> queryFields) {
        // The first query field whose alias or path equals the given field wins; with no match,
        // the field text is used as the alias and the value stays untyped, because a null value
        // type leaves typed() returning the text.
        WarnQueryFieldBo queryField = null;
        for (WarnQueryFieldBo bo : queryFields) {
            if (field != null && (field.equals(bo.getFieldAlias()) || field.equals(bo.getFieldPath()))) {
                queryField = bo;
                break;
            }
        }
        String alias = queryField == null ? field : queryField.getFieldAlias();
        String valueType = queryField == null ? null : queryField.getValueType();
        FilterOperatorEnum op = operatorOf(operator);
        switch (op) {
            // Null checks ignore the value and pass null as the filter value.
            case IS_NULL:
            case IS_NOT_NULL:
                return new QFilter(alias, op.getValue(), null);
            case IN:
            case NOT_IN: {
                // Splits on commas, trims each item and drops empty ones: for a long field, "1,
                // 2,,3" becomes [1L, 2L, 3L]; the value must be non-null here.
                List<Object> values = new ArrayList<>();
                for (String item : value.split(",")) {
                    if (!item.trim().isEmpty()) {
                        values.add(typed(item.trim(), valueType));
                    }
                }
                return new QFilter(alias, op.getValue(), values);
            }
            case LIKE:
            case NOT_LIKE:
                // The value is wrapped in percent signs, so "abc" matches any text containing abc.
                return new QFilter(alias, op.getValue(), "%" + value + "%");
            default:
                return new QFilter(alias, op.getValue(), typed(value, valueType));
        }
    }

    private static FilterOperatorEnum operatorOf(String operator) {
        for (FilterOperatorEnum op : FilterOperatorEnum.values()) {
            // An operator matches an enum value when trimmed and case-insensitive, or an enum name
            // case-insensitively without trimming; "==" and "<>" are then accepted as equal and
            // not equal, and anything else throws KDBizException.
            if (op.getValue().equalsIgnoreCase(operator == null ? null : operator.trim()) || op.name().equalsIgnoreCase(operator)) {
                return op;
            }
        }
        if ("==".equals(operator) || "<>".equals(operator)) {
            return "==".equals(operator) ? FilterOperatorEnum.EQUAL : FilterOperatorEnum.NOT_EQUAL;
        }
        throw new KDBizException("Unknown condition operator: " + operator);
    }

    private static Object typed(String value, String valueType) {
        DataTypeEnum type = DataTypeEnum.of(valueType);
        // Text HRStringUtils counts as empty, and text for an unknown value type, is returned
        // unchanged; number parsing errors for the other types propagate.
        if (type == null || HRStringUtils.isEmpty(value)) {
            return value;
        }
        switch (type) {
            case LONG:
                return Long.valueOf(value.trim());
            case INTEGER:
                return Integer.valueOf(value.trim());
            case BIGDECIMAL:
                return new BigDecimal(value.trim());
            case BOOLEAN:
                // Booleans become the text "1" or "0": "1" or "true" in any case gives "1", and
                // any other text, such as "yes", gives "0".
                return "1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()) ? "1" : "0";
            case DATE:
            case DATETIME:
                try {
                    // Trimmed text longer than 10 characters is parsed with time of day, shorter
                    // text as a date only, in the JVM's default time zone; unparseable text throws
                    // KDBizException.
                    return new SimpleDateFormat(value.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(value.trim());
                } catch (ParseException e) {
                    throw new KDBizException("Not a date: " + value);
                }
            default:
                return value;
        }
    }
}
