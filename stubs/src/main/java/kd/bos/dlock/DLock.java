/* Stands in for the platform's kd.bos.dlock.DLock: a lock by key, here held in this JVM; tryLock does not wait. */
package kd.bos.dlock;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DLock {
    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();
    private final String key;
    private boolean locked;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    /** Takes the lock when no one holds it; false at once when someone does. */
    public boolean tryLock() {
        locked = HELD.add(key);
        return locked;
    }

    /** Gives the lock back, if this lock took it. */
    public void unlock() {
        if (locked) {
            HELD.remove(key);
            locked = false;
        }
    }
}
