/*
 * The user functions of calculated fields that name people: the person themself, their direct
 * superior and their department's leader. A calculated field uses one when its expression contains
 * the type (e.g. "DeptManagerUser(alias.id)"); no type contains another.
 */
package kd.hr.hrcs.common.constants.earlywarn;

public enum ReceiverFunctionEnum {
    SELF("SelfUser"), LEADER("LeaderUser"), DEPT_LEADER("DeptManagerUser");

    private final String type;

    ReceiverFunctionEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
