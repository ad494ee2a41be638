/*
 * Adds writes to the read-only repository base by passing instances straight to
 * HibernateTemplate's persist and delete, and inherits all queries unchanged.
 */
package es.ralranor.repository.impl;

import es.ralranor.domain.IEntity;
import es.ralranor.repository.IEntityRepository;

@SuppressWarnings("serial")
public abstract class BaseRepositorySpringImpl<T extends IEntity>
extends BaseReadOnlyRepositorySpringImpl<T>
implements IEntityRepository<T>, IBaseRepositorySpringImpl<T> {

    @Override
    public void persist(final T transientInstance) {
        getHibernateTemplate().persist(transientInstance);
    }

    @Override
    public void delete(final T persistentInstance) {
        getHibernateTemplate().delete(persistentInstance);
    }
}
