/*
 * One step of an early-warning run as the run log keeps it in the JSON list of execresult: the run
 * log's id, its own id, its sequence, its start time, the step and its result.
 */
package kd.hr.hrcs.common.model.earlywarn.log;

import java.io.Serializable;
import java.util.Date;

public class EarlyWarnDetailLog implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private long entryId;
    private int seq;
    private String execStep;
    private Date enStartTime;
    private String result;

    public long getId() {
        return id;
    }

    public EarlyWarnDetailLog setId(long id) {
        this.id = id;
        return this;
    }

    public long getEntryId() {
        return entryId;
    }

    public EarlyWarnDetailLog setEntryId(long entryId) {
        this.entryId = entryId;
        return this;
    }

    public int getSeq() {
        return seq;
    }

    public EarlyWarnDetailLog setSeq(int seq) {
        this.seq = seq;
        return this;
    }

    public String getExecStep() {
        return execStep;
    }

    public EarlyWarnDetailLog setExecStep(String execStep) {
        this.execStep = execStep;
        return this;
    }

    public Date getEnStartTime() {
        return enStartTime;
    }

    public EarlyWarnDetailLog setEnStartTime(Date enStartTime) {
        this.enStartTime = enStartTime;
        return this;
    }

    public String getResult() {
        return result;
    }

    public EarlyWarnDetailLog setResult(String result) {
        this.result = result;
        return this;
    }
}
