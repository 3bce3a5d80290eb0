/*
 * What a message storage writes for one message: the head object and its row objects. The row list
 * starts empty, so a message without rows adds nothing.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.msgpersist;

import java.util.ArrayList;
import java.util.List;

public class MsgFinalPersistObj<H, R> {
    private H msgHeadObj;
    private List<R> msgRowDataObj = new ArrayList<>();

    public H getMsgHeadObj() {
        return msgHeadObj;
    }

    public void setMsgHeadObj(H msgHeadObj) {
        this.msgHeadObj = msgHeadObj;
    }

    public List<R> getMsgRowDataObj() {
        return msgRowDataObj;
    }

    public void setMsgRowDataObj(List<R> msgRowDataObj) {
        this.msgRowDataObj = msgRowDataObj;
    }
}
