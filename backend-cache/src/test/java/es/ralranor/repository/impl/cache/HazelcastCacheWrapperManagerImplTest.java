/*
 * Checks a Hazelcast-backed cache wrapper manager as a Spring context assembles it. The nested
 * configuration creates a member, the runtime info and the manager, and passes the member to the
 * manager as a method parameter. Each test gets a new context in start and closes it in stop. The
 * tests cover put, get and removal on named caches, the map configuration that a build leaves on
 * the member, the text of the runtime report, and shutdown.
 */
package es.ralranor.repository.impl.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The manager, the runtime info and the member (hazelcast.yaml) as beans of a Spring context.
 */
public class HazelcastCacheWrapperManagerImplTest {

	@Configuration
	static class CacheConfig {
		@Bean
		HazelcastInstance hazelcastInstance() {
			// With no Config argument, Hazelcast reads the member's configuration from the
			// classpath, and that includes the default map config whose 3600-second time to live
			// is asserted below.
			return Hazelcast.newHazelcastInstance();
		}

		@Bean
		CacheWrapperRuntimeInfo runtimeInfo() {
			return new HazelcastCacheWrapperRuntimeInfo();
		}

		@Bean
		CacheWrapperManager cacheWrapperManager(HazelcastInstance hazelcastInstance) {
			HazelcastCacheWrapperManagerImpl manager = new HazelcastCacheWrapperManagerImpl();
			// Without this setter the manager has no member to build maps on; Spring supplies the
			// bean from hazelcastInstance() as the parameter.
			manager.setHazelcastInstance(hazelcastInstance);
			return manager;
		}
	}

	private AnnotationConfigApplicationContext context;
	private HazelcastInstance hazelcast;
	private CacheWrapperManager manager;

	@Before
	public void start() {
		context = new AnnotationConfigApplicationContext(CacheConfig.class);
		hazelcast = context.getBean(HazelcastInstance.class);
		manager = context.getBean(CacheWrapperManager.class);
	}

	@After
	public void stop() {
		context.close();
	}

	@Test
	public void namedCachesPutGetAndRemove() {
		CacheWrapper<String, Integer> cache = manager.build("numbers");
		cache.put("one", 1);
		cache.put("two", 2);
		assertEquals(Integer.valueOf(1), cache.get("one"));
		// Keys and values are compared as sets because the map gives no fixed order.
		assertEquals(new HashSet<String>(Arrays.asList("one", "two")), new HashSet<String>(cache.getKeys()));
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2)), new HashSet<Integer>(cache.getAll()));
		cache.remove("one");
		assertNull(cache.get("one"));
		cache.removeAll();
		assertTrue(cache.getKeys().isEmpty());
		cache.put("three", 3);
		// Building the same name again yields an empty cache, even though "three" was just put
		// under "numbers".
		assertTrue(manager.build("numbers").getKeys().isEmpty());
		// Null and false copy the member's "default" map config; true starts from a fresh one
		assertEquals(3600, hazelcast.getConfig().getMapConfig("numbers").getTimeToLiveSeconds());
		manager.build("timed", false);
		assertEquals(3600, hazelcast.getConfig().getMapConfig("timed").getTimeToLiveSeconds());
		manager.build("eternal", true);
		// A fresh MapConfig has a time to live of 0, which Hazelcast takes as no expiry.
		assertEquals(0, hazelcast.getConfig().getMapConfig("eternal").getTimeToLiveSeconds());
	}

	@Test
	public void runtimeInfoNamesTheInstanceAndItsCaches() {
		manager.build("report").put("key", "value");
		CacheWrapperRuntimeInfo info = context.getBean(CacheWrapperRuntimeInfo.class);
		String brief = info.getRuntimeInfo(false);
		// Each assertion passes the whole report as its message, so a failure prints it.
		assertTrue(brief, brief.contains("Hazelcast instance: '" + hazelcast.getName()));
		assertTrue(brief, brief.contains("name='report'"));
		// The brief report names the instance and each built map but has no per-map stats; the
		// full report adds the Config, Cluster and stats sections.
		assertFalse(brief, brief.contains("stats: "));
		String full = info.getRuntimeInfo(true);
		assertTrue(full, full.contains("Config: ") && full.contains("Cluster: ") && full.contains("stats: "));
	}

	@Test
	public void shutdownClosesTheInstance() {
		// Stops the member that the context injected; stop still closes the context afterwards,
		// with the instance already down.
		manager.shutdown();
		assertFalse(hazelcast.getLifecycleService().isRunning());
	}
}
