/*
 * The row of one early-warning run in the run log (hrcs_warnexeclog, table t_hrcs_warnexeclog on the
 * log route) as BusinessDataWriter writes it when the run starts.
 */
package kd.hr.hrcs.common.model.earlywarn.log;

import java.util.Date;

import kd.bos.dataentity.metadata.clr.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.clr.SimplePropertyAttribute;

@DataEntityTypeAttribute(name = "hrcs_warnexeclog", tableName = "t_hrcs_warnexeclog", dbRouteKey = "log")
public class EarlyWarnLog {
    /**
     * The id is a primitive long, so an unset id reads as 0, while warnSceneId and userId are Long
     * and stay null when they are not set.
     */
    private long id;
    /**
     * The scheme id is text while the scene id is a Long; each one's column is named by the alias
     * on its getter (fschemeid and fwarnsceneid).
     */
    private String warnSchemeId;
    private Long warnSceneId;
    private Date startTime;
    /**
     * End time and status have no default, so a row written before they are set carries nulls in
     * fendtime and fexecstatus.
     */
    private Date endTime;
    private String execStatus;
    private String execType;
    private Long userId;
    private String userName;
    private String opName;
    private String opDesc;
    private Date opDate;
    private String schemeNumber;
    private String schemeName;

    /**
     * fid is the primary key column, and a row whose setId was never called carries 0 there.
     */
    @SimplePropertyAttribute(alias = "fid", isPrimaryKey = true)
    public long getId() {
        return id;
    }

    /**
     * Each setter returns this so a row can be filled in one chain, for example new
     * EarlyWarnLog().setId(id).setStartTime(now); the column aliases sit only on the getters.
     */
    public EarlyWarnLog setId(long id) {
        this.id = id;
        return this;
    }

    @SimplePropertyAttribute(alias = "fschemeid")
    public String getWarnSchemeId() {
        return warnSchemeId;
    }

    public EarlyWarnLog setWarnSchemeId(String warnSchemeId) {
        this.warnSchemeId = warnSchemeId;
        return this;
    }

    @SimplePropertyAttribute(alias = "fwarnsceneid")
    public Long getWarnSceneId() {
        return warnSceneId;
    }

    public EarlyWarnLog setWarnSceneId(Long warnSceneId) {
        this.warnSceneId = warnSceneId;
        return this;
    }

    @SimplePropertyAttribute(alias = "fstarttime")
    public Date getStartTime() {
        return startTime;
    }

    public EarlyWarnLog setStartTime(Date startTime) {
        this.startTime = startTime;
        return this;
    }

    @SimplePropertyAttribute(alias = "fendtime")
    public Date getEndTime() {
        return endTime;
    }

    public EarlyWarnLog setEndTime(Date endTime) {
        this.endTime = endTime;
        return this;
    }

    @SimplePropertyAttribute(alias = "fexecstatus")
    public String getExecStatus() {
        return execStatus;
    }

    public EarlyWarnLog setExecStatus(String execStatus) {
        this.execStatus = execStatus;
        return this;
    }

    @SimplePropertyAttribute(alias = "fexectype")
    public String getExecType() {
        return execType;
    }

    public EarlyWarnLog setExecType(String execType) {
        this.execType = execType;
        return this;
    }

    @SimplePropertyAttribute(alias = "fuserid")
    public Long getUserId() {
        return userId;
    }

    /**
     * The user id and the user name are separate columns, and nothing here keeps them matching
     * each other.
     */
    public EarlyWarnLog setUserId(Long userId) {
        this.userId = userId;
        return this;
    }

    @SimplePropertyAttribute(alias = "fusername")
    public String getUserName() {
        return userName;
    }

    public EarlyWarnLog setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    @SimplePropertyAttribute(alias = "fopname")
    public String getOpName() {
        return opName;
    }

    public EarlyWarnLog setOpName(String opName) {
        this.opName = opName;
        return this;
    }

    @SimplePropertyAttribute(alias = "fopdesc")
    public String getOpDesc() {
        return opDesc;
    }

    public EarlyWarnLog setOpDesc(String opDesc) {
        this.opDesc = opDesc;
        return this;
    }

    @SimplePropertyAttribute(alias = "fopdate")
    public Date getOpDate() {
        return opDate;
    }

    /**
     * opDate is its own column apart from fstarttime, and setting one does not set the other.
     */
    public EarlyWarnLog setOpDate(Date opDate) {
        this.opDate = opDate;
        return this;
    }

    @SimplePropertyAttribute(alias = "fschemenumber")
    public String getSchemeNumber() {
        return schemeNumber;
    }

    public EarlyWarnLog setSchemeNumber(String schemeNumber) {
        this.schemeNumber = schemeNumber;
        return this;
    }

    /**
     * The scheme's number and name have their own columns beside fschemeid, so a log row carries
     * them without a lookup of the scheme.
     */
    @SimplePropertyAttribute(alias = "fschemename")
    public String getSchemeName() {
        return schemeName;
    }

    public EarlyWarnLog setSchemeName(String schemeName) {
        this.schemeName = schemeName;
        return this;
    }
}
