/*
 * Searches and updates access requests stored through Hibernate. Callers first turn query
 * parameters into Criterion filters with the build methods, then pass them to
 * findInterlockRequests, which counts the matches and returns one page, newest first.
 * updateRequestState checks a batch of state changes and writes the valid ones. Each public
 * operation comes in two forms: one opens, commits and closes its own session, and one runs in a
 * session the caller supplies and lets HibernateException through.
 */
package com.elranix.interlock.dao;

import com.elranix.interlock.api.AccessRequest;
import com.elranix.interlock.api.ISharedEnums;
import com.elranix.interlock.dbo.InterlockRequest;
import com.elranix.interlock.manager.dbo.PageResult;
import com.elranix.krest.manager.validator.EntityNotFoundError;
import com.elranix.krest.manager.validator.ServiceErrorList;
import com.elranix.krest.manager.validator.ValidationError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class RequestDao extends DaoNumericId<InterlockRequest> {

	private static final Logger logger = Logger.getLogger(RequestDao.class);

	public RequestDao() {
	}

	/**
	 * Start and end are Unix times in seconds. Each argument that is given and not empty adds one
	 * condition, joined with the inherited and helper. If nothing is given, the result stays null,
	 * and findInterlockRequests then adds no restriction.
	 */
	public Criterion buildRequestFilter(String reqState,
			String reqMethod, Integer start, Integer end, String reqCustomerName, String reqAccessType) {
		Criterion filter = null;
		if (start != null && end != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Between");
			}
			// With both bounds, a request matches when its start date or its end date lies in the
			// range, both ends included.
			Disjunction or = Expression.disjunction();
			// Multiplying by the long 1000L makes the product a long, so 1700000000 seconds
			// becomes 1700000000000 ms without int overflow.
			Date dateStart = new Date(start * 1000L);
			Date dateEnd = new Date(end * 1000L);
			or.add(Expression.between("requestStartDate", dateStart, dateEnd));
			or.add(Expression.between("requestEndDate", dateStart, dateEnd));
			filter = and(filter, or);
		} else if (start != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Start");
			}
			Date dateStart = new Date(start * 1000L);
			filter = and(filter, Expression.ge("requestStartDate", dateStart));
		} else if (end != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("End");
			}
			Date dateEnd = new Date(end * 1000L);
			// With only an end given, the request's end date is compared, not its start date.
			filter = and(filter, Expression.le("requestEndDate", dateEnd));
		}

		if (reqState != null && !reqState.isEmpty()) {
			try {
				// fromValue throws IllegalArgumentException for unknown text. The catch logs it
				// and leaves the state condition out, so the search does not fail.
				ISharedEnums.eProcessState procState = ISharedEnums.eProcessState.fromValue(reqState);
				filter = and(filter, Restrictions.eq("requestProcessed", procState));
			} catch (IllegalArgumentException ex) {
				logger.warn("Could not process process state: "+reqState);
			}
		}

		if (reqMethod != null && !reqMethod.isEmpty()) {
			try {
				// An unknown method is logged and ignored in the same way.
				ISharedEnums.eRequestMethod requestMethod = ISharedEnums.eRequestMethod.fromValue(reqMethod);
				filter = and(filter, Restrictions.eq("requestMethod", requestMethod));
			} catch (IllegalArgumentException ex) {
				logger.warn("Could not process request: "+reqMethod);
			}
		}

		if (reqCustomerName != null && !reqCustomerName.isEmpty() ) {
			// A comma-separated list becomes an OR of exact matches, so "a,b" means customer name
			// a or customer name b. Parts are not trimmed, so " b" matches only a name that starts
			// with a space.
			String[] names = reqCustomerName.split(",");
			if(names != null)
			{
				Disjunction dis = null;
				for (String name : names) {
					if(dis == null)
						dis = Expression.disjunction();
					dis.add(Expression.eq("requestCustomerName", name));
				}
				if(dis != null)
					filter = and(filter, dis);
			}
		}

		if (reqAccessType != null && !reqAccessType.isEmpty()) {
			// Access types use the same comma-separated OR matching as customer names.
			String[] reasons = reqAccessType.split(",");
			if(reasons != null) {
				Disjunction dis = null;
				for (String reason : reasons) {
					if(dis == null)
						dis = Expression.disjunction();
					dis.add(Expression.eq("requestAccessType", reason));
				}
				if(dis != null)
					filter = and(filter, dis);
			}
		}
		return filter;

	}

	/**
	 * The path uses the alias ap, which findInterlockRequests creates only for its critAccessPoint
	 * argument, so this filter belongs in that position.
	 */
	public Criterion buildRequestAccessPoint(String apIds) {
		Criterion filter = null;
		filter = in(filter, apIds, "ap.interlockRequestAccessPointPK.apId");
		return filter;
	}

	/**
	 * The first-name path uses the alias user, which findInterlockRequests creates only for its
	 * critUser argument.
	 */
	public Criterion buildRequestUser(String userIds, String firstName) {
		Criterion filter = null;
		filter = in(filter, userIds, "requestUserId");
		filter = like(filter, firstName, "user.userFirstname");
		return filter;
	}

	/**
	 * If the inner search throws, the error is logged and the empty PageResult created here is
	 * returned.
	 */
	public PageResult<InterlockRequest> findInterlockRequests(int offset, int limit,
			Criterion critRequests, Criterion critAccessPoint, Criterion critUser)
	{
		PageResult<InterlockRequest> result = new PageResult<InterlockRequest>();
		Session s = null;
		try {
			s = sessionFactory.openSession();
			s.beginTransaction();
			result = findInterlockRequests(s, offset, limit, critRequests, critAccessPoint, critUser);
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
	 * Runs two queries from one Criteria: a distinct-id count for the total, then the page itself.
	 * Each outer-join alias is added only when its criterion is present.
	 */
	public PageResult<InterlockRequest> findInterlockRequests(Session s, int offset, int limit,
			Criterion critRequests, Criterion critAccessPoint, Criterion critUser)
			throws HibernateException
	{
		PageResult<InterlockRequest> result = new PageResult<InterlockRequest>();
		Criteria crit = s.createCriteria(InterlockRequest.class);

		if (critRequests != null) {
			crit = crit.add(critRequests);
		}
		if (critAccessPoint != null) {
			crit = crit.createAlias("accessPoints", "ap",
					org.hibernate.sql.JoinFragment.LEFT_OUTER_JOIN);
			crit = crit.add(critAccessPoint);
		}
		if (critUser != null) {
			crit = crit.createAlias("interlockUser", "user",
					org.hibernate.sql.JoinFragment.LEFT_OUTER_JOIN);
			crit = crit.add(critUser);
		}

		// The count runs before paging is set, so it covers all matches and not only one page.
		Number num = (Number) crit.setProjection(Projections.countDistinct(Projections.id().toString()))
				.uniqueResult();
		if (num != null) {
			result.setCount(num.intValue());

			// Setting a projection replaces the result transformer, so it is set back to the root
			// entity here. This also merges the repeated rows that the access-point join yields
			// for one request.
			crit.setProjection(null);
			crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
			// Offset and limit become first result and max results. For example, offset 20 with
			// limit 10 returns the third page of ten.
			List<InterlockRequest> requests = crit.addOrder(Order.desc("requestCreatedOn"))
					.setMaxResults(limit).setFirstResult(offset).list();
			if (requests != null) {
				result.setList(requests);
				// load the lazy access point collections while the session is open
				for(InterlockRequest r : requests) {
					r.getAccessPoints().size();
				}
			}
		}
		return result;
	}

	/**
	 * If the inner call throws, the error is logged and the empty list is returned. Invalid
	 * requests do not throw; they are reported through errors.
	 */
	public List<AccessRequest> updateRequestState(List<AccessRequest> requests, ServiceErrorList errors)
	{
		List<AccessRequest> successfull = new ArrayList<AccessRequest>();
		Session s = null;
		try {
			s = sessionFactory.openSession();
			s.beginTransaction();
			successfull = updateRequestState(s, requests, errors);
			s.getTransaction().commit();
		} catch (HibernateException ex) {
			logger.error("Could not update access request state.");
			logger.error(ex);
		} finally {
			if (s != null) {
				s.clear();
				s.close();
			}
		}
		return successfull;
	}

	/**
	 * Requests are checked one by one. A request with no id, no state, or no stored match adds an
	 * error to errors and is skipped, and the rest carry on. The returned list holds the input
	 * objects whose state was set. The changes are written when the caller's transaction commits.
	 */
	public List<AccessRequest> updateRequestState(Session s, List<AccessRequest> requests, ServiceErrorList errors)
			throws HibernateException
	{
		List<AccessRequest> successful = new ArrayList<AccessRequest>();
		for(AccessRequest req : requests) {
			if (req.getRequestId() == null) {
				logger.warn("Request needs to have valid id.");
				ValidationError ve = new ValidationError();
				ve.setIsRequired(true);
				ve.setFieldName("requestId");
				errors.add(ve);
				continue;
			}

			if (req.getReqState() == null) {
				logger.warn("Request needs to have processed state set.");
				ValidationError ve = new ValidationError();
				ve.setIsRequired(true);
				ve.setFieldName("reqState");
				errors.add(ve);
				continue;
			}

			InterlockRequest interlockReq = (InterlockRequest) s.createCriteria(InterlockRequest.class)
					.add(Restrictions.eq("requestId", req.getRequestId())).uniqueResult();
			if (interlockReq == null) {
				logger.warn("Could not find access request: "+req.getRequestId());
				errors.add(new EntityNotFoundError("requestId", Integer.toString(req.getRequestId())));
				continue;
			}

			interlockReq.setRequestProcessed(req.getReqState());
			s.update(interlockReq);
			successful.add(req);
		}
		return successful;
	}
}
