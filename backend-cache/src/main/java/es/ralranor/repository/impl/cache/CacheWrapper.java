/*
 * Generic key-value cache contract for single and bulk reads, writes and removals.
 */
package es.ralranor.repository.impl.cache;

import java.util.List;

public interface CacheWrapper<K, V> {
	void put(K key, V value);

	V get(K key);

	void remove(K key);

	void removeAll();

	List<V> getAll();

	List<K> getKeys();
}
