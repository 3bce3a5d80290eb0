/* What an early-warning run is started with: scene or business object, scheme, how it was started, its run log and, for a simulation, its progress. */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model;

import java.io.Serializable;

import kd.bos.mvc.export.ExportProgress;

/**
 * Every field is final and set once by the constructor, so a parameter object cannot change after
 * it is built.
 */
public class WarnExecuteParamBo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The scene and scheme ids are boxed and may be null. The run-log id is a primitive long and
     * always has a value.
     */
    private final Long warnSceneId;
    private final String bizObjId;
    private final Long warnSchemeId;
    private final String operationType;
    private final long earlyWarnLogId;
    /**
     * Transient, so the progress is not serialized and comes back null when an object is
     * deserialized.
     */
    private final transient ExportProgress exportProgress;

    /**
     * Stores each argument as given, with no null or range checks.
     */
    public WarnExecuteParamBo(Long warnSceneId, String bizObjId, Long warnSchemeId, String operationType, long earlyWarnLogId,
                              ExportProgress exportProgress) {
        this.warnSceneId = warnSceneId;
        this.bizObjId = bizObjId;
        this.warnSchemeId = warnSchemeId;
        this.operationType = operationType;
        this.earlyWarnLogId = earlyWarnLogId;
        this.exportProgress = exportProgress;
    }

    public Long getWarnSceneId() {
        return warnSceneId;
    }

    public String getBizObjId() {
        return bizObjId;
    }

    public Long getWarnSchemeId() {
        return warnSchemeId;
    }

    public String getOperationType() {
        return operationType;
    }

    public long getEarlyWarnLogId() {
        return earlyWarnLogId;
    }

    public ExportProgress getExportProgress() {
        return exportProgress;
    }
}
