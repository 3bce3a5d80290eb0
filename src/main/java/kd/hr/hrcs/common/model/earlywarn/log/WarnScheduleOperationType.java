/*
 * How an early-warning run was started: by its schedule (Task), by hand (Manual, also the retry of
 * a throttled run) or as a simulation that sends nothing (PokeTest). The run log stores toString,
 * and getBy reads it back.
 */
package kd.hr.hrcs.common.model.earlywarn.log;

public enum WarnScheduleOperationType {
    Task, Manual, PokeTest;

    /** The value whose toString is the given text; Task when none is. */
    public static WarnScheduleOperationType getBy(String value) {
        for (WarnScheduleOperationType type : values()) {
            if (type.toString().equals(value)) {
                return type;
            }
        }
        return Task;
    }
}
