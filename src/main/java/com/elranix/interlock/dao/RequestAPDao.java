/*
 * Saves InterlockRequestAccessPoint rows, overriding add to report success as a number instead of
 * propagating errors.
 */
package com.elranix.interlock.dao;

import com.elranix.interlock.dbo.InterlockRequestAccessPoint;

import org.hibernate.HibernateException;
import org.hibernate.Session;

public class RequestAPDao extends DaoNumericId<InterlockRequestAccessPoint>
{
	/**
	 * Returns 1 after commit, or 0 after a HibernateException, rolling back first when a
	 * transaction is active; the session is always cleared and closed.
	 */
	@Override
	public int add( InterlockRequestAccessPoint ap )
	{
		Session s = null;

		try
		{
			s = sessionFactory.openSession();
			s.beginTransaction();
			s.save( ap );
			s.getTransaction().commit();

			return 1;
		}
		catch( HibernateException ex )
		{
			if( s != null && s.getTransaction() != null && s.getTransaction().isActive() )
			{
				s.getTransaction().rollback();
			}

			return 0;
		}
		finally
		{
			if( s != null )
			{
				s.clear();
				s.close();
			}
		}
	}

}
