/* Stands in for the platform's kd.bos.limiter.scene.ConcurrentScene: a concurrency limit (permits at once per resource). */
package kd.bos.limiter.scene;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.limiter.exception.AcquireFailedException;

public class ConcurrentScene {
    private final String name;
    private final int limitType;
    private final int limit;
    private final boolean limitEnable;
    private final Map<String, String> permits = new ConcurrentHashMap<>();

    public ConcurrentScene(String name, int limitType, int limit, boolean limitEnable) {
        this.name = name;
        this.limitType = limitType;
        this.limit = limit;
        this.limitEnable = limitEnable;
    }

    public int getLimitType() {
        return limitType;
    }

    public boolean isLimitEnable() {
        return limitEnable;
    }

    /** A permit for the resource, or AcquireFailedException when the limit's permits are all taken. */
    public synchronized String acquire(String resourceKey) {
        if (permits.values().stream().filter(resourceKey::equals).count() >= limit) {
            throw new AcquireFailedException("Concurrency limit " + limit + " of " + name + "/" + resourceKey + " reached. ");
        }
        String id = UUID.randomUUID().toString();
        permits.put(id, resourceKey);
        return id;
    }

    boolean release(String id) {
        return permits.remove(id) != null;
    }
}
