/*
 * Stands in for the platform's kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo: a rule-engine
 * condition as stored in a datafilter JSON: the conditions (T01, T02, ...), how they are joined
 * (brackets and logicals per condition, or the expression string) and the expression type.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.io.Serializable;
import java.util.List;

public class RuleConditionInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<ConditionInfo> conditionList;
    private List<ConditionExpressInfo> conditionExpressList;
    private String conditionExpressStr;
    private String conditionExpressType;

    public List<ConditionInfo> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionInfo> conditionList) {
        this.conditionList = conditionList;
    }

    public List<ConditionExpressInfo> getConditionExpressList() {
        return conditionExpressList;
    }

    public void setConditionExpressList(List<ConditionExpressInfo> conditionExpressList) {
        this.conditionExpressList = conditionExpressList;
    }

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }

    public String getConditionExpressType() {
        return conditionExpressType;
    }

    public void setConditionExpressType(String conditionExpressType) {
        this.conditionExpressType = conditionExpressType;
    }
}
