/*
 * Stands in for the HR base layer's SortFieldInfo: one sort key of a complex query.
 */
package kd.hr.hbp.common.model.complexobj;

import java.io.Serializable;

public class SortFieldInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fieldAlias;
    private String sortord;
    private DataTypeEnum dataType;
    private boolean dependSort;
    private int seq;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getSortord() {
        return sortord;
    }

    public void setSortord(String sortord) {
        this.sortord = sortord;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public boolean isDependSort() {
        return dependSort;
    }

    public void setDependSort(boolean dependSort) {
        this.dependSort = dependSort;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public static final String SORTORD_ASC = "asc";
    public static final String SORTORD_DESC = "desc";
}
