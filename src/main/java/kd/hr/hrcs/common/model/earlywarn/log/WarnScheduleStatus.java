/*
 * The state of an early-warning run in the run log's execstatus. toString and getStatus give the
 * same code, so a row keeps one encoding from Running to its end.
 */
package kd.hr.hrcs.common.model.earlywarn.log;

public enum WarnScheduleStatus {
    Running("0"), Success("1"), Failure("2");

    private final String status;

    WarnScheduleStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return status;
    }
}
