/*
 * Stands in for the HR base layer's MsgDataBo: a stored warning message as other modules query it,
 * with its head fields and its rows (field number to typed value).
 */
package kd.hr.hbp.common.model.warn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MsgDataBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long msgId;
    private Long warnSchemeId;
    private String channel;
    private String msgTitle;
    private String msgMain;
    private String msgEnd;
    private Long receiverId;
    private String receiverName;
    private List<MsgDataHeadFieldBo> headFieldBos;
    private List<Map<String, Object>> rowData = new ArrayList<>();

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public Long getWarnSchemeId() {
        return warnSchemeId;
    }

    public void setWarnSchemeId(Long warnSchemeId) {
        this.warnSchemeId = warnSchemeId;
    }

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

    public Long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(Long receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public List<MsgDataHeadFieldBo> getHeadFieldBos() {
        return headFieldBos;
    }

    public void setHeadFieldBos(List<MsgDataHeadFieldBo> headFieldBos) {
        this.headFieldBos = headFieldBos;
    }

    public List<Map<String, Object>> getRowData() {
        return rowData;
    }

    public void setRowData(List<Map<String, Object>> rowData) {
        this.rowData = rowData;
    }
}
