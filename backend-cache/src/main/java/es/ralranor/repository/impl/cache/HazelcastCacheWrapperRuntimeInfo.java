/*
 * Builds a multi-line text report on every Hazelcast instance running in this JVM, listing its
 * name, its connected clients and its distributed objects, each with a count. With fullInfo set,
 * it also adds each instance's config and cluster, plus local statistics for every map.
 */
package es.ralranor.repository.impl.cache;

import com.hazelcast.client.Client;
import com.hazelcast.core.DistributedObject;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;

import java.util.Collection;
import java.util.Set;

public class HazelcastCacheWrapperRuntimeInfo implements CacheWrapperRuntimeInfo {

	/**
	 * @see es.ralranor.repository.impl.cache.CacheWrapperRuntimeInfo#getRuntimeInfo(boolean)
	 */
	@Override
	public String getRuntimeInfo(boolean fullInfo) {
		StringBuffer sb = new StringBuffer();
		// The static registry covers all live instances in the JVM rather than one injected
		// instance, so an instance that has been shut down no longer appears.
		Set<HazelcastInstance> allHazelcastInstances = Hazelcast.getAllHazelcastInstances();

		sb.append("Number of hazelcast instances: ").append(allHazelcastInstances.size()).append('\n');
		for (HazelcastInstance hz : allHazelcastInstances) {
			sb.append("* Hazelcast instance: '").append(hz.getName()).append('\n');

			if (fullInfo) {
				sb.append("\tConfig: ").append(hz.getConfig()).append('\n');
				sb.append("\tCluster: ").append(hz.getCluster()).append('\n');
			}

			Collection<Client> connectedClients = hz.getClientService().getConnectedClients();
			sb.append("\tNumber of connectedClients: ").append(connectedClients.size()).append('\n');
			for (Client cl : connectedClients) {
				sb.append("\t\tClient: ").append(cl).append('\n');
			}

			Collection<DistributedObject> distributedObjects = hz.getDistributedObjects();
			sb.append("\tNumber of distributed objects: ").append(distributedObjects.size()).append('\n');
			for (DistributedObject distributedObject : distributedObjects) {
				sb.append("\t\tDistributed Object: ").append(distributedObject);
				if (fullInfo) {
					// Only maps get local stats here; other distributed object types get their
					// line without stats.
					if (distributedObject instanceof IMap<?, ?>) {
						sb.append(", stats: ").append(((IMap<?, ?>) distributedObject).getLocalMapStats());
					}
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}
}
