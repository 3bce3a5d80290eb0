/* Stands in for the platform's kd.bos.orm.ORM: new long ids for an entity, from the database's sequence. */
package kd.bos.orm;

import kd.bos.id.IDService;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return IDService.get().genLongId();
    }

    public long[] genLongIds(String entityName, int count) {
        return IDService.get().genLongIds(count);
    }
}
