/*
 * Builds early-warning messages from the context's content configurations and hands them on to
 * storage, export and sending. Messages that have no field variables are built once for all
 * receivers by parseNoParamMessage and sent straight away. Per-receiver messages get their system
 * date and time placeholders filled by buildChannelMessageInfo, which keys them by channel.
 * buildContent then renders the final bodies: non-mobile messages go to the HTML builder and
 * mobile ones to the plain-text builder. sendMessage stores each batch, keeps the context's send
 * list and progress, and transmits only on the last batch; a poke test exports to Excel instead of
 * sending.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.ksql.util.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action.EngineLog;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message.systemparam.SystemParamCalc;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.message.IMessageBuilder;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.FixedValueSysParamBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageContentConfigBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageFieldTypesBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageTableConfigBo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.WarnUserDataBo;
import kd.hr.hrcs.common.constants.earlywarn.WarnMsgSysParamEnum;
import kd.hr.hrcs.common.model.earlywarn.log.WarnScheduleOperationType;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * @Description: 消息处理器抽象基类
 */
public abstract class AbstractMessageBuilder implements IMessageBuilder {

    private static final Log LOGGER = LogFactory.getLog(AbstractMessageBuilder.class);
    /**
     * Engine log that parseNoParamMessage passes to sendMessage, which records storage failures
     * and send outcomes on it, so it should be set through setLog before messages are sent.
     */
    private EngineLog log;

    public EngineLog getLog() {
        return log;
    }

    public void setLog(EngineLog log) {
        this.log = log;
    }


    private static final String defaultMapKey = "nosplit";

    /**
     * @Description: 处理无参数的普通消息体
     */
    public void noParamBuildInfo(EarlyWarnContext context, MessageContentConfigBo messageContentConfigBo, List<HRMessageInfo> hrMessageInfoList) {
        // Produces at most one message, which covers all receivers together. Nothing is added when
        // the receiver list is empty or the context total is not positive. The id comes from the
        // id generator for hrcs_warnmsgpersist, and the receiver name shown is that of the first
        // receiver only.
        HRMessageInfo hrMessageInfo = new HRMessageInfo();
        List<WarnUserDataBo> warnUserDataBoList = context.getWarnUserDataBoList();

        if (!CollectionUtils.isEmpty(warnUserDataBoList) && context.getTotal() > 0) {
            Map<Long, String> userIdNameMap = context.getUserIdNameMap();
            hrMessageInfo.setId(String.valueOf(ORM.create().genLongId("hrcs_warnmsgpersist")));
            hrMessageInfo.setReceiverUserIds(warnUserDataBoList.stream().map(WarnUserDataBo::getReceiverUserId).collect(Collectors.toList()));
            hrMessageInfo.setRecName(userIdNameMap.get(hrMessageInfo.getReceiverUserIds().get(0)));

            hrMessageInfo.setChannel(messageContentConfigBo.getChannel());
            hrMessageInfo.setMobileChannel(messageContentConfigBo.isMobileChannel());
            hrMessageInfo.setTitle(messageContentConfigBo.getMsgTitle());
            StringBuilder contentSb = new StringBuilder();
            // The content joins the main text and the end text with two HTML line breaks and never
            // includes a table. Main and end text are also stored separately so the later content
            // builders can re-render them.
            contentSb.append(messageContentConfigBo.getMsgMain()).append("  <br><br>  ").append(messageContentConfigBo.getMsgEnd());
            hrMessageInfo.setContent(contentSb.toString());

            hrMessageInfo.setMsgMain(messageContentConfigBo.getMsgMain());
            hrMessageInfo.setMsgEnd(messageContentConfigBo.getMsgEnd());
            hrMessageInfoList.add(hrMessageInfo);
        }
    }

    /**
     * Replaces the system date and system time placeholders in one text, and both values come from
     * the same date held in the parameter object. Empty text or a missing parameter object yields
     * an empty string, so a null title comes back as empty rather than null.
     */
    public String buildFixedValueSysParams(String content, FixedValueSysParamBo fixedValueSysParamBo) {
        if (StringUtils.isEmpty(content) || fixedValueSysParamBo == null) {
            return StringUtils.getEmpty();
        }
        // 系统日期
        String sysDate = SystemParamCalc.getSysDate(fixedValueSysParamBo.getSysDate());
        // The brackets are escaped as for a regular expression, so the placeholder is matched
        // together with its literal brackets.
        content = MessageBuilderHelper.getInstance().commonReplaceAll(content, "\\[" + WarnMsgSysParamEnum.SYS_DATE.getName() + "\\]", sysDate);
        // 系统时间 hh:mm:ss
        String sysTime = SystemParamCalc.getSysTime(fixedValueSysParamBo.getSysDate());
        content = MessageBuilderHelper.getInstance().commonReplaceAll(content, "\\[" + WarnMsgSysParamEnum.SYS_TIME.getName() + "\\]", sysTime);
        return content;
    }

    /**
     * Both builders run over the whole list, and each one skips the other kind of message by its
     * mobile-channel flag, so every message is rendered once. New instances are created on each
     * call, so the length counters they keep never carry over between calls.
     */
    @Override
    public void buildContent(EarlyWarnContext context, List<HRMessageInfo> hrMessageInfoList) {
        // 富文本消息体
        MergeMsgHtmlContentBuilder mergeMsgHtmlContentBuilder = new MergeMsgHtmlContentBuilder();
        mergeMsgHtmlContentBuilder.buildContent(context, hrMessageInfoList);
        // 纯文本消息体处理，只显示正文和后置文本，不显示表格
        MergeMsgPlainContentBuilder mergeMsgPlainContentBuilder = new MergeMsgPlainContentBuilder();
        mergeMsgPlainContentBuilder.buildContent(context, hrMessageInfoList);
    }


    @Override
    public void parseNoParamMessage(EarlyWarnContext context, List<MessageFieldTypesBo> messageFieldTypesBoList, List<HRMessageInfo> hrMessageInfoList) {
        // Pairs each field-type entry with every content configuration of the same channel,
        // compared ignoring case. A message is built only when the entry has no field variable;
        // entries that have variables are left for the per-receiver path.
        for (MessageFieldTypesBo messageFieldTypesBo : messageFieldTypesBoList) {
            for (MessageContentConfigBo messageContentConfigBo : context.getMsgContentConfigList()) {
                if (!StringUtil.equalsIgnoreCase(messageFieldTypesBo.getChannel(), messageContentConfigBo.getChannel()) || MessageBuilderHelper.getInstance().hasFieldVariable(messageFieldTypesBo, true)) {
                    continue;
                }
                noParamBuildInfo(context, messageContentConfigBo, hrMessageInfoList);
            }
        }
        // When anything was built, the batch is marked as both first and last. sendMessage
        // therefore sets up the send list, stores it and sends it in this single call instead of
        // waiting for later batches.
        if (hrMessageInfoList.size() > 0) {
            // 无参数消息一次性发送
            context.setFirst(true);
            context.setLast(true);
            sendMessage(context, log);
            // 防止重复取消息体内容后重复过程处理过程发出
            hrMessageInfoList.clear();
        }
    }

    @Override
    public void buildChannelMessageInfo(EarlyWarnContext context, List<MessageFieldTypesBo> messageFieldTypesBoList, Long receiverUserId, Map<String, MessageFieldTypesBo> channelMessageField, Map<String, HRMessageInfo> channelMessageInfo) {
        // For one receiver, records for each channel the field-type entry and a message whose date
        // and time placeholders are filled. When a matching entry has no field variable the inner
        // loop stops at once, so no later configuration is examined for that entry. If several
        // configurations share a channel, the last one built replaces the earlier one in both
        // maps.
        for (MessageFieldTypesBo messageFieldTypesBo : messageFieldTypesBoList) {
            for (MessageContentConfigBo messageContentConfigBo : context.getMsgContentConfigList()) {
                if (!StringUtil.equalsIgnoreCase(messageFieldTypesBo.getChannel(), messageContentConfigBo.getChannel())) {
                    continue;
                }

                if (!MessageBuilderHelper.getInstance().hasFieldVariable(messageFieldTypesBo, true)) {
                    break;
                }
                // 存在固定或系统参数
                HRMessageInfo hrMessageInfo = buildFixedValueSysParams(context, messageContentConfigBo, receiverUserId);
                channelMessageField.put(messageFieldTypesBo.getChannel(), messageFieldTypesBo);
                channelMessageInfo.put(messageFieldTypesBo.getChannel(), hrMessageInfo);
            }
        }
    }

    /**
     * Builds a new message for one receiver from a content configuration. It gets a fresh
     * persisted-message id and the receiver's current date from HRDateTimeUtils.curUserDateBos,
     * and its title, main and end text have the date and time placeholders replaced.
     */
    private HRMessageInfo buildFixedValueSysParams(EarlyWarnContext context, MessageContentConfigBo messageContentConfigBo, Long receiverUserId) {

        List<MessageTableConfigBo> msgTable = messageContentConfigBo.getMsgTable();
        String msgTitle = messageContentConfigBo.getMsgTitle();
        String msgMain = messageContentConfigBo.getMsgMain();
        String msgEnd = messageContentConfigBo.getMsgEnd();
        HRMessageInfo hrMessageInfo = new HRMessageInfo();

        hrMessageInfo.setChannel(messageContentConfigBo.getChannel());
        hrMessageInfo.setMobileChannel(messageContentConfigBo.isMobileChannel());
        // 设置消息id
        hrMessageInfo.setId(String.valueOf(ORM.create().genLongId("hrcs_warnmsgpersist")));

        Date date = HRDateTimeUtils.curUserDateBos(receiverUserId);
        FixedValueSysParamBo fixedValueSysParamBo = new FixedValueSysParamBo();
        fixedValueSysParamBo.setSysDate(date);

        msgTitle = buildFixedValueSysParams(msgTitle, fixedValueSysParamBo);
        hrMessageInfo.setTitle(msgTitle);

        msgMain = buildFixedValueSysParams(msgMain, fixedValueSysParamBo);
        hrMessageInfo.setMsgMain(msgMain);

        msgEnd = buildFixedValueSysParams(msgEnd, fixedValueSysParamBo);
        hrMessageInfo.setMsgEnd(msgEnd);
        // 表格
        buildTableFixedValueSysParam(msgTable, fixedValueSysParamBo);
        List<List<MessageTableConfigBo>> msgTableLists = Lists.newArrayListWithExpectedSize(10);
        msgTableLists.add(msgTable);
        hrMessageInfo.setMsgTableLists(msgTableLists);

        return hrMessageInfo;
    }

    /**
     * Sets each table cell's value. A cell whose field name equals the system date or system time
     * name gets that value, any other non-empty name is copied unchanged as its own value, and
     * cells with an empty name keep their previous value. Example: a field named as SYS_DATE is
     * wrapped in brackets and then replaced by the formatted date.
     */
    private void buildTableFixedValueSysParam(List<MessageTableConfigBo> msgTable, FixedValueSysParamBo fixedValueSysParamBo) {
        if (CollectionUtils.isEmpty(msgTable) || fixedValueSysParamBo == null) {
            return;
        }

        for (MessageTableConfigBo messageTableConfigBo : msgTable) {
            String fieldName = messageTableConfigBo.getFieldName();
            if (StringUtils.isEmpty(fieldName)) {
                continue;
            }
            String fieldValue = fieldName;
            if (fieldName.equals(WarnMsgSysParamEnum.SYS_DATE.getName()) || fieldName.equals(WarnMsgSysParamEnum.SYS_TIME.getName())) {
                fieldValue = "[" + fieldName + "]";
                fieldValue = buildFixedValueSysParams(fieldValue, fixedValueSysParamBo);
            }
            messageTableConfigBo.setFieldValue(fieldValue);
        }
    }

    /**
     * Persists the current batch first. A storage failure is only logged with its stack trace, and
     * the method goes on to build and send. The message head is updated only on the last batch of
     * a run that has a total field and something to send.
     */
    public void sendMessage(EarlyWarnContext context, EngineLog log) {
        try{
            context.getMessageStorageService().storeMessage(context,log);
            if(context.isHasTotalField()&&context.isLast()&& CollectionUtils.isNotEmpty(context.getSendMessageInfoList())){
                context.getMessageStorageService().updateStoreMessageHead(context,log);
            }
        }catch (Exception exception) {
            String error = ExceptionUtils.getStackTrace(exception);
            log.logRecord(context.getActionTag(),
                    MessageFormat.format(ResManager.loadKDString("持久化消息失败，错误信息：{0}", "MessageProcessor_9",
                            "hrmp-hrcs-warn-business", new Object[]{}), error));
        }

        // The send list is set up on the first batch. In a poke test an existing list is appended
        // to instead of replaced, and the message total is taken from its size. Progress also
        // grows by 75 divided by the user count, for example 75 / 4 users = 18.75 per call.
        if(context.isFirst()) {
            if(WarnScheduleOperationType.PokeTest.toString().equals(context.getOperationType())) {
                if(CollectionUtils.isEmpty(context.getSendMessageInfoList())) {
                    buildSendMessage(context);
                } else {
                    context.getSendMessageInfoList().addAll(context.getHrMessageInfoList());
                }
                // 计算总数
                context.setMsgTotal(context.getSendMessageInfoList().size());
                context.setProgress(context.getProgress() + 75.0 / context.getUserCount());
            } else {
                buildSendMessage(context);
            }
        }

        // A poke test exports the messages to Excel and returns here, so it never reaches the
        // sender. An export I/O error is rethrown as a business exception.
        if(WarnScheduleOperationType.PokeTest.toString().equals(context.getOperationType())) {
            try {
                // 预警消息导出excel
                context.getExcelBuilder().export(context);
                return;
            } catch (IOException ex) {
                throw new KDBizException(ex.getMessage());
            }
        }

        // Earlier batches stop after storage; only the last batch triggers the actual send.
        if (!context.isLast())
            return;

        // A null result is ignored. A success flag of false logs the description (empty when
        // absent) and throws. Any other result logs the number of ids in data.successMsgIds.
        Map<String, Object> result = MessageSender.getInstance().sendMessage(context);
        if (result != null) {
            Boolean isSuccess = (Boolean)result.get("success");
            if (isSuccess != null && !isSuccess) {
                String errorMsg = (String)result.get("description");
                if (StringUtils.isEmpty(errorMsg))
                    errorMsg = "";
                log.logRecord(context.getActionTag(), String.format(ResManager.loadKDString("发送消息失败，错误信息：“%s”。", "MessageProcessor_6",
                        "hrmp-hrcs-warn-business", new Object[]{}), errorMsg));
                throw new KDBizException(errorMsg);
            } else {
                Map<String, Object> data = (Map<String, Object>)result.get("data");
                List<Long> successMsgIds = (List<Long>)data.get("successMsgIds");
                log.logRecord(context.getActionTag(), String.format(ResManager.loadKDString("成功发送消息%s条", "MessageProcessor_5",
                        "hrmp-hrcs-warn-business", new Object[]{}), successMsgIds.size()));
            }
        }
    }

    /**
     * Copies the working message list into a new list, so later changes to the working list do not
     * alter what is sent.
     */
    private void buildSendMessage(EarlyWarnContext context) {
        List<HRMessageInfo> sendMessageInfoList = Lists.newArrayListWithExpectedSize(10);
        sendMessageInfoList.addAll(context.getHrMessageInfoList());
        context.setSendMessageInfoList(sendMessageInfoList);
    }

}
