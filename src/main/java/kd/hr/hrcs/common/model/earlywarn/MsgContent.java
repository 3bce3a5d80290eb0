/*
 * The message texts of one channel and language as the scheme's message page edits them: title,
 * body and end, with field references written as [code].
 */
package kd.hr.hrcs.common.model.earlywarn;

import java.io.Serializable;

public class MsgContent implements Serializable {
    private static final long serialVersionUID = 1L;
    private String channel;
    private String localeId;
    private String msgTitle;
    private String msgMain;
    private String msgConclusion;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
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

    public String getMsgConclusion() {
        return msgConclusion;
    }

    public void setMsgConclusion(String msgConclusion) {
        this.msgConclusion = msgConclusion;
    }
}
