/* Stands in for the platform's kd.bos.cache.DistributeCacheHAPolicy: how a distributed cache region survives failures (kept, unused here). */
package kd.bos.cache;

public class DistributeCacheHAPolicy {
    private final boolean sync;
    private final boolean failover;

    public DistributeCacheHAPolicy(boolean sync, boolean failover) {
        this.sync = sync;
        this.failover = failover;
    }

    public boolean isSync() {
        return sync;
    }

    public boolean isFailover() {
        return failover;
    }
}
