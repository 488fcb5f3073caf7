/*
 * Looks up a user's role links and links roles to users. Each session-less overload opens its own
 * session and transaction, delegates to the overload that takes a Session, and commits. On
 * HibernateException it logs the message and rolls back any still-active transaction, and the
 * finally block clears and closes any session it opened. Keyholder assignment passes a fixed role
 * name to assignRole, which finds or creates that role and then saves the user-role link.
 */
package com.elranix.interlock.dao;

import com.elranix.interlock.dbo.InterlockRole;
import com.elranix.interlock.dbo.InterlockUser;
import com.elranix.interlock.dbo.InterlockUserRole;
import com.elranix.interlock.dbo.pk.InterlockUserRolePK;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Restrictions;

public class RoleDao extends DaoNumericId<InterlockRole> {

	private static final Logger logger = Logger.getLogger(RoleDao.class);

	/**
	 * The fixed role name that both keyholder overloads pass to assignRole.
	 */
	private static final String ROLE_KEYHOLDER = "ROLE_KEYHOLDER";

	public RoleDao() {
	}

	/**
	 * Returns null, not an empty list, on failure, after rolling back a still-active transaction.
	 */
	public List<InterlockUserRole> findUserRoles(String userId)
	{
		List<InterlockUserRole> roles = null;
		Session s = null;
		try {
			s = sessionFactory.openSession();
			s.beginTransaction();
			roles = findUserRoles(s, userId);
			s.getTransaction().commit();
		} catch (HibernateException ex) {
			logger.error("Could not find roles for this specific user. "+ex.getMessage());
			// If openSession itself threw, s is still null and there is nothing to roll back. The
			// isActive check skips rollback when no transaction is active.
			if (s != null && s.getTransaction() != null
					&& s.getTransaction().isActive()) {
				s.getTransaction().rollback();
			}
		} finally {
			if (s != null) {
				s.clear();
				s.close();
			}
		}
		return roles;
	}

	public List<InterlockUserRole> findUserRoles(Session s, String userId)
			throws HibernateException
	{
		// Matches links by the userId of each link's user property, so the result can be empty but
		// not null.
		return s.createCriteria(InterlockUserRole.class).add(
				Restrictions.eq("user.userId", userId)).list();
	}

	public void assignRoleKeyholder(InterlockUser user) {
		Session s = null;
		try {
			s = sessionFactory.openSession();
			s.beginTransaction();
			assignRoleKeyholder(s, user);
			s.getTransaction().commit();
		} catch (HibernateException ex) {
			logger.error("Could not assign keyholder role to user. "+ex.getMessage());
			if (s != null && s.getTransaction() != null
					&& s.getTransaction().isActive()) {
				s.getTransaction().rollback();
			}
		} finally {
			if (s != null) {
				s.clear();
				s.close();
			}
		}
	}

	public void assignRoleKeyholder(Session s, InterlockUser user)
			throws HibernateException
	{
		assignRole(s, ROLE_KEYHOLDER, user);
	}

	/**
	 * A role name with no stored row is created on first use. user must already carry its userId,
	 * which forms the link key with the role id.
	 */
	protected void assignRole(Session s, String role, InterlockUser user) throws HibernateException
	{
		Criteria crit = s.createCriteria(InterlockRole.class).add(
				Expression.eq("roleName", role));
		// uniqueResult throws a HibernateException when more than one role has this name, so the
		// wrapper overload logs it instead of returning.
		InterlockRole interlockRole = (InterlockRole) crit.uniqueResult();
		if (interlockRole == null) {
			interlockRole = new InterlockRole();
			interlockRole.setRoleName(role);
			// The generated id is copied back so the key below can use it.
			Integer id = (Integer) s.save(interlockRole);
			interlockRole.setRoleId(id);
		}

		InterlockUserRolePK pk = new InterlockUserRolePK(interlockRole.getRoleId(), user.getUserId());
		InterlockUserRole userRole = new InterlockUserRole(pk);
		s.saveOrUpdate(userRole);
	}
}
