/* Stands in for the platform's kd.bos.entity.EntityMetadataCache: entity types by number, from the schema files. */
package kd.bos.entity;

import kd.bos.stub.Metadata;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Metadata.get(entityNumber);
    }
}
