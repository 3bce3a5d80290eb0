/*
 * The data of one receiver of a warning run: the receiver's user id and the rows of the run's data
 * that concern them.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message;

import java.io.Serializable;

import kd.bos.algo.DataSet;

public class WarnUserDataBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long receiverUserId;
    private DataSet body;

    public Long getReceiverUserId() {
        return receiverUserId;
    }

    public void setReceiverUserId(Long receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    public DataSet getBody() {
        return body;
    }

    public void setBody(DataSet body) {
        this.body = body;
    }

    public WarnUserDataBo() {
    }

    public WarnUserDataBo(Long receiverUserId, DataSet body) {
        this.receiverUserId = receiverUserId;
        this.body = body;
    }
}
