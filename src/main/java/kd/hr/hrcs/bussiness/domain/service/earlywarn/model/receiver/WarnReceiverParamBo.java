/* What a receiver processor is given to resolve receivers; the department processor reads nothing of it. */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.model.receiver;

import java.io.Serializable;

public class WarnReceiverParamBo implements Serializable {
    private static final long serialVersionUID = 1L;
}
