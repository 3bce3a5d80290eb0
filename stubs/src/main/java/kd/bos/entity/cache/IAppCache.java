/* Stands in for the platform's kd.bos.entity.cache.IAppCache: the cache of one application. */
package kd.bos.entity.cache;

public interface IAppCache {
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
