/* Stands in for the platform's kd.bos.id.IDService: new long ids, from the database's sequence. */
package kd.bos.id;

import kd.bos.stub.Database;

public class IDService {
    private static final IDService INSTANCE = new IDService();

    public static IDService get() {
        return INSTANCE;
    }

    public long genLongId() {
        return Database.nextId();
    }

    public long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Database.nextId();
        }
        return ids;
    }
}
