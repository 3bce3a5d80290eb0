/* Stands in for the HR base layer's kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil: entity types by number. */
package kd.hr.hbp.business.service.complexobj.util;

import kd.bos.entity.MainEntityType;
import kd.bos.stub.Metadata;

public class MainEntityTypeUtil {
    public MainEntityTypeUtil() {
    }

    /** The entity's type, or null when the entity is unknown. */
    public MainEntityType getMainEntityType(String entityNumber) {
        return Metadata.find(entityNumber);
    }
}
