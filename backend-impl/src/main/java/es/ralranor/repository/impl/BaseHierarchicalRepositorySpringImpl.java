/*
 * Hierarchical queries over an entity whose parent link is the property named by
 * getParentProperty(). They are built as Hibernate DetachedCriteria and run through the inherited
 * findByCriteria and countByCriteria. Children are matched on "<parentProperty>.id", and a null
 * parent id selects root entities. The parent is found through a subquery over the child's own
 * row.
 */
package es.ralranor.repository.impl;

import es.ralranor.domain.IEntity;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;

@SuppressWarnings("serial")
public abstract class BaseHierarchicalRepositorySpringImpl<T extends IEntity> 
extends BaseRepositorySpringImpl<T>
implements IBaseHierarchicalRepositorySpringImpl<T>, IBaseRepositorySpringImpl<T> {

    @Override
    public int countChildren(final Integer idParent) {
        // When idParent is null this counts the entities that have no parent, which are the roots
        // of the hierarchy.
        DetachedCriteria criteria = prepareCriteriaByParent(this, idParent);
        return countByCriteria(criteria); 
    }

    @Override
    public List<T> findChildren(final Integer idParent, final int firstResult,
            final int maxResults) {
        DetachedCriteria criteria = prepareCriteriaByParent(this, idParent);
        return this.findByCriteria(criteria, firstResult, maxResults);
    }

    @Override
    public T findParent(Integer idChild) {
        // The subquery yields the parent id of the row whose id is idChild, and the outer query
        // then loads the entity that has that id.
        DetachedCriteria subQry = prepareCriteria(this)
                .setProjection(Property.forName(this.getParentProperty() + ".id"))
                .add(Restrictions.eq("id", idChild));
        DetachedCriteria criteria = 
                prepareCriteria(this).add(Property.forName("id").in(subQry));
        List<T> list = findByCriteria(criteria);
        // Returns null when the child does not exist or has no parent, because the list is then
        // empty.
        if (list.size() == 1) {
            return list.get(0);
        } else {
            return null;
        }
    }

    private DetachedCriteria prepareCriteriaByParent(
            final IBaseHierarchicalRepositorySpringImpl<T> base,
            final Integer idParent) {
        Property parentProperty = Property.forName(base.getParentProperty() + ".id");
        return prepareCriteriaByProperty(base, parentProperty, idParent);
    }

    private DetachedCriteria prepareCriteriaByProperty(final IBaseRepositorySpringImpl<T> base,
            final Property property,
            final Integer idPropertyValue) {
        DetachedCriteria criteria = prepareCriteria(base);
        // A null id is matched with IS NULL rather than eq, because an SQL equality test against
        // null matches no rows.
        if (null == idPropertyValue) {
            criteria.add(property.isNull());
        } else {
            criteria.add(property.eq(idPropertyValue));
        }
        return criteria;
    }

    private DetachedCriteria prepareCriteria(final IBaseRepositorySpringImpl<T> base) {
        return DetachedCriteria.forClass(base.getPersistedClass());
    }

}
