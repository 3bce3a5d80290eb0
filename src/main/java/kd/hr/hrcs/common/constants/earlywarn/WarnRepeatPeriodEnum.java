/* How often a warning scheme repeats, as its repeatperiod holds it ("3": by months). */
package kd.hr.hrcs.common.constants.earlywarn;

public enum WarnRepeatPeriodEnum {
    ByMonths("3");

    private final String period;

    WarnRepeatPeriodEnum(String period) {
        this.period = period;
    }

    public String getPeriod() {
        return period;
    }
}
