/*
 * The concurrency-limit state of a run in the run log's limitstatus: '0' the limiter refused the
 * run and it waits for the retry task, '1' the retry task has taken it.
 */
package kd.hr.hrcs.common.model.earlywarn.log;

public enum WarnLimitStatus {
    Failure("0"), Retried("1");

    private final String status;

    WarnLimitStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
