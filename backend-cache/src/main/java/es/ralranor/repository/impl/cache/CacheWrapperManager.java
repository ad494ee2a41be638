/*
 * Creates named caches, with an optional eternal flag, and shuts down the backing store.
 */
package es.ralranor.repository.impl.cache;

public interface CacheWrapperManager {
	<K, V> CacheWrapper<K, V> build(String cacheName);

	<K, V> CacheWrapper<K, V> build(String cacheName, Boolean eternal);

	void shutdown();
}
