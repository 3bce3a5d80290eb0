/* Stands in for the platform's kd.bos.algo.Row: one row of a DataSet, read by index or alias. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final RowMeta meta;
    private final Object[] values;

    public Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String alias) {
        return values[meta.getFieldIndex(alias)];
    }

    public String getString(String alias) {
        Object v = get(alias);
        return v == null ? null : v.toString();
    }

    public Long getLong(String alias) {
        return (Long) DynamicObject.convertSimple(Long.class, get(alias));
    }

    public Integer getInteger(String alias) {
        return (Integer) DynamicObject.convertSimple(Integer.class, get(alias));
    }

    public BigDecimal getBigDecimal(String alias) {
        return (BigDecimal) DynamicObject.convertSimple(BigDecimal.class, get(alias));
    }

    public Boolean getBoolean(String alias) {
        return (Boolean) DynamicObject.convertSimple(Boolean.class, get(alias));
    }

    public Date getDate(String alias) {
        return (Date) get(alias);
    }

    public Object[] values() {
        return values.clone();
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(values);
    }
}
