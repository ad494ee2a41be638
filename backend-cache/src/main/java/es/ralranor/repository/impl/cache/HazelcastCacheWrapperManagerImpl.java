/*
 * Builds Hazelcast-backed caches from an instance given through setHazelcastInstance, which must
 * be called before build or shutdown because the field starts out null. Each build registers a map
 * config under the cache name, clears any entries already in that map, and returns a
 * HazelcastWrapper over it. Shutdown logs the instance details through the injected runtime-info
 * bean both before and after it stops the instance.
 */
package es.ralranor.repository.impl.cache;

import com.hazelcast.config.MapConfig;
import com.hazelcast.core.HazelcastInstance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class HazelcastCacheWrapperManagerImpl implements CacheWrapperManager {
	private static final Logger log = LoggerFactory.getLogger(HazelcastCacheWrapperManagerImpl.class);
	private HazelcastInstance hazelcastInstance;

	@Autowired
	private CacheWrapperRuntimeInfo runtimeInfo;

	/**
	 * @see es.ralranor.repository.impl.cache.CacheWrapperManager#build(java.lang.String)
	 */
	@Override
	public <K, V> CacheWrapper<K, V> build(String cacheName) {
		return build(cacheName, null);
	}

	@Override
	public <K, V> HazelcastWrapper<K, V> build(String cacheName, Boolean eternal) {
		log.debug("build cacheName {} with policy eternal to {}", cacheName, eternal);
		final MapConfig mapConfig;
		// A null or false flag copies the "default" map config, so the new cache inherits whatever
		// that config defines; true starts from a fresh MapConfig instead.
		if (eternal == null || !eternal) {
			final MapConfig defaultMapConfig = hazelcastInstance.getConfig().getMapConfig("default");
			mapConfig = new MapConfig(defaultMapConfig);
		} else {
			mapConfig = new MapConfig();
		}
		mapConfig.setName(cacheName);
		hazelcastInstance.getConfig().addMapConfig(mapConfig);

		// Ensure cache is empty
		hazelcastInstance.getMap(cacheName).clear();
		return new HazelcastWrapper<K, V>(cacheName, hazelcastInstance);
	}

	@Override
	public void shutdown() {
		// Taken now: a stopped instance may no longer give its name.
		final String name = hazelcastInstance.getName();
		if (log.isInfoEnabled()) {
			log.info("Closing hazelcast instance: {}", name);
		}
		if (log.isDebugEnabled()) {
			log.debug("{}", runtimeInfo.getRuntimeInfo(false));
		}

		// Stopping first means the second debug report shows only what remains after this instance
		// is gone.
		hazelcastInstance.shutdown();
		if (log.isDebugEnabled()) {
			log.debug("Hazelcast instances after closing {}. \n{}", name,
					runtimeInfo.getRuntimeInfo(true));
		}
	}

	public void setHazelcastInstance(HazelcastInstance hazelcastInstance) {
		this.hazelcastInstance = hazelcastInstance;
	}
}
