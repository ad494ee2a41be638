/*
 * Spring configuration for the example. An H2 database built from schema.sql feeds a Hibernate
 * session factory with an EX_ table prefix and a JCache (Ehcache) second-level cache. That session
 * factory feeds the transaction manager, the category repository and the cache evictor. The
 * guarded repository wraps the category repository with ChildrenOnlyStrategy, and the iterator
 * reads through the category repository in chunks of two under the transaction manager. Library
 * classes are created with new and completed through setters before each bean method returns, so
 * no bean depends on later injection.
 */
package es.ralranor.example;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import es.ralranor.repository.auth.IAuthRepositoryStrategy;
import es.ralranor.repository.auth.RepositoryAction;
import es.ralranor.repository.auth.RepositoryAuthorization;
import es.ralranor.repository.auth.impl.BaseAuthRepositoryImpl;
import es.ralranor.repository.impl.BaseHierarchicalRepositorySpringImpl;
import es.ralranor.repository.impl.HibernateRepositoriesCache;
import es.ralranor.repository.impl.PrefixPhysicalNamingStrategy;
import es.ralranor.repository.impl.TransactionalEntityIteratorImpl;
import es.ralranor.repository.impl.cache.HazelcastCacheWrapperManagerImpl;
import es.ralranor.repository.impl.cache.HazelcastCacheWrapperRuntimeInfo;

import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;

/**
 * The application's part: its repositories, and the library's classes wired with setters.
 */
@Configuration
public class ExampleConfig {

    /**
     * The serial warning is about a missing serialVersionUID, since the base class makes this
     * class Serializable.
     */
    @SuppressWarnings("serial")
    public static class CategoryRepository extends BaseHierarchicalRepositorySpringImpl<Category> {
        public Class<Category> getPersistedClass() { return Category.class; }
        /**
         * Results are ordered by the Category property name unless a query says otherwise.
         */
        public String getDefaultOrderBy() { return "name"; }
        /**
         * This names the Category property that links a child to its parent, for the hierarchical
         * base class.
         */
        public String getParentProperty() { return "parent"; }
    }

    /**
     * The class has no body; its behaviour comes from the base class and from the proxied
     * repository and strategy set in guardedCategoryRepository.
     */
    public static class GuardedCategoryRepository extends BaseAuthRepositoryImpl<Category> {
    }

    /** Grants every action, but reads see only the categories that have a parent */
    public static class ChildrenOnlyStrategy implements IAuthRepositoryStrategy {
        public RepositoryAuthorization isActionAuthorized(Class<?> repositoryClass, RepositoryAction action) {
            // Only READ is restricted; every other action is granted, and no action is ever
            // refused.
            return action == RepositoryAction.READ ? RepositoryAuthorization.RESTRICTED : RepositoryAuthorization.GRANTED;
        }

        public String applyRestrictAction(Class<?> repositoryClass, RepositoryAction action) {
            // The same SQL fragment is returned for every repository class and action, with
            // {alias} left for the caller to replace.
            return "{alias}.PARENT_ID is not null";
        }
    }

    @Bean
    public DataSource dataSource() {
        // The tables come from schema.sql on the classpath, since no schema-generation property is
        // set for Hibernate below.
        return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).addScript("schema.sql").build();
    }

    @Bean
    public LocalSessionFactoryBean sessionFactory(DataSource dataSource) {
        PrefixPhysicalNamingStrategy naming = new PrefixPhysicalNamingStrategy();
        // The EX_ prefix is applied to the physical table names Hibernate derives for mapped
        // entities.
        naming.setDefaultTablePrefix("EX_");
        Properties properties = new Properties();
        properties.setProperty("hibernate.cache.use_second_level_cache", "true");
        // The second-level cache goes through Hibernate's JCache region factory, backed by
        // Ehcache's JSR-107 provider.
        properties.setProperty("hibernate.cache.region.factory_class", "jcache");
        properties.setProperty("hibernate.javax.cache.provider", "org.ehcache.jsr107.EhcacheCachingProvider");
        // With "create", a cache region that has no configuration is created on demand instead of
        // failing startup.
        properties.setProperty("hibernate.javax.cache.missing_cache_strategy", "create");
        // LocalSessionFactoryBean is a FactoryBean, so the SessionFactory parameters of other
        // beans, and getBean(SessionFactory.class) in Example, receive the factory it builds.
        LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
        factory.setDataSource(dataSource);
        // Category is the only mapped entity.
        factory.setAnnotatedClasses(Category.class);
        factory.setPhysicalNamingStrategy(naming);
        factory.setHibernateProperties(properties);
        return factory;
    }

    @Bean
    public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
        // Example looks up this bean as its PlatformTransactionManager for the
        // TransactionTemplate.
        return new HibernateTransactionManager(sessionFactory);
    }

    @Bean
    public CategoryRepository categoryRepository(SessionFactory sessionFactory) {
        CategoryRepository repository = new CategoryRepository();
        repository.setSessionFactory(sessionFactory);
        return repository;
    }

    @Bean
    public GuardedCategoryRepository guardedCategoryRepository(CategoryRepository categoryRepository) {
        GuardedCategoryRepository guarded = new GuardedCategoryRepository();
        // The proxied repository is the same categoryRepository singleton that Example uses
        // directly.
        guarded.setProxiedRepository(categoryRepository);
        // The strategy is a plain instance rather than a bean.
        guarded.setStrategy(new ChildrenOnlyStrategy());
        return guarded;
    }

    @Bean
    public TransactionalEntityIteratorImpl<Category> categoryIterator(CategoryRepository categoryRepository,
            HibernateTransactionManager transactionManager) {
        TransactionalEntityIteratorImpl<Category> iterator = new TransactionalEntityIteratorImpl<Category>();
        iterator.setEntityRepository(categoryRepository);
        // The iterator gets the transaction manager so that it can open a transaction for each
        // chunk itself.
        iterator.setTransactionManager(transactionManager);
        // Two entities per chunk means the five saved categories take three chunks.
        iterator.setChunkSize(2);
        return iterator;
    }

    @Bean
    public HibernateRepositoriesCache repositoriesCache(SessionFactory sessionFactory) {
        HibernateRepositoriesCache cache = new HibernateRepositoriesCache();
        // Example's evictAll call goes through this object to the session factory's second-level
        // cache.
        cache.setSessionFactory(sessionFactory);
        return cache;
    }

    /** An embedded member, configured by hazelcast.yaml */
    @Bean
    public HazelcastInstance hazelcastInstance() {
        // Spring infers shutdown() as the destroy method of this bean, so closing the context
        // stops the member.
        return Hazelcast.newHazelcastInstance();
    }

    @Bean
    public HazelcastCacheWrapperRuntimeInfo runtimeInfo() {
        return new HazelcastCacheWrapperRuntimeInfo();
    }

    @Bean
    public HazelcastCacheWrapperManagerImpl cacheWrapperManager(HazelcastInstance hazelcastInstance) {
        HazelcastCacheWrapperManagerImpl manager = new HazelcastCacheWrapperManagerImpl();
        // Example builds its "category-names" cache on this member through the manager.
        manager.setHazelcastInstance(hazelcastInstance);
        return manager;
    }
}
