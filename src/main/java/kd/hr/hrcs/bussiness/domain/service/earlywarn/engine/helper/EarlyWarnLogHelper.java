/*
 * Records early-warning execution runs in the hrcs_warnexeclog entity. createLog inserts a Running
 * row and returns its id. Callers pass that id to saveDetailLog, which appends a step entry to the
 * JSON list in execresult, and later to endLog, which sets the final status, end time and elapsed
 * seconds. Step entries are numbered by a distributed counter keyed by account and log id, so
 * numbering continues across nodes. findById is the shared loader, and when it returns null the
 * update methods do nothing.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.common.model.earlywarn.log.EarlyWarnDetailLog;
import kd.hr.hrcs.common.model.earlywarn.log.EarlyWarnLog;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleOperationType;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleStatus;

public class EarlyWarnLogHelper {
    private static final String WARN_MONITOR_LOG = "hrcs_warnexeclog";
    /**
     * Distributed counter store shared by all nodes, used only for the per-log step sequence in
     * createBlankDetailLog.
     */
    private static final DistributeSessionlessCache cache =
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(WARN_MONITOR_LOG,
            new DistributeCacheHAPolicy(true, true));

    /**
     * warnSchemeId must parse as a long, because it is used to look up the scheme's number and
     * name. The scheme name fills opName, opDesc and schemeName alike. Start and end time get the
     * same instant so the Running row has an end time; endLog overwrites it.
     */
    public static long createLog(String warnSchemeId, Long warnSceneId, WarnScheduleOperationType execType) {
        Long currentUserId = RequestContext.get().getCurrUserId();
        DynamicObject currentUser = UserServiceHelper.getCurrentUser("name");

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_warnscheme");
        DynamicObject schemeDyo =
            serviceHelper.queryOriginalOne("number,name", Long.parseLong(warnSchemeId));
        String schemeName = schemeDyo.getString("name");
        String schemeNumber = schemeDyo.getString("number");
        Date now = KDDateUtils.now();
        long id = DBServiceHelper.genGlobalLongId();
        EarlyWarnLog log = new EarlyWarnLog();
        log.setId(id)
            .setWarnSchemeId(warnSchemeId)
            .setWarnSceneId(warnSceneId)
            .setStartTime(now)
            .setEndTime(now)
            .setExecStatus(WarnScheduleStatus.Running.toString())
            .setExecType(execType.toString())
            .setUserId(currentUserId)
            .setUserName(currentUser.getLocaleString("name").getLocaleValue())
            .setOpName(schemeName)
            .setOpDesc(schemeName)
            .setOpDate(now)
            .setSchemeNumber(schemeNumber)
            .setSchemeName(schemeName);
        IDataEntityType type = OrmUtils.getDataEntityType(EarlyWarnLog.class);
        BusinessDataWriter.save(type, new EarlyWarnLog[] {log});
        return id;
    }

    @ExcludeFromJacocoGeneratedReport
    public static DynamicObject findById(long id, String fields) {
        // Any load failure is caught and reported as null. A blank fields string loads the whole
        // record instead of only the named fields.
        try {
            return StringUtils.isNotBlank(fields) ? BusinessDataServiceHelper.loadSingle(id,
                "hrcs_warnexeclog", fields) : BusinessDataServiceHelper.loadSingle(id, "hrcs_warnexeclog");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a step entry but does not save it. Its id holds the parent log id, and entryId gets a
     * fresh global id.
     */
    public static EarlyWarnDetailLog createBlankDetailLog(long earlyWarnLogId, String execStep, String result) {
        long id = DBServiceHelper.genGlobalLongId();
        String accountId = RequestContext.get().getAccountId();
        String cacheKey = accountId + "_hrcs_EarlyWarnDetailLog:" + earlyWarnLogId;
        // Atomic increment with a timeout of 8 * 60 * 60 = 28800, giving 1, 2, 3... to successive
        // steps of the same log. A null reply falls back to 1.
        Long seq = cache.inc(cacheKey, 8 * 60 * 60);
        int seqValue = seq == null ? 1 : seq.intValue();

        EarlyWarnDetailLog log = new EarlyWarnDetailLog();
        // Results longer than 720 characters are cut to their first 710, so an 800-character
        // message is stored as 710 characters. Shorter or blank results pass through unchanged.
        log.setId(earlyWarnLogId).setEntryId(id).setSeq(seqValue).setExecStep(execStep)
            .setEnStartTime(KDDateUtils.now()).setResult(
            StringUtils.isNotBlank(result) && result.length() > 720 ? result.substring(0, 710) : result);
        return log;
    }

    public static void saveDetailLog(long earlyWarnLogId, String execStep, String result) {
        // Only id and execresult are loaded, so the update touches just the step list. On every
        // call the whole list is read, extended by one entry and written back.
        DynamicObject dyo = findById(earlyWarnLogId, "id,execresult");
        if (null == dyo) {
            return;
        }

        String execResult = dyo.getString("execresult");
        List<EarlyWarnDetailLog> detailLogList;
        if (HRStringUtils.isEmpty(execResult)) {
            detailLogList = new ArrayList<>(10);
        } else {
            detailLogList =
                SerializationUtils.fromJsonStringToList(execResult, EarlyWarnDetailLog.class);
        }
        EarlyWarnDetailLog log = createBlankDetailLog(earlyWarnLogId, execStep, result);
        detailLogList.add(log);
        dyo.set("execresult", SerializationUtils.toJsonString(detailLogList));
        // 保存到库里
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_warnexeclog");
        serviceHelper.updateDataOne(dyo);
    }

    public static void endLog(long id, WarnScheduleStatus status, String concurrentID, String limitStatus) {
        DynamicObject obj = EarlyWarnLogHelper.findById(id, "id,execstatus,starttime,endtime,exectime,concurrentid,limitstatus");
        if (null == obj) {
            return;
        }
        // concurrentid and limitstatus below are overwritten only when a non-empty value is given;
        // otherwise the row keeps what it already holds.
        obj.set("execstatus", status.getStatus());
        obj.set("endtime", KDDateUtils.now());
        if (StringUtils.isNotEmpty(concurrentID)) {
            obj.set("concurrentid", concurrentID);
        }
        if (StringUtils.isNotEmpty(limitStatus)) {
            obj.set("limitstatus", limitStatus);
        }
        Date endTime = obj.getDate("endtime");
        Date startTime = obj.getDate("starttime");
        if (startTime != null && endTime != null) {
            // Whole seconds, truncated: a start of 10:00:00.000 and an end of 10:01:05.500 give
            // 65500 ms, stored as "65s".
            obj.set("exectime", (endTime.getTime() - startTime.getTime()) / 1000 + "s");
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_warnexeclog");
        serviceHelper.updateDataOne(obj);
    }

    /**
     * Seconds since midnight in the JVM default time zone, ignoring the date. 13:45:30 gives
     * 13*3600 + 45*60 + 30 = 49530, and null gives 0.
     */
    public static long getTime(Date date) {
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            return hour * 60 * 60 + minute * 60 + second;
        }
        return 0;
    }
}
