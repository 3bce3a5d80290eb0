/* Stands in for the platform's kd.bos.orm.query.QEmptyValue: compared with "=", a field that is null or blank. */
package kd.bos.orm.query;

import java.io.Serializable;

public final class QEmptyValue implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final QEmptyValue value = new QEmptyValue();

    private QEmptyValue() {
    }

    @Override
    public String toString() {
        return "<empty>";
    }
}
