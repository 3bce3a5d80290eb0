/*
 * The base conditions of a scheme as its basecondition JSON holds them.
 */
package kd.hr.hrcs.common.model.earlywarn.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.hr.hrcs.common.model.earlywarn.WarnBaseConditionBo;

/**
 * The list starts out empty, so a new object returns an empty list rather than null; the setter
 * swaps in the given list itself, and a null given there makes the getter return null.
 */
public class WarnBaseConditionReturnVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<WarnBaseConditionBo> baseConditionBos = new ArrayList<>();

    public List<WarnBaseConditionBo> getBaseConditionBos() {
        return baseConditionBos;
    }

    public void setBaseConditionBos(List<WarnBaseConditionBo> baseConditionBos) {
        this.baseConditionBos = baseConditionBos;
    }
}
