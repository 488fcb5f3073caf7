/*
 * Looks up, searches and creates user records. Searching works like the request search:
 * buildRequestUser turns optional parameters into a Criterion, and findInterlockUsers counts the
 * matches and loads one page. Creating a user saves it and then assigns each named role in the
 * same session, so the user and the roles commit together. Public operations without a Session
 * argument open, commit and close their own session, and they log HibernateException instead of
 * throwing it.
 */
package com.elranix.interlock.dao;

import com.elranix.interlock.dbo.InterlockUser;
import com.elranix.interlock.manager.dbo.PageResult;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class UserDao extends Dao<InterlockUser> {
	private static final Logger logger = Logger.getLogger(UserDao.class);

	public InterlockUser findByUsername(final String username) {
		return findBy(InterlockUser.class, Expression.eq("userUsername", username));
	}

	/**
	 * Returns null when no user has this id or when the lookup fails; failures are logged.
	 */
	public InterlockUser findSingleUser(String userId) {
		InterlockUser result = null;
		Session s = null;
		try {
			s = sessionFactory.openSession();
			s.beginTransaction();
			result = findSingleUser(s, userId);
			s.getTransaction().commit();
		} catch (HibernateException ex) {
			logger.error("Could not retrieve requested access requests.");
			logger.error(ex);
		} finally {
			if (s != null) {
				s.clear();
				s.close();
			}
		}
		return result;
	}

	public InterlockUser findSingleUser(Session s, String userId)
			throws HibernateException
	{
		Criteria crit = s.createCriteria(InterlockUser.class);
		crit = crit.add(Restrictions.eq("userId", userId));
		return (InterlockUser)crit.uniqueResult();
	}

	/**
	 * Ids are matched with the inherited in helper, and the name and cell fields with like. All
	 * conditions are combined into one filter for findInterlockUsers.
	 */
	public Criterion buildRequestUser(String userIds, String firstName,
			String lastName, String contactCell) {
		Criterion filter = null;
		filter = in(filter, userIds, "userId");
		filter = like(filter, firstName, "userFirstname");
		filter = like(filter, lastName, "userLastname");
		filter = like(filter,  contactCell, "userContactCell");
		return filter;
	}

	/**
	 * If the search throws, the error is logged and the empty PageResult created here is returned.
	 */
	public PageResult<InterlockUser> findInterlockUsers(int offset, int limit,
			Criterion critUsers) {
		PageResult<InterlockUser> result = new PageResult<InterlockUser>();
		Session s = null;
		try {
			s = sessionFactory.openSession();
			s.beginTransaction();
			result = findInterlockUsers(s, offset, limit, critUsers, null, null);
			s.getTransaction().commit();
		} catch (HibernateException ex) {
			logger.error("Could not retrieve requested access requests.");
			logger.error(ex);
		} finally {
			if (s != null) {
				s.clear();
				s.close();
			}
		}
		return result;
	}

	/**
	 * Counts distinct ids first, then loads the page with the same filter. Unlike the request
	 * search, no sort order is added to the page query.
	 */
	public PageResult<InterlockUser> findInterlockUsers(Session s,
			int offset, int limit, Criterion critUsers,
			Criterion critAccessPoint, Criterion critUser)
			throws HibernateException {
		PageResult<InterlockUser> result = new PageResult<InterlockUser>();
		Criteria crit = s.createCriteria(InterlockUser.class);

		if (critUsers != null) {
			crit = crit.add(critUsers);
		}

		Number num = (Number) crit.setProjection(
				Projections.countDistinct(Projections.id().toString()))
				.uniqueResult();
		if (num != null) {
			result.setCount(num.intValue());

			// Clearing the projection and setting the root-entity transformer again turns the
			// count query back into one that returns users.
			crit.setProjection(null);
			crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
			List<InterlockUser> users = crit.setMaxResults(limit)
					.setFirstResult(offset).list();
			if (users != null) {
				result.setList(users);
			}
		}
		return result;
	}

	/**
	 * The user and its roles are saved in one transaction and committed together. On failure the
	 * transaction is rolled back and the error is logged, not thrown.
	 */
	public void addUserWithRoles(InterlockUser user, List<String> roles) {
		Session s = null;
		try {
			s = sessionFactory.openSession();
			s.beginTransaction();
			addUserWithRoles(s, user, roles);
			s.getTransaction().commit();
		} catch (HibernateException ex) {
			logger.error("Could not add user with requested roles.");
			logger.error(ex);
			// Rolls back only while a transaction is still active, for example when saving or a
			// role assignment failed before commit.
			if (s != null && s.getTransaction() != null && s.getTransaction().isActive()) {
				s.getTransaction().rollback();
			}
		} finally {
			if (s != null) {
				s.clear();
				s.close();
			}
		}
	}

	/**
	 * A user whose id is null or empty gets one from generateGUID before it is saved.
	 * RoleDao.assignRole receives this same session for each role, so the assignments belong to
	 * the caller's transaction. A null or empty role list assigns nothing.
	 */
	public void addUserWithRoles(Session s, InterlockUser user, List<String> roles)
		throws HibernateException
	{
		if(user.getUserId() == null || user.getUserId().isEmpty()) {
			user.setUserId(generateGUID());
		}
		s.save(user);

		if (roles != null && !roles.isEmpty()) {
			RoleDao daoRole = new RoleDao();

			for(String role : roles) {
				daoRole.assignRole(s, role, user);
			}
		}
	}
}
