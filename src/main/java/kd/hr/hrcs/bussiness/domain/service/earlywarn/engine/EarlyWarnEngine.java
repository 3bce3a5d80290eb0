/*
 * Builds an early-warning run context from a stored warning scheme and either a warning scene or a
 * business-object entity, then pushes it through a fixed chain of actions that check config, fetch
 * data, configure messages, resolve receivers, apply permissions and build, store and send the
 * messages. The constructor does all
 * loading, and executeAction sets the shared context to null when done, so each instance can run
 * only once. Scheduled task runs are serialized per scheme by a distributed lock, and some monthly
 * schemes are deduplicated per day through a month-event table. Test ("PokeTest") runs also export
 * the message grid to a temporary Excel file, report counts and a download link through the export
 * progress, and cache the built messages for the current user.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.export.ExportProgress;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.SerializationUtils;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.service.labelandreport.FieldDefineService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnSchemeService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarningSceneService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.calfield.WarnCalcFieldService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.CheckConfigAction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.ConfigureAction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.GetDataAction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.IEarlyWarnAction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.MessageAction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.PermissionAction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.ReceiverAction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.MessageBuilderHelper;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.MessageGridExcelBuilder;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.MessageSender;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageContentConfigBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.queryfield.QueryFieldHelper;
import kd.hr.hrcs.common.constants.earlywarn.WarnRepeatPeriodEnum;
import kd.hr.hrcs.common.constants.earlywarn.WarningConstants;
import kd.hr.hrcs.common.constants.earlywarn.WarningSceneConstants;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;
import kd.hr.hrcs.common.model.earlywarn.WarnJoinEntityBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleOperationType;
import kd.hr.hrcs.common.model.earlywarn.vo.MsgChannelVO;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 预警调度引擎
 */
public class EarlyWarnEngine implements WarningConstants, WarningSceneConstants {

    private final static Log LOGGER = LogFactory.getLog(EarlyWarnEngine.class);

    private final static HRBaseServiceHelper SCHEME_HELPER = new HRBaseServiceHelper("hrcs_warnscheme");

    private final static HRBaseServiceHelper SCENE_HELPER = new HRBaseServiceHelper("hrcs_warnscene");
    private final static HRBaseServiceHelper WARNMSGCONF_HELPER = new HRBaseServiceHelper("hrcs_warnmsgconf");


    /**
     * Per-day execution markers keyed by schemeid and executedate; read, written and pruned only
     * on the locked monthly path of executeAction(DynamicObject, boolean, DLock).
     */
    private final static HRBaseServiceHelper MONTH_EVENT_HELPER = new HRBaseServiceHelper("hrcs_warnmonthevent");

    /**
     * Built once at class load and shared by every engine instance, so any field an action holds
     * is shared across concurrent runs; per-run data travels only in the EarlyWarnContext passed
     * to execute.
     */
    private final static List<IEarlyWarnAction> actionChains = new ArrayList<>();

    static {
        actionChains.add(new CheckConfigAction());
        actionChains.add(new GetDataAction());
        actionChains.add(new ConfigureAction());
        actionChains.add(new ReceiverAction());
        actionChains.add(new PermissionAction());
        actionChains.add(new MessageAction());
    }

    /**
     * Per-run state filled by init and read and filled further by the action chain; nulled at the
     * end of executeAction, so a second execute on the same instance fails at
     * context.getWarnScheme().
     */
    private EarlyWarnContext context;

    /**
     * Caller-supplied run log; every stage writes progress records to it, and its
     * getEarlyWarnLogId is passed into the context.
     */
    private EngineLog log;

    /**
     * Compared against WarnScheduleOperationType.Task, which takes the lock, and PokeTest, which
     * adds the Excel export; any other value runs the chain directly with neither.
     */
    private String operationType;

    /**
     * Loaded through ResManager on each call, so the tag follows the language of the current
     * request.
     */
    private String getActionTag(){
        return ResManager.loadKDString("预警执行引擎","EarlyWarnEngine_0","hrmp-hrcs-warn-business");
    }

    /**
     * 构造预警推送引擎实例
     *
     * @param warnSchemeId 预警方案ID
     * @param warnSceneId  预警场景ID
     */
    public EarlyWarnEngine(String warnSchemeId, Long warnSceneId, String bizObjId, EngineLog log, String operationType, ExportProgress exportProgress) {
        // log must be assigned before init, because init writes its first record through it and
        // passes its log id into the context.
        this.log = log;
        this.operationType = operationType;
        init(warnSchemeId, warnSceneId, bizObjId, exportProgress);
    }

    private void init(String warnSchemeId, Long warnSceneId, String bizObjId, ExportProgress exportProgress) {
        log.logRecord(getActionTag(), ResManager.loadKDString("上下文初始化...","EarlyWarnEngine_1","hrmp-hrcs-warn-business"));
        // 查询监控方案
        DynamicObject warnScheme = SCHEME_HELPER.loadSingle(warnSchemeId);
        // A missing scheme stops construction with an engine_init KDException before any context
        // exists.
        if (null == warnScheme) {
            throw new KDException(new ErrorCode("engine_init",
                    ResManager.loadKDString("监控方案获取失败。","EarlyWarnEngine_2","hrmp-hrcs-warn-business")),
                    ResManager.loadKDString("监控方案获取失败。","EarlyWarnEngine_3","hrmp-hrcs-warn-business"));
        }
        String warnType = warnScheme.getString("warntype");

        // Only warntype "bizobj" uses bizObjId and ignores warnSceneId; every other value, null
        // included, takes the scene path, which requires a non-zero scene id.
        if ("bizobj".equals(warnType)) {
            initBizObjContext(warnScheme, bizObjId);
        } else {
            initSceneContext(warnScheme, warnSceneId);
        }

        // Both init paths either assign context or throw, so this guard catches only an init path
        // that returns without building it.
        if (context == null){
            throw  new KDBizException("context init fail");
        }

        // Message configurations are linked to the scheme by sourceid equal to the scheme id.
        QFilter[] qFilters = {new QFilter("sourceid", "=", warnScheme.getLong("id"))};
        DynamicObject[] warnMsgConfArr = WARNMSGCONF_HELPER.loadDynamicObjectArray(qFilters);
        //获取推送渠道
        String pushChannel = warnScheme.getString("pushchannel");
        // pushchannel is comma-separated and empty pieces are dropped, e.g. "mail,,sms," yields
        // [mail, sms].
        List<String> channelList = Arrays.stream(pushChannel.split(",")).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList());
        //获取多语场景变量 allSelLangKeys && loadMultiData
        String langId = warnScheme.getString("localeid");
        List<String> schemeSelLangKeys = WarnSchemeService.getSchemeSelLangKeys(langId);
        context.setAllSelLangKeys(schemeSelLangKeys);
        // 只选了一种语言且为当前语言时，无需加载多语数据
        boolean loadMultiData = schemeSelLangKeys.size() != 1 || !RequestContext.get().getLang().name().equals(schemeSelLangKeys.get(0));
        context.setLoadMultiData(loadMultiData);
        //获取消息体设置信息
        List<MessageContentConfigBo> msgContentConfigList = MessageBuilderHelper.getInstance().buildMsgConf(warnMsgConfArr, channelList);
        // 通过渠道类别来标记是否为移动端的消息卡片，如移动通知和短信通知
        Map<String, String> channelCategoryMap = context.getMsgChannelList().stream().collect(Collectors.toMap(MsgChannelVO::getChannelNumber, MsgChannelVO::getChannelCategory, (oldValue, newValue) -> newValue));
        for(MessageContentConfigBo messageContentConfigBo: msgContentConfigList){
            String category = channelCategoryMap.get(messageContentConfigBo.getChannel());
            if("mobileApp".equals(category) || "shortMsg".equals(category)){
                messageContentConfigBo.setMobileChannel(true);
            }
        }
        context.setMsgContentConfigList(msgContentConfigList);

        // Only test runs receive export progress, operation type and an Excel builder, so the
        // export block in executeAction must stay behind the same PokeTest check.
        if(WarnScheduleOperationType.PokeTest.toString().equals(operationType)) {
            context.setExportProgress(exportProgress);
            context.setOperationType(operationType);
            context.setExcelBuilder(new MessageGridExcelBuilder());
        }
        log.logRecord(getActionTag(),ResManager.loadKDString("上下文初始化成功...","EarlyWarnEngine_6","hrmp-hrcs-warn-business"));

    }

    /**
     * 执行引擎
     */
    @ExcludeFromJacocoGeneratedReport
    public void execute() {
        // 查询监控方案
        DynamicObject dyScheme = context.getWarnScheme();
        // A null scheme is logged and ends the run quietly, without an exception.
        if (dyScheme == null) {
            log.logRecord(getActionTag(),ResManager.loadKDString("引擎执行失败，获取预警方案为空...","EarlyWarnEngine_9","hrmp-hrcs-warn-business"));
            return;
        }
        Long schemeId = dyScheme.getLong("id");
        // A null or zero id is treated the same as a missing scheme.
        if (schemeId != null && schemeId != 0L) {
            if (WarnScheduleOperationType.Task.toString().equals(operationType)) {
                // One lock per scheme, e.g. scheme 1001 gives "hr_warn_job_execute_lock_1001", so
                // task runs of different schemes never block each other.
                String lockKey = "hr_warn_job_execute_lock_" + schemeId.longValue();
                DLock lock = DLock.create(lockKey);
                try {
                    // tryLock does not wait: while another run holds the lock this task run is
                    // skipped, and no log record is written for it.
                    boolean locked = lock.tryLock();
                    if (locked) {
                        executeAction(dyScheme, locked, lock);
                    }
                } finally {
                    // Unlock failures are logged and swallowed so they cannot replace an exception
                    // thrown by the run itself.
                    try {
                        if (lock != null) {
                            lock.unlock();
                        }
                    } catch (Exception ex) {
                        LOGGER.error("lock.unlock()_occur_exception: {}", CommonUtil.getStackTrace(ex));
                    }
                }
                // Task runs return here so the chain is not run a second time by the unlocked call
                // below.
                return;
            }
            // Non-task operations, test runs included, run without any lock.
            executeAction();
        } else {
            log.logRecord(getActionTag(),ResManager.loadKDString("引擎执行失败，获取预警方案为空...","EarlyWarnEngine_9","hrmp-hrcs-warn-business"));
        }
    }

    /**
     * An exception from any action propagates out of this method, skipping the cleanup, the export
     * and the clearing of context.
     */
    private void executeAction() {
        log.logRecord(getActionTag(),ResManager.loadKDString("引擎开始执行...","EarlyWarnEngine_7","hrmp-hrcs-warn-business"));
        // 依次执行，如果链上中间异常则跳出，不继续执行。此处都是下一步操作依赖于上一步的数据
        for (IEarlyWarnAction action : actionChains){
            action.execute(context, log);
        }
        // 清空已发送消息的正文、表格和结尾内容
        if(CollectionUtils.isNotEmpty(context.getSendMessageInfoList())){
            context.getSendMessageInfoList().stream().forEach((msg)->{
                msg.setMsgTableLists(null);
                msg.setMsgMain(null);
                msg.setMsgEnd(null);
            });
        }

        if (WarnScheduleOperationType.PokeTest.toString().equals(operationType)) {
            LOGGER.info("EarlyWarnEngine.executeAction_start---------");
            try {
                // Four entries are put; the map is sized for five.
                Map<String, Object> custData = Maps.newHashMapWithExpectedSize(5);
                String schemeNumber = context.getWarnScheme().getString("number");

                // The key joins user id, "hrcs_warnscheme" and scheme number, e.g. user 42 and
                // scheme W001 give "42hrcs_warnschemeW001"; the same key goes to the progress
                // feedback and to cacheMessage, so the client can fetch these messages later.
                String messageCacheKey = RequestContext.get().getCurrUserId() + "hrcs_warnscheme" + schemeNumber;
                custData.put("datacount", context.getTotal());
                custData.put("receivercount", context.getUserCount());
                custData.put("msgcount", context.getMsgTotal());
                custData.put("messageCacheKey", messageCacheKey);
                context.getExportProgress().feedbackCustData(custData);
                // writeFile disposes and closes the workbook, so the builder's workbook cannot be
                // written a second time.
                String url = this.writeFile(context.getExcelBuilder().getWb(), schemeNumber);
                String domainContext = UrlService.getDomainContextUrl();
                // Ensures exactly one slash joins the domain context and the relative file URL
                // returned by the temp cache.
                if (!domainContext.endsWith("/")) {
                    domainContext = domainContext + "/";
                }
                String fullUrl = domainContext + url;
                DisposableUrlParam urlParam = new DisposableUrlParam();
                urlParam.setEntityNum("hrcs_warnscheme");
                urlParam.setPath(fullUrl);
                urlParam.setPermItem("4730fc9f000004ae");
                urlParam.setPkId(0L);
                // The generated attachment URL replaces the plain domain URL before it is fed back
                // to the progress.
                fullUrl = AttachmentServiceHelper.genCustomAttachUrl(urlParam);

                context.getExportProgress().feedbackFileUrl(fullUrl);
                MessageSender.getInstance().cacheMessage(messageCacheKey, context.getSendMessageInfoList());
            } catch (Exception exception) {
                // Any export or caching failure becomes a systemError KDException carrying the
                // original message; context is then left set.
                throw new KDException(exception, BosErrorCode.systemError, new Object[]{exception.getMessage()});
            }
            LOGGER.info("EarlyWarnEngine.executeAction_end---------");
        }
        // 清空上下文
        context = null;
        log.logRecord(getActionTag(),ResManager.loadKDString("引擎执行完成...","EarlyWarnEngine_8","hrmp-hrcs-warn-business"));
    }

    /**
     * 将工作簿写入临时文件缓存，返回文件地址
     */
    private String writeFile(SXSSFWorkbook wb, String formName) throws IOException {
        // The whole workbook is held in memory twice: in the output buffer and in the byte-array
        // copy read back by the input stream.
        ByteArrayOutputStream outStream = null;
        ByteArrayInputStream inStream = null;

        try {
            outStream = new ByteArrayOutputStream();
            wb.write(outStream);

            outStream.flush();

            inStream = new ByteArrayInputStream(outStream.toByteArray());

            // The file name comes from getTempFilename; the returned URL is relative and gets the
            // domain prefix in executeAction.
            return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(getTempFilename(formName), inStream, 10000);
        } finally {
            if (outStream != null) {
                outStream.close();
            }
            if (inStream != null) {
                inStream.close();
            }
            // The workbook is released in finally, so its backing temporary files are removed even
            // when writing or saving fails.
            if (wb != null) {
                // dispose of temporary files backing this workbook on disk
                wb.dispose();
                //释放资源
                wb.close();
            }
        }
    }

    /**
     * 获取临时文件名称
     */
    private String getTempFilename(String formName) {
        // The name has the form "<formName>-<timestamp in this pattern>-<user name>.xlsx", e.g.
        // "W001-<timestamp>-admin.xlsx"; the millisecond part keeps repeated exports distinct.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        String currDateTime = dateFormat.format(new Date());
        String userName = RequestContext.get().getUserName();
        return formName + "-" + currDateTime + "-" + userName + ".xlsx";
    }

    /**
     * 加锁后执行：需要按天去重的按月方案先判断当天是否已执行，
     * 其它情况提前解锁后直接执行
     */
    @ExcludeFromJacocoGeneratedReport
    private void executeAction(DynamicObject dyScheme, boolean isLocked, DLock lock) {

        // The caller passes this only after tryLock succeeded; with false nothing runs.
        if (isLocked) {
            // On this path the lock is held for the whole run, so a run that gets the lock after
            // this one finishes sees its marker and stops.
            if (this.needLockData(dyScheme)) {
                Long schemeId = dyScheme.getLong("id");
                if (this.isExecutedToday(schemeId)) {
                    // 当天已执行，无需再次执行
                    log.logRecord(getActionTag(),ResManager.loadKDString("该执行计划当天已执行，无需再次执行...","EarlyWarnEngine_10", "hrmp-hrcs-warn-business"));
                    return;
                }

                // The marker is saved only after the chain completes; if an action throws, no
                // marker is written and a later trigger the same day runs again.
                this.executeAction();
                // 记录当天已执行
                this.saveMonthEvent(schemeId);
                // 全库删除本月1日之前的数据
                this.deleteMonthEventPreMonthData();
            } else {
                //提前解锁
                try {
                    // Releasing early lets another run of the same scheme start while this one is
                    // still running.
                    if (lock != null) {
                        lock.unlock();
                    }
                    this.executeAction();
                } catch (Exception ex) {
                    // Catches failures of both the unlock and the run, logs them under the unlock
                    // message, and rethrows unchanged.
                    LOGGER.error("lock.unlock()_occur_exception: {}", CommonUtil.getStackTrace(ex));
                    throw ex;
                }
            }
        }
    }

    /**
     * 判断当天是否已执行，按自然月按天执行的方案才会有此逻辑
     */
    @ExcludeFromJacocoGeneratedReport
    private boolean isExecutedToday(Long schemeId) {
        // A null or zero id never counts as executed, so such a scheme is never deduplicated.
        if (schemeId == null || schemeId == 0L) {
            return false;
        }

        // Both this lookup and saveMonthEvent take the date from getSysTimeZoneToday, so the
        // equality filter matches the stored marker.
        Date today = HRDateTimeUtils.getSysTimeZoneToday();
        DynamicObject dynamicObject = MONTH_EVENT_HELPER.queryOne("executed", new QFilter[]{new QFilter("schemeid", "=", schemeId), new QFilter("executedate", "=", today)});
        if (dynamicObject == null) {
            return false;
        }

        Boolean isExecutedToday = dynamicObject.getBoolean("executed");
        // A null executed flag counts as not executed.
        return isExecutedToday == null ? false : isExecutedToday.booleanValue();
    }

    /**
     * 记录方案当天已执行
     */
    @ExcludeFromJacocoGeneratedReport
    private void saveMonthEvent(Long schemeId) {
        if (schemeId == null || schemeId == 0L) {
            return;
        }

        Date today = HRDateTimeUtils.getSysTimeZoneToday();
        // Inserts a new row on every call without looking for an existing marker of the same day.
        DynamicObject dynamicObject = MONTH_EVENT_HELPER.generateEmptyDynamicObject();
        dynamicObject.set("schemeid", schemeId);
        dynamicObject.set("executedate", today);
        dynamicObject.set("executed", Boolean.TRUE);
        MONTH_EVENT_HELPER.saveOne(dynamicObject);
    }

    /**
     * 删除执行日期早于本月1日的执行记录
     */
    @ExcludeFromJacocoGeneratedReport
    private void deleteMonthEventPreMonthData() {
        // Deletes every record, of any scheme, dated before the 1st of this month at 00:00; the
        // 1st's own record stays, so a second run on the 1st is still skipped.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(KDDateUtils.getSysTimeZone());
        calendar.setTime(HRDateTimeUtils.getSysTimeZoneToday());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date date = calendar.getTime();
        MONTH_EVENT_HELPER.deleteByFilter(new QFilter[]{new QFilter("executedate", "<", date)});
    }

    /**
     * 重复周期为每月，且重复日同时包含月末(L)和28~31号中的某天时，
     * 在27号至31号及1号需要按天去重
     */
    @ExcludeFromJacocoGeneratedReport
    private boolean needLockData(DynamicObject dyScheme) {
        // Examples: monthday "L,30" gives true only on days 27–31 and 1; "L" alone fails the size
        // check; "15,30" has no "L"; every other repeat period returns false.
        String repeatPeriod = dyScheme.getString("repeatperiod");

        // 重复周期 = "每月"
        if (WarnRepeatPeriodEnum.ByMonths.getPeriod().equals(repeatPeriod)) {

            // monthday holds comma-separated day numbers and "L", compared below as exact strings,
            // so " 30" with a space would not match "30".
            String monthDays = dyScheme.getString("monthday");
            if (StringUtils.isEmpty(monthDays)) {
                return false;
            }
            String[] stringsMonthDays = monthDays.split(",");
            if (stringsMonthDays == null || stringsMonthDays.length == 0) {
                return false;
            }

            // The set removes empty pieces and duplicates, so "L,L" has size 1 and is not
            // deduplicated.
            Set<String> setMonthDays = Arrays.stream(stringsMonthDays)
                    .filter(day -> StringUtils.isNotEmpty(day))
                    .collect(Collectors.toSet());
            if (CollectionUtils.isEmpty(setMonthDays)) {
                return false;
            }
            // 重复日包含月末及28~31号中的某天
            if (setMonthDays.contains("L")
                    && setMonthDays.size() > 1
                    && (setMonthDays.contains("28")
                    || setMonthDays.contains("29")
                    || setMonthDays.contains("30")
                    || setMonthDays.contains("31"))) {
                // Today's day of month is taken in the system time zone, the same zone used for
                // the markers.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(KDDateUtils.getSysTimeZone());
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (day == 27 || day == 28 || day == 29 || day == 30 || day == 31 || day == 1) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * List<WarnJoinEntityBo> to List<JoinEntityCommonBo>
     */
    public static List<JoinEntityCommonBo> transferJoinEntityBos(List<WarnJoinEntityBo> joinEntityBos) {
        // Converts through a JSON round trip: only properties whose JSON names exist on
        // JoinEntityCommonBo carry over, and the result is a new list of new objects.
        return JSON.parseArray(SerializationUtils.toJsonString(joinEntityBos), JoinEntityCommonBo.class);
    }

    /**
     * List<WarnQueryFieldBo> to List<QueryFieldCommonBo>
     */
    public static List<QueryFieldCommonBo> transferQueryFieldBos(List<WarnQueryFieldBo> queryFieldBos) {
        // Same JSON round trip as transferJoinEntityBos, into QueryFieldCommonBo objects.
        return JSON.parseArray(SerializationUtils.toJsonString(queryFieldBos), QueryFieldCommonBo.class);
    }

    private void initSceneContext(DynamicObject warnScheme, Long warnSceneId) {
        // 查询预警场景
        if (warnSceneId == null || warnSceneId == 0L) {
            throw new KDException(new ErrorCode("engine_init",
                    ResManager.loadKDString("监控场景获取失败。","EarlyWarnEngine_12","hrmp-hrcs-warn-business")),
                    ResManager.loadKDString("监控场景获取失败。","EarlyWarnEngine_12","hrmp-hrcs-warn-business"));
        }

        DynamicObject warnScene = SCENE_HELPER.loadSingle(warnSceneId);
        if (warnScene == null) {
            throw new KDException(new ErrorCode("engine_init",
                    ResManager.loadKDString("监控场景获取失败。","EarlyWarnEngine_12","hrmp-hrcs-warn-business")),
                    ResManager.loadKDString("监控场景获取失败。","EarlyWarnEngine_12","hrmp-hrcs-warn-business"));
        }
        WarningSceneService sceneService = WarningSceneService.getInstance();
        //查询场景关联的主附实体
        List<WarnJoinEntityBo> joinEntities = sceneService.queryAllJoinEntitiesAndAssemble(warnScene);

        //构建场景查询字段
        List<WarnQueryFieldBo> queryFields = QueryFieldHelper.getAllWarnQueryFields(warnScene);
        //对字段设置控件类型
        AnalyseObjectUtil.setFieldControlType(queryFields);
        //保存不含计算字段的查询字段
        List<WarnQueryFieldBo> warnQueryFieldList = new ArrayList<>(queryFields);
        // 计算字段信息整合查询字段参与后续逻辑
        List<WarnCalFieldBo> allCalFields = WarnCalcFieldService.getInstance().loadAllSceneFieldCalFieldsForBo(warnScene);
        queryFields.addAll(allCalFields.stream().map(data -> {
            WarnQueryFieldBo warnQueryFieldBo = new WarnQueryFieldBo();
            // 将计算字段转换为查询字段，别名、路径和编码均使用计算字段编码
            warnQueryFieldBo.setFieldAlias(data.getFieldNumber());
            warnQueryFieldBo.setFieldPath(data.getFieldNumber());
            warnQueryFieldBo.setFieldNumber(data.getFieldNumber());
            warnQueryFieldBo.setValueType(data.getValueType());
            warnQueryFieldBo.setEntityNumber("");
            return warnQueryFieldBo;
        }).collect(Collectors.toList()));

        // Join and query fields are converted to the common model here, after the calculated
        // fields are merged in.
        context = new EarlyWarnContext(warnScheme, warnScene, log.getEarlyWarnLogId(), transferJoinEntityBos(joinEntities), transferQueryFieldBos(queryFields));
        context.setWarnQueryFieldList(warnQueryFieldList);
        context.setCalFieldList(allCalFields);
    }

    @ExcludeFromJacocoGeneratedReport
    private void initBizObjContext(DynamicObject warnScheme, String bizObjId) {
        // An empty business object id is rejected with the same error as unknown entity metadata.
        if (HRStringUtils.isEmpty(bizObjId)) {
            throw new KDException(new ErrorCode("engine_init",
                    ResManager.loadKDString("监控实体获取失败。","EarlyWarnEngine_11","hrmp-hrcs-warn-business")),
                    ResManager.loadKDString("监控实体获取失败。","EarlyWarnEngine_11","hrmp-hrcs-warn-business"));
        }
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(bizObjId);
        if (dataEntityType == null) {
            throw new KDException(new ErrorCode("engine_init",
                    ResManager.loadKDString("监控实体获取失败。","EarlyWarnEngine_11","hrmp-hrcs-warn-business")),
                    ResManager.loadKDString("监控实体获取失败。","EarlyWarnEngine_11","hrmp-hrcs-warn-business"));
        }
        //业务对象作为关联实体
        List<WarnJoinEntityBo> joinEntities = Lists.newArrayList(WarnSchemeService.getBizObjJoinEntityBo(bizObjId));
        //构建查询字段
        FieldDefineService service = new FieldDefineService();
        List<FieldTreeNode> entityAllFields = service.getEntityAllFields(joinEntities, null, false);
        // Query fields come from all fields of the business object entity rather than from a scene
        // definition.
        List<WarnQueryFieldBo> queryFields = WarnSchemeService.transFieldTreeNodeToQueryField(entityAllFields);
        //对字段设置控件类型
        AnalyseObjectUtil.setFieldControlType(queryFields);
        // 计算字段信息整合查询字段参与后续逻辑
        List<WarnCalFieldBo> allCalFields = WarnCalcFieldService.getInstance().loadAllSchemeCalFieldsForBo(warnScheme);
        // The scene slot is null because this path has no scene.
        context = new EarlyWarnContext(warnScheme, null, log.getEarlyWarnLogId(), transferJoinEntityBos(joinEntities), transferQueryFieldBos(queryFields));
        context.setCalFieldList(allCalFields);
    }
}
