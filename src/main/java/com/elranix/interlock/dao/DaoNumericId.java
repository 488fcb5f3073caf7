/*
 * Generic Hibernate persistence for one entity type T: lookups by a Criterion, paged lists, and
 * save, save-or-update, update and delete. Each self-contained method opens a session from the
 * inherited sessionFactory and closes it in finally. Each write runs in its own transaction,
 * commits on success, and on HibernateException rolls back and rethrows. The Session overloads
 * only act on the given session and rethrow, so the caller must begin, commit or roll back, and
 * close it. Among the self-contained methods, only getList logs a failure and returns instead of
 * throwing.
 */
package com.elranix.interlock.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueResultException;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;

/**
 * Generic DAO for entities whose generated id is an Integer; add() casts the result of save() to
 * Integer. Methods without a Session manage their own session. The Session overloads never begin,
 * commit or close anything.
 */
public class DaoNumericId<T> extends DaoBase
{

	private static final Logger logger = Logger.getLogger(Dao.class);

	/**
	 * A null criterion throws before any session is opened. At most 10 rows are fetched, and with
	 * no ordering "first" is whichever row the database returns first. No transaction is begun.
	 */
	public T findByFirst(Class clazz, Criterion crit)
	throws HibernateException
	{
		
		if (logger.isDebugEnabled()) 
			logger.debug("Getting entity...");
		
		if(crit == null)
			throw new NullPointerException("Criterion CANNOT be NULL.");

		Session s = null;
		
		T entity = null;

		try {
			s = sessionFactory.openSession();
			List<T> listResult = s.createCriteria(clazz)
					.add(crit)
					.setMaxResults(10)
					.list();
			
			// An empty list leaves entity null, and that null is what the caller gets back.
			if(!listResult.isEmpty()) {
				entity = listResult.get(0);
			}

		} catch (HibernateException ex) {
			logger.error("Get keys caused error: " + ex);
			// No transaction was begun here, so this rollback runs only if the session reports an
			// active one.
			if (s != null && s.getTransaction() != null && s.getTransaction().isActive())
			{
				s.getTransaction().rollback();
			}
			System.out.println("Pre throw"+ ex);
			throw ex;
		} finally {
			// Once the session is cleared and closed, the returned entity is detached, so its
			// uninitialized lazy associations can no longer be loaded.
			if (s != null) {
				s.clear();
				s.close();
			}
		}
		return entity;

	}
	
	/**
	 * Zero matches return null. More than one match throws NonUniqueResultException to the caller.
	 */
	public T findBy(Class clazz, Criterion crit)
	throws HibernateException, NonUniqueResultException
	{
		
		if (logger.isDebugEnabled()) 
			logger.debug("Getting entity...");
		
		if(crit == null)
			throw new NullPointerException("Criterion CANNOT be NULL.");

		Session s = null;
		
		T entity = null;

		try {
			s = sessionFactory.openSession();
			entity = (T)s.createCriteria(clazz).add(crit)
			.uniqueResult();
			

		} catch (NonUniqueResultException ex) {
			// This branch rethrows without writing to the logger, while the general
			// HibernateException branch below logs first.
			if (s.getTransaction() != null && s.getTransaction().isActive())
			{
				s.getTransaction().rollback();
			}
			System.out.println("NonUniqueObjectException - Pre throw"+ ex);
			throw ex;
		} catch (HibernateException ex) {
			logger.error("Get keys caused error: " + ex);
			if (s != null && s.getTransaction() != null && s.getTransaction().isActive())
			{
				s.getTransaction().rollback();
			}
			System.out.println("HibernateException - Pre throw"+ ex);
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
	 * Errors are logged and swallowed: the caller receives the initial empty list. With limit 10
	 * and offset 30, rows 31 to 40 in the given order are returned.
	 */
	public List<T> getList(Class clazz, int limit, int offset, Order order, Criterion criteria) {
		if (logger.isDebugEnabled()) 
			logger.debug("Getting list...");
		
		Session s = null;
		List<T> keys = new ArrayList<>();

		try {
			s = sessionFactory.openSession();

			// A null criteria pages through every row of clazz, and otherwise only the matching
			// rows are paged.
			if(criteria == null) {
				keys = s.createCriteria(clazz)
						.setMaxResults(limit)
						.setFirstResult(offset)
						.addOrder(order)
						.list();
			} else {
				keys = s.createCriteria(clazz)
						.add(criteria)
						.setMaxResults(limit)
						.setFirstResult(offset)
						.addOrder(order)
						.list();
			}


			if (logger.isDebugEnabled()) 
				logger.debug("Number of items: " + keys.size());

		} catch (HibernateException ex) {
			logger.error("Get list caused error: " + ex);
			System.out.println("================================Get list caused error: " + ex);
			System.out.flush();
			if(s != null && s.getTransaction() != null && s.getTransaction().isActive())
			{
				s.getTransaction().rollback();
			}
			
		} finally {
			// Unlike findByFirst and findBy, this closes the session without calling clear()
			// first.
			if (s != null) {
				s.close();
			}
		}
		return keys;
	}
	
	
	/**
	 * Returns the generated id. Any failure is rolled back and rethrown.
	 */
	public int add(T log) throws HibernateException
	{
		
		int newId = 0;
		
		if (logger.isDebugEnabled()) 
			logger.debug("Adding clazz: " + log.getClass().toString());

		Session s = null;

		try {
			s = sessionFactory.openSession();
			s.beginTransaction();

			Integer id = (Integer) s.save(log);
			// The id is unboxed before commit. If commit fails, the exception propagates, so a
			// returned id always belongs to a committed row.
			newId = id;
			s.getTransaction().commit();

		} catch (HibernateException ex) {
			logger.error("Error adding : " + log.getClass().toString() + " " + ex);
			// The rollback undoes the save before the exception is rethrown to the caller.
			if(s != null && s.getTransaction() != null)
				s.getTransaction().rollback();
			throw ex;
		} finally {
			if (s != null) {
				s.close();
			}
		}
		
		return newId;
		
	}
	
	/**
	 * saveOrUpdate inserts a transient entity or reattaches and updates a detached one, in a
	 * transaction of its own. No id is returned.
	 */
	public void addOrUpdate(T log) throws HibernateException
	{
		
		if (logger.isDebugEnabled()) 
			logger.debug("Adding clazz: " + log.getClass().toString());

		Session s = null;

		try {
			s = sessionFactory.openSession();
			s.beginTransaction();

			s.saveOrUpdate(log);
			s.getTransaction().commit();

		} catch (HibernateException ex) {
			logger.error("Error adding : " + log.getClass().toString() + " " + ex);
			if(s != null && s.getTransaction() != null)
				s.getTransaction().rollback();
			throw ex;
		} finally {
			if (s != null) {
				s.close();
			}
		}
		
	}
	
	
	/**
	 * Returns true only after a successful commit. Failures throw instead of returning false.
	 */
	public boolean delete(T log) throws HibernateException
	{
	
		boolean success = false;
		
		if (logger.isDebugEnabled()) 
			logger.debug("Deleting clazz: " + log.getClass().toString());

		Session s = null;

		try {
			s = sessionFactory.openSession();
			s.beginTransaction();

			s.delete(log);
			s.getTransaction().commit();
			success = true;

		} catch (HibernateException ex) {
			logger.error("Error deleting: clazz: " + log.getClass().toString() + " " + ex);
			if (s != null && s.getTransaction() != null)
				s.getTransaction().rollback();
			throw ex;
			
		} finally {
			if (s != null) { 
				s.close();
			}
		}
		
		return success;
		
	}
	
	
	/**
	 * update reattaches a detached entity so its state is written on commit. True is returned only
	 * after the commit, and a failure rolls back and rethrows.
	 */
	public boolean update(T log) throws HibernateException
	{
	
		boolean success = false;
		
		if (logger.isDebugEnabled()) 
			logger.debug("Updating clazz: " + log.getClass().toString());

		Session s = null;

		try {
			s = sessionFactory.openSession();
			s.beginTransaction();

			s.update(log);
			s.getTransaction().commit();
			success = true;

		} catch (HibernateException ex) {
			logger.error("Error updating clazz: " + log.getClass().toString() + " " + ex);
			if (s != null && s.getTransaction() != null)
				s.getTransaction().rollback();
			
			throw ex;
			
		} finally {
			if (s != null)
			{

			s.close();
			} 
		}
		return success;
	}
	
	
	/**
	 * The id is available immediately from save, but nothing is committed until the caller's
	 * transaction commits.
	 */
	public int add(T log, Session s) throws HibernateException
	{
		
		int newId = 0;
		
		if (logger.isDebugEnabled()) 
			logger.debug("Adding clazz: " + log.getClass().toString());

		try {

			Integer id = (Integer) s.save(log);
			System.out.println("ID: " + id);
			newId = id;
			
			// The id comes back before the caller flushes, so a database constraint error may only
			// surface at the caller's flush or commit.
			return newId;

		} catch (HibernateException ex) {
			logger.error("Error adding : " + log.getClass().toString() + " " + ex);
			throw ex;
		}

		
	}
	
	/**
	 * This only reattaches the entity to the caller's session. The UPDATE runs when that session
	 * flushes, so true does not mean the row was written yet.
	 */
	public boolean update(T log, Session s) throws HibernateException
	{
	
		boolean success = false;
		
		if (logger.isDebugEnabled()) 
			logger.debug("Updating clazz: " + log.getClass().toString());

		try {

			s.update(log);
			success = true;
			return success;

		} catch (HibernateException ex) {
			logger.error("Error updating clazz: " + log.getClass().toString() + " " + ex);
			
			throw ex;
			
		}
	}
	
	/**
	 * Same contract as findBy(Class, Criterion), but it uses the caller's session and leaves any
	 * rollback to the caller.
	 */
	public T findBy(Class clazz, Criterion crit, Session s)
	throws HibernateException, NonUniqueResultException
	{
		
		if (logger.isDebugEnabled()) 
			logger.debug("Getting entity...");
		
		if(crit == null)
			throw new NullPointerException("Criterion CANNOT be NULL.");

		T entity = null;

		try {

			// Unlike the self-contained findBy, the returned entity stays attached to the caller's
			// session, so changes made to it are flushed with that session.
			entity = (T)s.createCriteria(clazz).add(crit)
			.uniqueResult();
			
			return entity;
			
		} catch (NonUniqueResultException ex) {
			logger.error("DaoNumericId [findBy] - NonUniqueObjectException : "+ex);
			throw ex;
		} catch (HibernateException ex) {
			logger.error("DaoNumericId [findBy] - HibernateException : "+ex);
			throw ex;
		} 
	}
	
	
	/**
	 * This schedules the entity for deletion in the caller's session. The row is removed at flush
	 * or commit, and true reports only that scheduling succeeded.
	 */
	public boolean delete(T log, Session s) throws HibernateException
	{
	
		boolean success = false;
		
		if (logger.isDebugEnabled()) 
			logger.debug("Deleting clazz: " + log.getClass().toString());

		try {

			s.delete(log);
			success = true;
			
			return success;

		} catch (HibernateException ex) {
			logger.error("Error deleting: clazz: " + log.getClass().toString() + " " + ex);
			throw ex;
		}
	}

	

}
