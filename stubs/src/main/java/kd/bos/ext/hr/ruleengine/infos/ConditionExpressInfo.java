/*
 * Stands in for the platform's kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo: how one condition is
 * joined: the brackets before and after it and the logical that follows it.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.io.Serializable;

public class ConditionExpressInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String logical;
    private String leftBracket;
    private String rightBracket;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogical() {
        return logical;
    }

    public void setLogical(String logical) {
        this.logical = logical;
    }

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }
}
