/*
 * Drives two chunked iterators over nodes with a chunk size of 2. The transactional iterator pages
 * by id and reads each chunk in its own transaction. The scrollable iterator takes ids from a
 * criteria query and reloads them chunk by chunk. Chunks records each chunk's ids and the current
 * session at that moment, so the number of distinct sessions shows how many transactions ran. Both
 * iterators are also shown to refuse a call made inside an open transaction.
 */
package es.ralranor.repository.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import es.ralranor.repository.EntityIterator.IterateEntitiesCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

public class EntityIteratorTest extends RepositoryTestSupport {

    /** Records the ids of each chunk and the session of the transaction it was read in */
    static class Chunks implements IterateEntitiesCallback<Node> {
        final List<List<Integer>> ids = new ArrayList<List<Integer>>();
        /**
         * Compared by identity, so each distinct session object counts once, whatever equals the
         * session defines.
         */
        final Set<Session> sessions = Collections.newSetFromMap(new IdentityHashMap<Session, Boolean>());

        @Override
        public void onReadEntities(List<Node> entities) {
            List<Integer> chunk = new ArrayList<Integer>();
            for (Node node : entities) {
                chunk.add(node.getIdEntity());
            }
            ids.add(chunk);
            // Throws outside a transaction
            sessions.add(sessionFactory.getCurrentSession());
        }
    }

    static class NodeScrollableIterator extends ScrollableEntityIteratorImpl<Node> {
        @Override
        public Class<Node> getIteratedClass() {
            return Node.class;
        }

        /**
         * Projects only the ids of root's children (2, 3 and 4), in ascending order; the iterator
         * loads the entities itself.
         */
        int iterateChildrenOfRoot(IterateEntitiesCallback<Node> callback) {
            return iterate(DetachedCriteria.forClass(Node.class).add(Restrictions.eq("parent.id", 1))
                    .setProjection(Projections.id()).addOrder(Order.asc("id")), callback);
        }
    }

    @Test
    public void transactionalIteratorReadsEachChunkInItsOwnTransaction() {
        TransactionalEntityIteratorImpl<Node> iterator = new TransactionalEntityIteratorImpl<Node>();
        iterator.setEntityRepository(repository);
        iterator.setTransactionManager(transactionManager);
        iterator.setChunkSize(2);
        Chunks all = new Chunks();
        // The six nodes arrive as three full chunks, followed by one empty chunk.
        assertEquals(6, iterator.iterate(all));
        assertEquals("[[1, 2], [3, 4], [5, 6], []]", all.ids.toString());
        // Four chunks in four sessions: the trailing empty chunk was read in a transaction of its
        // own.
        assertEquals(4, all.sessions.size());
        Chunks fromId = new Chunks();
        assertEquals(3, iterator.iterate(3, fromId));
        // Starting above id 3 leaves 4, 5 and 6; the last chunk is short and no empty chunk
        // follows.
        assertEquals("[[4, 5], [6]]", fromId.ids.toString());
        assertThrows(IllegalArgumentException.class,
                () -> tx.executeWithoutResult(status -> iterator.iterate(new Chunks())));
    }

    @Test
    public void scrollableIteratorReloadsChunksOfScrolledIds() {
        NodeScrollableIterator iterator = new NodeScrollableIterator();
        iterator.setSessionFactory(sessionFactory);
        iterator.setEntityRepository(repository);
        iterator.setTransactionManager(transactionManager);
        iterator.setChunkSize(2);
        Chunks fromId = new Chunks();
        assertEquals(4, iterator.iterate(2, fromId));
        // Ids above 2, in two full chunks, with no trailing empty chunk, unlike the transactional
        // iterator.
        assertEquals("[[3, 4], [5, 6]]", fromId.ids.toString());
        assertEquals(2, fromId.sessions.size());
        Chunks byCriteria = new Chunks();
        assertEquals(3, iterator.iterateChildrenOfRoot(byCriteria));
        // Children 2, 3 and 4 in chunks of 2.
        assertEquals("[[2, 3], [4]]", byCriteria.ids.toString());
        assertThrows(IllegalArgumentException.class,
                () -> tx.executeWithoutResult(status -> iterator.iterate(new Chunks())));
    }
}
