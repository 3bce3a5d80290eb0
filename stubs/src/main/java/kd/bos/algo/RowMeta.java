/* Stands in for the platform's kd.bos.algo.RowMeta: the columns of a DataSet, looked up by alias without regard to case. */
package kd.bos.algo;

import java.io.Serializable;
import java.util.Arrays;

public class RowMeta implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields;
    }

    public Field[] getFields() {
        return fields;
    }

    public int getFieldCount() {
        return fields.length;
    }

    public Field getField(int index) {
        return fields[index];
    }

    public Field getField(String alias) {
        int i = getFieldIndex(alias, false);
        return i < 0 ? null : fields[i];
    }

    public int getFieldIndex(String alias) {
        return getFieldIndex(alias, true);
    }

    public int getFieldIndex(String alias, boolean failOnMissing) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getAlias().equalsIgnoreCase(alias)) {
                return i;
            }
        }
        if (failOnMissing) {
            throw new IllegalArgumentException("No field " + alias + " in " + Arrays.toString(fields));
        }
        return -1;
    }

    @Override
    public String toString() {
        return Arrays.toString(fields);
    }
}
