/* The system placeholders of warning messages, by the label written between brackets ("[系统日期]"). */
package kd.hr.hrcs.common.constants.earlywarn;

public enum WarnMsgSysParamEnum {
    SYS_DATE("系统日期"), SYS_TIME("系统时间"), TOTAL("总数"), RECEIVER_NAME("人员姓名");

    private final String name;

    WarnMsgSysParamEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
