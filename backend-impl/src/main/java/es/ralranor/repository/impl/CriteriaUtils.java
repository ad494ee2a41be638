/*
 * Property-path helpers for ordering criteria. A path such as "a.b.c" is split at its first dot
 * again and again: each head becomes a left-outer-joined sub-criteria and the final segment
 * becomes the ordered property.
 */
package es.ralranor.repository.impl;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.sql.JoinFragment;

class CriteriaUtils {
    /**
     * Performs the same join-and-order steps as BaseReadOnlyRepositorySpringImpl.findByCriteria
     * and returns the innermost sub-criteria, which still runs as the root query.
     */
    public static DetachedCriteria buildCriteriaOrderBy(DetachedCriteria criteria, String orderBy, boolean isAscending) {
        DetachedCriteria newCriteria = criteria;
        if (orderBy != null && !orderBy.equals(""))
        {
            String newOrderBy = orderBy;
            while (hasDots(newOrderBy))
            {
                newCriteria = newCriteria.createCriteria(untilFirstDot(newOrderBy), JoinFragment.LEFT_OUTER_JOIN);
                newOrderBy = cutUntilFirstDot(newOrderBy);
            }
            if (isAscending)
            {
                newCriteria.addOrder(Order.asc(newOrderBy));
            }
            else
            {
                newCriteria.addOrder(Order.desc(newOrderBy));
            }
        }
        return newCriteria;
    }

    public static boolean hasDots(String s)
    {
        // Looks for a dot after the first character, so a leading dot at index 0 counts as no dot.
        return s.indexOf('.') > 0;
    }
    
    public static String untilFirstDot(String s)
    {
        return untilFirst(s, '.');
    }
    
    public static String cutUntilFirstDot(String s)
    {
        return cutUntilFirst(s, '.');
    }
    
    private static String untilFirst(String s, char c)
    {
        String returnValue = null;
        int dot = s.indexOf(c);
        if (dot > 0)
        {
            // For example, "a.b.c" gives "a"; when there is no dot past index 0 the result is
            // null.
            returnValue = s.substring(0, dot);
        }
        return returnValue;
    }
    
    private static String cutUntilFirst(String s, char c)
    {
        String returnValue = s;
        int dot = s.indexOf(c);
        if (dot > 0)
        {
            // For example, "a.b.c" gives "b.c"; when there is no dot past index 0 the string comes
            // back unchanged.
            returnValue = s.substring(dot + 1);
        }
        return returnValue;
    }
}
