/*
 * Holds the mutable state of one early-warning scheme run as it passes between the steps that
 * query data, resolve receivers, build messages and report progress. The constructor fixes the
 * scheme, scene, log id, joined entities and query fields. Every other field keeps its default
 * until the caller that owns a step fills it through a setter. Paging is tracked by the isFirst
 * and isLast flags, which start as true and false. Two accessors do more than read or write a
 * field: getMsgChannelList loads channels on first use, and setProgress forwards progress only
 * during a PokeTest run.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.export.ExportProgress;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.MessageGridExcelBuilder;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model.MsgFieldFormatBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.store.DBMessageStorage;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message.IMessageStorage;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageContentConfigBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageFieldTypesBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.WarnUserDataBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver.ReceiverFieldResultBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.plan.MsgChannelService;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;
import kd.hr.hrcs.common.model.earlywarn.WarnQueryFieldBo;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleOperationType;
import kd.hr.hrcs.common.model.earlywarn.vo.MsgChannelVO;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnMultiFieldConfVO;

/**
 * 预警方案执行上下文
 */
public class EarlyWarnContext implements Serializable {


    private static final long serialVersionUID = 4674331292389545774L;
    /**
     * 执行动作标识
     */
    private String actionTag;
    /**
     * 预警方案
     */
    private DynamicObject warnScheme;
    /**
     * 预警场景
     */
    private DynamicObject warnScene;
    /**
     * 当前预警方案的执行日志id
     */
    private long earlyWarnLogId;
    /**
     * 预警方案关联实体设置
     */
    private List<JoinEntityCommonBo> warnEntityList;

    /**
     * 预警方案计算字段
     */
    private List<WarnCalFieldBo> calFieldList;

    /**
     * Query fields supplied at construction, kept beside warnQueryFieldList, which starts null and
     * is filled only through its setter.
     */
    private List<QueryFieldCommonBo> queryFieldList;

    /**
     * 预警方案查询取数设置
     */
    private List<WarnQueryFieldBo> warnQueryFieldList;
    /**
     * 方案执行结果
     */
    private DataSet dataSet;

    /**
     * Total row count, set by callers; it reads 0 until then.
     */
    private long total;

    /**
     * Starts false and changes only through setHasTotalField.
     */
    private boolean hasTotalField = false;

    /**
     *  当前页是否为第一页
     */
    private boolean isFirst = true;
    /**
     *  当前页是否为最后一页
     */
    private boolean isLast = false;
    /**
     *  当前方案查询到的所有接收人
     */
    private List<Long> receiverUserIds;
    /**
     *  直接关系人取值结果
     */
    private List<ReceiverFieldResultBo> userRelationResult;

    /**
     * 管理组织字段取值结果
     */
    private List<ReceiverFieldResultBo> adminOrgResult;

    /**
     * 当前页数据对应的所有职位接收人
     */
    private List<ReceiverFieldResultBo> positionResult;
    /**
     *  角色接收人
     */
    private Map<String, List<Long>> userRoleMap;


    /**
     *  分组消息，接收人列表数据
     */
    private Map<Long, DataSet> groupReceiver;

    /**
     * Starts at 0 and is changed only by setUserCount.
     */
    private int userCount;

    /**
     * 用户id用户姓名映射
     */
    private Map<Long,String> userIdNameMap;

    /**
     * 当前方案消息数
     */
    private long msgTotal;

    /**
     * Package-private, unlike the other fields, so classes in this package can reach it without
     * the accessors.
     */
    List<WarnUserDataBo> warnUserDataBoList;

    /**
     *  消息实体列表
     */
    private List<HRMessageInfo> hrMessageInfoList;

    /**
     * Kept apart from hrMessageInfoList with its own accessor pair; nothing here copies entries
     * between the two lists.
     */
    private List<HRMessageInfo> sendMessageInfoList;

    /**
     * Starts false and is paired with splitDimension; both change only through their setters.
     */
    private boolean isSplitMsg = false;

    private List<MessageContentConfigBo> msgContentConfigList;

    /**
     * Defaults to false until setLoadMultiData is called.
     */
    private boolean loadMultiData;

    /**
     * Filled as a whole through setAllTablePk4MulLang; null before that.
     */
    private Map<String, String> allTablePk4MulLang;

    /**
     * Read and written through getWarnMultiLangFieldInfoVoList and
     * setWarnMultiLangFieldInfoVoList, whose names differ from the field's.
     */
    private List<WarnMultiFieldConfVO> warnMultiFieldConfVoList;

    private String splitDimension;

    private Map<String, MsgFieldFormatBo> fieldFormatBoMap;

    /**
     * Final, with no setter, and created along with each context, so every context stores messages
     * through its own DBMessageStorage instance.
     */
    private final IMessageStorage messageStorageService = new DBMessageStorage();

    /**
     * Must be set before setProgress is called during a PokeTest run, because that method reports
     * through it.
     */
    private ExportProgress exportProgress;

    private String[] dataOrderFields;

    /**
     * Compared with WarnScheduleOperationType.PokeTest.toString() in setProgress; any other value
     * turns progress updates into no-ops.
     */
    private String operationType;

    /**
     * Reached only through getExcelBuilder and setExcelBuilder.
     */
    private MessageGridExcelBuilder excelBuilder;

    /**
     * Changes only in PokeTest runs, through setProgress, and may hold values above 100.
     */
    private double  progress;

    private Map<String, String> commonFieldSNameTypes;

    private List<MessageFieldTypesBo> messageFieldTypesBoList;

    /**
     * Null means not yet loaded; getMsgChannelList fills it on the first read.
     */
    private List<MsgChannelVO> msgChannelList;

    private List<String> allSelLangKeys;

    /**
     * Stores the given references as they are. Fields set later stay null, 0 or false until their
     * step runs, so code that reads them must run after the step that sets them.
     */
    public EarlyWarnContext(DynamicObject warnScheme, DynamicObject warnScene
            , long earlyWarnLogId, List<JoinEntityCommonBo> joinEntities, List<QueryFieldCommonBo> queryFields) {
        this.warnScheme = warnScheme;
        this.warnScene = warnScene;
        this.earlyWarnLogId = earlyWarnLogId;
        this.warnEntityList = joinEntities;
        this.queryFieldList = queryFields;
    }


    public String getActionTag() {
        return actionTag;
    }

    public void setActionTag(String actionTag) {
        this.actionTag = actionTag;
    }

    public DynamicObject getWarnScheme() {
        return warnScheme;
    }

    @ExcludeFromJacocoGeneratedReport
    public void setWarnScheme(DynamicObject warnScheme) {
        this.warnScheme = warnScheme;
    }

    public DynamicObject getWarnScene() {
        return warnScene;
    }

    @ExcludeFromJacocoGeneratedReport
    public void setWarnScene(DynamicObject warnScene) {
        this.warnScene = warnScene;
    }

    public long getEarlyWarnLogId() {
        return earlyWarnLogId;
    }

    @ExcludeFromJacocoGeneratedReport
    public void setEarlyWarnLogId(long earlyWarnLogId) {
        this.earlyWarnLogId = earlyWarnLogId;
    }

    public List<JoinEntityCommonBo> getWarnEntityList() {
        return warnEntityList;
    }

    @ExcludeFromJacocoGeneratedReport
    public void setWarnEntityList(List<JoinEntityCommonBo> warnEntityList) {
        this.warnEntityList = warnEntityList;
    }

    public List<QueryFieldCommonBo> getQueryFieldList() {
        return queryFieldList;
    }

    @ExcludeFromJacocoGeneratedReport
    public void setQueryFieldList(List<QueryFieldCommonBo> queryFieldList) {
        this.queryFieldList = queryFieldList;
    }

    /**
     * The result DataSet is held by reference; this class never closes or copies it.
     */
    public DataSet getDataSet() {
        return dataSet;
    }

    public void setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public boolean isHasTotalField() {
        return hasTotalField;
    }

    public void setHasTotalField(boolean hasTotalField) {
        this.hasTotalField = hasTotalField;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public List<Long> getReceiverUserIds() {
        return receiverUserIds;
    }

    /**
     * Replaces the reference; nothing here merges the new ids with an earlier list.
     */
    public void setReceiverUserIds(List<Long> receiverUserIds) {
        this.receiverUserIds = receiverUserIds;
    }

    public List<HRMessageInfo> getHrMessageInfoList() {
        return hrMessageInfoList;
    }

    public void setHrMessageInfoList(List<HRMessageInfo> hrMessageInfoList) {
        this.hrMessageInfoList = hrMessageInfoList;
    }

    @ExcludeFromJacocoGeneratedReport
    public List<HRMessageInfo> getSendMessageInfoList() {
        return sendMessageInfoList;
    }

    public void setSendMessageInfoList(List<HRMessageInfo> sendMessageInfoList) {
        this.sendMessageInfoList = sendMessageInfoList;
    }

    @ExcludeFromJacocoGeneratedReport
    public void setGroupReceiver(Map<Long, DataSet> groupReceiver) {
        this.groupReceiver = groupReceiver;
    }

    @ExcludeFromJacocoGeneratedReport
    public Map<Long, DataSet> getGroupReceiver() {
        return groupReceiver;
    }

    public boolean isSplitMsg() {
        return isSplitMsg;
    }

    @ExcludeFromJacocoGeneratedReport
    public void setSplitMsg(boolean splitMsg) {
        isSplitMsg = splitMsg;
    }

    @ExcludeFromJacocoGeneratedReport
    public String getSplitDimension() {
        return splitDimension;
    }

    @ExcludeFromJacocoGeneratedReport
    public void setSplitDimension(String splitDimension) {
        this.splitDimension = splitDimension;
    }

    public List<MessageContentConfigBo> getMsgContentConfigList() {
        return msgContentConfigList;
    }

    public void setMsgContentConfigList(List<MessageContentConfigBo> msgContentConfigList) {
        this.msgContentConfigList = msgContentConfigList;
    }

    public List<WarnCalFieldBo> getCalFieldList() {
        return calFieldList;
    }

    public void setCalFieldList(List<WarnCalFieldBo> calFieldList) {
        this.calFieldList = calFieldList;
    }

    public List<ReceiverFieldResultBo> getUserRelationResult() {
        return userRelationResult;
    }

    @ExcludeFromJacocoGeneratedReport
    public void setUserRelationResult(List<ReceiverFieldResultBo> userRelationResult) {
        this.userRelationResult = userRelationResult;
    }

    public Map<String, List<Long>> getUserRoleMap() {
        return userRoleMap;
    }

    /**
     * Maps a role key to user ids and is stored as given.
     */
    public void setUserRoleMap(Map<String, List<Long>> userRoleMap) {
        this.userRoleMap = userRoleMap;
    }

    public List<WarnUserDataBo> getWarnUserDataBoList() {
        return warnUserDataBoList;
    }

    public void setWarnUserDataBoList(List<WarnUserDataBo> warnUserDataBoList) {
        this.warnUserDataBoList = warnUserDataBoList;
    }

    @ExcludeFromJacocoGeneratedReport
    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public long getMsgTotal() {
        return msgTotal;
    }

    public void setMsgTotal(long msgTotal) {
        this.msgTotal = msgTotal;
    }

    public Map<String, MsgFieldFormatBo> getFieldFormatBoMap() {
        return fieldFormatBoMap;
    }

    public void setFieldFormatBoMap(Map<String, MsgFieldFormatBo> fieldFormatBoMap) {
        this.fieldFormatBoMap = fieldFormatBoMap;
    }

    public List<ReceiverFieldResultBo> getAdminOrgResult() {
        return adminOrgResult;
    }

    public void setAdminOrgResult(List<ReceiverFieldResultBo> adminOrgResult) {
        this.adminOrgResult = adminOrgResult;
    }

    public List<ReceiverFieldResultBo> getPositionResult() {
        return positionResult;
    }

    public void setPositionResult(List<ReceiverFieldResultBo> positionResult) {
        this.positionResult = positionResult;
    }

    /**
     * Always returns the same instance, created with the context.
     */
    public IMessageStorage getMessageStorageService() {
        return messageStorageService;
    }

    public String[] getDataOrderFields() {
        return dataOrderFields;
    }

    @ExcludeFromJacocoGeneratedReport
    public void setDataOrderFields(String[] dataOrderFields) {
        this.dataOrderFields = dataOrderFields;
    }

    public ExportProgress getExportProgress() {
        return exportProgress;
    }

    public void setExportProgress(ExportProgress exportProgress) {
        this.exportProgress = exportProgress;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public MessageGridExcelBuilder getExcelBuilder() {
        return excelBuilder;
    }

    public void setExcelBuilder(MessageGridExcelBuilder excelBuilder) {
        this.excelBuilder = excelBuilder;
    }

    public Map<String, String> getCommonFieldSNameTypes() {
        return commonFieldSNameTypes;
    }

    public void setCommonFieldSNameTypes(Map<String, String> commonFieldSNameTypes) {
        this.commonFieldSNameTypes = commonFieldSNameTypes;
    }

    public List<MessageFieldTypesBo> getMessageFieldTypesBoList() {
        return messageFieldTypesBoList;
    }

    public void setMessageFieldTypesBoList(List<MessageFieldTypesBo> messageFieldTypesBoList) {
        this.messageFieldTypesBoList = messageFieldTypesBoList;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        // Only a PokeTest run updates progress; for any other operation type, including null, the
        // call does nothing.
        if (WarnScheduleOperationType.PokeTest.toString().equals(getOperationType())) {
            // The raw value is stored before it is clamped, so getProgress can return more than
            // 100 while the reported value stays at most 100.
            this.progress = progress;
            if (progress > 100) {
                progress = 100;
            }
            // Reports against a total of 100, with the fraction dropped by the int cast: 57.8 is
            // sent as 57, and 130 as 100.
            this.getExportProgress().feedbackProgress(100, (int) progress);
        }

    }

    public Map<Long, String> getUserIdNameMap() {
        return userIdNameMap;
    }

    public void setUserIdNameMap(Map<Long, String> userIdNameMap) {
        this.userIdNameMap = userIdNameMap;
    }

    public boolean isLoadMultiData() {
        return loadMultiData;
    }

    public void setLoadMultiData(boolean loadMultiData) {
        this.loadMultiData = loadMultiData;
    }

    public Map<String, String> getAllTablePk4MulLang() {
        return allTablePk4MulLang;
    }

    public void setAllTablePk4MulLang(Map<String, String> allTablePk4MulLang) {
        this.allTablePk4MulLang = allTablePk4MulLang;
    }

    public List<WarnMultiFieldConfVO> getWarnMultiLangFieldInfoVoList() {
        return warnMultiFieldConfVoList;
    }

    public void setWarnMultiLangFieldInfoVoList(List<WarnMultiFieldConfVO> warnMultiFieldConfVoList) {
        this.warnMultiFieldConfVoList = warnMultiFieldConfVoList;
    }

    public List<MsgChannelVO> getMsgChannelList() {
        // On the first read, loads channels with getMsgChannelList(false) and caches them; setting
        // null through the setter makes the next read load again.
        if (msgChannelList == null) {
            msgChannelList = MsgChannelService.getMsgChannelList(false);
        }
        return msgChannelList;
    }

    public void setMsgChannelList(List<MsgChannelVO> msgChannelList) {
        this.msgChannelList = msgChannelList;
    }

    public List<String> getAllSelLangKeys() {
        return allSelLangKeys;
    }

    public void setAllSelLangKeys(List<String> allSelLangKeys) {
        this.allSelLangKeys = allSelLangKeys;
    }

    public List<WarnQueryFieldBo> getWarnQueryFieldList() {
        return warnQueryFieldList;
    }

    public void setWarnQueryFieldList(List<WarnQueryFieldBo> warnQueryFieldList) {
        this.warnQueryFieldList = warnQueryFieldList;
    }
}
