/*
 * Combines the writable repository contract with hierarchy queries, where getParentProperty()
 * names the entity's parent association.
 */
package es.ralranor.repository.impl;

import es.ralranor.domain.IEntity;
import es.ralranor.repository.IEntityHierarchicalRepository;

public interface IBaseHierarchicalRepositorySpringImpl<T extends IEntity> 
extends IBaseRepositorySpringImpl<T>, IEntityHierarchicalRepository<T> {
    String getParentProperty();
}
