/*
 * Turns a warning scheme's message template records into one content config per channel, sorts the
 * placeholder fields of each template section, and renders warning-row values into display strings
 * for those placeholders. buildMsgConf produces the configs, and buildMsgFieldsTypes later reads
 * them from the EarlyWarnContext to split each section's fields into common fields and the
 * receiver-name system parameter. hasFieldVariable and hasSysParamWithUser test those splits.
 * getAllFieldType, getMultiFieldType, getFieldFormatBoMap and getUserDateFormatBo build the lookup
 * maps that getStringFieldName reads, so they have to be built before rows are rendered. Receiver
 * names and the total count are substituted through commonReplaceAll using bracketed placeholders,
 * and the single shared instance holds no state of its own.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.service.ServiceFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.WarnSchemeService;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.MsgFieldsTypes;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model.MsgFieldFormatBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model.MsgUserDateFormatBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.systemparam.SystemParamCalc;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.util.StringTemplateParser;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageContentConfigBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageFieldTypesBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageTableConfigBo;
import kd.hr.hrcs.common.constants.earlywarn.WarnMsgSysParamEnum;
import kd.hr.hrcs.common.model.earlywarn.WarnCalFieldBo;
import kd.hr.hrcs.common.model.earlywarn.vo.WarnMultiFieldConfVO;

import org.joda.time.DateTime;

/**
 * @desc: 预警消息构造助手类
 */
@ExcludeFromJacocoGeneratedReport
public class MessageBuilderHelper {

    /**
     * Receives the errors from date formatting and regex replacement; in both places a failure is
     * logged and a fallback string is returned instead of throwing.
     */
    private final static Log log = LogFactory.getLog(MessageBuilderHelper.class);

    /**
     * Private, so the only instance is the one handed out by getInstance.
     */
    private MessageBuilderHelper() {

    }

    /**
     * Created on first use; volatile, so the unlocked read in getInstance never sees a partly
     * constructed object.
     */
    private static volatile MessageBuilderHelper service = null;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each creating one. The class has no instance
     * fields, so sharing one instance adds no mutable state between threads.
     */
    public static MessageBuilderHelper getInstance() {
        if (null == service) {
            synchronized (MessageBuilderHelper.class) {
                if (null == service) {
                    service = new MessageBuilderHelper();
                }
            }
        }
        return service;
    }

    /**
     * @desc: 构造方案消息模板
     * @param warnMsgConfArr: 预警方案的消息模板单据数组
     * @param channelList: 消息模板渠道类型集合
     * @return: java.util.List<kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageContentConfigBo>
     */
    public List<MessageContentConfigBo> buildMsgConf(DynamicObject[] warnMsgConfArr, List<String> channelList) {
        // A null or empty array returns the shared immutable empty list, so callers must not add
        // to the result.
        if (warnMsgConfArr == null || warnMsgConfArr.length == 0) {
            return Collections.EMPTY_LIST;
        }
        List<MessageContentConfigBo> msgContentConfigList = Lists.newArrayListWithExpectedSize(warnMsgConfArr.length);
        // Only the first template record is read, and its texts are reused for every channel. The
        // result therefore has exactly one entry per channel, in channelList order; for example,
        // channels [a, b] give two configs with identical texts and different channel values.
        DynamicObject warnMsgConfDyo = warnMsgConfArr[0];
        // The source id of the first record locates the scheme's table rows. They are queried once
        // against the scheme entity and shared by all channels.
        Long sourceId = warnMsgConfDyo.getLong("sourceid");
        // 添加消息组表格配置参数
        DynamicObject[] tableConfigDyns = WarnSchemeService.queryMsgTableCollection(sourceId, "hrcs_warnscheme");
        // channelList must not be null. An empty list yields an empty result even when template
        // records exist.
        for (String channel : channelList) {
            MessageContentConfigBo messageContentConfigBo = getMessageContentConfigBo(warnMsgConfDyo, channel);
            if (tableConfigDyns != null) {
                // Rebuilt for each channel, so no two channels share the same MessageTableConfigBo
                // instances.
                List<MessageTableConfigBo> messageTableConfigBoList = genMsgTableConfList(tableConfigDyns);
                // When every row lacks a title the list is empty, and msgTable is then left unset
                // rather than set to an empty list.
                if (CollectionUtils.isNotEmpty(messageTableConfigBoList)) {
                    messageContentConfigBo.setMsgTable(messageTableConfigBoList);
                }
            }
            msgContentConfigList.add(messageContentConfigBo);
        }
        return msgContentConfigList;
    }

    /**
     * @desc: 生成表格配置信息参数
     * @param tableConfigDyns:
     * @return: java.util.List<kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageTableConfigBo>
     */
    private static List<MessageTableConfigBo> genMsgTableConfList(DynamicObject[] tableConfigDyns) {
        // Returns null for empty input but an empty list when rows exist and all are skipped;
        // buildMsgConf treats both as having no table.
        if (tableConfigDyns == null || tableConfigDyns.length == 0) {
            return null;
        }
        List<MessageTableConfigBo> msgTable = Lists.newArrayListWithExpectedSize(tableConfigDyns.length);
        for (DynamicObject tableConfigDyn : tableConfigDyns) {
            // 行没标题就不进入计算
            if (HRStringUtils.isEmpty(tableConfigDyn.getString("titleline"))) {
                continue;
            }
            // Each kept row pairs a column title with the placeholder field whose value fills that
            // column. The field name may still be empty here; buildMsgTableFieldsTypes filters
            // such columns out later.
            MessageTableConfigBo messageTableConfigBo = new MessageTableConfigBo();
            messageTableConfigBo.setLineTitle(tableConfigDyn.getString("titleline"));
            messageTableConfigBo.setFieldName(tableConfigDyn.getString("dataline"));
            msgTable.add(messageTableConfigBo);
        }
        return msgTable;
    }

    /**
     * @desc: 从消息单据构造信息
     * @param warnMsgConfDyo:
     * @param channel:
     * @return: kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageContentConfigBo
     */
    private MessageContentConfigBo getMessageContentConfigBo(DynamicObject warnMsgConfDyo, String channel) {
        // Copies the template texts and locale id unchanged. Placeholders stay unparsed here and
        // are classified later by buildMsgFieldsTypes.
        MessageContentConfigBo messageContentConfigBo = new MessageContentConfigBo();
        messageContentConfigBo.setChannel(channel);
        messageContentConfigBo.setMsgTitle(warnMsgConfDyo.getString("msgtitle"));
        messageContentConfigBo.setMsgMain(warnMsgConfDyo.getString("msgmain"));
        messageContentConfigBo.setMsgEnd(warnMsgConfDyo.getString("msgconclusion"));
        messageContentConfigBo.setLocaleId(warnMsgConfDyo.getString("localeid"));
        messageContentConfigBo.setMsgTableTitle(warnMsgConfDyo.getString("msgtabletitle"));
        return messageContentConfigBo;
    }

    /**
     * @desc: 构造消息字段类型信息
     * @param context:
     * @return: java.util.List<kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageFieldTypesBo>
     */
    public List<MessageFieldTypesBo> buildMsgFieldsTypes(EarlyWarnContext context) {
        // Produces one MessageFieldTypesBo per content config, in the same order and carrying the
        // same channel, so callers can match field types to messages by channel.
        List<MessageFieldTypesBo> messageFieldTypesBoList = Lists.newArrayListWithExpectedSize(10);
        // One parser is reused for every config and every section.
        StringTemplateParser parser = new StringTemplateParser();
        List<MessageContentConfigBo> msgContentConfigList = context.getMsgContentConfigList();
        MsgFieldsTypes msgFieldsTypesTitle, msgFieldsTypesMain, msgFieldsTypesEnd, msgFieldsTypesTable;
        // The context's config list must be non-null. An empty list gives an empty result.
        for (MessageContentConfigBo contentConfigBo : msgContentConfigList) {
            List<String> titleFields = parser.parseFields(contentConfigBo.getMsgTitle());
            List<String> mainFields = parser.parseFields(contentConfigBo.getMsgMain());
            List<String> endFields = parser.parseFields(contentConfigBo.getMsgEnd());
            // A section with no placeholders gets null rather than an empty MsgFieldsTypes; the
            // has-checks below treat null the same as a section without fields.
            msgFieldsTypesTitle = buildMsgFieldsTypes(titleFields);
            msgFieldsTypesMain = buildMsgFieldsTypes(mainFields);
            msgFieldsTypesEnd = buildMsgFieldsTypes(endFields);
            MessageFieldTypesBo messageFieldTypesBo = new MessageFieldTypesBo();
            messageFieldTypesBo.setChannel(contentConfigBo.getChannel());
            messageFieldTypesBo.setMsgFieldsTypesTitle(msgFieldsTypesTitle);
            messageFieldTypesBo.setMsgFieldsTypesMain(msgFieldsTypesMain);
            messageFieldTypesBo.setMsgFieldsTypesEnd(msgFieldsTypesEnd);
            // 构造表格字段类型参数
            List<MessageTableConfigBo> messageTableConfigBos = contentConfigBo.getMsgTable();
            // Table columns are classified from their configured field names instead of being
            // parsed out of text, so each column's field name is itself the placeholder.
            msgFieldsTypesTable = buildMsgTableFieldsTypes(messageTableConfigBos);
            messageFieldTypesBo.setMsgFieldsTypesTable(msgFieldsTypesTable);
            messageFieldTypesBoList.add(messageFieldTypesBo);
        }
        return messageFieldTypesBoList;
    }

    /**
     * @desc: 根据表格配置信息构造对应的字段类型信息
     * @param messageTableConfigBos:
     * @return: kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.MsgFieldsTypes
     */
    private MsgFieldsTypes buildMsgTableFieldsTypes(List<MessageTableConfigBo> messageTableConfigBos) {
        // Returns null when there is no table config or no column names a field. This matches how
        // empty text sections are represented.
        if (CollectionUtils.isEmpty(messageTableConfigBos)) {
            return null;
        }
        List<String> tableFields = Lists.newArrayListWithExpectedSize(10);
        for (MessageTableConfigBo messageTableConfigBo : messageTableConfigBos) {
            String field = messageTableConfigBo.getFieldName();
            if (StringUtils.isNotEmpty(field)) {
                tableFields.add(field);
            }
        }
        if (CollectionUtils.isEmpty(tableFields)) {
            return null;
        }
        return buildMsgFieldsTypes(tableFields);
    }

    /**
     * @desc: 判断消息字段信息是否包含变量
     * @param messageFieldTypesBo:
     * @param isMergeMsg: 是否合并消息模板
     * @return: boolean
     */
    public boolean hasFieldVariable(MessageFieldTypesBo messageFieldTypesBo, boolean isMergeMsg) {
        // A null input returns false. A section counts when its allFields list is non-empty, and
        // allFields keeps every parsed field, so a template holding only the total or date
        // parameter still returns true.
        if (messageFieldTypesBo == null) {
            return false;
        }
        MsgFieldsTypes msgFieldsTypesTitle = messageFieldTypesBo.getMsgFieldsTypesTitle();
        MsgFieldsTypes msgFieldsTypesMain = messageFieldTypesBo.getMsgFieldsTypesMain();
        MsgFieldsTypes msgFieldsTypesEnd, msgFieldsTypesTable;
        msgFieldsTypesEnd = messageFieldTypesBo.getMsgFieldsTypesEnd();
        msgFieldsTypesTable = messageFieldTypesBo.getMsgFieldsTypesTable();
        // 标题、正文、结尾、表格任一部分包含变量即返回true
        if (msgFieldsTypesTitle != null && !CollectionUtils.isEmpty(msgFieldsTypesTitle.getAllFields())
                || msgFieldsTypesMain != null && !CollectionUtils.isEmpty(msgFieldsTypesMain.getAllFields())) {
            return true;
        }
        if (msgFieldsTypesEnd != null && !CollectionUtils.isEmpty(msgFieldsTypesEnd.getAllFields())
                || msgFieldsTypesTable != null && !CollectionUtils.isEmpty(msgFieldsTypesTable.getAllFields())) {
            return true;
        }
        return false;
    }


    /**
     * @desc: 判断消息字段信息是否使用人员相关系统参数
     * @param messageFieldTypesBo:
     * @param isMergeMsg: 是否合并消息模板
     * @return: boolean
     */
    public boolean hasSysParamWithUser(MessageFieldTypesBo messageFieldTypesBo, boolean isMergeMsg) {
        if (messageFieldTypesBo == null) {
            return false;
        }
        MsgFieldsTypes msgFieldsTypesTitle = messageFieldTypesBo.getMsgFieldsTypesTitle();
        MsgFieldsTypes msgFieldsTypesMain = messageFieldTypesBo.getMsgFieldsTypesMain();
        // Merged mode checks all four sections; split mode checks only title and main. For
        // example, a receiver-name placeholder that appears only in the table gives true when
        // merged and false when split.
        if (isMergeMsg) {
            MsgFieldsTypes msgFieldsTypesEnd = messageFieldTypesBo.getMsgFieldsTypesEnd();
            MsgFieldsTypes msgFieldsTypesTable = messageFieldTypesBo.getMsgFieldsTypesTable();
            // 消息模板合并，需要根据生成全部消息发送模板进行判断
            if (msgFieldsTypesTitle != null && !CollectionUtils.isEmpty(msgFieldsTypesTitle.getSysParamWithUser())
                    || msgFieldsTypesMain != null && !CollectionUtils.isEmpty(msgFieldsTypesMain.getSysParamWithUser())
                    || msgFieldsTypesEnd != null && !CollectionUtils.isEmpty(msgFieldsTypesEnd.getSysParamWithUser())
                    || msgFieldsTypesTable != null && !CollectionUtils.isEmpty(msgFieldsTypesTable.getSysParamWithUser())) {
                return true;
            }
            return false;
        }
        // 消息模板分发，根据分段发送进行判断
        if (msgFieldsTypesTitle != null && !CollectionUtils.isEmpty(msgFieldsTypesTitle.getSysParamWithUser())
                || msgFieldsTypesMain != null && !CollectionUtils.isEmpty(msgFieldsTypesMain.getSysParamWithUser())) {
            return true;
        }
        return false;
    }

    /**
     * @desc: 构造系统参数-人员姓名信息
     * @param context:
     * @param hrMessageInfoList:
     * @param channelMessageField:
     * @return: void
     */
    public void buildSysParamsUserList(EarlyWarnContext context, List<HRMessageInfo> hrMessageInfoList,
            Map<String, MessageFieldTypesBo> channelMessageField) {
        // Receiver ids from all messages are gathered only to decide whether any work is needed;
        // when no message has a receiver, nothing is changed. Each message's receiver id list must
        // be non-null.
        Set<Long> receiverUserIds = Sets.newHashSetWithExpectedSize(16);
        hrMessageInfoList.stream().forEach(e -> receiverUserIds.addAll(e.getReceiverUserIds()));
        if (CollectionUtils.isEmpty(receiverUserIds)) {
            return;
        }
        // 获取人员id对应名字
        Map<Long, String> userIdNameMap = context.getUserIdNameMap();
        // 此处默认按消息模板合并处理
        boolean isMergeMsg = true;
        // 处理消息中人员系统参数信息
        for (HRMessageInfo hrMessageInfo : hrMessageInfoList) {
            MessageFieldTypesBo messageFieldTypesBo = channelMessageField.get(hrMessageInfo.getChannel());
            // recName is set from the first receiver before the channel check, so every message
            // gets a name even when its channel has no field types. Each message must therefore
            // hold at least one receiver id.
            hrMessageInfo.setRecName(userIdNameMap.get(hrMessageInfo.getReceiverUserIds().get(0)));
            if (messageFieldTypesBo == null) {
                continue;
            }
            // Merge mode is fixed to true, so substitution runs whenever the receiver-name
            // parameter appears in any of the four sections of the channel's template.
            boolean hasSysParamWithUser = MessageBuilderHelper.getInstance().hasSysParamWithUser(messageFieldTypesBo,
                    isMergeMsg);
            if (!hasSysParamWithUser) {
                continue;
            }
            MessageBuilderHelper.getInstance().buildSysParamUser(userIdNameMap.get(hrMessageInfo.getReceiverUserIds().get(0)), hrMessageInfo, isMergeMsg);
        }
    }


    /**
     * @desc: 构造系统参数和人员相关参数替换
     * @param userName:
     * @param hrMessageInfo:
     * @param isMergeMsg: 是否合并消息模板
     * @return: void
     */
    private void buildSysParamUser(String userName, HRMessageInfo hrMessageInfo, boolean isMergeMsg) {
        // Escapes the brackets so the pattern matches the literal bracketed placeholder instead of
        // forming a character class; the parameter name itself is inserted as regex text. For
        // example, a parameter named N gives the pattern \[N\], which matches "[N]".
        String receiverNameRegex =
                "\\[" + WarnMsgSysParamEnum.RECEIVER_NAME.getName() + "\\]";
        // Empty title and main texts are skipped so they are not rewritten from null to an empty
        // string, because commonReplaceAll returns "" for empty content.
        String msgTitle = hrMessageInfo.getTitle();
        if (StringUtils.isNotEmpty(msgTitle)) {
            hrMessageInfo.setTitle(MessageBuilderHelper.getInstance().commonReplaceAll(msgTitle, receiverNameRegex, userName));
        }
        String msgMain = hrMessageInfo.getMsgMain();
        if (StringUtils.isNotEmpty(msgMain)) {
            hrMessageInfo.setMsgMain(MessageBuilderHelper.getInstance().commonReplaceAll(msgMain, receiverNameRegex, userName));
        }
        // The end text and the table cells are only changed in merged mode.
        if (isMergeMsg) {
            String msgEnd = hrMessageInfo.getMsgEnd();
            if (StringUtils.isNotEmpty(msgEnd)) {
                hrMessageInfo.setMsgEnd(MessageBuilderHelper.getInstance().commonReplaceAll(msgEnd, receiverNameRegex, userName));
            }
            List<List<MessageTableConfigBo>> msgTableLists = hrMessageInfo.getMsgTableLists();
            if (CollectionUtils.isEmpty(msgTableLists)) {
                return;
            }
            // Table cells are matched by their bare field name, without brackets, and the cell
            // value is replaced outright with the user name.
            for (List<MessageTableConfigBo> msgTable : msgTableLists) {
                for (MessageTableConfigBo messageTableConfigBo : msgTable) {
                    // 替换表格人员姓名
                    String fieldName = messageTableConfigBo.getFieldName();
                    if (WarnMsgSysParamEnum.RECEIVER_NAME.getName().equals(fieldName)) {
                        messageTableConfigBo.setFieldValue(userName);
                    }
                }
            }
        }
    }

    /**
     * @desc: 构造消息模板的字段类型集合
     * @param fields:
     * @return: kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.MsgFieldsTypes
     */
    public MsgFieldsTypes buildMsgFieldsTypes(List<String> fields) {
        // Returns null when there are no fields. Every field, system parameters included, goes
        // into allFields. Total, date and time are left out of both sublists, the receiver name
        // goes to sysParamWithUser, and everything else goes to commonFields. For example, [T, R,
        // #age], with T the total and R the receiver name, gives sysParamWithUser [R] and
        // commonFields [#age].
        if (CollectionUtils.isEmpty(fields)) {
            return null;
        }
        MsgFieldsTypes msgFieldsTypes = new MsgFieldsTypes();
        msgFieldsTypes.setAllFields(fields);
        List<String> sysParamWithUser, commonFields;
        for (String field : fields) {
            // Empty entries stay in allFields but go to neither sublist.
            if (StringUtils.isEmpty(field)) {
                continue;
            }
            //总数、日期、时间仅仅为系统参数，后台会先进行替换
            if (field.equals(WarnMsgSysParamEnum.TOTAL.getName()) ||
                    (field.equals(WarnMsgSysParamEnum.SYS_DATE.getName())) ||
                    (field.equals(WarnMsgSysParamEnum.SYS_TIME.getName()))) {
                continue;
            }
            // 人员姓名为系统参数，后台单独替换
            if (field.equals(WarnMsgSysParamEnum.RECEIVER_NAME.getName())) {
                // Both sublists are created lazily, so a sublist stays null when no field falls
                // into it; the whole field count serves as their initial capacity.
                sysParamWithUser = msgFieldsTypes.getSysParamWithUser();
                if (sysParamWithUser == null) {
                    sysParamWithUser = Lists.newArrayListWithExpectedSize(fields.size());
                    msgFieldsTypes.setSysParamWithUser(sysParamWithUser);
                }
                sysParamWithUser.add(field);
                continue;
            }
            commonFields = msgFieldsTypes.getCommonFields();
            if (commonFields == null) {
                commonFields = Lists.newArrayListWithExpectedSize(fields.size());
                msgFieldsTypes.setCommonFields(commonFields);
            }
            commonFields.add(field);
        }
        return msgFieldsTypes;
    }


    /**
     * @desc: 构建系统常量——预警数据数量
     * @param field:
     * @param content:
     * @param count:
     * @return: java.lang.String
     */
    public String buildSysParamDataCount(String field, String content, long count) {
        // Returns content unchanged when field is empty or is not the total parameter. Only for
        // the total parameter is the count formatted and every bracketed occurrence replaced.
        if (StringUtils.isEmpty(field)) {
            return content;
        }
        // Negative counts are clamped to zero before formatting.
        if (count < 0) {
            count = 0;
        }
        if (field.equals(WarnMsgSysParamEnum.TOTAL.getName())) {
            String strCount = SystemParamCalc.getDataCount(count);
            content = MessageBuilderHelper.getInstance().commonReplaceAll(content,
                    "\\[" + WarnMsgSysParamEnum.TOTAL.getName()
                            + "\\]", strCount);
        }
        return content;
    }

    /**
     * @desc: 获取查询字段以及计算字段的类型,先从查询字段中获取，后从计算字段中获取
     * @param context:
     * @return: java.util.Map<java.lang.String, java.lang.String>
     */
    public Map<String, String> getAllFieldType(EarlyWarnContext context) {
        // Keys are the field alias or number prefixed with '#', the same form that
        // getStringFieldName looks up; for example, alias age gives key #age.
        Map<String, String> allFieldSNameTypes = Maps.newHashMapWithExpectedSize(16);
        // 查询字段
        List<QueryFieldCommonBo> queryFieldList = context.getQueryFieldList();
        // A null query field list returns an empty map, so calculated fields are skipped as well.
        if (queryFieldList == null) {
            return allFieldSNameTypes;
        }
        for (QueryFieldCommonBo queryFieldCommonBo : queryFieldList) {
            allFieldSNameTypes.put("#" + queryFieldCommonBo.getFieldAlias(), queryFieldCommonBo.getValueType());
        }
        // 计算字段
        List<WarnCalFieldBo> calFieldList = context.getCalFieldList();
        if (calFieldList != null && calFieldList.size() > 0) {
            for (WarnCalFieldBo warnCalFieldBo : calFieldList) {
                String key = "#" + warnCalFieldBo.getFieldNumber();
                // Query fields win on a name clash: a calculated field is added only when its key
                // is not already present.
                if (!allFieldSNameTypes.containsKey(key)) {
                    allFieldSNameTypes.put(key, warnCalFieldBo.getValueType());
                }
            }
        }

        return allFieldSNameTypes;
    }

    /**
     * @desc: 获取实际控件类型为多语言属性的字段名称以及字段类型
     * @param context:
     * @return: java.util.Map<java.lang.String, java.lang.String>
     */
    public Map<String, String> getMultiFieldType(EarlyWarnContext context) {
        Map<String, String> multiFieldNameTypes = Maps.newHashMapWithExpectedSize(16);
        List<WarnMultiFieldConfVO> warnMultiLangFieldInfoVoList = context.getWarnMultiLangFieldInfoVoList();
        // Returns an empty map when either the field list or the selected language list is missing
        // or empty.
        if (warnMultiLangFieldInfoVoList == null || warnMultiLangFieldInfoVoList.isEmpty()) {
            return multiFieldNameTypes;
        }
        List<String> allSelLangKeys = context.getAllSelLangKeys();
        if (allSelLangKeys == null || allSelLangKeys.isEmpty()) {
            return multiFieldNameTypes;
        }
        // Each multi-language field yields one key per selected language, in the form #alias|lang.
        // For example, alias name with languages L1 and L2 gives #name|L1 and #name|L2, both typed
        // as string.
        for (WarnMultiFieldConfVO warnMultiFieldConfVO : warnMultiLangFieldInfoVoList) {
            String fieldAlias = warnMultiFieldConfVO.getFieldAlias();
            for (String langKey : allSelLangKeys) {
                String multiFieldAlias = "#" + fieldAlias + "|" + langKey;
                // 多语言字段统一按字符串类型处理
                multiFieldNameTypes.put(multiFieldAlias, DataTypeEnum.STRING.getDataTypeKey());
            }
        }
        return multiFieldNameTypes;
    }

    /**
     * @desc: 获取字段的格式Map，key为字段名称，Value为字段格式信息
     * @param context:
     * @return: java.util.Map<java.lang.String, MsgFieldFormatBo>
     */
    public Map<String, MsgFieldFormatBo> getFieldFormatBoMap(EarlyWarnContext context) {
        // Only date-time value types, time controls and decimal controls get an entry. Other
        // fields are absent from the map, and getStringFieldName then applies its defaults to
        // them.
        List<QueryFieldCommonBo> queryFieldList = context.getQueryFieldList();
        if (queryFieldList == null) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        Map<String, MsgFieldFormatBo> fieldFormatMap = Maps.newHashMapWithExpectedSize(queryFieldList.size());
        // 缓存实体编码对应的表单运行时元数据
        Map<String, FormMetadata> metaMap = Maps.newHashMapWithExpectedSize(queryFieldList.size());
        MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();
        for (QueryFieldCommonBo queryFieldCommonBo : queryFieldList) {
            if (DataTypeEnum.DATETIME.getDataTypeKey().equals(queryFieldCommonBo.getValueType())
                    || FieldControlType.TIME.getValue().equals(queryFieldCommonBo.getControlType())) {
                String entityNumber = queryFieldCommonBo.getEntityNumber();
                if (HRStringUtils.isEmpty(entityNumber) || HRStringUtils.isEmpty(queryFieldCommonBo.getFieldPath())) {
                    continue;
                }
                // Strips the entity prefix from the path to get the field's key on the form; for
                // example, path emp.birthday with entity emp gives birthday.
                String fieldNumber = queryFieldCommonBo.getFieldPath().replaceFirst(entityNumber + ".", "");
                FormMetadata runtimeMeta = metaMap.get(entityNumber);
                if (runtimeMeta == null) {
                    String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form);
                    if (!HRStringUtils.isEmpty(entityId)) {
                        runtimeMeta = (FormMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Form);
                        metaMap.put(entityNumber, runtimeMeta);
                    }
                }
                // When the metadata cannot be read no entry is added, and the date is later
                // printed as yyyy-MM-dd.
                if (runtimeMeta != null) {
                    List<ControlAp<?>> items = runtimeMeta.getItems();
                    boolean found = false;
                    // Scans the form controls for the field control whose key equals the field
                    // key. The first match supplies the mask and display format, along with the
                    // query field's control type.
                    for (ControlAp<?> item : items) {
                        String key = item.getKey();
                        if (!(item instanceof FieldAp)) {
                            continue;
                        }
                        if (fieldNumber.equals(key)) {
                            String displayFormatString = ((FieldAp) item).getDisplayFormatString();
                            String mask = ((FieldAp) item).getMask();
                            MsgFieldFormatBo formatBo = new MsgFieldFormatBo();
                            formatBo.setMask(mask);
                            formatBo.setDisplayFormatString(displayFormatString);
                            formatBo.setControlType(queryFieldCommonBo.getControlType());
                            fieldFormatMap.put("#" + queryFieldCommonBo.getFieldAlias(), formatBo);
                            found = true;
                            break;
                        }
                    }
                    // Without a matching control, the entry carries only the control type.
                    // Formatting then falls through to the user's date or date-time format for
                    // that control type, or to the fixed patterns.
                    if (!found) {
                        MsgFieldFormatBo formatBo = new MsgFieldFormatBo();
                        formatBo.setControlType(queryFieldCommonBo.getControlType());
                        // 默认时间格式为yyyy-MM-dd
                        fieldFormatMap.put("#" + queryFieldCommonBo.getFieldAlias(), formatBo);
                    }
                }
            } else if (FieldControlType.DECIMAL.getValue().equals(queryFieldCommonBo.getControlType())) {
                String entityNumber = queryFieldCommonBo.getEntityNumber();
                if (HRStringUtils.isEmpty(entityNumber) || HRStringUtils.isEmpty(queryFieldCommonBo.getFieldPath())) {
                    continue;
                }
                // Decimal fields use the main entity type's property instead of form metadata. An
                // entry is added only when that property is a DecimalProp; it records precision,
                // scale and whether zero is shown.
                MainEntityType mainEntityType = mainEntityTypeUtil.getMainEntityType(entityNumber);
                String fieldNumber = queryFieldCommonBo.getFieldPath().replaceFirst(entityNumber + ".", "");
                if (mainEntityType == null) {
                    continue;
                }
                DynamicProperty property = mainEntityType.getProperty(fieldNumber);
                if (property instanceof DecimalProp) {
                    MsgFieldFormatBo formatBo = new MsgFieldFormatBo();
                    formatBo.setControlType(queryFieldCommonBo.getControlType());
                    formatBo.setPrecision(((DecimalProp) property).getPrecision());
                    formatBo.setScale(((DecimalProp) property).getScale());
                    formatBo.setZeroShow(((DecimalProp) property).isZeroShow());
                    fieldFormatMap.put("#" + queryFieldCommonBo.getFieldAlias(), formatBo);
                }
            }
        }
        return fieldFormatMap;
    }


    /**
     * @desc: 获取当前预警用户的时间信息
     * @param userId:
     */
    public MsgUserDateFormatBo getUserDateFormatBo(Long userId) {
        // The date format and the time format map are read for the given user; the time format is
        // taken from the map's timeFormat entry.
        IInteService service = ServiceFactory.getService(IInteService.class);
        String dateFormatStr = service.getDateFormat(userId);
        Map<String, String> timeFormatMap = service.getTimeFormat(userId);
        MsgUserDateFormatBo userDateFormatBo = new MsgUserDateFormatBo();
        String timeFormat = timeFormatMap.get("timeFormat");
        userDateFormatBo.setDateFormat(dateFormatStr);
        // The date-time pattern is the date format, a space, then the time format; for example,
        // yyyy-MM-dd and HH:mm give yyyy-MM-dd HH:mm.
        userDateFormatBo.setDateTimeFormat(dateFormatStr + " " + timeFormat);
        userDateFormatBo.setTimeFormat(timeFormat);
        return userDateFormatBo;
    }

    /**
     * @desc: 构造普通字段的内容信息
     * @param commonFieldSNameTypes:
     * @param field:
     * @param row: 预警记录
     * @param content:
     * @return: java.lang.String
     */
    public String buildCommonField(Map<String, String> commonFieldSNameTypes, String field, Row row, String content,
            boolean isTable, Map<String, MsgFieldFormatBo> dateFieldFormatMap, MsgUserDateFormatBo userDateFormat,
            MessageTableConfigBo newMessageTableConfigBo, EarlyWarnContext context) {
        // An empty field, or one shorter than two characters such as a lone '#', returns content
        // unchanged. Every other path returns an empty string, and the rendered value goes into
        // newMessageTableConfigBo instead.
        if (StringUtils.isEmpty(field) || field.length() < 2) {
            return content;
        }
        if (content == null) {
            return "";
        }
        // Removes every '#' to get the row column name; for example, #age reads column age.
        String realFieldName = field.replaceAll("#", "");
        // 获取原始值
        newMessageTableConfigBo.setOriginalValue(row.get(realFieldName));
        // 获取返回值
        String strFieldValue = getStringFieldName(commonFieldSNameTypes, realFieldName, row, dateFieldFormatMap,
                userDateFormat);
        newMessageTableConfigBo.setFieldValue(strFieldValue);
        return "";
    }

    /**
     * @desc: 获取字段名称的文本格式
     * @param commonFieldSNameTypes:
     * @param fieldName:
     * @param row:
     * @return: java.lang.String
     */
    public String getStringFieldName(Map<String, String> commonFieldSNameTypes, String fieldName, Row row,
            Map<String, MsgFieldFormatBo> fieldFormatMap, MsgUserDateFormatBo userDateFormat) {
        String strFieldValue;
        // The type is looked up under the '#' key. A field missing from the map falls to the last
        // branch and is printed with String.valueOf. In every branch a null value becomes an empty
        // string.
        String fieldType = commonFieldSNameTypes.get("#" + fieldName);
        if (DataTypeEnum.LONG.getDataTypeKey().equals(fieldType)) {
            Long lValue = row.getLong(fieldName);
            if (lValue == null) {
                strFieldValue = "";
            } else {
                strFieldValue = String.valueOf(lValue);
            }
        } else if (DataTypeEnum.STRING.getDataTypeKey().equals(fieldType)) {
            strFieldValue = row.getString(fieldName);
            if (strFieldValue == null) {
                strFieldValue = "";
            }
        } else if (DataTypeEnum.BOOLEAN.getDataTypeKey().equals(fieldType)) {
            Object bFieldValue = row.get(fieldName);
            if (bFieldValue == null) {
                strFieldValue = "";
            } else {
                strFieldValue = String.valueOf(bFieldValue);
            }
        } else if (DataTypeEnum.DATETIME.getDataTypeKey().equals(fieldType)) {
            // Date format precedence is: the control's display format, then its mask, then the
            // user's date or date-time format chosen by control type, then a fixed default. The
            // pattern used is written back onto the format object held in the shared map through
            // setDateShowFormatMask.
            Date dateFieldValue = row.getDate(fieldName);
            if (dateFieldValue == null) {
                strFieldValue = "";
            } else {
                MsgFieldFormatBo formatBo = fieldFormatMap.get("#" + fieldName);
                // No format entry means the date is printed as a plain yyyy-MM-dd.
                if (formatBo == null) {
                    strFieldValue = HRDateTimeUtils.formatCache(dateFieldValue, "yyyy-MM-dd");
                } else {
                    String displayFormatString = formatBo.getDisplayFormatString();
                    String mask = formatBo.getMask();
                    String controlType = formatBo.getControlType();
                    if (HRStringUtils.isNotEmpty(displayFormatString)) {
                        // A bad pattern is logged rather than thrown.
                        try {
                            strFieldValue = HRDateTimeUtils.formatCache(dateFieldValue, displayFormatString);
                            formatBo.setDateShowFormatMask(displayFormatString);
                        } catch (Exception exception) {
                            log.error("getStringFieldName_format_date_error_", exception);
                            strFieldValue = String.valueOf(dateFieldValue);
                            formatBo.setDateShowFormatMask(displayFormatString);
                        }
                    } else if (HRStringUtils.isNotEmpty(mask)) {
                        try {
                            // 传入的mask和java定义的SimpleDateFormat有所区别，D如果不替换为d，拿到的就是当前年的第多少天，所以需要替换一下
                            mask = mask.replace("D", "d");
                            strFieldValue = HRDateTimeUtils.formatCache(dateFieldValue, mask);
                            formatBo.setDateShowFormatMask(mask);
                        } catch (Exception exception) {
                            log.error("getStringFieldName_format_date_error_", exception);
                            strFieldValue = String.valueOf(dateFieldValue);
                        }
                    } else {
                        // controlType没取到成yyyy-MM-dd输出
                        String userDateFormatStr = null;
                        // Only the date and date-time control types pick a user format. Any other
                        // control type leaves the format null and falls through to the fixed
                        // patterns below.
                        if (FieldControlType.DATE.getValue().equals(controlType)) {
                            userDateFormatStr = userDateFormat.getDateFormat();
                        } else if (FieldControlType.DATE_TIME.getValue().equals(controlType)) {
                            userDateFormatStr = userDateFormat.getDateTimeFormat();
                        }
                        if (HRStringUtils.isNotEmpty(userDateFormatStr)) {
                            try {
                                strFieldValue = HRDateTimeUtils.formatCache(dateFieldValue, userDateFormatStr);
                                formatBo.setDateShowFormatMask(userDateFormatStr);
                            } catch (Exception exception) {
                                log.error("getStringFieldName_format_date_error_", exception);
                                strFieldValue = String.valueOf(dateFieldValue);
                            }
                        } else {
                            if (FieldControlType.DATE_TIME.getValue().equals(controlType)) {
                                strFieldValue = HRDateTimeUtils.formatCache(dateFieldValue, "yyyy-MM-dd HH:mm:ss");
                                formatBo.setDateShowFormatMask("yyyy-MM-dd HH:mm:ss");
                            } else {
                                strFieldValue = HRDateTimeUtils.formatCache(dateFieldValue, "yyyy-MM-dd");
                                formatBo.setDateShowFormatMask("yyyy-MM-dd");
                            }
                        }
                    }
                }
            }
        } else if (DataTypeEnum.BIGDECIMAL.getDataTypeKey().equals(fieldType)) {
            // Rounds half-up to the field's scale, or to ten places when the field has no format
            // entry. For example, 1.005 at scale 2 gives 1.01, and 1.5 without a format entry
            // gives 1.5000000000.
            BigDecimal bdFieldValue = row.getBigDecimal(fieldName);
            if (bdFieldValue == null) {
                strFieldValue = "";
            } else {
                MsgFieldFormatBo fieldFormatBo = fieldFormatMap.get("#" + fieldName);
                if (fieldFormatBo != null) {
                    bdFieldValue = bdFieldValue.setScale(fieldFormatBo.getScale(), RoundingMode.HALF_UP);
                } else {
                    bdFieldValue = bdFieldValue.setScale(10, RoundingMode.HALF_UP);
                }
                // Zero is tested after rounding, so 0.004 at scale 2 counts as zero and prints
                // blank when the field hides zeros. Fields without a format entry always show
                // zero, for example as 0.0000000000.
                if (BigDecimal.ZERO.compareTo(bdFieldValue) == 0) {
                    // 0值展示
                    if (fieldFormatBo != null && !fieldFormatBo.isZeroShow()) {
                        strFieldValue = "";
                    } else {
                        //0值默认展示
                        strFieldValue = bdFieldValue.toPlainString();
                    }
                } else {
                    // 非0值正常展示，科学计数法转换为字符串
                    strFieldValue = bdFieldValue.toPlainString();
                }
            }
        } else if (DataTypeEnum.INTEGER.getDataTypeKey().equals(fieldType)) {
            Integer iFieldValue = row.getInteger(fieldName);
            MsgFieldFormatBo formatBo = fieldFormatMap.get("#" + fieldName);
            // 时间值的结果输出
            if (formatBo != null && FieldControlType.TIME.getValue().equals(formatBo.getControlType())) {
                String mask = formatBo.getMask();
                String format;
                if (HRStringUtils.isNotEmpty(mask)) {
                    format = mask;
                } else {
                    if (HRStringUtils.isNotEmpty(userDateFormat.getTimeFormat())) {
                        format = userDateFormat.getTimeFormat();
                    } else {
                        format = "HH:mm:ss";
                    }
                }
                if (iFieldValue == null || iFieldValue == -1) {
                    strFieldValue = "";
                } else {
                    // The seconds are placed on today's date in the default time zone, so only the
                    // time part of the pattern carries meaning.
                    Date date = (new DateTime()).withTimeAtStartOfDay().withMillisOfDay(iFieldValue * 1000).toDate();
                    strFieldValue = HRDateTimeUtils.formatCache(date, format);
                }
                // The pattern is recorded on the format object even when the value prints blank.
                formatBo.setDateShowFormatMask(format);
            } else {
                if (iFieldValue == null) {
                    strFieldValue = "";
                } else {
                    strFieldValue = String.valueOf(iFieldValue);
                }
            }
        } else if (DataTypeEnum.LOCALESTRING.getDataTypeKey().equals(fieldType)) {
            // Multi-language values are cast to ILocaleString and printed through getLocaleValue.
            ILocaleString oFieldValue = (ILocaleString) row.get(fieldName);
            if (oFieldValue == null) {
                strFieldValue = "";
            } else {
                strFieldValue = String.valueOf(oFieldValue.getLocaleValue());
            }
        } else {
            // Any other or unknown type is printed with String.valueOf, and null becomes an empty
            // string.
            Object objValue = row.get(fieldName);
            if (objValue != null) {
                strFieldValue = String.valueOf(objValue);
            } else {
                strFieldValue = "";
            }
        }
        return strFieldValue;
    }

    /**
     * @Description 公共的字符串替换
     */
    public String commonReplaceAll(String content, String regex, String replacement) {
        // Null or empty content returns an empty string; an empty regex returns content unchanged;
        // a null replacement deletes every match.
        if (StringUtils.isEmpty(content)) {
            return "";
        }
        if (StringUtils.isEmpty(regex)) {
            return content;
        }
        if (replacement == null) {
            replacement = "";
        }
        // regex and replacement follow String.replaceAll rules, so '$' or a backslash in the
        // replacement has special meaning. Any exception is logged and the original content is
        // returned.
        try {
            return content.replaceAll(regex, replacement);
        } catch (Exception ex) {
            log.error("HR warn parse message error! content,{},regex{},replacement{},message: {}", content, regex,
                    replacement, ex.getMessage());
        }
        return content;
    }
}
