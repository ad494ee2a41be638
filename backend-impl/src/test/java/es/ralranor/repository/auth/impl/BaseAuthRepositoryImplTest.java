/*
 * Covers the authorizing wrapper that sits in front of the shared NodeRepository. Before each test
 * the wrapper gets the repository as its delegate. A strategy then decides, per action, whether a
 * call goes through, is refused with an UnauthorizedActionException naming the delegate's class
 * and the action, or is narrowed by an SQL fragment. The tests switch between no strategy,
 * DENY_ALL and a FixedStrategy whose replies they edit. Restricted reads are checked against the
 * six-node tree, and the methods that cannot add the fragment are shown to throw "Not
 * implemented".
 */
package es.ralranor.repository.auth.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import es.ralranor.repository.IEntityRepository;
import es.ralranor.repository.auth.IAuthRepositoryStrategy;
import es.ralranor.repository.auth.RepositoryAction;
import es.ralranor.repository.auth.RepositoryAuthorization;
import es.ralranor.repository.auth.UnauthorizedActionException;
import es.ralranor.repository.impl.Node;
import es.ralranor.repository.impl.NodeRepository;
import es.ralranor.repository.impl.RepositoryTestSupport;

import java.lang.reflect.Proxy;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class BaseAuthRepositoryImplTest extends RepositoryTestSupport {

    /**
     * Binds the wrapper's entity type to Node; every behaviour is inherited.
     */
    static class GuardedNodeRepository extends BaseAuthRepositoryImpl<Node> {
    }

    /** Grants every action but those it is told otherwise; restricts to names that begin with a, or c */
    static class FixedStrategy implements IAuthRepositoryStrategy {
        /**
         * JUnit creates a new test instance for each test method, so edits to this map do not
         * carry over into the next test.
         */
        final Map<RepositoryAction, RepositoryAuthorization> replies =
                new EnumMap<RepositoryAction, RepositoryAuthorization>(RepositoryAction.class);

        @Override
        public RepositoryAuthorization isActionAuthorized(Class<?> repositoryClass, RepositoryAction action) {
            return replies.getOrDefault(action, RepositoryAuthorization.GRANTED);
        }

        @Override
        public String applyRestrictAction(Class<?> repositoryClass, RepositoryAction action) {
            // Keeps a (id 2), c (id 4) and a1 (id 5), since a1 also matches like 'a%'.
            return "{alias}.NAME like 'a%' OR {alias}.NAME = 'c'";
        }
    }

    private final GuardedNodeRepository guarded = new GuardedNodeRepository();
    private final FixedStrategy strategy = new FixedStrategy();

    @Before
    public void guard() {
        // No strategy is set here, so until a test sets one, every call reaches the delegate.
        guarded.setProxiedRepository(repository);
    }

    /**
     * Returns the exception so that callers can check its action and repository class.
     */
    private static UnauthorizedActionException refused(ThrowingRunnable call) {
        return assertThrows(UnauthorizedActionException.class, call);
    }

    @Test
    public void allowAllUnlessSetAndDenyAll() {
        // With no strategy, all six rows of the tree come back.
        assertEquals(6, (int) tx.execute(status -> guarded.countAll()));
        assertEquals(6, tx.execute(status -> guarded.findAll()).size());
        guarded.setStrategy(IAuthRepositoryStrategy.DENY_ALL);
        UnauthorizedActionException read = refused(() -> guarded.findEntityById(1));
        // The exception reports the delegate's class, NodeRepository, rather than the wrapper's
        // class.
        assertEquals(NodeRepository.class, read.getRepositoryClass());
        assertEquals(RepositoryAction.READ, read.getAction());
        assertEquals(RepositoryAction.READ, refused(() -> guarded.countAll()).getAction());
        // delete(null) is refused as DELETE before anything reaches the delegate, and the persist
        // of a new node is refused as CREATE.
        assertEquals(RepositoryAction.DELETE, refused(() -> guarded.delete(null)).getAction());
        assertEquals(RepositoryAction.CREATE, refused(() -> guarded.persist(new Node(8, "e", null))).getAction());
    }

    @Test
    public void restrictedReadsReachOnlyTheRowsLetThrough() {
        // Only READ is restricted; every other action falls back to GRANTED.
        strategy.replies.put(RepositoryAction.READ, RepositoryAuthorization.RESTRICTED);
        guarded.setStrategy(strategy);
        // Each side's OR stays inside its parentheses: neither b nor c is let through
        String widening = "{alias}.NAME = 'b' OR {alias}.NAME = 'a1'";
        tx.executeWithoutResult(status -> {
            // In the default id order, the fragment leaves ids 2, 4 and 5.
            assertEquals(asList("a", "c", "a1"), names(guarded.findAll()));
            // Offset 1 skips a, leaving c and a1.
            assertEquals(asList("c", "a1"), names(guarded.findAll(1, 5)));
            // Name descending orders the three as c, a1, a.
            assertEquals(asList("c", "a1", "a"), names(guarded.findAll("name", false, 0, 5)));
            assertEquals(3, guarded.countAll());
            // widening alone matches b and a1, and the strategy's fragment keeps a, c and a1, so
            // only a1 passes both.
            assertEquals(asList("a1"), names(guarded.findByRestriction(widening)));
            assertEquals(asList("a1"), names(guarded.findByRestriction(widening, 0, 5)));
            assertEquals(asList("a1"), names(guarded.findByRestriction(widening, "name", true, 0, 5)));
            assertEquals(1, guarded.countByRestriction(widening));
        });
        Node example = new Node(null, "a", null);
        for (ThrowingRunnable call : asList((ThrowingRunnable) () -> guarded.findEntityById(2),
                () -> guarded.existsId(2), () -> guarded.findByListOfIds(asList(2)),
                () -> guarded.findByExample(example), () -> guarded.findByExample(example, 0, 5),
                () -> guarded.findByExample(example, "name", true, 0, 5), () -> guarded.countByExample(example),
                () -> guarded.iterateById(0, 5))) {
            // All eight of these throw under a restricted READ, including a lookup of id 2, a row
            // the fragment would let through.
            assertEquals("Not implemented", assertThrows(RuntimeException.class, call).getMessage());
        }
    }

    @Test
    public void persistNeedsCreateOrUpdateAndRestrictedDeleteStops() {
        guarded.setStrategy(strategy);
        // persist still succeeds with CREATE denied because UPDATE is still granted; the unguarded
        // repository then confirms that id 8 was written.
        strategy.replies.put(RepositoryAction.CREATE, RepositoryAuthorization.DENIED);
        tx.executeWithoutResult(status -> guarded.persist(new Node(8, "e", null)));
        assertTrue(tx.execute(status -> repository.existsId(8)));
        strategy.replies.put(RepositoryAction.UPDATE, RepositoryAuthorization.DENIED);
        // Once UPDATE is also denied, persist is refused and the exception reports CREATE.
        assertEquals(RepositoryAction.CREATE, refused(() -> guarded.persist(new Node(9, "f", null))).getAction());
        strategy.replies.put(RepositoryAction.DELETE, RepositoryAuthorization.RESTRICTED);
        // The node to delete is loaded through the unguarded repository; a restricted DELETE then
        // throws "Not implemented".
        assertEquals("Not implemented", assertThrows(RuntimeException.class,
                () -> tx.executeWithoutResult(status -> guarded.delete(repository.findEntityById(8)))).getMessage());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void iterateByIdNeedsAnIterableDelegateAfterTheReadCheck() {
        // Ids above 3, at most two of them: c (4) and a1 (5).
        assertEquals(asList("c", "a1"), names(tx.execute(status -> guarded.iterateById(3, 2))));
        // A JDK proxy that implements only IEntityRepository forwards every call to the repository
        // but hides its other interfaces, so the wrapper finds no iterable delegate.
        guarded.setProxiedRepository((IEntityRepository<Node>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IEntityRepository.class }, (proxy, method, args) -> method.invoke(repository, args)));
        assertThrows(UnsupportedOperationException.class, () -> guarded.iterateById(0, 5));
        // Under DENY_ALL the READ check comes first, so the call is refused rather than hitting
        // the UnsupportedOperationException.
        guarded.setStrategy(IAuthRepositoryStrategy.DENY_ALL);
        refused(() -> guarded.iterateById(0, 5));
    }
}
