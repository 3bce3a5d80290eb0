/*
 * Builds early-warning messages per receiver without splitting them: each receiver's data set is
 * read row by row, field values and table rows are gathered, and every 6000 rows one message per
 * channel is produced and sent. buildMessage puts the message list into the context, then
 * parseUserData walks the receivers. parseBody batches the rows and calls handleMessageInfo, which
 * fills placeholders, builds the content and sends. EarlyWarnContext carries the shared state: the
 * reusable message list, the has-total flag, and the first, last and total values of the current
 * batch. The total placeholder is filled only on the last batch, when messages already in the send
 * list are backfilled.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.MsgFieldsTypes;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model.MsgFieldFormatBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.model.MsgUserDateFormatBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.systemparam.SystemParamCalc;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.FixedValueSysParamBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageFieldTypesBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageTableConfigBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.WarnUserDataBo;
import kd.hr.hrcs.common.constants.earlywarn.WarnMsgSysParamEnum;

/**
 * 不拆分的预警消息构建：按接收人构建消息
 */
public class NoSplitMessageNewBuilder extends AbstractMessageBuilder {

    private static final Log LOGGER = LogFactory.getLog(NoSplitMessageNewBuilder.class);

    /**
     * Private, so instances come only from getInstance.
     */
    private NoSplitMessageNewBuilder() {

    }

    /**
     * 单例实例
     */
    private static volatile NoSplitMessageNewBuilder service = null;

    /**
     * 获取单例实例
     *
     * @return 单例实例
     */
    public static NoSplitMessageNewBuilder getInstance() {
        // Double-checked locking. The unsynchronized check skips the lock once the instance
        // exists. The second check inside the lock stops two threads that both saw null from each
        // creating one. The field is volatile so other threads see a fully built instance.
        if (service == null) {
            synchronized (NoSplitMessageNewBuilder.class) {
                if (service == null) {
                    service = new NoSplitMessageNewBuilder();
                }
            }
        }
        return service;
    }

    /**
     * @param context 构建的上下文数据
     * @param log 日志
     */
    @Override
    public void buildMessage(EarlyWarnContext context, EngineLog log) {
        // Stores the engine log on the base builder; sendMessage later receives it through getLog,
        // so this must run before any batch is sent.
        setLog(log);
        // 获取模板的消息字段配置
        List<MessageFieldTypesBo> messageFieldTypesBoList = context.getMessageFieldTypesBoList();
        // The list goes into the context before any parsing because later steps read and append to
        // context.getHrMessageInfoList() instead of receiving it as an argument.
        List<HRMessageInfo> hrMessageInfoList = Lists.newArrayListWithExpectedSize(10);
        context.setHrMessageInfoList(hrMessageInfoList);
        parseNoParamMessage(context, messageFieldTypesBoList, hrMessageInfoList);
        // 按接收人解析消息数据
        parseUserData(context, messageFieldTypesBoList);
    }

    /**
     * 按接收人解析消息数据
     */
    private void parseUserData(EarlyWarnContext context, List<MessageFieldTypesBo> messageFieldTypesBoList) {
        List<WarnUserDataBo> warnUserDataBoList = context.getWarnUserDataBoList();
        Map<String, MsgFieldFormatBo> fieldFormatBoMap = context.getFieldFormatBoMap();
        // A null or empty receiver list means nothing is built beyond what parseNoParamMessage
        // produced.
        if (CollectionUtils.isEmpty(warnUserDataBoList)) {
            return;
        }
        for (WarnUserDataBo warnUserDataBo : warnUserDataBoList) {
            DataSet body = warnUserDataBo.getBody();
            Long receiverUserId = warnUserDataBo.getReceiverUserId();
            // A receiver without data or without an id is skipped.
            if (body == null || receiverUserId == null) {
                continue;
            }
            try {
                // 查询接收人的日期格式
                MsgUserDateFormatBo userDateFormat =
                    MessageBuilderHelper.getInstance().getUserDateFormatBo(receiverUserId);
                // Fresh per-receiver maps keyed by channel. buildChannelMessageInfo fills both,
                // and row handling expects every channel in the field map to also have a template
                // message.
                Map<String, MessageFieldTypesBo> channelMessageField =
                    Maps.newHashMapWithExpectedSize(messageFieldTypesBoList.size());
                Map<String, HRMessageInfo> channelMessageInfo = Maps.newHashMapWithExpectedSize(16);
                // 判断模板是否包含总数参数
                buildTotal(context, messageFieldTypesBoList);
                // 构建渠道-消息字段信息、渠道-消息内容
                buildChannelMessageInfo(context, messageFieldTypesBoList, receiverUserId, channelMessageField,
                    channelMessageInfo);
                // 组装发送消息的内容，并按6000条数据分批发送
                parseBody(context, fieldFormatBoMap, body, receiverUserId, userDateFormat, channelMessageField,
                    channelMessageInfo);
            } catch (Exception ex) {
                // Any failure is logged and rethrown as a business exception carrying the cause's
                // message, so this receiver and all later ones are not processed further.
                LOGGER.error(ResManager.loadKDString("预警消息解析失败。", "MessageProcessor_0",
                    "hrmp-hrcs-warn-business", new Object[0]), ex);
                throw new KDBizException(
                    String.format(ResManager.loadKDString("发送消息失败，错误信息：“%s”。", "MessageProcessor_6",
                        "hrmp-hrcs-warn-business", new Object[0]), ex.getMessage()));
            } finally {
                // The data set is closed whether this receiver succeeded or failed.
                body.close();
            }
        }
    }

    /**
     * 处理每个接收人的数据，组装发送消息的内容，并按6000条数据分批发送
     */
    private void parseBody(EarlyWarnContext context, Map<String, MsgFieldFormatBo> fieldFormatBoMap, DataSet body,
        Long receiverUserId, MsgUserDateFormatBo userDateFormat,
        Map<String, MessageFieldTypesBo> channelMessageField, Map<String, HRMessageInfo> channelMessageInfo) {

        // Sums the title, main and end field counts over all channels; the result is used only to
        // size the fieldValues map.
        AtomicInteger fieldCount = new AtomicInteger();
        channelMessageField.values().forEach(val -> {
            if (val.getMsgFieldsTypesTitle() != null && val.getMsgFieldsTypesTitle().getAllFields() != null) {
                fieldCount.addAndGet(val.getMsgFieldsTypesTitle().getAllFields().size());
            }
            if (val.getMsgFieldsTypesMain() != null && val.getMsgFieldsTypesMain().getAllFields() != null) {
                fieldCount.addAndGet(val.getMsgFieldsTypesMain().getAllFields().size());
            }
            if (val.getMsgFieldsTypesEnd() != null && val.getMsgFieldsTypesEnd().getAllFields() != null) {
                fieldCount.addAndGet(val.getMsgFieldsTypesEnd().getAllFields().size());
            }
        });
        // 字段名称 -> 字段值
        Map<String, String> fieldValues = Maps.newHashMapWithExpectedSize(fieldCount.get());
        // fieldValues lives for the whole receiver and is not cleared between batches.
        // newTableMaps holds only the current batch's table rows and is cleared after each flush.
        Map<String, List<List<MessageTableConfigBo>>> newTableMaps = Maps.newHashMapWithExpectedSize(16);
        // batchCount counts rows in the current batch; count counts all rows of this receiver.
        int batchCount = 0;
        int count = 0;
        boolean isFirst = true;// 是否是第一批
        boolean isLast = false;// 是否是最后一批
        while (body.hasNext()) {
            Row row = body.next();
            batchCount++;
            count++;
            // 构建字段值和表格内容
            buildCommonFieldMapWithOutTable(fieldValues, newTableMaps, channelMessageField, context, row,
                fieldFormatBoMap, userDateFormat, count, channelMessageInfo);
            // Batch flush every 6000 rows. Example with 12001 rows: at row 6000 isFirst stays true
            // and more rows remain, so last is false. At row 12000, count exceeds 6000, so isFirst
            // becomes false. Row 12001 is flushed after the loop as the last batch with total
            // 12001.
            if (batchCount >= 6000) {
                if (count > 6000) {
                    isFirst = false;
                }
                // batchCount is exactly 6000 here, so this only tests whether the data ended on a
                // batch boundary. In that case this flush is the last one and the total is known.
                // For example, exactly 6000 rows give one batch that is both first and last, and
                // the after-loop flush is skipped because batchCount is 0.
                if (batchCount == 6000 && !body.hasNext()) {
                    context.setTotal(count);
                    isLast = true;
                }
                context.setFirst(isFirst);
                context.setLast(isLast);
                // 消息内容，附加公共字段构建
                handleMessageInfo(context, receiverUserId, channelMessageField, channelMessageInfo, fieldValues,
                    newTableMaps);
                batchCount = 0;
                newTableMaps.clear();
            }
        }
        // Flushes the remaining rows. This is always the last batch, and count is then the
        // receiver's full row count.
        if (batchCount > 0) {
            if (count > 6000) {
                isFirst = false;
            }
            context.setTotal(count);
            context.setFirst(isFirst);
            context.setLast(true);
            handleMessageInfo(context, receiverUserId, channelMessageField, channelMessageInfo, fieldValues,
                newTableMaps);
        }
        newTableMaps.clear();
    }

    /**
     * 消息内容，附加公共字段构建，并发送消息
     */
    private void handleMessageInfo(EarlyWarnContext context, Long receiverUserId,
        Map<String, MessageFieldTypesBo> channelMessageField, Map<String, HRMessageInfo> channelMessageInfo,
        Map<String, String> fieldValues, Map<String, List<List<MessageTableConfigBo>>> newTableMaps) {

        // 消息内容，附加公共字段构建
        List<HRMessageInfo> hrMessageInfoList = context.getHrMessageInfoList();
        // One new message per channel per batch, copying the channel, mobile flag and id from the
        // channel's template message.
        for (Map.Entry<String, HRMessageInfo> entry : channelMessageInfo.entrySet()) {
            HRMessageInfo hrMessageInfo = entry.getValue();
            HRMessageInfo hrMessageInfoNew = new HRMessageInfo();
            // 渠道
            hrMessageInfoNew.setChannel(hrMessageInfo.getChannel());
            hrMessageInfoNew.setMobileChannel(hrMessageInfo.isMobileChannel());
            hrMessageInfoNew.setId(hrMessageInfo.getId());
            // 公共字段，附加到内容上
            buildCommonFieldsAndTotal(context, receiverUserId, fieldValues, newTableMaps, hrMessageInfo,
                hrMessageInfoNew);
            hrMessageInfoList.add(hrMessageInfoNew);
        }
        // 处理系统参数
        MessageBuilderHelper.getInstance().buildSysParamsUserList(context, hrMessageInfoList, channelMessageField);
        // 构建消息内容
        buildContent(context, hrMessageInfoList);
        // 包含总数且分多批时
        if (context.isHasTotalField() && (!context.isFirst())) {
            // 最后一批时，将总数回填到待发送消息中
            if (context.isLast()) {
                // When the template uses the total and the rows spanned several batches, earlier
                // batches were built before the total was known. On the last batch, the messages
                // in the context's send list get the total filled in and their content rebuilt.
                // With a single batch the total was already known during replacement, so no
                // backfill runs.
                List<HRMessageInfo> sendMessageInfoList = context.getSendMessageInfoList();
                if (CollectionUtils.isNotEmpty(sendMessageInfoList)) {
                    sendMessageInfoList.stream().forEach(msg -> buildCommonFieldsAndTotal(context, msg));
                }
                buildContent(context, sendMessageInfoList);
            }
        }
        // 发送消息
        if (hrMessageInfoList.size() > 0) {
            // Sends, then clears the shared list so the next batch starts empty.
            sendMessage(context, getLog());
            hrMessageInfoList.clear();
        }
    }

    /**
     * 最后一批时，将总数回填到消息内容中
     *
     * @param context 构建的上下文数据
     * @param sendMessageInfo 待发送的消息
     */
    private void buildCommonFieldsAndTotal(EarlyWarnContext context, HRMessageInfo sendMessageInfo) {
        // Each text part has the total placeholder replaced only when the context marks the last
        // batch; otherwise the text is written back unchanged.
        String newTitle = sendMessageInfo.getTitle();
        if (context.isLast()) {
            newTitle = MessageBuilderHelper.getInstance().buildSysParamDataCount(
                WarnMsgSysParamEnum.TOTAL.getName(), newTitle, context.getTotal());
        }
        sendMessageInfo.setTitle(newTitle);
        String newMain = sendMessageInfo.getMsgMain();
        if (context.isLast()) {
            newMain = MessageBuilderHelper.getInstance().buildSysParamDataCount(
                WarnMsgSysParamEnum.TOTAL.getName(), newMain, context.getTotal());
        }
        sendMessageInfo.setMsgMain(newMain);

        String newEnd = sendMessageInfo.getMsgEnd();
        if (context.isLast()) {
            newEnd = MessageBuilderHelper.getInstance().buildSysParamDataCount(
                WarnMsgSysParamEnum.TOTAL.getName(), newEnd, context.getTotal());
        }
        sendMessageInfo.setMsgEnd(newEnd);

        // Table cells are changed in place, so the table lists are not set back on the message.
        List<List<MessageTableConfigBo>> newTableLists = sendMessageInfo.getMsgTableLists();
        if (context.isLast()) {
            buildTableSysParamDataCount(newTableLists, context.getTotal());
        }
    }

    @ExcludeFromJacocoGeneratedReport
    private void buildTotal(EarlyWarnContext context, List<MessageFieldTypesBo> messageFieldTypesBoList) {

        // 是否包含总数参数，默认false
        AtomicBoolean countFlag = new AtomicBoolean(Boolean.FALSE);
        // Scans the title, main, end and table field lists of every channel for the total
        // parameter, ignoring case. The return inside each lambda ends only that element, and once
        // set the flag stays true. This runs for every receiver, although the result depends only
        // on the template list.
        messageFieldTypesBoList.stream().forEach(type -> {
            if (type.getMsgFieldsTypesTitle() != null && type.getMsgFieldsTypesTitle().getAllFields() != null) {
                type.getMsgFieldsTypesTitle().getAllFields().stream().forEach(field -> {
                    if (StringUtils.isNotEmpty(field)
                        && field.equalsIgnoreCase(WarnMsgSysParamEnum.TOTAL.getName())) {
                        countFlag.set(Boolean.TRUE);
                        return;
                    }
                });
            }
            if (type.getMsgFieldsTypesMain() != null && type.getMsgFieldsTypesMain().getAllFields() != null) {
                type.getMsgFieldsTypesMain().getAllFields().stream().forEach(field -> {
                    if (StringUtils.isNotEmpty(field)
                        && field.equalsIgnoreCase(WarnMsgSysParamEnum.TOTAL.getName())) {
                        countFlag.set(Boolean.TRUE);
                        return;
                    }
                });
            }
            if (type.getMsgFieldsTypesEnd() != null && type.getMsgFieldsTypesEnd().getAllFields() != null) {
                type.getMsgFieldsTypesEnd().getAllFields().stream().forEach(field -> {
                    if (StringUtils.isNotEmpty(field)
                        && field.equalsIgnoreCase(WarnMsgSysParamEnum.TOTAL.getName())) {
                        countFlag.set(Boolean.TRUE);
                        return;
                    }
                });
            }
            if (type.getMsgFieldsTypesTable() != null && type.getMsgFieldsTypesTable().getAllFields() != null) {
                type.getMsgFieldsTypesTable().getAllFields().stream().forEach(field -> {
                    if (StringUtils.isNotEmpty(field)
                        && field.equalsIgnoreCase(WarnMsgSysParamEnum.TOTAL.getName())) {
                        countFlag.set(Boolean.TRUE);
                        return;
                    }
                });
            }
        });
        // The flag decides whether placeholders and table cells get the total and whether the
        // backfill in handleMessageInfo runs.
        context.setHasTotalField(countFlag.get());
    }

    @ExcludeFromJacocoGeneratedReport
    private void buildCommonFieldsAndTotal(EarlyWarnContext context, Long receiverUserId,
        Map<String, String> fieldValues, Map<String, List<List<MessageTableConfigBo>>> newTableMaps,
        HRMessageInfo hrMessageInfo, HRMessageInfo hrMessageInfoNew) {
        // Title, main and end are copied from the template with placeholders replaced;
        // replaceMsgVar also fills the total on the last batch.
        String newTitle = hrMessageInfo.getTitle();
        newTitle = replaceMsgVar(context, fieldValues, newTitle);
        hrMessageInfoNew.setTitle(newTitle);

        String newMain = hrMessageInfo.getMsgMain();
        newMain = replaceMsgVar(context, fieldValues, newMain);
        hrMessageInfoNew.setMsgMain(newMain);

        String newEnd = hrMessageInfo.getMsgEnd();
        newEnd = replaceMsgVar(context, fieldValues, newEnd);
        hrMessageInfoNew.setMsgEnd(newEnd);

        // This channel's table rows collected in the current batch; null when no row was collected
        // for the channel.
        List<List<MessageTableConfigBo>> newTableLists = newTableMaps.get(hrMessageInfo.getChannel());
        if (context.isHasTotalField() && context.isLast()) {
            buildTableSysParamDataCount(newTableLists, context.getTotal());
        }
        hrMessageInfoNew.setMsgTableLists(newTableLists);
        // Every message built here is addressed to this single receiver.
        hrMessageInfoNew.setReceiverUserIds(Lists.newArrayList(receiverUserId));
    }

    private String replaceMsgVar(EarlyWarnContext context, Map<String, String> fieldValues, String msgText) {
        // Null or empty text is returned unchanged.
        if (HRStringUtils.isEmpty(msgText)) {
            return msgText;
        }
        for (Map.Entry<String, String> entryV : fieldValues.entrySet()) {
            String fieldKey = entryV.getKey();
            // The placeholder is matched as a pattern built from escaped brackets around the key.
            // A "|" in a key is escaped so it matches literally: key "a|b" gives "\\[a\\|b\\]"
            // rather than an alternation.
            if (fieldKey.contains("|")) {
                fieldKey = fieldKey.replace("|", "\\|");
            }
            msgText = MessageBuilderHelper.getInstance().commonReplaceAll(msgText, "\\[" + fieldKey + "\\]", entryV.getValue());
        }
        // On the last batch of a template that uses the total, the total placeholder is replaced
        // with the receiver's row count.
        if (context.isHasTotalField() && context.isLast()) {
            msgText = MessageBuilderHelper.getInstance().buildSysParamDataCount(WarnMsgSysParamEnum.TOTAL.getName(),
                msgText, context.getTotal());
        }
        return msgText;
    }

    /**
     * 表格中带有【总数】字段时，将其值设置为总数
     *
     * @param newTableLists 表格内容
     * @param total 总数
     */
    @ExcludeFromJacocoGeneratedReport
    private void buildTableSysParamDataCount(List<List<MessageTableConfigBo>> newTableLists, long total) {
        // A null or empty table list leaves nothing to fill.
        if (newTableLists == null || newTableLists.size() == 0) {
            return;
        }
        for (List<MessageTableConfigBo> messageTableConfigBoList : newTableLists) {
            if (CollectionUtils.isEmpty(messageTableConfigBoList)) {
                continue;
            }
            for (MessageTableConfigBo messageTableConfigBo : messageTableConfigBoList) {
                String fieldName = messageTableConfigBo.getFieldName();
                if (StringUtils.isEmpty(fieldName)) {
                    continue;
                }
                // This is an exact, case-sensitive name match, unlike the scan in buildTotal,
                // which ignores case.
                if (WarnMsgSysParamEnum.TOTAL.getName().equals(fieldName)) {
                    messageTableConfigBo.setFieldValue(String.valueOf(total));
                }
            }
        }
    }

    /***
     * 构建标题、正文、结尾的字段值，并构建表格内容
     */
    public void buildCommonFieldMapWithOutTable(Map<String, String> fieldValues,
        Map<String, List<List<MessageTableConfigBo>>> newTableMaps,
        Map<String, MessageFieldTypesBo> channelMessageField, EarlyWarnContext context, Row row,
        Map<String, MsgFieldFormatBo> dateFieldFormatMap, MsgUserDateFormatBo userDateFormat, int count,
        Map<String, HRMessageInfo> channelMessageInfo) {
        // 字段类型名称 Map，<字段名称_字段key，字段类型>
        Map<String, String> commonFieldSNameTypes = context.getCommonFieldSNameTypes();
        // A null row contributes nothing.
        if (row == null) {
            return;
        }
        // For each channel, the first 20 rows add to the title, main and end values, and every row
        // adds a table row.
        for (MessageFieldTypesBo messageFieldTypesBo : channelMessageField.values()) {
            MsgFieldsTypes msgFieldsTypesTitle = messageFieldTypesBo.getMsgFieldsTypesTitle();
            MsgFieldsTypes msgFieldsTypesMain = messageFieldTypesBo.getMsgFieldsTypesMain();
            MsgFieldsTypes msgFieldsTypesEnd = messageFieldTypesBo.getMsgFieldsTypesEnd();
            // 只用前20行数据拼接标题、正文、结尾的字段值
            if (count <= 20) {
                // count is the receiver-wide row number, so rows after the twentieth never add
                // joined values, even in later batches.
                buildFieldValue(fieldValues, commonFieldSNameTypes, row, dateFieldFormatMap, userDateFormat,
                    msgFieldsTypesTitle);
                buildFieldValue(fieldValues, commonFieldSNameTypes, row, dateFieldFormatMap, userDateFormat,
                    msgFieldsTypesMain);
                buildFieldValue(fieldValues, commonFieldSNameTypes, row, dateFieldFormatMap, userDateFormat,
                    msgFieldsTypesEnd);
            }
            // The channel's template message is used without a null check, so every channel here
            // must have an entry in channelMessageInfo.
            HRMessageInfo hrMessageInfo = channelMessageInfo.get(messageFieldTypesBo.getChannel());
            // 表格字段处理
            MsgFieldsTypes msgFieldsTypesTable = messageFieldTypesBo.getMsgFieldsTypesTable();
            List<List<MessageTableConfigBo>> msgTableLists = hrMessageInfo.getMsgTableLists();
            // At most two table templates are handled: index 0 always, and index 1 only when the
            // list has exactly two entries.
            if (CollectionUtils.isNotEmpty(msgTableLists)) {
                buildMsgTableCommonFieldMap(context, newTableMaps, commonFieldSNameTypes, row, dateFieldFormatMap,
                    userDateFormat, messageFieldTypesBo, msgFieldsTypesTable, msgTableLists.get(0));
                if (msgTableLists.size() == 2) {
                    buildMsgTableCommonFieldMap(context, newTableMaps, commonFieldSNameTypes, row, dateFieldFormatMap,
                        userDateFormat, messageFieldTypesBo, msgFieldsTypesTable, msgTableLists.get(1));
                }
            }
        }
    }

    /**
     * 构建表格内容
     */
    private void buildMsgTableCommonFieldMap(EarlyWarnContext context,
        Map<String, List<List<MessageTableConfigBo>>> newTableMaps, Map<String, String> commonFieldSNameTypes, Row row,
        Map<String, MsgFieldFormatBo> dateFieldFormatMap, MsgUserDateFormatBo userDateFormat,
        MessageFieldTypesBo messageFieldTypesBo, MsgFieldsTypes msgFieldsTypesTable,
        List<MessageTableConfigBo> msgTable) {
        // Without a table field configuration no row is added. Otherwise one row (a list of cells)
        // is appended for the channel, creating the channel's list on first use. An empty template
        // yields null from buildCommonFieldMapForTable, and that null is appended as well.
        if (msgFieldsTypesTable != null) {
            List<String> tableCommonFields = msgFieldsTypesTable.getCommonFields();
            List<List<MessageTableConfigBo>> newTableLists = newTableMaps.get(messageFieldTypesBo.getChannel());
            if (null == newTableLists) {
                newTableLists = Lists.newArrayListWithCapacity(10);
            }
            newTableLists.add(buildCommonFieldMapForTable(context, msgTable, commonFieldSNameTypes,
                tableCommonFields, row, dateFieldFormatMap, userDateFormat));
            newTableMaps.put(messageFieldTypesBo.getChannel(), newTableLists);
        }
    }

    /**
     * 一行数据，构建字段值（按行）
     */
    @ExcludeFromJacocoGeneratedReport
    private void buildFieldValue(Map<String, String> fieldValues, Map<String, String> commonFieldSNameTypes, Row row,
        Map<String, MsgFieldFormatBo> dateFieldFormatMap, MsgUserDateFormatBo userDateFormat,
        MsgFieldsTypes msgFieldsTypes) {
        // Nothing is collected when the part has no field configuration or no common fields.
        if (msgFieldsTypes == null) {
            return;
        }
        List<String> commonFields = msgFieldsTypes.getCommonFields();
        if (CollectionUtils.isEmpty(commonFields)) {
            return;
        }
        for (String fieldName : commonFields) {
            // Names not in the name-to-type map cannot be resolved and are skipped.
            if (StringUtils.isEmpty(fieldName) || !commonFieldSNameTypes.containsKey(fieldName)) {
                continue;
            }
            // 去掉字段名中的#
            String realFieldName = fieldName.replaceAll("#", "");
            // The lookup uses the name with '#' removed, but the value is stored under the
            // original name, which is also the key replaceMsgVar turns into a placeholder.
            String value = MessageBuilderHelper.getInstance().getStringFieldName(commonFieldSNameTypes,
                realFieldName, row, dateFieldFormatMap, userDateFormat);
            if (StringUtils.isBlank(value)) {
                continue;
            }
            // 多行数据的值用“、”拼接，已存在的值不再重复添加
            String tmpValue = fieldValues.get(fieldName);
            // Distinct values from several rows are joined with '、'. Example: stored "A、B" with
            // new value "B" gives "、A、B、", which contains "、B、", so it is skipped; new value "C"
            // gives "A、B、C". Stored "AB" with new value "B" gives "AB、B".
            if (('、' + tmpValue + '、').indexOf('、' + value + '、') > -1) {
                continue;
            }
            if (StringUtils.isNotEmpty(tmpValue)) {
                tmpValue = tmpValue + '、' + value;
            } else {
                tmpValue = value;
            }
            fieldValues.put(fieldName, tmpValue);
        }
    }

    /**
     * 构建系统参数（固定值）
     *
     * @param content
     * @param fixedValueSysParamBo
     * @return 内容
     */
    @Override
    public String buildFixedValueSysParams(String content, FixedValueSysParamBo fixedValueSysParamBo) {
        // 替换系统日期和系统时间参数
        if (StringUtils.isEmpty(content) || fixedValueSysParamBo == null) {
            // Empty content or missing parameters return an empty string, not the original
            // content.
            return StringUtils.getEmpty();
        }
        // Both the date and the time come from the same getSysDate value and replace the bracketed
        // placeholders named by the enum.
        String sysDate = SystemParamCalc.getSysDate(fixedValueSysParamBo.getSysDate());
        content = MessageBuilderHelper.getInstance().commonReplaceAll(content,
            "\\[" + WarnMsgSysParamEnum.SYS_DATE.getName() + "\\]", sysDate);
        String sysTime = SystemParamCalc.getSysTime(fixedValueSysParamBo.getSysDate());
        content = MessageBuilderHelper.getInstance().commonReplaceAll(content,
            "\\[" + WarnMsgSysParamEnum.SYS_TIME.getName() + "\\]", sysTime);
        return content;
    }

    /***
     * 按一行数据构建表格内容
     */
    private List<MessageTableConfigBo> buildCommonFieldMapForTable(EarlyWarnContext context,
        List<MessageTableConfigBo> messageTableConfigBos, Map<String, String> commonFieldSNameTypes,
        List<String> tableCommonFields, Row row, Map<String, MsgFieldFormatBo> dateFieldFormatMap,
        MsgUserDateFormatBo userDateFormat) {
        // An empty template produces no row and returns null.
        if (CollectionUtils.isEmpty(messageTableConfigBos)) {
            return null;
        }
        Set<String> tableCommonFieldsSet = null;
        if (CollectionUtils.isNotEmpty(tableCommonFields)) {
            // Turned into a set so each cell's membership test does not rescan the list.
            tableCommonFieldsSet = tableCommonFields.stream().collect(Collectors.toSet());
        }
        List<MessageTableConfigBo> newTableList = Lists.newArrayListWithExpectedSize(messageTableConfigBos.size());
        for (MessageTableConfigBo messageTableConfigBo : messageTableConfigBos) {
            // Each cell is copied into a new object, so row values never change the template's
            // cells; line title, field name and local id carry over.
            MessageTableConfigBo newMessageTableConfigBo = new MessageTableConfigBo();
            String fieldName = messageTableConfigBo.getFieldName();
            newMessageTableConfigBo.setLineTitle(messageTableConfigBo.getLineTitle());
            newMessageTableConfigBo.setFieldName(fieldName);
            newMessageTableConfigBo.setLocalId(messageTableConfigBo.getLocalId());
            // Cells for table common fields get their value from the current row through
            // buildCommonField, which writes into the new cell; all other cells keep the
            // template's value.
            if (tableCommonFieldsSet != null && tableCommonFieldsSet.contains(fieldName)) {
                MessageBuilderHelper.getInstance().buildCommonField(commonFieldSNameTypes, fieldName, row,
                    messageTableConfigBo.getFieldValue(), true, dateFieldFormatMap, userDateFormat,
                    newMessageTableConfigBo, context);
            } else {
                newMessageTableConfigBo.setFieldValue(messageTableConfigBo.getFieldValue());
            }
            newTableList.add(newMessageTableConfigBo);
        }
        return newTableList;
    }

}
