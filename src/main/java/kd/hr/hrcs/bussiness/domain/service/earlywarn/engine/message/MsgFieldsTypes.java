/*
 * The placeholders found in one text of a message template: all of them, those that are data
 * fields, and the system values that depend on the receiver.
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.message;

import java.io.Serializable;
import java.util.List;

public class MsgFieldsTypes implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<String> allFields;
    private List<String> commonFields;
    private List<String> sysParamWithUser;

    public List<String> getAllFields() {
        return allFields;
    }

    public void setAllFields(List<String> allFields) {
        this.allFields = allFields;
    }

    public List<String> getCommonFields() {
        return commonFields;
    }

    public void setCommonFields(List<String> commonFields) {
        this.commonFields = commonFields;
    }

    public List<String> getSysParamWithUser() {
        return sysParamWithUser;
    }

    public void setSysParamWithUser(List<String> sysParamWithUser) {
        this.sysParamWithUser = sysParamWithUser;
    }
}
