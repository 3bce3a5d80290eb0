/*
 * The placeholders of one channel's template, per part: title, body, end and table.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message;

import java.io.Serializable;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message.MsgFieldsTypes;

/**
 * Each of the four parts holds its own MsgFieldsTypes and nothing here derives one part from
 * another or keeps them in step. A part that was never set stays null, so callers must check each
 * part separately, not only the title.
 */
public class MessageFieldTypesBo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * A plain string key; nothing here checks that it matches the channel of a
     * MessageContentConfigBo.
     */
    private String channel;
    private MsgFieldsTypes msgFieldsTypesTitle;
    private MsgFieldsTypes msgFieldsTypesMain;
    private MsgFieldsTypes msgFieldsTypesEnd;
    /**
     * Kept apart from title, body and end so the table's placeholders can be handled on their own.
     */
    private MsgFieldsTypes msgFieldsTypesTable;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public MsgFieldsTypes getMsgFieldsTypesTitle() {
        return msgFieldsTypesTitle;
    }

    public void setMsgFieldsTypesTitle(MsgFieldsTypes msgFieldsTypesTitle) {
        this.msgFieldsTypesTitle = msgFieldsTypesTitle;
    }

    public MsgFieldsTypes getMsgFieldsTypesMain() {
        return msgFieldsTypesMain;
    }

    public void setMsgFieldsTypesMain(MsgFieldsTypes msgFieldsTypesMain) {
        this.msgFieldsTypesMain = msgFieldsTypesMain;
    }

    public MsgFieldsTypes getMsgFieldsTypesEnd() {
        return msgFieldsTypesEnd;
    }

    public void setMsgFieldsTypesEnd(MsgFieldsTypes msgFieldsTypesEnd) {
        this.msgFieldsTypesEnd = msgFieldsTypesEnd;
    }

    public MsgFieldsTypes getMsgFieldsTypesTable() {
        return msgFieldsTypesTable;
    }

    public void setMsgFieldsTypesTable(MsgFieldsTypes msgFieldsTypesTable) {
        this.msgFieldsTypesTable = msgFieldsTypesTable;
    }
}
