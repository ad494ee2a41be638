/*
 * Produces a text report on the cache runtime, optionally in full detail.
 */
package es.ralranor.repository.impl.cache;

public interface CacheWrapperRuntimeInfo {
	String getRuntimeInfo(boolean fullInfo);
}
