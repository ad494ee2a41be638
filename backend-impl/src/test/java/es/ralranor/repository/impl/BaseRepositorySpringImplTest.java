/*
 * Runs NodeRepository's queries, writes and tree walks against the tree that RepositoryTestSupport
 * sets up. Each call runs inside a transaction from the shared template, and results are compared
 * by node name.
 */
package es.ralranor.repository.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BaseRepositorySpringImplTest extends RepositoryTestSupport {

    @Test
    public void queriesFindCountAndOrder() {
        tx.executeWithoutResult(status -> {
            assertEquals("a", repository.findEntityById(2).getName());
            assertTrue(repository.existsId(6));
            assertFalse(repository.existsId(7));
            // The results come back in the default id order (c is 4, a is 2), not in the order of
            // the id list.
            assertEquals(asList("a", "c"), names(repository.findByListOfIds(asList(4, 2))));
            assertEquals(6, repository.countAll());
            // Offset 1 and at most 2 rows in id order: root is skipped, leaving a and b.
            assertEquals(asList("a", "b"), names(repository.findAll(1, 2)));
            // Name descending puts root before other, and "root" sorts above "a", "b" and "c".
            assertEquals(asList("root", "other"), names(repository.findAll("name", false, 0, 2)));
            // H2 sorts null first: the two roots, then a1 (parent a), then the children of root
            assertEquals("a1", names(repository.findAll("parent.name", true, -1, -1)).get(2));
            // In descending order, a, b and c (parent root) take places 0 to 2, a1 (parent a)
            // takes place 3, and the roots come last; -1 for both paging arguments leaves all six
            // rows.
            assertEquals("a1", names(repository.findAll("parent.name", false, -1, -1)).get(3));
            Node example = new Node(null, "b", null);
            assertEquals(asList("b"), names(repository.findByExample(example)));
            assertEquals(1, repository.countByExample(example));
            // The fragment's {alias} refers to the node table; id descending gives a1 (5) and then
            // a (2).
            assertEquals(asList("a1", "a"), names(repository.findByRestriction("{alias}.NAME like 'a%'", "id", false, 0, 5)));
            assertEquals(2, repository.countByRestriction("{alias}.NAME like 'a%'"));
        });
    }

    @Test
    public void persistAndDelete() {
        // Node 7 is attached to b (id 3) and written in its own transaction, before the later
        // reads.
        tx.executeWithoutResult(status -> repository.persist(new Node(7, "d", repository.findEntityById(3))));
        assertEquals("b", tx.execute(status -> repository.findParent(7)).getName());
        tx.executeWithoutResult(status -> repository.delete(repository.findEntityById(7)));
        assertFalse(tx.execute(status -> repository.existsId(7)));
    }

    @Test
    public void walkTheTree() {
        tx.executeWithoutResult(status -> {
            assertEquals("root", repository.findParent(2).getName());
            // A root has no parent, so null comes back.
            assertNull(repository.findParent(1));
            assertEquals(3, repository.countChildren(1));
            // Root has three children (a, b, c); offset 1 with at most 2 rows leaves b and c.
            assertEquals(asList("b", "c"), names(repository.findChildren(1, 1, 2)));
            // A null parent selects the roots: root and other.
            assertEquals(2, repository.countChildren(null));
            assertEquals(asList("root", "other"), names(repository.findChildren(null, -1, -1)));
        });
    }

    @Test
    public void iterateByIdReadsAboveTheIdInOrder() {
        // Ids strictly above 2, at most three of them: 3, 4 and 5, which are b, c and a1.
        assertEquals(asList("b", "c", "a1"), names(tx.execute(status -> repository.iterateById(2, 3))));
    }
}
