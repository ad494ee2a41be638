/*
 * Iterates over every entity of getIteratedClass() in fixed-size chunks instead of holding one
 * long transaction. A private session, opened outside any transaction, scrolls forward-only over
 * entity ids. The ids are gathered into lists of chunkSize, and each list is loaded through
 * entityRepository.findByListOfIds inside its own transaction and handed to the callback. Callers
 * must have no active transaction, and the transaction manager and entity repository must be set.
 */
package es.ralranor.repository.impl;

import es.ralranor.domain.IEntity;
import es.ralranor.repository.EntityIterator;
import es.ralranor.repository.IReadOnlyEntityRepository;
import es.ralranor.utils.ClassUtils;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.CacheMode;
import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.DefaultTransactionAttribute;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;

@SuppressWarnings("serial")
public abstract class ScrollableEntityIteratorImpl<T extends IEntity> extends HibernateDaoSupport
implements EntityIterator<T> {

    private static final Logger log = LoggerFactory.getLogger(ScrollableEntityIteratorImpl.class);

    /**
     * Must be positive: it is used as a modulus for every scrolled row, so zero throws
     * ArithmeticException on the first id.
     */
    private int chunkSize = 250;
    private IReadOnlyEntityRepository<T> entityRepository;
    private PlatformTransactionManager transactionManager;

    /**
     * With PROPAGATION_REQUIRED and no transaction active during iterate, each chunk starts and
     * commits its own transaction.
     */
    protected static final TransactionDefinition REQUIRED_TRANSACTION = new DefaultTransactionAttribute(TransactionDefinition.PROPAGATION_REQUIRED);

    /**
     * Retorna la clase de la entidad que itera
     *
     * @return La entidad a iterar
     */
    public abstract Class<? extends T> getIteratedClass();

    @Override
    public int iterate(final IterateEntitiesCallback<T> callback) {
        // A start id of 0 selects every id above 0.
        return iterate(0, callback);
    }

    @Override
    public int iterate(final int startId, final IterateEntitiesCallback<T> callback) {
        // Fails with IllegalArgumentException when called inside a transaction, because each chunk
        // transaction would otherwise join that one instead of standing alone.
        Assert.isTrue(!TransactionSynchronizationManager.isActualTransactionActive(),
                "There must not be an active transaction");
        Assert.notNull(getTransactionManager(), "A transaction manager must be provided");
        if (log.isDebugEnabled()) {
            log.debug("iterate - start");
        }

        // Loop para procesar todas las entidades en chunks
        int count = 0;
        Session session = null;
        try {
            // Sesión propia, independiente de la transacción actual
            session = getHibernateTemplate().getSessionFactory().openSession();
            // Recuperado con Session nativa
            ScrollableResults scrolledEntities = this.getScrollableResults(session, startId);
            // Recorremos todo
            count = this.scrollResults(callback, scrolledEntities);
        } finally {
            // Cerrar la sesión
            if (session != null) {
                // Runs even when a callback throws, so the session is released when a chunk fails.
                session.close();
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("iterate - end");
        }

        return count;
    }
    
    /**
     * The criteria must project the id as an Integer in its first column, because scrollResults
     * reads each row with get(0) and casts it to Integer.
     */
    protected int iterate(final DetachedCriteria criteria, final IterateEntitiesCallback<T> callback) {
        Assert.isTrue(!TransactionSynchronizationManager.isActualTransactionActive(),
                "There must not be an active transaction");
        Assert.notNull(getTransactionManager(), "A transaction manager must be provided");
        if (log.isDebugEnabled()) {
            log.debug("iterate - start");
        }

        // Loop para procesar todas las entidades en chunks
        int count = 0;
        Session session = null;
        try {
            // Sesión propia, independiente de la transacción actual
            session = getHibernateTemplate().getSessionFactory().openSession();
            // Recuperado con Session nativa
            ScrollableResults scrolledEntities = this.getScrollableResults(session, criteria);
            // Recorremos todo
            count = this.scrollResults(callback, scrolledEntities);
        } finally {
            // Cerrar la sesión
            if (session != null) {
                session.close();
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("iterate - end");
        }

        return count;
    }

    private ScrollableResults getScrollableResults(Session session, final int startId) {
        if (log.isDebugEnabled()) {
            log.debug("getScrollableResults - start");
        }

        // Recuperar todos los identificadores de la entidad
        Query query = session.createQuery(this.buildQueryAllEntities(startId)).setCacheMode(CacheMode.IGNORE);
        // FORWARD_ONLY reads the ids through a cursor that only moves ahead, and CacheMode.IGNORE
        // keeps the second-level cache from being read or filled by this query.
        ScrollableResults scrolledEntities = query.scroll(ScrollMode.FORWARD_ONLY);

        if (log.isDebugEnabled()) {
            log.debug("getScrollableResults - end");
        }

        return scrolledEntities;
    }

    /**
     * Does the same as the id-query variant but runs the caller's criteria in the private session.
     */
    private ScrollableResults getScrollableResults(Session session, DetachedCriteria criteria) {
        if (log.isDebugEnabled()) {
            log.debug("getScrollableResults - start");
        }

        // Recuperar todos los identificadores de la entidad
        ScrollableResults scrolledEntities = criteria.getExecutableCriteria(session).setCacheMode(CacheMode.IGNORE)
                .scroll(ScrollMode.FORWARD_ONLY);

        if (log.isDebugEnabled()) {
            log.debug("getScrollableResults - end");
        }

        return scrolledEntities;
    }

    private int scrollResults(final IterateEntitiesCallback<T> callback, ScrollableResults scrolledEntities) {
        // Recorrer los resultados de la query
        int count = 0;
        // Given capacity chunkSize because the list is cleared and reused for each chunk.
        List<Integer> readEntities = new ArrayList<Integer>(this.chunkSize);
        // An assertion on every row requires the previous chunk's transaction to have ended before
        // the next id is read.
        while (scrolledEntities.next()) {
            // Controlar que no estemos dentro de una transacción donde el sessión puede estar compartido
            Assert.isTrue(!TransactionSynchronizationManager.isActualTransactionActive(),
                    "There must not be an active transaction");
            Integer idReadEntity = (Integer) scrolledEntities.get(0);
            readEntities.add(idReadEntity);
            // Si se han alcanzado el tamaño del chunk
            count++;
            // Hands over a chunk every chunkSize ids. For example, 600 ids with chunkSize 250 are
            // passed as 250 at count 250, 250 at count 500 and the last 100 after the loop, and
            // 600 is returned.
            if ((count % this.chunkSize) == 0) {
                if (log.isDebugEnabled()) {
                    // The second logged value is the running total of ids read, which is the end
                    // of the chunk, not its start.
                    log.debug("Processing {} entities read starting at {}", readEntities.size(), count);
                }
                // Recuperar objetos dentro de una transacción
                this.handleReadEntitiesInTransaction(callback, readEntities);
                // Limpiar la lista
                readEntities.clear();
            }
        }
        // Si se ha quedado la lista anterior sin procesar hay que
        // hacerlo ahora
        if (readEntities.size() > 0) {
            if (log.isDebugEnabled()) {
                log.debug("Processing {} entities read starting at {}", readEntities.size(), count);
            }

            this.handleReadEntitiesInTransaction(callback, readEntities);
        }
        // Returns the number of ids scrolled, not the number of entities findByListOfIds found.
        return count;
    }

    private void handleReadEntitiesInTransaction(final IterateEntitiesCallback<T> callback,
            final List<Integer> readEntities) {
        // A new TransactionTemplate is used for each chunk. A runtime exception from the callback
        // rolls back that chunk and leaves iterate, while earlier chunks stay committed.
        new TransactionTemplate(getTransactionManager(), REQUIRED_TRANSACTION)
        .execute(new TransactionCallback<Integer>() {
            public Integer doInTransaction(TransactionStatus status) {
                Assert.isTrue(TransactionSynchronizationManager.isActualTransactionActive(),
                        "There must be an active transaction");

                // Entities are loaded by id through the repository within this transaction rather
                // than through the scrolling session.
                List<T> refreshedEntities = refreshEntitiesInThisTransaction(readEntities);

                // Pasarlo al callback
                callback.onReadEntities(refreshedEntities);
                // The returned size is ignored by handleReadEntitiesInTransaction.
                return refreshedEntities.size();
            }

            /**
             * Recupera las entidades en esta transacción a partir de sus identificadores
             *
             * @param readEntities
             *            Identificadores de las entidades que conforman el chunck
             * @return Entidades encontradas
             */
            private List<T> refreshEntitiesInThisTransaction(final List<Integer> readEntities) {
                // entityRepository must be set before iterating; without it this throws
                // NullPointerException inside the chunk transaction.
                return ScrollableEntityIteratorImpl.this.entityRepository.findByListOfIds(readEntities);
            }
        });
    }

    private String buildQueryAllEntities(final int startId) {
        // Builds HQL on the fully qualified class name. Ordering by id keeps the chunks in
        // ascending id order, so startId 100 gives ids 101 onward.
        return "select id from " + ClassUtils.getFullClassName(this.getIteratedClass())
                + " where id > " + startId + " order by id";
    }

    public void setEntityRepository(IReadOnlyEntityRepository<T> entityRepository) {
        this.entityRepository = entityRepository;
    }

    /**
     * @return the chunkSize
     */
    public int getChunkSize() {
        return this.chunkSize;
    }

    /**
     * @param chunkSize
     *            the chunkSize to set
     */
    public void setChunkSize(final int chunkSize) {
        // The value is not checked here; it must still be positive, as noted on the field.
        this.chunkSize = chunkSize;
    }

    /**
     * @return the transactionManager
     */
    public PlatformTransactionManager getTransactionManager() {
        return this.transactionManager;
    }

    /**
     * @param transactionManager the transactionManager to set
     */
    public void setTransactionManager(final PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }
}
