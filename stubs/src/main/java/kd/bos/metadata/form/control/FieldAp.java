/* Stands in for the platform's kd.bos.metadata.form.control.FieldAp: the control that shows a field, with its display format and mask. */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldAp> {
    private final String displayFormatString;
    private final String mask;

    public FieldAp(String key, String displayFormatString, String mask) {
        super(key);
        this.displayFormatString = displayFormatString;
        this.mask = mask;
    }

    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public String getMask() {
        return mask;
    }
}
