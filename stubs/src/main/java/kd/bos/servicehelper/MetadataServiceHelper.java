/* Stands in for the platform's kd.bos.servicehelper.MetadataServiceHelper: entity types from the schema. */
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.stub.Metadata;

public final class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Metadata.get(entityNumber);
    }
}
