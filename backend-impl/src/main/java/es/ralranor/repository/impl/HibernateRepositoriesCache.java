package es.ralranor.repository.impl;

import es.ralranor.repository.RepositoriesCache;

import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernateRepositoriesCache implements RepositoriesCache
{
    private static final Logger log = LoggerFactory.getLogger(HibernateRepositoriesCache.class);

    private SessionFactory sessionFactory;

    @Override
    public void evictAll() {
        if (log.isDebugEnabled()) {
            log.debug("evictAll() - start");
        }

        evictHibernateCaches();

        if (log.isDebugEnabled()) {
            log.debug("evictAll() - end");
        }
    }

    /**
     * Expulsa todas las regiones de Hibernate del caché de segundo nivel
     */
    private void evictHibernateCaches() {
        log.debug("Evicting entity regions ...");
        evictEntitiesSecondLevelCache();

        log.debug("Evicting collection regions");
        evictCollectionsSecondLevelCache();
    }

    /**
     * Expulsa las entidades del cache de segundo nivel
     */
    private void evictEntitiesSecondLevelCache() {
        sessionFactory.getCache().evictEntityRegions();
    }

    /**
     * Expulsa las colecciones del cache de segundo nivel
     */
    private void evictCollectionsSecondLevelCache() {
        sessionFactory.getCache().evictCollectionRegions();
    }

    /**
     * @param sessionFactory
     *            the sessionFactory to set
     */
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * @return the sessionFactory
     */
    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }
}
