/*
 * Read-only Hibernate repository base that builds DetachedCriteria on getPersistedClass() and
 * sends every finder through the five-argument findByCriteria. That method adds ordering and runs
 * the query with Spring's HibernateTemplate. The shorter overloads pass -1 for firstResult and
 * maxResults, meaning no paging, and order ascending by getDefaultOrderBy(). Counts go down the
 * same path with a row-count projection and no ordering.
 */
package es.ralranor.repository.impl;

import es.ralranor.domain.IEntity;
import es.ralranor.repository.IReadOnlyEntityRepository;
import es.ralranor.repository.IterableEntityRepository;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;
import org.springframework.util.Assert;

@SuppressWarnings("serial")
public abstract class BaseReadOnlyRepositorySpringImpl<T extends IEntity> extends HibernateDaoSupport
implements IReadOnlyEntityRepository<T>, IBaseReadOnlyRepositorySpringImpl<T>,
IterableEntityRepository<T> {

    private static final Logger log = LoggerFactory.getLogger(BaseReadOnlyRepositorySpringImpl.class);

    @Override
    @SuppressWarnings("unchecked")
    public T findEntityById(final Integer idEntity){
        // Assert.notNull throws IllegalArgumentException, and get returns null when no row has
        // this id.
        Assert.notNull(idEntity, "idEntity cannot be a null value");
        return (T) getHibernateTemplate().get(getPersistedClass(), idEntity);
    }

    @Override
    public boolean existsId(Integer idEntity) {
        Assert.notNull(idEntity, "idEntity cannot be a null value");
        DetachedCriteria criteria = this.prepareCriteria();
        criteria.add(Restrictions.eq("id", idEntity));
        // Uses a count query instead of loading the entity.
        return (this.countByCriteria(criteria) > 0);
    }
    
    @Override
    public List<T> findByListOfIds(List<Integer> idEntities) {
        DetachedCriteria criteria = this.prepareCriteria();
        criteria.add(Restrictions.in("id", idEntities));
        return this.findByCriteria(criteria);
    }

    public List<T> findAll()
    {
        // Passes -1 for both paging arguments: HibernateTemplate applies firstResult only when it
        // is zero or more and maxResults only when it is above zero, so the whole table comes
        // back.
        return findAll(-1, -1);
    }

    public List<T> findAll(int firstResult, int maxResults)
    {
        return findAll(getDefaultOrderBy(), true, firstResult, maxResults);
    }

    public List<T> findAll(String orderBy, boolean isAscending, int firstResult, int maxResults)
    {
        DetachedCriteria criteria = this.prepareCriteria();
        return findByCriteria(criteria, orderBy, isAscending, firstResult, maxResults);
    }

    public List<T> findByExample(final IEntity instance) {
        return findByExample(instance, -1, -1);
    }

    public List<T> findByExample(IEntity instance, int firstResult, int maxResults) {
        return findByExample(instance, getDefaultOrderBy(), true, firstResult, maxResults);
    }

    public List<T> findByExample(final IEntity instance, String orderBy, boolean isAscending, int firstResult, int maxResults) {
        DetachedCriteria criteria = this.prepareCriteria();
        if(instance != null) {
            // Hibernate's Example matches the non-null simple properties of instance and ignores
            // its identifier; a null instance leaves the criteria unrestricted, so every row
            // matches.
            criteria.add(Example.create(instance));
        }
        return findByCriteria(criteria, orderBy, isAscending, firstResult, maxResults);
    }

    public List<T> findByRestriction(final String restriction) {
        return findByRestriction(restriction, -1, -1);
    }

    public List<T> findByRestriction(final String restriction, int firstResult, int maxResults) {
        return findByRestriction(restriction, getDefaultOrderBy(), true, firstResult, maxResults);
    }

    public List<T> findByRestriction(final String restriction, String orderBy, boolean isAscending,
            int firstResult, int maxResults)
    {
        DetachedCriteria criteria = this.prepareCriteria();
        if(restriction != null && !restriction.isEmpty()) {
            // sqlRestriction replaces {alias} with the root table alias, as in "{alias}.name like
            // 'A%'". Without it, a column name that is shared with a table joined for a dotted
            // orderBy becomes ambiguous.
            if (!restriction.contains("{alias}")) {
                log.warn("Call to {}.findByRestriction() method with restriction parameter \"{}\" without "
                        + "{alias} prefix for fields in SQL constraint.  "
                        + "This may cause runtime errors like \"Column 'xxxxxxx'  in where clause is ambiguous\"",
                        BaseReadOnlyRepositorySpringImpl.class.getName(),
                        restriction);
            }
            criteria.add(Restrictions.sqlRestriction(restriction));
        }
        return findByCriteria(criteria, orderBy, isAscending, firstResult, maxResults);
    }

    public int countAll() {
        DetachedCriteria criteria = this.prepareCriteria();
        return countByCriteria(criteria);
    }

    public int countByExample(IEntity instance) {
        DetachedCriteria criteria = this.prepareCriteria();
        if(instance != null) {
            criteria.add(Example.create(instance));
        }
        return countByCriteria(criteria);
    }

    public int countByRestriction(final String restriction) {
        DetachedCriteria criteria = this.prepareCriteria();
        if(restriction != null && !restriction.isEmpty()) {
            // Unlike findByRestriction, this method logs no warning when {alias} is missing.
            criteria.add(Restrictions.sqlRestriction(restriction));
        }
        return countByCriteria(criteria);
    }

    @Override
    public List<T> findByCriteria(final DetachedCriteria criteria) {
        return findByCriteria(criteria, -1, -1);
    }

    @Override
    public List<T> findByCriteria(final DetachedCriteria criteria, int firstResult, int maxResults) {
        return findByCriteria(criteria, getDefaultOrderBy(), true, firstResult, maxResults);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> findByCriteria(final DetachedCriteria criteria, String orderBy, 
            boolean isAscending, int firstResult, int maxResults) {
        // ordeno y traigo las entidades que tienen fk a otras tablas
        DetachedCriteria newCriteria = criteria;
        // A null or empty orderBy skips ordering and joins entirely, and countByCriteria relies on
        // this.
        if (orderBy != null && !orderBy.isEmpty()) {
            String newOrderBy = orderBy;
            // Each dotted segment becomes a left-outer-joined sub-criteria. For "parent.name" a
            // join on parent is created and the order is on name within it, and the left join
            // keeps rows whose parent is null. The joins and the order are added to the caller's
            // own criteria.
            while (CriteriaUtils.hasDots(newOrderBy)) {
                newCriteria =
                        newCriteria.createCriteria(CriteriaUtils.untilFirstDot(newOrderBy), JoinType.LEFT_OUTER_JOIN);
                newOrderBy = CriteriaUtils.cutUntilFirstDot(newOrderBy);
            }
            if (isAscending) {
                newCriteria.addOrder(Order.asc(newOrderBy));
            } else {
                newCriteria.addOrder(Order.desc(newOrderBy));
            }
        }
        // The sub-criteria wraps the same underlying query as the root, so executing newCriteria
        // runs the whole query and returns root entities.
        return (List<T>) getHibernateTemplate().findByCriteria(newCriteria, firstResult, maxResults);
    }

    @Override
    public int countByCriteria(final DetachedCriteria criteria) {
        // The projection stays on the passed criteria afterwards, so running that criteria again
        // returns a count rather than entities.
        criteria.setProjection(Projections.rowCount());
        // orderBy is null so that no order clause or join is added to the count query; rowCount
        // yields a single Long, which is narrowed to int.
        List<?> list = findByCriteria(criteria, null, true, -1, -1);
        if(!list.isEmpty()) {
            Long count = (Long) list.get(0);
            return count.intValue();
        } else {
            return 0;
        }
    }

    @Override
    public List<T> iterateById(final int startId, int maxResults) {
        DetachedCriteria criteria = this.prepareCriteria();
        criteria.add(Restrictions.gt("id", startId));
        // Keyset paging: pass the last id of the previous page as startId. For example, startId 0
        // with maxResults 100 returns the 100 lowest ids above 0 in ascending order, and
        // firstResult -1 means no offset.
        return findByCriteria(criteria, "id", true, -1, maxResults);
    }

    public DetachedCriteria prepareCriteria() {
        // Each call returns a new criteria, so restrictions added by one finder never reach
        // another.
        return DetachedCriteria.forClass(getPersistedClass());
    }
}
