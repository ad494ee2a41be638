/*
 * Adapts one named Hazelcast distributed map to the CacheWrapper contract. It keeps only the map
 * name and the instance, and it looks the map up again on every call, so each operation reaches
 * whatever map the instance holds under that name. Values are cast back to the caller's types
 * unchecked.
 */
package es.ralranor.repository.impl.cache;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HazelcastWrapper<K, V> implements CacheWrapper<K, V> {
	private final String cacheName;
	private final HazelcastInstance hazelcastInstance;

	public HazelcastWrapper(String cacheName, HazelcastInstance hazelcastInstance) {
		this.cacheName = cacheName;
		this.hazelcastInstance = hazelcastInstance;
	}

	private IMap<Object, Object> getCache() {
		return hazelcastInstance.getMap(cacheName);
	}

	/**
	 * @see es.ralranor.repository.impl.cache.CacheWrapper#put(java.lang.Object, java.lang.Object)
	 */
	@Override
	public void put(K key, V value) {
		getCache().put(key, value);
	}

	/**
	 * @see es.ralranor.repository.impl.cache.CacheWrapper#get(java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public V get(K key) {
		// A missing key yields null; a value of another type fails where the caller uses it, not
		// here.
		return (V) getCache().get(key);
	}

	/**
	 * @see es.ralranor.repository.impl.cache.CacheWrapper#remove(java.lang.Object)
	 */
	@Override
	public void remove(K key) {
		hazelcastInstance.getMap(cacheName).remove(key);
	}

	/**
	 * @see es.ralranor.repository.impl.cache.CacheWrapper#removeAll()
	 */
	@Override
	public void removeAll() {
		getCache().clear();
	}

	/**
	 * @see es.ralranor.repository.impl.cache.CacheWrapper#getAll()
	 */
	@Override
	public List<V> getAll() {
		// Takes a key snapshot and then fetches each value separately, so an entry removed in
		// between adds a null.
		List<V> list = new ArrayList<V>();
		for (K key : getKeys()) {
			list.add(get(key));
		}

		return list;
	}

	/**
	 * @see es.ralranor.repository.impl.cache.CacheWrapper#getKeys()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<K> getKeys() {
		return new ArrayList<K>((Set<K>) hazelcastInstance.getMap(cacheName).keySet());
	}
}
