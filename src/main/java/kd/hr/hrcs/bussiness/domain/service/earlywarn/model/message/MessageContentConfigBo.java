/*
 * The message template of one channel: title, body and end texts with their [placeholders], the
 * language, the table title and columns, and whether the channel is a mobile one (plain text).
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message;

import java.io.Serializable;
import java.util.List;

/**
 * A plain holder with no checks: any text field may stay null and mobileChannel stays false until
 * set. Setters keep the reference they are given, so a caller that later changes the list passed
 * to setMsgTable changes this template's columns too.
 */
public class MessageContentConfigBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String channel;
    private String msgTitle;
    private String msgMain;
    private String msgEnd;
    /**
     * The language of the texts, kept as a string key; nothing here checks it against the
     * languages a warning run selected.
     */
    private String localeId;
    private String msgTableTitle;
    /**
     * Unlike the lists in MsgDataPersistBo, no empty list is created, so both null and empty must
     * be expected. Each entry's fieldName tells a data field ("#alias") from a system column.
     */
    private List<MessageTableConfigBo> msgTable;
    /**
     * Primitive boolean, so a template built without calling the setter counts as a non-mobile
     * channel.
     */
    private boolean mobileChannel;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgMain() {
        return msgMain;
    }

    public void setMsgMain(String msgMain) {
        this.msgMain = msgMain;
    }

    public String getMsgEnd() {
        return msgEnd;
    }

    public void setMsgEnd(String msgEnd) {
        this.msgEnd = msgEnd;
    }

    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    public String getMsgTableTitle() {
        return msgTableTitle;
    }

    public void setMsgTableTitle(String msgTableTitle) {
        this.msgTableTitle = msgTableTitle;
    }

    public List<MessageTableConfigBo> getMsgTable() {
        return msgTable;
    }

    public void setMsgTable(List<MessageTableConfigBo> msgTable) {
        this.msgTable = msgTable;
    }

    public boolean isMobileChannel() {
        return mobileChannel;
    }

    public void setMobileChannel(boolean mobileChannel) {
        this.mobileChannel = mobileChannel;
    }
}
