/*
 * Hibernate data access for tickets and their schedules. Each operation has two forms: one opens
 * its own session and transaction, calls the session-taking overload, commits, and on
 * HibernateException logs and returns its starting value (null or an empty result). The
 * session-taking overload can also run inside a caller's transaction. Reads map entities to API
 * objects through TicketConverter and TicketScheduleConverter, and writes map the other way.
 * Validation problems are appended to a ServiceErrorList and answered with a null result instead
 * of an exception.
 */
package com.elranix.interlock.dao;

import com.elranix.interlock.api.Ticket;
import com.elranix.interlock.api.TicketSchedule;
import com.elranix.interlock.dao.converter.TicketConverter;
import com.elranix.interlock.dao.converter.TicketScheduleConverter;
import com.elranix.interlock.dbo.InterlockSchedule;
import com.elranix.interlock.dbo.InterlockTicket;
import com.elranix.interlock.manager.dbo.PageResult;
import com.elranix.krest.manager.validator.EntityNotFoundError;
import com.elranix.krest.manager.validator.ServiceErrorList;
import com.elranix.krest.manager.validator.ValidationError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class DaoInterlockTicket extends DaoNumericId<InterlockTicket> {
	
	
	private static final Logger logger = Logger.getLogger(DaoInterlockTicket.class);

	/**
	 * Leaves the inherited sessionFactory unset, so it must be assigned before any overload that
	 * opens its own session is called, since those call sessionFactory.openSession().
	 */
	public DaoInterlockTicket()
	{
		
	}

	public DaoInterlockTicket(SessionFactory factory)
	{
		this.sessionFactory = factory;
	}
	
	
	/**
	 * Starts from a null criterion, so the result is whatever the inherited in helper builds on
	 * its own for the ticketId property with integer typing.
	 */
	public Criterion buildTicketFilter(String ticketIds)
	{
		Criterion filter = null;
		
		/*
		 * in ticket ids
		 */
		filter = in(filter, ticketIds, "ticketId", InType.INTEGER);

		/*
		 * just return the predicate
		 */
		return filter;		
	}
	
	/**
	 * Same as the ticket filter, but on the path "ap.schedulePK.schedApId", where "ap" is the
	 * alias findInterlockTickets creates for the ticket's schedules.
	 */
	public Criterion buildRequestAccessPoint(String apIds)
	{
		Criterion filter = null;
		
		/*
		 * in access point ids
		 */
		filter = in(filter, apIds, "ap.schedulePK.schedApId");

		/*
		 * just return the predicate
		 */
		return filter;		
	}
	
	
	/**
	 * The fresh PageResult is replaced only when the inner query completes, so on
	 * HibernateException the caller gets an empty page rather than an exception. The session is
	 * cleared and closed in every case.
	 */
	public PageResult<InterlockTicket> findInterlockTickets(int offset, int limit, Criterion critTicket, Criterion critAccessPoint, Criterion critUser) 
	{
		System.out.println("find tickets...");
		/*
		 * prepare the result
		 */
		PageResult<InterlockTicket> result = new PageResult<>();

		Session s = null;
		
		/*
		 * do the request
		 */
		try {
			s = sessionFactory.openSession();
			s.beginTransaction();

			result = findInterlockTickets(s, offset, limit, critTicket, critAccessPoint, critUser);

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

	public PageResult<InterlockTicket> findInterlockTickets(Session s, int offset, int limit, Criterion critTicket, Criterion critAccessPoint, Criterion critUser)
	throws HibernateException
	{
		
		/*
		 * prepare the result
		 */
		PageResult<InterlockTicket> result = new PageResult<>();

		// Each non-null criterion is added to the same Criteria, so the filters are combined with
		// AND; passing all three as null lists every ticket.
		Criteria crit = s.createCriteria(InterlockTicket.class);

		if(critTicket != null)
			crit = crit.add(critTicket);

		// The "ap" alias exists only when an access-point criterion is given, so a criterion from
		// buildRequestAccessPoint must arrive through this parameter. Because of the left outer
		// join, a ticket with several schedules yields several rows, which is why the count is
		// distinct and the list uses DISTINCT_ROOT_ENTITY.
		if(critAccessPoint != null)
			crit = crit.createAlias("ticketSchedules", "ap", org.hibernate.sql.JoinFragment.LEFT_OUTER_JOIN).add(critAccessPoint);

		if(critUser != null)
			crit = crit.add(critUser);
		
		// The same Criteria is run twice: first as a count query, then, after its projection is
		// removed, as the page query.
		Number num = (Number)crit.setProjection(Projections.countDistinct(Projections.id().toString())).uniqueResult();

		// If the count comes back null, the result keeps neither a count nor a list.
		if(num != null)
		{

			result.setCount(num.intValue());
			
			// Clearing the projection is what turns the reused Criteria back into an entity query.
			// setProjection also replaces the result transformer, so the distinct transformer has
			// to be set after this call.
			crit.setProjection(null);

			crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);

			// setFirstResult is a zero-based row offset. For example, offset 20 and limit 10 ask
			// for rows 21 through 30 of the filtered query.
			List<InterlockTicket> tickets = crit.setMaxResults(limit).setFirstResult(offset).list();

			if(tickets != null)
			{
				result.setList(tickets);
				for (InterlockTicket r : tickets)
				{

				}
			}
		}
		else
				System.out.println("none?!");
			
		return result;

	}
	
	public Ticket findInterlockTicketBySystemId(String systemTicketId)
	{
		Ticket result = null;

		Session s = null;

		/*
		 * do the request
		 */
		try {
			s = sessionFactory.openSession();
			s.beginTransaction();

			// The mapping happens inside the inner call while the session is still open, so the
			// related collections can be read before close.
			result = findInterlockTicketBySystemId(s, systemTicketId);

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

	public Ticket findInterlockTicketBySystemId(Session s, String systemTicketId)
			throws HibernateException {
				
				Ticket result = null;

				Criteria crit = s.createCriteria(InterlockTicket.class);
				crit = crit.add(Restrictions.eq("ticketSystemId", systemTicketId));

				// uniqueResult throws a HibernateException when more than one ticket shares the
				// system id. The wrapper catches it and returns null.
				InterlockTicket interlockTicket = (InterlockTicket) crit
				.uniqueResult();
				
				// The top ticket gets children, parent and schedules filled in here. Children and
				// parent are converted with toAPI alone, without this extra mapping.
				if (interlockTicket != null) {
					// map to api
					result = TicketConverter.toAPI(interlockTicket);
					if(interlockTicket.getInterlockTicketCollection() != null && !interlockTicket.getInterlockTicketCollection().isEmpty())
					{
						// map children
						Iterator<InterlockTicket> it = interlockTicket.getInterlockTicketCollection().iterator();
						List<Ticket> children = new ArrayList<>();
						// The list is attached before it is filled and only when there is at least
						// one linked ticket; otherwise children stay as the converter left them.
						result.setChildren(children);
						
						while(it.hasNext())
						{
							if(logger.isDebugEnabled())
								logger.debug("Another ticket is linked to this one!");
							
							Ticket childTicket = TicketConverter.toAPI(it.next());
							children.add(childTicket);

						}
					}
					if(interlockTicket.getTicketParent() != null)
					{
						result.setParent(TicketConverter.toAPI(interlockTicket.getTicketParent()));
					}
					if(interlockTicket.getInterlockScheduleCollection() != null)
					{
						for(InterlockSchedule sched : interlockTicket.getInterlockScheduleCollection()) 
						{
							// Schedules are added to the list returned by getSchedules(), so this
							// relies on the converter giving the ticket a non-null, modifiable
							// schedule list.
							result.getSchedules().add(TicketScheduleConverter.toAPI(sched));
						}
					}

				}
				
				return result;

	}

	public Ticket findInterlockTicketId(Integer ticketId)
	{
		Ticket result = null;

		Session s = null;

		/*
		 * do the request
		 */
		try {
			s = sessionFactory.openSession();
			s.beginTransaction();

			result = findInterlockTicketId(s, ticketId);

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

	public Ticket findInterlockTicketId(Session s, Integer ticketId)
			throws HibernateException {
				
				Ticket result = null;

				Criteria crit = s.createCriteria(InterlockTicket.class);
				// This is the same mapping as the system-id lookup, but keyed by the numeric
				// ticketId, so at most the single ticket with that id matches.
				crit = crit.add(Restrictions.eq("ticketId", ticketId));

				InterlockTicket interlockTicket = (InterlockTicket) crit
				.uniqueResult();
				
				if (interlockTicket != null) {
					// map to api
					result = TicketConverter.toAPI(interlockTicket);
					if(interlockTicket.getInterlockTicketCollection() != null && !interlockTicket.getInterlockTicketCollection().isEmpty())
					{
						// map children
						Iterator<InterlockTicket> it = interlockTicket.getInterlockTicketCollection().iterator();
						List<Ticket> children = new ArrayList<>();
						result.setChildren(children);
						
						while(it.hasNext())
						{
							if(logger.isDebugEnabled())
								logger.debug("Another ticket is linked to this one!");
							
							Ticket childTicket = TicketConverter.toAPI(it.next());
							children.add(childTicket);

						}
					}
					if(interlockTicket.getTicketParent() != null)
					{
						result.setParent(TicketConverter.toAPI(interlockTicket.getTicketParent()));
					}
					if(interlockTicket.getInterlockScheduleCollection() != null)
					{
						for(InterlockSchedule sched : interlockTicket.getInterlockScheduleCollection()) 
						{
							result.getSchedules().add(TicketScheduleConverter.toAPI(sched));
						}
					}

				}
				
				return result;

	}

	public Ticket addInterlockTicket(Ticket ticket, ServiceErrorList errors)
	{
		Ticket addedTicket = null;

		Session s = null;

		/*
		 * do the request
		 */
		try {
			s = sessionFactory.openSession();
			s.beginTransaction();

			// If the inner call throws, nothing is committed and null is returned. Validation
			// errors recorded before the throw stay in errors.
			addedTicket = addInterlockTicket(s, ticket, errors);

			s.getTransaction().commit();

		} catch (HibernateException ex) {
			logger.error("Could not add new interlock managed ticket.");
			logger.error(ex);
		} finally {
			if (s != null) {
				s.clear();
				s.close();
			}
		}
		return addedTicket;
	}
	

	/**
	 * Inserts or updates a ticket by its system id. A null or empty systemId records a required
	 * "systemId" ValidationError and returns null without touching the database.
	 */
	private InterlockTicket addTicketToSystem(Session s, Ticket ticket, InterlockTicket parent, ServiceErrorList errors)
	throws HibernateException
	{
		InterlockTicket addedTicket = null;
				
		if(ticket.getSystemId() == null || ticket.getSystemId().isEmpty())
		{
			logger.warn("Ticket system ID is required.");

			ValidationError ve = new ValidationError();
			ve.setIsRequired(true);
			ve.setFieldName("systemId");
			errors.add(ve);
			
			return addedTicket;
		}
		else
		{
			addedTicket = (InterlockTicket) s.createCriteria(InterlockTicket.class).add(Restrictions.eq("ticketSystemId", ticket.getSystemId())).uniqueResult();


			Integer id = null;
			// When the system id already exists, the incoming ticket's other fields are not
			// copied; the stored ticket is updated only to link a given parent.
			if(addedTicket != null)
			{
				if(logger.isInfoEnabled())
					logger.info("Ticket with trouble system id already exist on system.");
				
				/*
				 * we need to update ticket, to register new informations
				 */
				if(parent != null)
				{
					addedTicket.setTicketParent(parent);
					s.update(addedTicket);
				}	
				
				id = addedTicket.getTicketId();

			}
			else
			{
				/*
				 * register new ticket
				 */
				addedTicket = TicketConverter.toDatabase(ticket);
				if(parent != null)
				{
					addedTicket.setTicketParent(parent);
				}
				// save returns the generated identifier, which is cast to Integer and used to link
				// the schedules below.
				id = (Integer) s.save(addedTicket);
			}
			
			/*
			 * register schedules attached to the ticket
			 */
			if(ticket.getSchedules() != null && !ticket.getSchedules().isEmpty() && id != null)
			{
				for(TicketSchedule ticketSched : ticket.getSchedules())
				{
					ticketSched.setTicketId(id);
					InterlockSchedule interlockSched = TicketScheduleConverter.toDatabase(ticketSched);
					s.saveOrUpdate(interlockSched);
				}
			}
			return addedTicket;
		}

	}
	
	/**
	 * The parent is stored first so its entity exists to link the child to. For example, ticket
	 * "A" with parent "B": B is inserted or updated, then A is inserted or updated with parent B,
	 * and the returned A carries B's API form as its parent.
	 */
	public Ticket addInterlockTicket(Session s, Ticket ticket, ServiceErrorList errors) throws HibernateException {
		
		/*
		 * first the parent ticket, then the ticket itself
		 */
		InterlockTicket addedParentTicket = null;
		Ticket main = null;
		
		Ticket parent = null;
		if(ticket.getParent() != null)
		{
			addedParentTicket = addTicketToSystem(s, ticket.getParent(), null, errors);
			// If the parent fails validation, addedParentTicket stays null, so the child is still
			// stored but without a parent, and the parent's error stays in errors.
			if(addedParentTicket != null) {
				parent = TicketConverter.toAPI(addedParentTicket);
			}
		}
		
		InterlockTicket addedTicket = addTicketToSystem(s, ticket, addedParentTicket, errors);
		if(addedTicket != null)
		{
			main = TicketConverter.toAPI(addedTicket);
			if(addedParentTicket != null) main.setParent(parent);
		}
		
		return main;

	}
	

	public Ticket updateInterlockTicket(Ticket ticket, ServiceErrorList errors)
	{
		Ticket updatedTicket = null;

		Session s = null;

		/*
		 * do the request
		 */
		try {
			s = sessionFactory.openSession();
			s.beginTransaction();

			updatedTicket = updateInterlockTicket(s, ticket, errors);

			s.getTransaction().commit();

		} catch (HibernateException ex) {
			logger.error("Could not add new interlock managed ticket.");
			logger.error(ex);
		} finally {
			if (s != null) {
				s.clear();
				s.close();
			}
		}
		return updatedTicket;
	}
	
	public Ticket updateInterlockTicket(Session s, Ticket ticket, ServiceErrorList errors)
	throws HibernateException
	{
		
		// updatedTicket is never reassigned, so every path returns null; callers tell outcomes
		// apart by the entries added to errors.
		Ticket updatedTicket = null;

		if(ticket.getId() == null)
		{
			logger.warn("Ticket ID is required.");

			ValidationError ve = new ValidationError();
			ve.setIsRequired(true);
			ve.setFieldName("id");
			errors.add(ve);

			return updatedTicket;
		}
		else
		{
			// A missing ticket is reported as EntityNotFoundError rather than as a validation
			// error, and nothing is written.
			InterlockTicket interTicket = (InterlockTicket)s.createCriteria(InterlockTicket.class).add(Restrictions.eq("ticketId", ticket.getId())).uniqueResult();
			
			if(interTicket == null)
			{
				EntityNotFoundError nf = new EntityNotFoundError("ticket");
				errors.add(nf);
				return updatedTicket;
			}
			
			// The incoming values are copied onto the entity loaded in this session, and update
			// then schedules that entity to be written.
			TicketConverter.update(interTicket, ticket);		
			
			s.update(interTicket);

		}
		return updatedTicket;
	}
	
	
	public Ticket addSchedulesToTicket(Integer ticketId, List<TicketSchedule> schedules, ServiceErrorList errors)
	{
		Ticket addedTicket = null;

		Session s = null;

		/*
		 * do the request
		 */
		try {
			s = sessionFactory.openSession();
			s.beginTransaction();

			addedTicket = addSchedulesToTicket(s, ticketId, schedules, errors);

			s.getTransaction().commit();

		} catch (HibernateException ex) {
			logger.error("Could not add schedules to ticket.");
			logger.error(ex);
		} finally {
			if (s != null) {
				s.clear();
				s.close();
			}
		}
		return addedTicket;
	}
	
	/**
	 * A null ticketId records a required-field ValidationError and returns null. An unknown id
	 * records EntityNotFoundError, and in that case no schedule is saved.
	 */
	public Ticket addSchedulesToTicket(Session s, Integer ticketId, List<TicketSchedule> schedules, ServiceErrorList errors) throws HibernateException {
				
				Ticket addedTicket = null;
						
				if(ticketId == null)
				{
					logger.warn("Ticket system ID is required.");

					ValidationError ve = new ValidationError();
					ve.setIsRequired(true);
					ve.setFieldName("systemId");
					errors.add(ve);
					
					return addedTicket;
				}
				else
				{
					
					InterlockTicket interTicket = (InterlockTicket)s.createCriteria(InterlockTicket.class).add(Restrictions.eq("ticketId", ticketId)).uniqueResult();
					
					if(interTicket != null)
					{
						// The ticket is converted before the new schedules are saved, and its id
						// is the value each schedule is linked to below.
						addedTicket = TicketConverter.toAPI(interTicket);
					} 
					else
					{
						if(logger.isInfoEnabled())
							logger.info("Ticket could not be found.");
						
						errors.add(new EntityNotFoundError("ticket"));
						
						return addedTicket;
					}

					/*
					 * register schedules attached to the ticket
					 */
					if(schedules != null && !schedules.isEmpty())
					{
						for(TicketSchedule ticketSched : schedules)
						{
							// Any ticketId already set on the incoming schedule is replaced, so
							// every schedule in the list is attached to this ticket.
							ticketSched.setTicketId(addedTicket.getId());
							InterlockSchedule interlockSched = TicketScheduleConverter.toDatabase(ticketSched);
							s.saveOrUpdate(interlockSched);
						}
					}
				}
				return addedTicket;

	}
	
	public List<InterlockTicket> updateRequestState(List<InterlockTicket> requests, ServiceErrorList errors)
	{
		List<InterlockTicket> successfull = new ArrayList<>();
		
		Session s = null;

		/*
		 * do the request
		 */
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
	
	public List<InterlockTicket> updateRequestState(Session s, List<InterlockTicket> requests, ServiceErrorList errors) throws HibernateException 
	{
		
		List<InterlockTicket> successful = new ArrayList<>();
		
		return successful;
	}
	
	public TicketSchedule findTicketSchedule(String apId, String ohId, String transId)
	{
		
		TicketSchedule result = null;
		
		Session s = null;

		/*
		 * do the request
		 */
		try {
			s = sessionFactory.openSession();
			s.beginTransaction();

			result = findTicketSchedule(s, apId, ohId, transId);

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
	
	public TicketSchedule findTicketSchedule(Session s, String apId, String ohId, String transId) throws HibernateException {
				
				TicketSchedule result = null;

				// The three values together address the composite key schedulePK, so at most one
				// schedule can match.
				Criteria crit = s.createCriteria(InterlockSchedule.class);
				crit = crit.add(Restrictions.eq("schedulePK.schedApId", apId));
				crit = crit.add(Restrictions.eq("schedulePK.schedOhId", ohId));
				crit = crit.add(Restrictions.eq("schedulePK.schedTransactionId", transId));

				InterlockSchedule interlockSchedule = (InterlockSchedule) crit
				.uniqueResult();
				
				if (interlockSchedule != null) {
					// map to api
					result = TicketScheduleConverter.toAPI(interlockSchedule);
				}
				
				return result;

	}
	
	public TicketSchedule findTicketScheduleByJobcard(String jobCard)
	{
		
		TicketSchedule result = null;
		
		Session s = null;

		/*
		 * do the request
		 */
		try {
			s = sessionFactory.openSession();
			s.beginTransaction();

			result = findTicketScheduleByJobcard(s, jobCard);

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
	
	public TicketSchedule findTicketScheduleByJobcard(Session s, String jobCard) throws HibernateException {
				
				TicketSchedule result = null;

				Criteria crit = s.createCriteria(InterlockSchedule.class);
				crit = crit.add(Restrictions.eq("schedJobCardNo", jobCard));

				// uniqueResult throws when several schedules share the job card. The wrapper then
				// logs the exception and returns null, the same as when no schedule matches.
				InterlockSchedule interlockSchedule = (InterlockSchedule) crit
				.uniqueResult();
				
				if (interlockSchedule != null) {
					// map to api
					result = TicketScheduleConverter.toAPI(interlockSchedule);
				}
				
				return result;

	}

}
