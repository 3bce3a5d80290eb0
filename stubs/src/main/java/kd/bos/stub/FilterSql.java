/*
 * Part of the stand-in platform (not a platform class): turns a QFilter into a parameterised SQL
 * condition. A resolver maps each property path to its column, and may wrap the condition (for a
 * path through a reference or an entry it becomes "fid IN (SELECT ... WHERE <condition>)").
 */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;

/**
 * where() joins the conditions of the non-null filters with AND. toSql() then folds each nested
 * filter in as "(left op right)", recursing, so params receives values in the same order as the ?
 * placeholders. An expression filter is used verbatim with its own parameters. Any other filter
 * resolves its column and passes each bound value through the column's converter before wrapping
 * the condition in the column's prefix and suffix. An empty IN list gives "1=0" and an empty NOT
 * IN gives "1=1". Equality with null becomes IS NULL or IS NOT NULL, and an unknown operator
 * throws IllegalArgumentException.
 */
public final class FilterSql {

    /** Where a property path is found: its column, and the text around its condition. */
    public static final class Column {
        final String sql;
        final String prefix;
        final String suffix;
        final Function<Object, Object> converter;

        public Column(String sql, String prefix, String suffix, Function<Object, Object> converter) {
            this.sql = sql;
            this.prefix = prefix == null ? "" : prefix;
            this.suffix = suffix == null ? "" : suffix;
            this.converter = converter == null ? v -> v : converter;
        }

        public Column(String sql) {
            this(sql, null, null, null);
        }
    }

    public interface Resolver {
        Column resolve(String property);
    }

    private FilterSql() {
    }

    /** The conditions of all filters joined with AND, or "1=1". */
    public static String where(QFilter[] filters, Resolver resolver, List<Object> params) {
        List<String> parts = new ArrayList<>();
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    parts.add(toSql(f, resolver, params));
                }
            }
        }
        return parts.isEmpty() ? "1=1" : String.join(" AND ", parts);
    }

    public static String toSql(QFilter f, Resolver resolver, List<Object> params) {
        String sql = single(f, resolver, params);
        for (Object[] nest : f.getNests()) {
            sql = "(" + sql + " " + nest[0] + " " + toSql((QFilter) nest[1], resolver, params) + ")";
        }
        return sql;
    }

    private static String single(QFilter f, Resolver resolver, List<Object> params) {
        if (f.getExpr() != null) {
            params.addAll(Arrays.asList(f.getExprParams()));
            return "(" + f.getExpr() + ")";
        }
        Column c = resolver.resolve(f.getProperty());
        String col = c.sql;
        String cp = f.getCP();
        Object value = f.getValue();
        String cond;
        if (value instanceof QEmptyValue) {
            boolean not = cp.equals("!=") || cp.equals("<>") || cp.startsWith("not");
            cond = not ? "(" + col + " IS NOT NULL AND TRIM(" + col + ") <> '')" : "(" + col + " IS NULL OR TRIM(" + col + ") = '')";
        } else {
            switch (cp) {
                case "in":
                case "not in": {
                    List<Object> values = toList(value);
                    if (values.isEmpty()) {
                        cond = cp.equals("in") ? "1=0" : "1=1";
                    } else {
                        StringBuilder sb = new StringBuilder(col).append(cp.equals("in") ? " IN (" : " NOT IN (");
                        for (int i = 0; i < values.size(); i++) {
                            sb.append(i == 0 ? "?" : ",?");
                            params.add(c.converter.apply(values.get(i)));
                        }
                        cond = sb.append(')').toString();
                    }
                    break;
                }
                case "is null":
                    cond = col + " IS NULL";
                    break;
                case "is not null":
                    cond = col + " IS NOT NULL";
                    break;
                case "like":
                case "not like":
                case "ftlike": {
                    String v = String.valueOf(value);
                    if (cp.equals("ftlike")) {
                        v = "%" + v + "%";
                    }
                    params.add(v);
                    cond = col + (cp.equals("not like") ? " NOT LIKE ?" : " LIKE ?");
                    break;
                }
                case "=":
                case "==":
                    if (value == null) {
                        cond = col + " IS NULL";
                    } else {
                        params.add(c.converter.apply(value));
                        cond = col + " = ?";
                    }
                    break;
                case "!=":
                case "<>":
                    if (value == null) {
                        cond = col + " IS NOT NULL";
                    } else {
                        params.add(c.converter.apply(value));
                        cond = col + " <> ?";
                    }
                    break;
                case ">":
                case ">=":
                case "<":
                case "<=":
                    params.add(c.converter.apply(value));
                    cond = col + " " + cp + " ?";
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported compare type: " + cp);
            }
        }
        return c.prefix + cond + c.suffix;
    }

    @SuppressWarnings("unchecked")
    static List<Object> toList(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<Object>) value);
        }
        if (value instanceof Object[]) {
            return new ArrayList<>(Arrays.asList((Object[]) value));
        }
        if (value instanceof long[]) {
            List<Object> l = new ArrayList<>();
            for (long v : (long[]) value) {
                l.add(v);
            }
            return l;
        }
        List<Object> l = new ArrayList<>();
        if (value != null) {
            l.add(value);
        }
        return l;
    }
}
