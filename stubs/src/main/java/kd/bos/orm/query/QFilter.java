/*
 * Stands in for the platform's kd.bos.orm.query.QFilter: a condition on a property path
 * ("number", "warnscene.id", "entry.field"), or an SQL expression (of). and/or append to this
 * filter and return it, so "a.and(b).or(c)" reads ((a and b) or c). The stand-in turns it into a
 * parameterised SQL WHERE (kd.bos.stub.FilterSql).
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String property;
    private final String cp;
    private final Object value;
    private final String expr;
    private final Object[] exprParams;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property == null ? null : property.trim();
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
        this.expr = null;
        this.exprParams = null;
    }

    private QFilter(String expr, Object[] params) {
        this.property = null;
        this.cp = null;
        this.value = null;
        this.expr = expr;
        this.exprParams = params == null ? new Object[0] : params;
    }

    /** A filter written as an SQL expression with ? parameters, e.g. of("1=1"). */
    public static QFilter of(String expr, Object... params) {
        return new QFilter(expr, params);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"AND", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"OR", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public String getExpr() {
        return expr;
    }

    public Object[] getExprParams() {
        return exprParams;
    }

    /** The filters joined to this one, each as {"AND"|"OR", QFilter}, in order. */
    public List<Object[]> getNests() {
        return nests;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (expr != null) {
            sb.append(expr);
        } else {
            Object v = value instanceof Object[] ? Arrays.toString((Object[]) value) : value;
            sb.append(property).append(' ').append(cp).append(' ').append(v);
        }
        for (Object[] nest : nests) {
            sb.insert(0, '(').append(' ').append(nest[0]).append(' ').append(nest[1]).append(')');
        }
        return sb.toString();
    }
}
