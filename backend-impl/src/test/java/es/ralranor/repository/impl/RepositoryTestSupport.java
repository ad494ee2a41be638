/*
 * Holds the shared test state in static fields, so every subclass in the same JVM uses one
 * database, one session factory and one repository. setUpDatabase builds them once; later test
 * classes find sessionFactory already set and skip the setup. setUpTree runs before each test and
 * restores both the rows and the caches, so a test may change data freely. The helpers run raw SQL
 * through their own JDBC connections, outside Hibernate and its transactions.
 */
package es.ralranor.repository.impl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.BeforeClass;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBuilder;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * One in-memory H2 database for every database test, joined as a calling application does: a
 * SessionFactory from Spring's builder, the repository, a transaction manager and a template.
 * Before each test the node table holds this tree, ids assigned:
 * root(1): a(2): a1(5); b(3); c(4). other(6).
 */
public abstract class RepositoryTestSupport {
    protected static final JdbcDataSource DATA_SOURCE = new JdbcDataSource();
    protected static SessionFactory sessionFactory;
    protected static NodeRepository repository;
    protected static HibernateTransactionManager transactionManager;
    protected static TransactionTemplate tx;

    @BeforeClass
    public static void setUpDatabase() throws SQLException {
        // @BeforeClass runs again for each subclass, but the static state survives, and creating
        // the sequence, table or trigger a second time would fail.
        if (sessionFactory != null) {
            return;
        }
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections; each helper
        // opens and closes its own.
        DATA_SOURCE.setURL("jdbc:h2:mem:backend;DB_CLOSE_DELAY=-1");
        // H2 checks NOT NULL before its triggers run: the id is nullable and unique
        update("create sequence NODE_SEQ start with 100",
                "create table BE_NODE (ID integer unique, VERSION integer, NAME varchar(50), PARENT_ID integer,"
                        + " PAYLOAD varchar(500))",
                "create trigger BE_NODE_ID before insert on BE_NODE for each row call '"
                        + NodeIdTrigger.class.getName() + "'");
        // The prefix turns the entity's table NODE into BE_NODE, the table created above.
        PrefixPhysicalNamingStrategy naming = new PrefixPhysicalNamingStrategy();
        naming.setDefaultTablePrefix("BE_");
        LocalSessionFactoryBuilder builder = new LocalSessionFactoryBuilder(DATA_SOURCE);
        builder.addAnnotatedClasses(Node.class);
        builder.setPhysicalNamingStrategy(naming);
        builder.setProperty("hibernate.cache.use_second_level_cache", "true");
        // The second-level cache uses JCache backed by Ehcache, and the create strategy builds any
        // missing cache region instead of failing.
        builder.setProperty("hibernate.cache.region.factory_class", "jcache");
        builder.setProperty("hibernate.javax.cache.provider", "org.ehcache.jsr107.EhcacheCachingProvider");
        builder.setProperty("hibernate.javax.cache.missing_cache_strategy", "create");
        sessionFactory = builder.buildSessionFactory();
        repository = new NodeRepository();
        // The repository needs only the session factory; the tests call it inside transactions
        // from tx.
        repository.setSessionFactory(sessionFactory);
        transactionManager = new HibernateTransactionManager(sessionFactory);
        tx = new TransactionTemplate(transactionManager);
    }

    @Before
    public void setUpTree() throws SQLException {
        // Deleting through JDBC bypasses Hibernate, so cached nodes would outlive their rows;
        // evicting every region right after removes them.
        update("delete from BE_NODE");
        sessionFactory.getCache().evictAllRegions();
        tx.executeWithoutResult(status -> {
            Node root = new Node(1, "root", null);
            Node a = new Node(2, "a", root);
            // Parents come before their children in this array, so each child's parent is already
            // persisted when the child is; the versions are null, so each persist inserts.
            for (Node node : new Node[] { root, a, new Node(3, "b", root), new Node(4, "c", root),
                    new Node(5, "a1", a), new Node(6, "other", null) }) {
                repository.persist(node);
            }
        });
    }

    protected static void update(String... statements) throws SQLException {
        // Each call opens a connection and closes it afterwards, whether the statements succeed or
        // throw.
        try (Connection connection = DATA_SOURCE.getConnection(); Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.executeUpdate(sql);
            }
        }
    }

    protected static String queryString(String select) throws SQLException {
        try (Connection connection = DATA_SOURCE.getConnection();
                ResultSet result = connection.createStatement().executeQuery(select)) {
            // Reads the first column of the first row only; getString gives null for SQL NULL.
            result.next();
            return result.getString(1);
        }
    }

    protected static List<String> names(List<Node> nodes) {
        // Keeps the nodes' order, so tests can compare names as ordered lists.
        List<String> names = new ArrayList<String>();
        for (Node node : nodes) {
            names.add(node.getName());
        }
        return names;
    }
}
