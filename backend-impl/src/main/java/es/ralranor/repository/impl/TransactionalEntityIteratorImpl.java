/*
 * Reads every entity from a repository in chunks, running each chunk's read and callback in its
 * own transaction so that no single transaction spans the whole walk. iterate loops over
 * TransactionTemplate runs, and each run executes a HandleEntitiesInNewTransaction. That callback
 * asks the repository for getChunkSize() entities starting from an id, hands them to the caller's
 * callback, and returns the count together with the id of the last entity. That id becomes the
 * start of the next chunk. The repository and the transaction manager must be set through the
 * setters before iterate is called.
 */
package es.ralranor.repository.impl;

import es.ralranor.domain.IEntity;
import es.ralranor.repository.EntityIterator;
import es.ralranor.repository.IterableEntityRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.DefaultTransactionAttribute;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;

public class TransactionalEntityIteratorImpl<T extends IEntity> implements EntityIterator<T> {
    private static final Logger log = LoggerFactory.getLogger(TransactionalEntityIteratorImpl.class);
    /**
     * Default number of entities requested per chunk; a chunk returning exactly this many is what
     * keeps the loop going.
     */
    private int chunkSize=250;

    private IterableEntityRepository<T> entityRepository;
    private PlatformTransactionManager transactionManager;

    /**
     * PROPAGATION_REQUIRED starts a new transaction only when none is active, which is why iterate
     * forbids an outer transaction.
     */
    protected static final TransactionDefinition REQUIRED_TRANSACTION = new DefaultTransactionAttribute(TransactionDefinition.PROPAGATION_REQUIRED);

    @Override
    public int iterate(IterateEntitiesCallback<T> callback) {
        return iterate(0, callback);
    }

    @Override
    public int iterate(int startId, IterateEntitiesCallback<T> callback) {
        // With an outer transaction active, REQUIRED would join it and every chunk would commit
        // together instead of one by one.
        Assert.isTrue(!TransactionSynchronizationManager.isActualTransactionActive(), "There must not be an active transaction");
        Assert.notNull(getTransactionManager(), "A transaction manager must be provided");

        if(log.isDebugEnabled()) { log.debug("iterate() - start"); }

        int firstEntityId = startId;
        int totalEntitiesRead = 0;
        int entitiesRead = 0;
        // With chunkSize 250 and 600 entities, the reads return 250, 250 and 100, so the loop
        // stops after the third and returns 600; with exactly 500, a third read returns 0 and ends
        // the loop.
        do {
            HandleEntitiesResult result = new TransactionTemplate(getTransactionManager(), REQUIRED_TRANSACTION).execute(
                            new HandleEntitiesInNewTransaction(firstEntityId, callback));
            entitiesRead = result.entitiesRead;
            // The next chunk starts from the last entity's id; after an empty chunk this is 0, but
            // the loop ends there anyway.
            firstEntityId = result.greatestId;
            totalEntitiesRead += entitiesRead;

            if(log.isDebugEnabled()) {
                log.debug("iterate() -  read {} entities greatest is {}. Sum of read: {}", entitiesRead, firstEntityId, totalEntitiesRead);
            }
        } while(entitiesRead == getChunkSize());

        if(log.isDebugEnabled()) { log.debug("iterate() - end - total entities iterated: {}", totalEntitiesRead); }
        return totalEntitiesRead;
    }

    /**
     * Inner (non-static) so it can reach entityRepository and getChunkSize() of the enclosing
     * iterator.
     */
    private class HandleEntitiesInNewTransaction implements TransactionCallback<HandleEntitiesResult> {
        private final int startId;
        private final IterateEntitiesCallback<T> callback;

        public HandleEntitiesInNewTransaction(final int startId, final IterateEntitiesCallback<T> callback) {
            this.startId = startId;
            this.callback = callback;
        }

        @Override
        public HandleEntitiesResult doInTransaction(final TransactionStatus status) {
            // Checks that the template really opened a transaction before any entity is read.
            Assert.isTrue(TransactionSynchronizationManager.isActualTransactionActive(), "There must be an active transaction");
            List<T> entities = entityRepository.iterateById(startId, getChunkSize());
            callback.onReadEntities(entities);
            return new HandleEntitiesResult(entities.size(), greatestId(entities));
        }

        /**
         * Takes the last element as the greatest id, so it depends on the repository returning
         * entities in ascending id order; an empty list yields 0.
         */
        private Integer greatestId(List<T> entities) {
            Integer greatestId = 0;
            if(!entities.isEmpty()) {
                greatestId = entities.get(entities.size() - 1).getIdEntity();
            }
            return greatestId;
        }
    }

    /**
     * Carries one chunk's count and last id out of the transaction back to the loop in iterate.
     */
    private static class HandleEntitiesResult {
        final Integer entitiesRead;
        final Integer greatestId;

        public HandleEntitiesResult(Integer entitiesRead, Integer greatestId) {
            this.entitiesRead = entitiesRead;
            this.greatestId = greatestId;
        }
    }

    public void setEntityRepository(IterableEntityRepository<T> entityRepository) {
        this.entityRepository = entityRepository;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public PlatformTransactionManager getTransactionManager() {
        return transactionManager;
    }

    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }
}
