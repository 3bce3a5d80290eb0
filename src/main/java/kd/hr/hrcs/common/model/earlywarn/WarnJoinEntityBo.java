/*
 * An entity that a warning scene joins, as the scene keeps it (hrcs_warnscenejoinentity): beside
 * the common join-entity data its record id, its source (scene or template) and whether it is a core
 * entity of a template.
 */
package kd.hr.hrcs.common.model.earlywarn;

import java.io.Serializable;

import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;

public class WarnJoinEntityBo extends JoinEntityCommonBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String source;
    private String sourceId;
    private boolean core;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public boolean isCore() {
        return core;
    }

    public void setCore(boolean core) {
        this.core = core;
    }
}
