/*
 * Turns early-warning messages into platform MessageInfo objects and sends them in one batch
 * through the message center, with a singleton instance. Messages can be sent straight from a
 * context, or parked as JSON in the "hrcs" application cache with cacheMessage and sent later by
 * key, which removes the entry whatever the outcome.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.serivce.impl.message;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.HRMessageInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

import org.apache.commons.collections4.CollectionUtils;

public class MessageSender {
    private static final Log LOGGER = LogFactory.getLog(MessageSender.class);
    /**
     * Shared application cache holding message lists serialized as JSON under caller-chosen keys.
     */
    private static final IHRAppCache CACHE = HRAppCache.get("hrcs");

    private MessageSender() {

    }

    private static volatile MessageSender service = null;

    public static MessageSender getInstance() {
        if (service == null) {
            synchronized (MessageSender.class) {
                if (service == null) {
                    service = new MessageSender();
                }
            }
        }

        return service;
    }


    public Map<String, Object> sendMessage(EarlyWarnContext context) {
        // Any exception from the send, such as a non-numeric message id, reaches the caller here,
        // unlike the key-based overload.
        return sendMessage(context.getSendMessageInfoList());
    }

    /**
     * Returns null when the key has no entry, the list is empty or sending fails; failures are
     * only logged. The finally block removes the key in every case, so a cached list is attempted
     * at most once.
     */
    public Map<String, Object> sendMessage(String key) {
        try {
            final String sendMessage = CACHE.get(key, String.class);
            if (HRStringUtils.isEmpty(sendMessage)) {
                return null;
            }
            final List<HRMessageInfo> sendMessageInfoList = SerializationUtils.fromJsonStringToList(sendMessage, HRMessageInfo.class);
            if (CollectionUtils.isNotEmpty(sendMessageInfoList)) {
                return sendMessage(sendMessageInfoList);
            }
        } catch (Exception ex) {
            LOGGER.error("MessageSender.sendMessage_error", ex);
        } finally {
            CACHE.remove(key);
        }
        return null;
    }

    public void cacheMessage(String key, List<HRMessageInfo> sendMessageInfoList) {
        // A blank key or empty list stores nothing, so a later send by that key returns null.
        if (StringUtils.isBlank(key) || CollectionUtils.isEmpty(sendMessageInfoList)) {
            return;
        }
        // The third argument, 36000, is the entry's expiry.
        CACHE.put(key, SerializationUtils.toJsonString(sendMessageInfoList), 10 * 60 * 60);
    }

    public void removeKey(String key) {
        try {
            CACHE.remove(key);
        } catch (Exception ex) {
            LOGGER.error("MessageSender.removeKey_error", ex);
        }
    }

    /**
     * 按消息通道发送消息
     */
    private Map<String, Object> sendMessage(List<HRMessageInfo> hrMessageInfos) {

        // Messages without receivers, title or channel are skipped; if all are skipped, an empty
        // list is still passed to the batch send.
        if (CollectionUtils.isEmpty(hrMessageInfos)) {
            return null;
        }
        final List<MessageInfo> messageInfoList = Lists.newArrayListWithCapacity(hrMessageInfos.size());
        // The current request's user becomes the sender of every message in the batch.
        final Long currUserId = RequestContext.get().getCurrUserId();
        LocaleString messageTag = new LocaleString(ResManager.loadKDString("预警消息通知", "MessageAction_10", "hrmp-hrcs-warn-business", new Object[0]));
        for (HRMessageInfo hrMessageInfo : hrMessageInfos) {
            String channel = hrMessageInfo.getChannel();
            if (CollectionUtils.isEmpty(hrMessageInfo.getReceiverUserIds())
                || StringUtils.isBlank(hrMessageInfo.getTitle())
                || StringUtils.isBlank(channel)) {
                continue;
            }
            final MessageInfo messageInfo = new MessageInfo();
            // 消息id
            messageInfo.setId(Long.parseLong(hrMessageInfo.getId()));
            // 消息标题
            messageInfo.setMessageTitle(new LocaleString(hrMessageInfo.getTitle()));
            // 消息正文
            final String content = StringUtils.isNotBlank(hrMessageInfo.getContent()) ? hrMessageInfo.getContent()
                : hrMessageInfo.getPlainTextContent();
            // Example: title "Due" and content "Contract ends" give the SMS text "【Due】Contract
            // ends"; other channels get the content unchanged.
            if (channel.equals(MessageChannels.SMS.getNumber())) {
                // 短信通道----【消息标题】消息正文
                messageInfo.setMessageContent(new LocaleString("【" + hrMessageInfo.getTitle() + "】" + content));
            } else {
                messageInfo.setMessageContent(new LocaleString(content));
            }
            // 接收人
            messageInfo.setUserIds(hrMessageInfo.getReceiverUserIds());
            // 消息类型
            messageInfo.setType("warning");
            // 外部来源
            messageInfo.setSource("hrcs");
            // 消息标记
            messageInfo.setMessageTag(messageTag);
            // 发送人id
            messageInfo.setSenderId(currUserId);
            // 发送消息通道
            if("msgcenter".equalsIgnoreCase(channel)){
                // Only the message-center channel omits the noSaveMessage flag, so only its
                // messages are kept in the message center.
                messageInfo.setNotifyType(MessageChannels.MC.getNumber());
            }else{
                messageInfo.setNotifyType(channel);
                Map<String, Object> param = Maps.newHashMapWithExpectedSize(1);
                // 非消息中心通道不保存消息
                param.put("noSaveMessage", true);
                messageInfo.setParams(param);
            }

            // 消息归属网址url
            if (StringUtils.isNotBlank(hrMessageInfo.getContentUrl())) {
                messageInfo.setContentUrl(hrMessageInfo.getContentUrl());
            }

            // 移动端url
            if (StringUtils.isNotBlank(hrMessageInfo.getMobContentUrl())) {
                messageInfo.setMobContentUrl(hrMessageInfo.getMobContentUrl());
                LOGGER.info("MessageSender_MobContextUrl:{}",hrMessageInfo.getMobContentUrl());
            }

            messageInfoList.add(messageInfo);
        }

        // Returns the platform's batch-send result map unchanged.
        return MessageCenterServiceHelper.batchSendMessages(messageInfoList);
    }
}
