/*
 * Joins the read-only Hibernate contract with entity writes and adds no methods of its own.
 */
package es.ralranor.repository.impl;

import es.ralranor.domain.IEntity;
import es.ralranor.repository.IEntityRepository;

public interface IBaseRepositorySpringImpl<T extends IEntity>
extends IBaseReadOnlyRepositorySpringImpl<T>, IEntityRepository<T> {

}
