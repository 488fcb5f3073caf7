/*
 * Shared base for the DAOs. It holds the Hibernate SessionFactory that methods opening their own
 * session depend on, and it has helpers that grow a Criterion one condition at a time. Each filter
 * helper takes the filter so far plus a raw value. It returns the filter unchanged when the value
 * is null or empty, and otherwise ANDs a new restriction onto it. Calls can therefore be chained,
 * and a null result means no filtering. The finished Criterion can go to getCount here or to the
 * query methods of Dao.
 */
package com.elranix.interlock.dao;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public abstract class DaoBase {

    private static final Logger logger = Logger.getLogger(DaoBase.class);

    /**
     * Must be set through setSessionFactory before any method that opens its own session runs;
     * while it is null those methods fail at openSession.
     */
    protected SessionFactory sessionFactory = null;

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * null stands for no condition. Both null gives null, one null gives the other unchanged, and
     * both present gives their conjunction.
     */
    public Criterion and(Criterion filter, Criterion and) {
        if (filter != null && and != null) {
            filter = Expression.conjunction().add(filter).add(and);
        } else if (and != null) {
            filter = and;
        }

        return filter;
    }
    
    /**
     * Same null handling as and, but two present conditions are joined as a disjunction.
     */
    public Criterion or(Criterion filter, Criterion or) {
        if (filter != null && or != null) {
            filter = Expression.disjunction().add(filter).add(or);
        } else if (or != null) {
            filter = or;
        }

        return filter;
    }
    
/**
 * Chooses how in parses each id before comparing: kept as a string, parsed as int, or parsed as
 * short.
 */
public enum InType{
    STRING,
    INTEGER,
    SHORT
}
    public Criterion in(Criterion filter, String filterIds, String property) {
       return in(filter, filterIds, property, InType.STRING);        
    }
    /**
     * Splits filterIds on commas and matches property against any of the ids. Pieces are not
     * trimmed, so with INTEGER the input "1, 2" matches only 1, because " 2" fails to parse and is
     * skipped.
     */
    public Criterion in(Criterion filter, String filterIds, String property, InType type) {
        if (filterIds != null && !filterIds.isEmpty()) {
            String[] ids = null;

            if (filterIds.contains(",")) {
                ids = filterIds.split(",");
            } else {
                ids = new String[1];
                ids[0] = filterIds;
            }

            Disjunction disLockIds = Restrictions.disjunction();

            for (String id : ids) {
                switch(type){
                    case INTEGER:
                        try{
                          int intId = Integer.parseInt(id);
                          disLockIds.add(Restrictions.eq(property, intId));
                        }catch(NumberFormatException ex){
                            // Nothing, Integer filtering will not insert anything
                        }
                        break;
                    case SHORT:
                        try{
                          short intId = Short.parseShort(id);
                          disLockIds.add(Restrictions.eq(property, intId));
                        }catch(NumberFormatException ex){
                            // Nothing, Short filtering will not insert anything
                        }
                        break;   
                    default:
                        disLockIds.add(Restrictions.eq(property, id));
                        break;
                }
                
            }
            // When every id failed to parse nothing was added to the disjunction, which would
            // match every row, so a condition that matches no row is ANDed instead.
            filter = and(filter, disLockIds.conditions().iterator().hasNext() ? disLockIds : Restrictions.sqlRestriction("1=0"));
        }

        return filter;
    }

    /**
     * A * typed by the user becomes the SQL wildcard %, so "ab*" matches values starting with ab;
     * % and _ in the input pass through as pattern characters.
     */
    public Criterion like(Criterion filter, String filterValue, String property) {
        if (filterValue != null && !filterValue.isEmpty()) {
            filterValue = filterValue.replace("*", "%");
            filter = and(filter, Restrictions.like(property, filterValue));
        }

        return filter;
    }

    /**
     * Adds an exact match on the string value; a null or empty value adds nothing.
     */
    public Criterion eq(Criterion filter, String filterValue, String property) {
        if (filterValue != null && !filterValue.isEmpty()) {
            filter = and(filter, Restrictions.eq(property, filterValue));
        }

        return filter;
    }
    
    /**
     * Counts matching rows with a rowCount projection, or every row of clazz when crit is null.
     * Errors are logged and give 0, which looks the same as no matching rows.
     */
    public int getCount(final Class clazz, final Criterion crit) {
        if (logger.isDebugEnabled()) {
            logger.debug("getUserCount");
        }

        int count = 0;

        Session s = null;
        try {
            s = sessionFactory.openSession();
            Number num = null;
            if (crit != null) {
                num = (Number) s.createCriteria(clazz).setProjection(Projections.rowCount()).add(crit).uniqueResult();
            } else {
                num = (Number) s.createCriteria(clazz).setProjection(Projections.rowCount()).uniqueResult();
            }
            if (num != null) {
                count = num.intValue();
            }
        } catch (HibernateException ex) {
            logger.error("DAO getCount error: " + ex);
            return count;
        } finally {
            if (s != null) {
                s.clear();
                s.close();
            }
        }
        return count;
    }
    
     /**
      * Same count in the caller's session, but errors are rethrown instead of turning into 0.
      */
     public int getCount(final Class clazz, final Criterion crit, final Session s) throws HibernateException{
        if (logger.isDebugEnabled()) {
            logger.debug("getUserCount");
        }

        int count = 0;
        try {   
            Number num = null;
            if (crit != null) {
                num = (Number) s.createCriteria(clazz).setProjection(Projections.rowCount()).add(crit).uniqueResult();
            } else {
                num = (Number) s.createCriteria(clazz).setProjection(Projections.rowCount()).uniqueResult();
            }
            if (num != null) {
                count = num.intValue();
            }
        } catch (HibernateException ex) {
            logger.error("DAO getCount error: " + ex);
            throw ex;
        } 
        return count;
    }
    
}
