/*
 * Stands in for the platform's kd.bos.db.tx.TX: required() joins the thread's open transaction or
 * starts one; requiresNew() always starts its own, on its own connection.
 */
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.stub.Database;

public final class TX {
    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    public static TXHandle required() {
        TXHandle current = OPEN.get().peek();
        if (current != null) {
            return new TXHandle(null, current);
        }
        return requiresNew();
    }

    public static TXHandle requiresNew() {
        TXHandle handle = new TXHandle(Database.begin(), null);
        OPEN.get().push(handle);
        return handle;
    }

    static void ended(TXHandle handle) {
        OPEN.get().remove(handle);
    }
}
