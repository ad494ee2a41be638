/*
 * Declares a single operation, evictAll, that takes no arguments and returns nothing.
 */
package es.ralranor.repository;

public interface RepositoriesCache {

    void evictAll();
}
