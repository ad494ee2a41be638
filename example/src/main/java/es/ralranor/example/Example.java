/*
 * Boots a Spring context from ExampleConfig and writes five categories in one transaction. A
 * second transaction reads them through the plain repository and through the guarded one. It then
 * walks them with the chunking iterator, checks the Hibernate second-level cache before and after
 * evicting it, and stores a value in a named cache. Everything runs inside one try-with-resources
 * block, so the context is closed when main ends or throws.
 */
package es.ralranor.example;

import es.ralranor.example.ExampleConfig.CategoryRepository;
import es.ralranor.example.ExampleConfig.GuardedCategoryRepository;
import es.ralranor.repository.EntityIterator;
import es.ralranor.repository.RepositoriesCache;
import es.ralranor.repository.impl.cache.CacheWrapper;
import es.ralranor.repository.impl.cache.CacheWrapperManager;

import org.hibernate.SessionFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Saves a small tree of categories, queries it, iterates it in chunks, evicts the second-level
 * cache and uses a named cache, as an application does.
 */
public final class Example {

    private Example() {
    }

    @SuppressWarnings("unchecked")
    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleConfig.class)) {
            CategoryRepository repository = context.getBean(CategoryRepository.class);
            // Each executeWithoutResult lambda below runs in its own transaction, opened by the
            // transaction manager bean and committed when the lambda returns.
            TransactionTemplate tx = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));
            Category.Details details = new Category.Details();
            details.description = "printed and digital";
            details.items = 120;
            // The root keeps its assigned id; the trigger assigns the others
            Category catalogue = new Category(1, "Catalogue", null, null);
            // Books carries the details, and Novels sits under Books, so the tree is two levels
            // deep below the root.
            Category books = new Category(null, "Books", catalogue, details);
            Category novels = new Category(null, "Novels", books, null);
            tx.executeWithoutResult(status -> {
                // The array lists each parent before its children: Catalogue before Books, Music
                // and Maps, and Books before Novels.
                for (Category category : new Category[] { catalogue, books, new Category(null, "Music", catalogue, null),
                        new Category(null, "Maps", catalogue, null), novels }) {
                    repository.persist(category);
                }
            });
            GuardedCategoryRepository guarded = context.getBean(GuardedCategoryRepository.class);
            tx.executeWithoutResult(status -> {
                // Id 1 is the root's assigned id, so this asks for Catalogue's children.
                System.out.println("Children of Catalogue: " + repository.findChildren(1, 0, 10));
                // Novels' id is read only after the first transaction has committed its persist.
                System.out.println("Parent of Novels: " + repository.findParent(novels.getIdEntity()));
                // The restriction is raw SQL whose {alias} placeholder stands for the table alias;
                // 'M%' matches the names beginning with M, here Music and Maps.
                System.out.println("Named M...: " + repository.findByRestriction("{alias}.NAME like 'M%'"));
                // The guarded repository wraps the same repository with ChildrenOnlyStrategy,
                // whose restriction excludes rows without a PARENT_ID, which leaves out Catalogue.
                System.out.println("Guarded findAll, children only: " + guarded.findAll());
            });
            // This call runs outside the TransactionTemplate, and the iterator's chunk size of two
            // would split five categories into chunks of two, two and one.
            int read = context.getBean(EntityIterator.class).iterate(
                    categories -> System.out.println("Chunk read in its own transaction: " + categories));
            System.out.println("Categories iterated: " + read);

            // This is the session factory's second-level cache, the one that evictAll below is
            // expected to empty.
            org.hibernate.Cache secondLevelCache = context.getBean(SessionFactory.class).getCache();
            System.out.println("Books in the second-level cache: " + secondLevelCache.containsEntity(Category.class, books.getIdEntity()));
            context.getBean(RepositoriesCache.class).evictAll();
            System.out.println("After evictAll: " + secondLevelCache.containsEntity(Category.class, books.getIdEntity()));

            CacheWrapperManager caches = context.getBean(CacheWrapperManager.class);
            CacheWrapper<Integer, String> names = caches.build("category-names");
            names.put(books.getIdEntity(), "Books");
            System.out.println("Named cache, key " + books.getIdEntity() + ": " + names.get(books.getIdEntity()));
            // The cache manager is shut down here, before the try block closes the context.
            caches.shutdown();
        }
    }
}
