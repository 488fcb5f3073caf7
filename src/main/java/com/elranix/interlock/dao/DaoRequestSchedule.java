/*
 * Stores and queries request schedules as InterlockRequestSchedule rows, with each operation in
 * two forms. One opens a session and transaction, delegates, commits, and on HibernateException
 * logs and returns an empty or null result. The other runs in a Session supplied by the caller and
 * lets exceptions propagate. buildRequestSchedule produces a Criterion suited to the critReqSched
 * argument of findRequestSchedules. Rows are located by reqSchedRequestId matched against the API
 * RequestSchedule id, and RequestScheduleConverter converts between rows and API objects.
 */
package com.elranix.interlock.dao;

import com.elranix.interlock.api.RequestSchedule;
import com.elranix.interlock.dao.converter.RequestScheduleConverter;
import com.elranix.interlock.dbo.InterlockRequestSchedule;
import com.elranix.interlock.manager.dbo.PageResult;
import com.elranix.krest.manager.validator.ServiceErrorList;
import com.elranix.krest.manager.validator.ValidationError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class DaoRequestSchedule extends DaoNumericId<InterlockRequestSchedule>
{
	private static final Logger logger = Logger.getLogger(InterlockRequestSchedule.class);

	
	/**
	 * Combines the inherited in helper's filter over reqSchedIds with a time overlap test. A
	 * schedule matches when its start or end lies inside the window, or when it starts no later
	 * than the window start and ends no earlier than the window end. With a window of 100 to 200,
	 * a schedule from 50 to 150 matches by its end, one from 50 to 250 matches by spanning it, and
	 * one from 250 to 300 does not match.
	 */
	public Criterion buildRequestSchedule(String reqSchedIds, Integer start, Integer end){
		Criterion filter = null;
		
		filter = this.in(filter, reqSchedIds, "reqSchedRequestId", DaoBase.InType.INTEGER);
		
		if(start != null && end != null)
		{
			Criterion tds = Expression.between("reqSchedDateStart",start, end );
			Criterion tde = Expression.between("reqSchedDateEnd",start, end );
			Criterion td = Expression.or(tds, tde);
			Criterion tdss = Expression.le("reqSchedDateStart", start);
			Criterion tdes = Expression.ge("reqSchedDateEnd", end);
			Criterion tdands = Expression.and(tdss, tdes);
			
			Criterion f = Expression.disjunction().add(td).add(tdands);
			
			filter = this.and(filter, f);
			
		}else{
			// Unless both bounds are given, the window is the current local day from 00:00:00 to
			// 23:59:59, in whole seconds since the epoch like the bounds above.
			Calendar now = Calendar.getInstance();
			Date temp = now.getTime();

			Calendar dayStart = Calendar.getInstance();
			dayStart.setTime(temp);
			dayStart.set(Calendar.HOUR_OF_DAY,0);
			dayStart.set(Calendar.MINUTE, 0);
			dayStart.set(Calendar.SECOND, 0);

			Calendar dayEnd = Calendar.getInstance();
			dayEnd.setTime(temp);
			dayEnd.set(Calendar.HOUR_OF_DAY,23);
			dayEnd.set(Calendar.MINUTE, 59);
			dayEnd.set(Calendar.SECOND, 59);
			
			if(logger.isDebugEnabled()){
				logger.debug("transDate: " + dayEnd.toString());
			}
			
			// Milliseconds are not reset on either calendar, but integer division by 1000 drops
			// them; a day starting at second 86400 thus ends at 172799.
			int intDayStart = (int)(dayStart.getTime().getTime()/1000);
			int intDayEnd = (int)(dayEnd.getTime().getTime()/1000);
			Criterion tds = Expression.between("reqSchedDateStart",intDayStart, intDayEnd );
			Criterion tde = Expression.between("reqSchedDateEnd",intDayStart, intDayEnd );
			Criterion td = Expression.or(tds, tde);
			Criterion tdss = Expression.le("reqSchedDateStart", intDayStart);
			Criterion tdes = Expression.ge("reqSchedDateEnd", intDayEnd);
			Criterion tdands = Expression.and(tdss, tdes);
			
			Criterion f = Expression.disjunction().add(td).add(tdands);
			
			filter = this.and(filter, f);
		}
		
		
		
		return filter;
	}
	
	/**
	 * On failure the empty PageResult made here is returned, with neither count nor list set.
	 */
	public PageResult<InterlockRequestSchedule> findRequestSchedules( int offset, int limit, Criterion critReqSched,
			Criterion critAccessPoint, Criterion critUser )
	{
		PageResult<InterlockRequestSchedule> result = new PageResult<InterlockRequestSchedule>();
		Session s = null;
		
		try{
			s = sessionFactory.openSession();
			s.beginTransaction();
			
			result = findRequestSchedules(s, offset, limit, critReqSched, critAccessPoint, critUser);
			
			s.getTransaction().commit();
		}catch(HibernateException ex){
			logger.error("Could not retrieve requested access request schedules.");
			logger.error(ex);
		}
		finally{
			if(s != null){
				s.clear();
				s.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Non-null criteria are added together, so all of them must hold. The total count is taken
	 * first through a projection; the projection is then removed and a root-entity transformer
	 * set, because setting a projection also switched the result transformer and list would
	 * otherwise not yield entities. The count covers every match, while the list holds only the
	 * page from offset, at most limit rows.
	 */
	public PageResult<InterlockRequestSchedule>  findRequestSchedules(
			Session s,
			int offset,
			int limit,
			Criterion critReqSched,
			Criterion critAccessPoint,
			Criterion critUser ) throws HibernateException{
		
		PageResult<InterlockRequestSchedule> result = new PageResult<InterlockRequestSchedule>();
		Criteria crit = s.createCriteria(InterlockRequestSchedule.class);

		if(critReqSched != null){
			crit = crit.add(critReqSched);
		}
		if(critAccessPoint != null){
			crit = crit.add(critAccessPoint);
		}
		if(critUser != null){
			crit = crit.add(critUser);
		}

		Number num = (Number) crit.setProjection(Projections.countDistinct(Projections.id().toString())).uniqueResult();
		
		// A null count leaves the result with neither count nor list.
		if ( num != null )
		{
			result.setCount( num.intValue() );
		
			crit.setProjection(null);
			crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
			
			List<InterlockRequestSchedule> requests = crit.setMaxResults(limit).setFirstResult(offset).list();
			
			if(requests != null){
				result.setList(requests);
				
				for (InterlockRequestSchedule r : requests) {
				}
			
			}
		}else{
			logger.error("No entries found for request schedules.");
		}
		
		return result;
	}
	
	/**
	 * On HibernateException the commit is skipped and the empty list made here is returned,
	 * although errors may already hold entries.
	 */
	public List<RequestSchedule> addScheduleRequest(List<RequestSchedule> requests, ServiceErrorList errors){
		
		Session s = null;
		List<RequestSchedule> successful = new ArrayList<RequestSchedule>();
		
		try{
			s = sessionFactory.openSession();
			s.getTransaction().begin();
			
			successful = addScheduleRequest(s, requests, errors);
			
			s.getTransaction().commit();
			
		}catch(HibernateException ex){
			logger.error("Could not add request schedule.");
			
		}
		finally{
			if(s != null){
				s.clear();
				s.close();
			}
		}
		
		return successful;
	}
	
	/**
	 * Requests without an id are not saved; each adds a required-field ValidationError for id to
	 * errors. The rest are converted, saved with declined and notified set to false, and returned
	 * in input order as the original API objects, so the result can be shorter than requests.
	 */
	public List<RequestSchedule> addScheduleRequest(Session s, List<RequestSchedule> requests, ServiceErrorList errors) throws HibernateException{
			
		List<RequestSchedule> successful = new ArrayList<RequestSchedule>();
		
		for ( RequestSchedule reqSched : requests )
		{
			if ( reqSched.getId() == null )
			{
				ValidationError ve = new ValidationError();
					
				ve.setIsRequired(true);
				ve.setFieldName("id");
				errors.add(ve);
		
			}
			else
			{
				InterlockRequestSchedule interlockSched = RequestScheduleConverter.toDatabase(reqSched);

				interlockSched.setReqSchedIsDeclined(false);
				interlockSched.setReqSchedNotified(false);
				
				s.save(interlockSched);
				
				successful.add(reqSched);
			}
		}
		
		return successful;	
	}
	
	/**
	 * Returns false both when no row matches and when a HibernateException was logged.
	 */
	public boolean updateHandled(RequestSchedule reqSched){
		
		Session s = null;
		boolean updated = false;
		
		try{
			s = sessionFactory.openSession();
			s.getTransaction().begin();
			
			updated = updateHandled(s, reqSched);
			
			s.getTransaction().commit();
			
		}catch(HibernateException ex){
			logger.error("Could not add request schedule.");
			
		}
		finally{
			if(s != null){
				s.clear();
				s.close();
			}
		}
		
		return updated;
	}
	
	/**
	 * Sets the notified flag on the row whose reqSchedRequestId equals the request's id and
	 * returns true, or returns false when no row matches; more than one match raises
	 * NonUniqueResultException.
	 */
	public boolean updateHandled(Session s, RequestSchedule reqSched) throws HibernateException{
		
		boolean updated = false;
		
		InterlockRequestSchedule interlockSched = (InterlockRequestSchedule) s.createCriteria(InterlockRequestSchedule.class)
		.add(Restrictions.eq("reqSchedRequestId", reqSched.getId()))
		.uniqueResult();
		
		if(interlockSched != null){
			interlockSched.setReqSchedNotified(true);
			s.update(interlockSched);
			updated = true;
		}
		
		return updated;
	}
	
/**
 * Returns null both when no row matches and when a HibernateException was logged.
 */
public RequestSchedule deleteRequestSchedule(Integer id){
		
		Session s = null;
		RequestSchedule deleted = null;
		
		try{
			s = sessionFactory.openSession();
			s.getTransaction().begin();
			
			deleted = deleteRequestSchedule(s, id);
			
			s.getTransaction().commit();
			
		}catch(HibernateException ex){
			logger.error("Could not add request schedule.");
			
		}finally{
			if(s != null){
				s.clear();
				s.close();
			}
		}
		
		return deleted;
	}
	
	/**
	 * Returns the removed row converted back to API form, or null when no row has that id; the
	 * delete takes effect when the session's transaction commits.
	 */
	public RequestSchedule deleteRequestSchedule(Session s, Integer id) throws HibernateException{
		
		RequestSchedule deleted = null;
		
		
		InterlockRequestSchedule interlockSched = (InterlockRequestSchedule) s.createCriteria(InterlockRequestSchedule.class)
		.add(Restrictions.eq("reqSchedRequestId", id))
		.uniqueResult();
		
		if(interlockSched != null){
			s.delete(interlockSched);
			deleted = RequestScheduleConverter.toAPI(interlockSched);
		}
		
		return deleted;
	}
	
	

}
