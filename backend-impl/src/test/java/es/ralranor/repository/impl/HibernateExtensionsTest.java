/*
 * Checks the Hibernate pieces the repositories rely on: evicting the second-level cache, prefixing
 * table names, the JSON column type and the identifier generator. Each check runs against the
 * shared session factory and H2 database, reading raw columns through JDBC where the stored text
 * matters.
 */
package es.ralranor.repository.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import es.ralranor.repository.impl.type.JsonUserType;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.junit.Test;

public class HibernateExtensionsTest extends RepositoryTestSupport {

    @Test
    public void evictAllEmptiesTheSecondLevelCache() {
        // Node is cacheable, so loading it in a transaction leaves it in the second-level cache.
        tx.execute(status -> repository.findEntityById(2));
        assertTrue(sessionFactory.getCache().containsEntity(Node.class, 2));
        HibernateRepositoriesCache cache = new HibernateRepositoriesCache();
        cache.setSessionFactory(sessionFactory);
        cache.evictAll();
        assertFalse(sessionFactory.getCache().containsEntity(Node.class, 2));
    }

    @Test
    public void tablesTakeTheirPrefix() {
        // The session factory of the tests has the default prefix BE_
        assertEquals("BE_NODE",
                ((AbstractEntityPersister) sessionFactory.getClassMetadata(Node.class)).getTableName());
        PrefixPhysicalNamingStrategy naming = new PrefixPhysicalNamingStrategy();
        naming.setDefaultTablePrefix("BE_");
        // A table with its own entry takes that prefix instead of the default, so AUDIT becomes
        // LOG_AUDIT.
        naming.setTablePrefixes(Collections.singletonMap("AUDIT", "LOG_"));
        assertEquals("LOG_AUDIT", naming.toPhysicalTableName(Identifier.toIdentifier("AUDIT"), null).getText());
        // A name that already starts with the default prefix is left as it is, not turned into
        // BE_BE_USER.
        assertEquals("BE_USER", naming.toPhysicalTableName(Identifier.toIdentifier("BE_USER"), null).getText());
    }

    @Test
    public void jsonColumnStoresAnObjectAsText() throws SQLException {
        Node.Payload payload = new Node.Payload();
        payload.label = "blue";
        payload.weight = 3;
        // The node is managed within the transaction, so setting the payload is enough: Hibernate
        // flushes the change at commit.
        tx.executeWithoutResult(status -> repository.findEntityById(3).setPayload(payload));
        assertEquals("{\"label\":\"blue\",\"weight\":3}", queryString("select PAYLOAD from BE_NODE where ID = 3"));
        // Emptying the cache makes the next load parse the column text rather than reuse the
        // cached state.
        sessionFactory.getCache().evictAllRegions();
        // The node is a new instance, so the comparison relies on Payload.equals.
        assertEquals(payload, tx.execute(status -> repository.findEntityById(3)).getPayload());
        tx.executeWithoutResult(status -> repository.findEntityById(3).setPayload(null));
        // A null payload is stored as SQL NULL and read back as null.
        assertNull(queryString("select PAYLOAD from BE_NODE where ID = 3"));
        assertNull(tx.execute(status -> repository.findEntityById(3)).getPayload());
    }

    @Test
    public void jsonTypeRefusesAnIncompleteConfiguration() {
        String classType = Node.Payload.class.getName();
        // Three configurations, each rejected: the first has no classType, and the other two name
        // SQL types (TEXT and INTEGER) that setParameterValues refuses.
        for (String[] parameters : new String[][] { { "sqlType", "VARCHAR" },
                { "classType", classType, "sqlType", "TEXT" }, { "classType", classType, "sqlType", "INTEGER" } }) {
            Properties properties = new Properties();
            // The array alternates names and values, so it steps by two.
            for (int i = 0; i < parameters.length; i += 2) {
                properties.setProperty(parameters[i], parameters[i + 1]);
            }
            assertThrows(HibernateException.class, () -> new JsonUserType().setParameterValues(properties));
        }
    }

    @Test
    public void idIsKeptWhenAssignedElseTakenFromTheTrigger() {
        Node assigned = new Node(40, "assigned", null);
        Node triggered = new Node(null, "triggered", null);
        tx.executeWithoutResult(status -> {
            repository.persist(assigned);
            repository.persist(triggered);
        });
        // The assigned id 40 is kept on the instance after the insert.
        assertEquals(Integer.valueOf(40), assigned.getIdEntity());
        Integer id = triggered.getIdEntity();
        // NODE_SEQ starts at 100, so an id from the trigger is at least 100 and clear of the
        // tree's ids 1 to 6.
        assertTrue("from NODE_SEQ: " + id, id >= 100);
        assertEquals("triggered", tx.execute(status -> repository.findEntityById(id)).getName());
    }
}
