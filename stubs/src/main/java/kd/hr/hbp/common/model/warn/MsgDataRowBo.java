/*
 * Stands in for the HR base layer's MsgDataRowBo: one stored table row of a warning message, its
 * columns as text in the order of the message's head fields.
 */
package kd.hr.hbp.common.model.warn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MsgDataRowBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<String> columnData = new ArrayList<>();

    public List<String> getColumnData() {
        return columnData;
    }

    public void setColumnData(List<String> columnData) {
        this.columnData = columnData;
    }
}
