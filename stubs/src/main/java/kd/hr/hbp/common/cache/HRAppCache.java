/* Stands in for the HR base layer's HRAppCache: application caches, held in this JVM (values expire after their timeout). */
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

public final class HRAppCache {
    private static final Map<String, IHRAppCache> CACHES = new ConcurrentHashMap<>();

    private HRAppCache() {
    }

    public static IHRAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, k -> new IHRAppCache() {
            private final DistributeSessionlessCache region = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache("hrappcache_" + appId);

            @Override
            public <T> T get(String key, Class<T> type) {
                Object value = region.get(key);
                return type.cast(value);
            }

            @Override
            public void put(String key, Object value) {
                region.put(key, value, 0);
            }

            @Override
            public void put(String key, Object value, int timeoutSeconds) {
                region.put(key, value, timeoutSeconds);
            }

            @Override
            public void remove(String key) {
                region.remove(key);
            }
        });
    }
}
