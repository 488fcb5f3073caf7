/*
 * Counts outgoing SMS records whose sent date falls in a time range, by default the current
 * calendar month. The overloads without a range work out the month bounds and pass them to the
 * ranged ones. Each count comes in two forms: one opens, commits and closes its own session, and
 * one uses the caller's session and lets HibernateException through.
 */
package com.elranix.interlock.dao;

import com.elranix.interlock.dbo.InterlockSmsOutgoing;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Projections;

public class SmsOutgoingDao extends DaoNumericId<InterlockSmsOutgoing> {

	private static final Logger logger = Logger.getLogger(SmsOutgoingDao.class);

	public SmsOutgoingDao() {
	}

	/**
	 * Get summary of SMS's sent in current month.
	 */
	public int getNumberSMSSent() {
		// Bounds of the current month in the default time zone, from day 1 at 00:00:00.000 to the
		// last day at 23:59:59.999. In a 30-day month that is day 30.
		Calendar firstDayMonth = Calendar.getInstance();
		// Each field is set explicitly because getInstance starts from the current moment,
		// including its hours and milliseconds.
		firstDayMonth.set(Calendar.DAY_OF_MONTH,1);
		firstDayMonth.set(Calendar.HOUR_OF_DAY,0);
		firstDayMonth.set(Calendar.MINUTE,0);
		firstDayMonth.set(Calendar.SECOND,0);
		firstDayMonth.set(Calendar.MILLISECOND,0);
		Calendar lastDayMonth = Calendar.getInstance();
		// getActualMaximum gives the real length of the month, for example 28 for February in a
		// non-leap year.
		lastDayMonth.set(Calendar.DAY_OF_MONTH,lastDayMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
		lastDayMonth.set(Calendar.HOUR_OF_DAY,23);
		lastDayMonth.set(Calendar.MINUTE,59);
		lastDayMonth.set(Calendar.SECOND,59);
		lastDayMonth.set(Calendar.MILLISECOND,999);
		return getNumberSMSSent(firstDayMonth.getTime(), lastDayMonth.getTime());
	}

	/**
	 * Uses the same month bounds as the overload above, but counts inside the caller's session and
	 * transaction.
	 */
	public int getNumberSMSSent(Session s)
			throws HibernateException
	{
		Calendar firstDayMonth = Calendar.getInstance();
		firstDayMonth.set(Calendar.DAY_OF_MONTH,1);
		firstDayMonth.set(Calendar.HOUR_OF_DAY,0);
		firstDayMonth.set(Calendar.MINUTE,0);
		firstDayMonth.set(Calendar.SECOND,0);
		firstDayMonth.set(Calendar.MILLISECOND,0);
		Calendar lastDayMonth = Calendar.getInstance();
		lastDayMonth.set(Calendar.DAY_OF_MONTH,lastDayMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
		lastDayMonth.set(Calendar.HOUR_OF_DAY,23);
		lastDayMonth.set(Calendar.MINUTE,59);
		lastDayMonth.set(Calendar.SECOND,59);
		lastDayMonth.set(Calendar.MILLISECOND,999);
		return getNumberSMSSent(s, firstDayMonth.getTime(), lastDayMonth.getTime());
	}

	/**
	 * On HibernateException the error is logged and 0 is returned, the same value as a range with
	 * no messages.
	 */
	public int getNumberSMSSent(Date start, Date end) {
		int sentSMS = 0;
		Session s = null;
		try {
			s = sessionFactory.openSession();
			s.beginTransaction();
			sentSMS = getNumberSMSSent(s, start, end);
			s.getTransaction().commit();
		} catch (HibernateException ex) {
			logger.error("Could not retrieve outgoing SMS'es.");
			logger.error(ex);
		} finally {
			if (s != null) {
				s.clear();
				s.close();
			}
		}
		return sentSMS;
	}

	public int getNumberSMSSent(Session s, Date start, Date end)
			throws HibernateException
	{
		int sentSMS = 0;
		// The formatter is used only for the debug output below.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		if (logger.isDebugEnabled()) {
			logger.debug("First day of month: " + sdf.format(start));
			logger.debug("Last day of month: " + sdf.format(end));
		}

		Criteria crit = s.createCriteria(InterlockSmsOutgoing.class);
		// between includes both bounds, so messages sent exactly at 23:59:59.999 on the last day
		// are counted.
		crit.add(Expression.between("soDateSent", start, end));
		Number num = (Number) crit.setProjection(
				Projections.countDistinct(Projections.id().toString()))
				.uniqueResult();
		// A null count leaves the result at 0.
		if (num != null) {
			sentSMS = num.intValue();
		}
		return sentSMS;
	}
}
