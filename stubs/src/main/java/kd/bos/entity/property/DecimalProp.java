/* Stands in for the platform's kd.bos.entity.property.DecimalProp: a decimal field with its precision, scale and zero display. */
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {
    private final int precision;
    private final int scale;
    private final boolean zeroShow;

    public DecimalProp(String name, String alias, int precision, int scale, boolean zeroShow) {
        super(name, alias, "decimal", BigDecimal.class);
        this.precision = precision;
        this.scale = scale;
        this.zeroShow = zeroShow;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isZeroShow() {
        return zeroShow;
    }
}
