/*
 * Who a receiver rule found for one value: the field alias the value was read from, the value
 * (filedId: a user, person, organisation or position id), the employee it stands for, that employee's
 * organisation, and the receivers found (employee id to user id).
 */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReceiverFieldResultBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fieldAlias;
    private Long filedId;
    private Long personId;
    private Long orgId;
    private Map<Long, Long> superiorPersonMap = new HashMap<>();

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public Long getFiledId() {
        return filedId;
    }

    public void setFiledId(Long filedId) {
        this.filedId = filedId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Map<Long, Long> getSuperiorPersonMap() {
        return superiorPersonMap;
    }

    public void setSuperiorPersonMap(Map<Long, Long> superiorPersonMap) {
        this.superiorPersonMap = superiorPersonMap;
    }
}
