/*
 * A receiver of a stored warning message: user id and name.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist;

import java.io.Serializable;

/**
 * MsgDataPersistBo.buildPersistBo creates one per receiver user id of a message, in the message's
 * order.
 */
public class MsgDataReceiverBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long receiverId;
    /**
     * Null when the run context has no user id to name map, or when that map lacks the user.
     */
    private String receiverName;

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

    /**
     * Leaves both fields null until the setters are called.
     */
    public MsgDataReceiverBo() {
    }

    public MsgDataReceiverBo(Long receiverId, String receiverName) {
        this.receiverId = receiverId;
        this.receiverName = receiverName;
    }
}
