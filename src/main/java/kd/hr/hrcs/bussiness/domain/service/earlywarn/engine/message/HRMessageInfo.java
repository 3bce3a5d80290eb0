/*
 * Holds one outgoing warning message: recipient, channel, title, and a body split into main text,
 * table configurations and closing text. It also holds the assembled content in rich and
 * plain-text form, the receivers, and desktop and mobile links. All members are plain getters and
 * setters with no validation. Setters store the given references as they are and getters return
 * them directly, so lists and maps passed in or out stay shared with this object.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message.MessageTableConfigBo;

public class HRMessageInfo {
    /**
     * 唯一标识
     */
    private String id;
    /**
     * 消息接收人
     */
    private String recName;
    /**
     * 消息渠道
     */
    private String channel;
    /**
     * 是否移动推送渠道
     */
    private boolean mobileChannel;
    /**
     * 标题
     */
    private String title;
    /**
     * 消息正文主体
     */
    private String msgMain;
    /**
     * 消息表格配置，外层列表为多个表格，内层列表为每个表格的配置
     */
    private List<List<MessageTableConfigBo>> msgTableLists;
    /**
     * 结束语
     */
    private String msgEnd;
    /**
     * 消息正文
     */
    private String content;
    /**
     * 内容(纯文本格式)
     */
    private String plainTextContent;

    /**
     * 分组维度值
     */
    private String groupDimValue;
    /**
     * 接收人id
     */
    private List<Long> receiverUserIds;
    /**
     * 自定义类型接收对象
     */
    private Map<String, List<String>> customReceivers;

    /**
     * 预警消息跳转链接
     */
    private String contentUrl;
    /**
     * 预警消息移动跳转链接
     */
    private String mobContentUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecName() {
        return recName;
    }

    public void setRecName(String recName) {
        this.recName = recName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgMain() {
        return msgMain;
    }

    public void setMsgMain(String msgMain) {
        this.msgMain = msgMain;
    }

    /**
     * Never returns null: when no table list is set, each call returns a new empty list that is
     * not stored. Adding to that list leaves this object unchanged, so set a list through
     * setMsgTableLists instead.
     */
    public List<List<MessageTableConfigBo>> getMsgTableLists() {
        if (msgTableLists == null) {
            return new ArrayList<>(0);
        }
        return msgTableLists;
    }

    public void setMsgTableLists(List<List<MessageTableConfigBo>> msgTableLists) {
        this.msgTableLists = msgTableLists;
    }

    public String getMsgEnd() {
        return msgEnd;
    }

    public void setMsgEnd(String msgEnd) {
        this.msgEnd = msgEnd;
    }

    /**
     * content and plainTextContent are separate fields; setting one neither derives nor clears the
     * other.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Unlike getMsgTableLists, this returns null when no receiver ids were set.
     */
    public List<Long> getReceiverUserIds() {
        return receiverUserIds;
    }

    public void setReceiverUserIds(List<Long> receiverUserIds) {
        this.receiverUserIds = receiverUserIds;
    }

    /**
     * Keys and value lists are returned as stored, or null when never set.
     */
    public Map<String, List<String>> getCustomReceivers() {
        return customReceivers;
    }

    public void setCustomReceivers(Map<String, List<String>> customReceivers) {
        this.customReceivers = customReceivers;
    }

    public String getPlainTextContent() {
        return plainTextContent;
    }

    public void setPlainTextContent(String plainTextContent) {
        this.plainTextContent = plainTextContent;
    }

    public String getGroupDimValue() {
        return groupDimValue;
    }

    public void setGroupDimValue(String groupDimValue) {
        this.groupDimValue = groupDimValue;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getMobContentUrl() {
        return mobContentUrl;
    }

    public void setMobContentUrl(String mobContentUrl) {
        this.mobContentUrl = mobContentUrl;
    }

    /**
     * Independent of channel: nothing here keeps this flag in step with the channel string, so
     * both must be set separately.
     */
    public boolean isMobileChannel() {
        return mobileChannel;
    }

    public void setMobileChannel(boolean mobileChannel) {
        this.mobileChannel = mobileChannel;
    }
}
