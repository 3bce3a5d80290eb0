/* Stands in for the platform's kd.bos.cache.DistributeCacheHAPolicy: how a distributed cache region survives failures (nothing to survive in this JVM). */
package kd.bos.cache;

public class DistributeCacheHAPolicy {
    public DistributeCacheHAPolicy(boolean sync, boolean failover) {
    }
}
