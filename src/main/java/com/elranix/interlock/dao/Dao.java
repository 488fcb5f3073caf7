/*
 * Generic Hibernate data access for entities whose String id is set through IPrimaryKey. Most
 * operations come in two forms. One opens its own session from the inherited sessionFactory, wraps
 * writes in a transaction that it commits or rolls back, and closes the session in finally. The
 * overload taking a Session only makes the Hibernate call and leaves transaction, flush and close
 * to the caller, so several operations can share one unit of work. Inserts without a given id take
 * theirs from generateGUID, and queries take a Criterion that the DaoBase helpers can build.
 */
package com.elranix.interlock.dao;

import com.elranix.interlock.manager.dbo.IPrimaryKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueResultException;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.engine.spi.SessionImplementor;

public abstract class Dao<T extends IPrimaryKey> extends DaoBase {

    private static final Logger logger = Logger.getLogger(Dao.class);

    /**
     * Returns the first of at most ten rows matching crit, or null when none match; no order is
     * applied, so with several matches which row comes back depends on the database.
     */
    public T findByFirst(final Class clazz, final Criterion crit) throws HibernateException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting entity...");
        }

        // A null criterion is rejected before any session is opened, so nothing needs closing on
        // this path.
        if (crit == null) {
            throw new NullPointerException("Criterion CANNOT be NULL.");
        }

        Session s = null;
        T entity = null;
        try {
            s = sessionFactory.openSession();
            List<T> listResult = s.createCriteria(clazz).add(crit).setMaxResults(10).list();

            if (!listResult.isEmpty()) {
                entity = listResult.get(0);
            }
        } catch (HibernateException ex) {
            logger.error("Get keys caused error: " + ex);
            // This read begins no transaction itself, so rollback runs only when one is already
            // active on the session.
            if (s != null && s.getTransaction() != null && s.getTransaction().isActive()) {
                s.getTransaction().rollback();
            }
            System.out.println("Pre throw" + ex);
            throw ex;
        } finally {
            if (s != null) {
                // Once the session is cleared and closed the returned entity is detached; changes
                // to it are saved only through update or addOrUpdate.
                s.clear();
                s.close();
            }
        }

        return entity;
    }

    /**
     * Returns the single match, or null when none match; when more than one row matches,
     * uniqueResult throws NonUniqueResultException and the caller receives it.
     */
    public T findBy(final Class clazz, final Criterion crit) throws HibernateException, NonUniqueResultException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting entity...");
        }

        if (crit == null) {
            throw new NullPointerException("Criterion CANNOT be NULL.");
        }

        Session s = null;
        T entity = null;
        try {
            s = sessionFactory.openSession();
            entity = (T) s.createCriteria(clazz).add(crit).uniqueResult();
        } catch (NonUniqueResultException ex) {

            // s needs no null check here because this exception can only come from uniqueResult,
            // which runs after openSession has succeeded.
            if (s.getTransaction() != null && s.getTransaction().isActive()) {
                s.getTransaction().rollback();
            }
            System.out.println("NonUniqueObjectException - Pre throw" + ex);
            throw ex;

        } catch (HibernateException ex) {
            logger.error("Get keys caused error: " + ex);
            if (s != null && s.getTransaction() != null && s.getTransaction().isActive()) {
                s.getTransaction().rollback();
            }

            System.out.println("HibernateException - Pre throw" + ex);
            throw ex;
        } finally {
            if (s != null) {
                s.clear();
                s.close();
            }
        }
        return entity;
    }

    /**
     * Pages through rows of clazz: offset rows are skipped, at most limit are returned, sorted by
     * order and filtered by criteria when given. E.g. limit 20 and offset 40 yields rows 41 to 60,
     * the third page of 20.
     */
    public List<T> getList(final Class clazz, final int limit, final int offset, final Order order, final Criterion criteria) {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting list...");
        }
        Session s = null;
        List<T> keys = new ArrayList<T>();
        try {
            s = sessionFactory.openSession();
            // A null criteria means no filter, so it takes a separate branch instead of being
            // passed to add.
            if (criteria == null) {
                keys = s.createCriteria(clazz).setMaxResults(limit).setFirstResult(offset).addOrder(order).list();
            } else {
                keys = s.createCriteria(clazz).add(criteria).setMaxResults(limit).setFirstResult(offset).addOrder(order).list();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Number of items: " + keys.size());
            }
        } catch (HibernateException ex) {
            logger.error("Get list caused error: " + ex);
            System.out.println("================================Get list caused error: " + ex);
            System.out.flush();
            if (s != null && s.getTransaction() != null && s.getTransaction().isActive()) {
                s.getTransaction().rollback();
            }
            // Errors are not rethrown: the caller gets the empty list created above, which looks
            // the same as a query with no matches.
            return keys;
        } finally {
            if (s != null) {
                s.close();
            }
        }

        return keys;
    }
    
   
    /**
     * Inserts the entity under a fresh GUID in its own transaction and returns that id. On failure
     * it rolls back and rethrows, so a returned id is never null.
     */
    public String add(final T log) throws HibernateException {

        String id = null;

        if (logger.isDebugEnabled()) {
            logger.debug("Adding clazz: " + log.getClass().toString());
        }

        Session s = null;
        try {
            s = sessionFactory.openSession();
            
            // The id is set on the caller's object before save, so the object keeps it even if the
            // insert then fails.
            id = generateGUID();
            log.setId(id);

            s.beginTransaction();
            s.save(log);
            s.getTransaction().commit();
        } catch (HibernateException ex) {
            logger.error("Error adding : " + log.getClass().toString() + " " + ex);
            if (s != null && s.getTransaction() != null) {
                s.getTransaction().rollback();
            }
            id = null;
            throw ex;
        } finally {
            if (s != null) {
                s.close();
            }
        }
        return id;
    }

    /**
     * Same as add, but the caller's id is stored as given; a clash with an existing key surfaces
     * as a HibernateException after rollback.
     */
    public String add(final T log, String id) throws HibernateException {

        if (logger.isDebugEnabled()) {
            logger.debug("Adding clazz: " + log.getClass().toString());
        }

        Session s = null;
        try {
            s = sessionFactory.openSession();

            log.setId(id);

            s.beginTransaction();
            s.save(log);
            s.getTransaction().commit();
        } catch (HibernateException ex) {
            logger.error("Error adding : " + log.getClass().toString() + " " + ex);
            if (s != null && s.getTransaction() != null) {
                s.getTransaction().rollback();
            }
            id = null;
            throw ex;
        } finally {
            if (s != null) {
                s.close();
            }
        }
        return id;
    }
    
    /**
     * Deletes in its own transaction; it returns true once the commit succeeds and otherwise
     * throws, so false is never returned.
     */
    public boolean delete(final T log) throws HibernateException {

        boolean success = false;
        if (logger.isDebugEnabled()) {
            logger.debug("Deleting clazz: " + log.getClass().toString());
        }

        Session s = null;
        try {
            s = sessionFactory.openSession();

            s.beginTransaction();
            s.delete(log);
            s.getTransaction().commit();

            success = true;
        } catch (HibernateException ex) {
            logger.error("Error deleting: clazz: " + log.getClass().toString() + " " + ex);
            if (s != null && s.getTransaction() != null) {
                s.getTransaction().rollback();
            }
            throw ex;
        } finally {
            if (s != null) {
                s.close();
            }
        }

        return success;
    }

    /**
     * update reattaches the detached entity, such as one returned by the find methods, and the
     * changed row is written when the transaction commits. It returns true or throws.
     */
    public boolean update(final T log) throws HibernateException {
        boolean success = false;
        if (logger.isDebugEnabled()) {
            logger.debug("Updating clazz: " + log.getClass().toString());
        }

        Session s = null;
        try {
            s = sessionFactory.openSession();

            s.beginTransaction();
            s.update(log);
            s.getTransaction().commit();

            success = true;

        } catch (HibernateException ex) {
            logger.error("Error updating clazz: " + log.getClass().toString() + " " + ex);
            if (s != null && s.getTransaction() != null) {
                s.getTransaction().rollback();
            }
            throw ex;
        } finally {
            if (s != null) {
                s.close();
            }
        }

        return success;
    }
    
    /**
     * Session-bound insert: assigns a fresh GUID and saves, but begins, commits and closes
     * nothing, so the row reaches the database when the caller's session flushes.
     */
    public String add(final T entity, final Session s) throws HibernateException {

        String id = null;

        if (logger.isDebugEnabled()) {
            logger.debug("Adding clazz: " + entity.getClass().toString());
        }

        try {
            id = generateGUID();
            entity.setId(id);
            s.save(entity);
        } catch (HibernateException ex) {
            id = null;
            throw ex;
        }
        return id;
    }
    
    /**
     * Gives the entity a new GUID only when it has no id yet, then saveOrUpdate inserts or updates
     * the row under that id.
     */
    public String addOrUpdate(T entity, final Session s) throws HibernateException {

        String id = null;

        if (logger.isDebugEnabled()) {
            logger.debug("Adding clazz: " + entity.getClass().toString());
        }

        try {
            // The current id is read through Hibernate's class metadata, since this code uses
            // IPrimaryKey only through setId; the cast assumes the mapped identifier is a String.
            id = (String) s.getSessionFactory().getClassMetadata(entity.getClass()).getIdentifier(entity, (SessionImplementor) s);
            if (id == null) {
                id = generateGUID();
                entity.setId(id);
            }
            s.saveOrUpdate(entity);
        } catch (HibernateException ex) {
            id = null;
            throw ex;
        }
        return id;
    }
    
    /**
     * Saves under the caller's id within the caller's session; the caller owns the transaction.
     */
    public String add(final T entity, String id, final Session s) throws HibernateException {

        if (logger.isDebugEnabled()) {
            logger.debug("Adding clazz: " + entity.getClass().toString());
        }

        try {
            entity.setId(id);
            s.save(entity);
        } catch (HibernateException ex) {
            id = null;
            throw ex;
        }
        return id;
    }

    /**
     * Schedules the delete in the caller's session; it happens when that session flushes, and the
     * caller commits or rolls back.
     */
    public boolean delete(final T log, final Session s) throws HibernateException {

        boolean success = false;
        if (logger.isDebugEnabled()) {
            logger.debug("Deleting clazz: " + log.getClass().toString());
        }

        try {
            s.delete(log);
            success = true;
        } catch (HibernateException ex) {
            logger.error("Error deleting: clazz: " + log.getClass().toString() + " " + ex);
            throw ex;
        }

        return success;
    }

     /**
      * Same contract as findBy, but the result stays attached to s, so changes made to it are
      * flushed with that session.
      */
     public T findBy(final Class clazz, final Criterion crit, final Session s) throws HibernateException, NonUniqueResultException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting entity...");
        }

        if (crit == null) {
            throw new NullPointerException("Criterion CANNOT be NULL.");
        }

        T entity = null;
        try {
            entity = (T) s.createCriteria(clazz).add(crit).uniqueResult();
        } catch (NonUniqueResultException ex) {
            throw ex;
        } catch (HibernateException ex) {
            throw ex;
        }
        return entity;
    } 
    
    /**
     * Builds a UUID string from the current millisecond time and ten bytes from a SecureRandom
     * seeded with System.nanoTime. E.g. a time of 0x0123456789AB ms gives bytes 00 00 01 23 45 67
     * 89 AB, of which 01 23 45 67 89 AB are kept, so the string starts 01234567-89ab- and random
     * hex follows.
     */
    public String generateGUID() {
        String guid = null;

        try {
            long time = Calendar.getInstance().getTimeInMillis();

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            dout.writeLong(System.nanoTime());

            // The seed is the eight big-endian bytes of nanoTime just written to bout.
            SecureRandom sr = new SecureRandom(bout.toByteArray());

            // Emptying bout here leaves it holding only the eight time bytes; otherwise the copy
            // at offset 2 below would take nanoTime bytes instead of the timestamp.
            bout.reset();
            dout.writeLong(time);

            byte[] random = new byte[10];
            sr.nextBytes(random);

            byte[] uuid = new byte[16];
            // Low six bytes of the timestamp first, so ids sort roughly by creation time,
            // followed by ten random bytes.
            System.arraycopy(bout.toByteArray(), 2, uuid, 0, 6);
            System.arraycopy(random, 0, uuid, 6, random.length);

            ByteArrayInputStream bain = new ByteArrayInputStream(uuid);
            DataInputStream din = new DataInputStream(bain);
            // The 16 bytes are read back as two big-endian longs, the high and low halves of the
            // UUID, and toString gives the 36-character hyphenated form.
            guid = new UUID(din.readLong(), din.readLong()).toString();

        } catch (IOException ex) {
            // The streams work on in-memory arrays; if an IOException does occur, a fully random
            // UUID with no time prefix is used instead.
            logger.error("Could not generated sequenced UUID. Using original method. " + ex);
            guid = UUID.randomUUID().toString();
        }

        return guid;
    }
    
    /**
     * Schedules an update of the detached entity in the caller's session without committing; it
     * returns true or throws.
     */
    public boolean update(final T log, final Session s) throws HibernateException {
        boolean success = false;
        if (logger.isDebugEnabled()) {
            logger.debug("Updating clazz: " + log.getClass().toString());
        }

        try {
            s.update(log);
            success = true;
        } catch (HibernateException ex) {
            logger.error("Error updating clazz: " + log.getClass().toString() + " " + ex);
            throw ex;
        }
        return success;
    }
         
    /**
     * Same paging as the other getList but in the caller's session, and errors are rethrown
     * instead of turning into an empty list.
     */
    public List<T> getList(final Class clazz, final int limit, final int offset, final Order order, final Criterion criteria, final Session s) throws HibernateException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting list...");
        }
        List<T> keys = new ArrayList<T>();
        try {
            if (criteria == null) {
                keys = s.createCriteria(clazz).setMaxResults(limit).setFirstResult(offset).addOrder(order).list();
            } else {
                keys = s.createCriteria(clazz).add(criteria).setMaxResults(limit).setFirstResult(offset).addOrder(order).list();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Number of items: " + keys.size());
            }
            
        } catch (HibernateException ex) {
            logger.error("Get list caused error: " + ex);
            throw ex;
        }
        return keys;
    }
}
