/* The values of the system placeholders that are the same in every message of a receiver: the date they are built on. */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.message;

import java.io.Serializable;
import java.util.Date;

public class FixedValueSysParamBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Date sysDate;

    public Date getSysDate() {
        return sysDate;
    }

    public void setSysDate(Date sysDate) {
        this.sysDate = sysDate;
    }
}
