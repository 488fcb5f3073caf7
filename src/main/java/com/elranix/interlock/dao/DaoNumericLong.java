/*
 * Generic Hibernate data access for entities of type T whose identifiers are Long values, built on
 * the sessionFactory inherited from DaoBase. The first group of methods each opens a private
 * session, runs one query or one write in it, and closes that session before returning. The second
 * group takes a Session from the caller and neither begins, commits nor closes anything, so
 * several calls can share one unit of work that the caller commits. Errors are logged and
 * rethrown, except in getList, which returns an empty list instead.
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

public class DaoNumericLong<T> extends DaoBase {

	private static final Logger	logger	= Logger.getLogger(Dao.class);



	/**
	 * Returns the first entity of class clazz matching crit, or null when none match; at most 10
	 * rows are fetched, and unlike findBy several matches are not an error. A null crit fails with
	 * NullPointerException before any session is opened.
	 */
	@SuppressWarnings("unchecked")
	public T findByFirst ( Class clazz, Criterion crit ) throws HibernateException

	{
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
			List<T> listResult = s.createCriteria(clazz)
					.add(crit)
					.setMaxResults(10)
					.list();

			if (listResult.isEmpty() == false) {
				entity = listResult.get(0);
			}
		} catch (HibernateException ex) {
			logger.error("Get keys caused error: " + ex);
			if (s != null && s.getTransaction() != null && s.getTransaction().isActive() == true) {
				s.getTransaction().rollback();
			}

			System.out.println("Pre throw" + ex);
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
	 * Returns the single entity of class clazz matching crit, or null when nothing matches; more
	 * than one match raises NonUniqueResultException.
	 */
	@SuppressWarnings("unchecked")
	public T findBy ( Class clazz, Criterion crit ) throws HibernateException, NonUniqueResultException

	{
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
			entity = (T) s.createCriteria(clazz)

					.add(crit)

					.uniqueResult();

		} catch (NonUniqueResultException ex) {
			// NonUniqueResultException is a subclass of HibernateException, so this handler must
			// stay ahead of the general one below or the compiler rejects the catch.
			if (s.getTransaction() != null && s.getTransaction().isActive() == true) {
				s.getTransaction().rollback();
			}

			System.out.println("NonUniqueObjectException - Pre throw"
					+ ex);
			throw ex;

		} catch (HibernateException ex) {
			logger.error("Get keys caused error: " + ex);
			if (s != null && s.getTransaction() != null && s.getTransaction().isActive() == true) {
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
	 * Returns one page of entities of class clazz, sorted by order and restricted by criteria when
	 * it is not null; limit 20 with offset 40 yields rows 41 to 60. A HibernateException is logged
	 * and swallowed, and the caller then gets the empty list created below, so an empty result
	 * does not prove there are no matching rows.
	 */
	@SuppressWarnings("unchecked")
	public List<T> getList (
			Class clazz,

			// paging stuff
			int limit, int offset,

			// sort stuff
			Order order,

			Criterion criteria )
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Getting list...");
		}

		Session s = null;
		List<T> keys = new ArrayList<T>();

		try {
			s = sessionFactory.openSession();
			if (criteria == null) {
				keys = s.createCriteria(clazz).setMaxResults(limit)

						.setFirstResult(offset)

						.addOrder(order)

						.list();
			} else {
				keys = s.createCriteria(clazz).add(criteria).setMaxResults(limit)

						.setFirstResult(offset)

						.addOrder(order)

						.list();
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Number of items: " + keys.size());
			}

		} catch (HibernateException ex) {
			logger.error("Get list caused error: " + ex);
			System.out
					.println("================================Get list caused error: "
							+ ex);
			System.out.flush();
			if (s != null && s.getTransaction() != null && s.getTransaction().isActive() == true) {
				s.getTransaction().rollback();
			}

		} finally {
			if (s != null) {
				s.close();
			}
		}

		return keys;
	}

	/**
	 * Saves log in its own transaction and returns the generated identifier. The cast requires the
	 * mapping to produce a Long id; any other type fails with ClassCastException, which is not
	 * caught here.
	 */
	public long add ( T log ) throws HibernateException
	{
		long newId = 0L;

		if (logger.isDebugEnabled()) {
			logger.debug("Adding clazz: " + log.getClass().toString());
		}

		Session s = null;

		try {
			s = sessionFactory.openSession();
			s.beginTransaction();
			Long id = (Long) s.save(log);

			newId = id.longValue();

			s.getTransaction().commit();
		} catch (HibernateException ex) {
			logger.error("Error adding : " + log.getClass().toString() + " " + ex);
			if (s != null && s.getTransaction() != null) {
				s.getTransaction().rollback();
			}

			throw ex;
		} finally {
			if (s != null) {
				s.close();
			}
		}

		return newId;
	}

	/**
	 * Deletes log in its own transaction; a normal return is always true, because every
	 * HibernateException is rethrown after rollback.
	 */
	public boolean delete ( T log ) throws HibernateException

	{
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
	 * Writes log in its own transaction; as with delete, a normal return is always true and
	 * failures arrive as the rethrown exception.
	 */
	public boolean update ( T log ) throws HibernateException

	{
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

	// variants working on a caller-managed session

	public long add ( T log, Session s ) throws HibernateException
	{
		// Only saves and returns the id, which must be a Long as in add above; the caller begins
		// and commits the transaction and closes s.
		long newId = 0L;

		if (logger.isDebugEnabled()) {
			logger.debug("Adding clazz: " + log.getClass().toString());
		}

		try {
			Long id = (Long) s.save(log);

			newId = id.longValue();

			return newId;
		} catch (HibernateException ex) {
			logger.error("Error adding : " + log.getClass().toString() + " " + ex);
			throw ex;
		}
	}

	/**
	 * Marks log for update in the caller's session; the caller owns the transaction and close, and
	 * a normal return is always true.
	 */
	public boolean update ( T log, Session s ) throws HibernateException

	{
		boolean success = false;

		if (logger.isDebugEnabled()) {
			logger.debug("Updating clazz: " + log.getClass().toString());
		}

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
	 * Same lookup as findBy but in the caller's session, so the returned entity stays attached and
	 * later changes to it are flushed with the caller's transaction.
	 */
	@SuppressWarnings("unchecked")
	public T findBy ( Class clazz, Criterion crit, Session s ) throws HibernateException, NonUniqueResultException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Getting entity...");
		}
		if (crit == null) {
			throw new NullPointerException("Criterion CANNOT be NULL.");
		}

		T entity = null;
		try {
			entity = (T) s.createCriteria(clazz).add(crit).uniqueResult();

			return entity;
		} catch (NonUniqueResultException ex) {
			logger.error("DaoNumericId [findBy] - NonUniqueObjectException : " + ex);

			throw ex;

		} catch (HibernateException ex) {
			logger.error("DaoNumericId [findBy] - HibernateException : " + ex);

			throw ex;

		}
	}

	/**
	 * Marks log for deletion in the caller's session; the row goes only when the caller's
	 * transaction commits, and a normal return is always true.
	 */
	public boolean delete ( T log, Session s ) throws HibernateException

	{
		boolean success = false;
		if (logger.isDebugEnabled()) {
			logger.debug("Deleting clazz: " + log.getClass().toString());
		}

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
