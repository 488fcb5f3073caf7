/*
 * Reads and maintains system SMS settings, treating the first InterlockSettings row returned as
 * the system's settings. Each operation has a wrapper that opens a session and transaction,
 * delegates to the Session form, commits, and on HibernateException logs and returns null or
 * false. allowSendingSms combines the settings from find with the count reported by SmsOutgoingDao
 * to decide whether another SMS may go out.
 */
package com.elranix.interlock.dao;

import com.elranix.interlock.api.SystemSettings;
import com.elranix.interlock.dbo.InterlockSettings;
import com.elranix.krest.manager.validator.ServiceErrorList;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;

public class DaoSystemSettings extends DaoNumericId<InterlockSettings>{
	
	private static final Logger logger = Logger.getLogger(DaoSystemSettings.class);
	
	public SystemSettings find(){
		SystemSettings result = null;
		Session s = null;
		
		try{
			s = sessionFactory.openSession();
			s.beginTransaction();
			
			result = find(s);
			
			s.getTransaction().commit();
		}catch(HibernateException ex){
			logger.error("Could not create system settigns.");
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
	 * Returns the first settings row copied into a SystemSettings, or null when the query returns
	 * no rows.
	 */
	public SystemSettings find(Session s) throws HibernateException{
		SystemSettings result = null;

		List<InterlockSettings> interlockSettings = s.createCriteria(InterlockSettings.class).list();
		
		InterlockSettings interlockSetting = null;
		
		if(interlockSettings != null && !interlockSettings.isEmpty()){
			if(logger.isDebugEnabled()){
				logger.debug("Found SMS settings for system.");
			}
			
			interlockSetting = interlockSettings.get(0);
			
			result = new SystemSettings();
			
			result.setId(interlockSetting.getSetId());
			result.setSmsEnabled(interlockSetting.getSetSmsEnabled());
			result.setSmsMaxSendPm(interlockSetting.getSetSmsMaxSendPm());
		}
		
		return result;
	}
	
	public SystemSettings createOrUpdate(SystemSettings settings, ServiceErrorList errors){
		SystemSettings result = null;
		Session s = null;
		
		try{
			s = sessionFactory.openSession();
			s.beginTransaction();
			
			result = createOrUpdate(s, settings, errors);
			
			s.getTransaction().commit();
		}catch(HibernateException ex){
			logger.error("Could not create system settigns.");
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
	 * Updates the first row with only the non-null fields of settings, or creates a row when none
	 * exists, filling absent fields with false and 500. For example, with no rows and smsEnabled
	 * null, smsMaxSendPm 100, the new row is disabled with a limit of 100. The id is written back
	 * into settings, which is returned as the result.
	 */
	public SystemSettings createOrUpdate(Session s, SystemSettings settings, ServiceErrorList errors) throws HibernateException{
		List<InterlockSettings> interlockSettings = s.createCriteria(InterlockSettings.class).list();
		
		InterlockSettings interlockSetting = null;
		
		if(interlockSettings != null && !interlockSettings.isEmpty()){
			interlockSetting = interlockSettings.get(0);
			
			if(settings.getSmsEnabled() != null){
				interlockSetting.setSetSmsEnabled(settings.getSmsEnabled());
			}
			
			if(settings.getSmsMaxSendPm() != null){
				interlockSetting.setSetSmsMaxSendPm(settings.getSmsMaxSendPm());
			}
			
			s.update(interlockSetting);
			
			settings.setId(interlockSetting.getSetId());
			
		}else{
			interlockSetting = new InterlockSettings();
			
			interlockSetting.setSetSmsEnabled(settings.getSmsEnabled() == null ? false: settings.getSmsEnabled());
			interlockSetting.setSetSmsMaxSendPm(settings.getSmsMaxSendPm() == null ? 500: settings.getSmsMaxSendPm());
			
			// Saves through the inherited add with the same session s, so the insert is committed
			// along with the caller's transaction.
			int id = add(interlockSetting,s);
			
			settings.setId(id);
		}
		
		return settings;
	}
	
	public SystemSettings delete(){
		SystemSettings result = null;
		Session s = null;
		
		try{
			s = sessionFactory.openSession();
			s.beginTransaction();
			
			result = delete(s);
			
			s.getTransaction().commit();
		}catch(HibernateException ex){
			logger.error("Could not create system settigns.");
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
	 * Deletes every settings row and returns a copy of the first one deleted, or null when there
	 * were none.
	 */
	public SystemSettings delete(Session s) throws HibernateException{
		SystemSettings result = null;

		List<InterlockSettings> interlockSettings = s.createCriteria(InterlockSettings.class).list();
		
		if(interlockSettings != null && !interlockSettings.isEmpty()){
			for(InterlockSettings interlockSetting : interlockSettings){
				if(result == null){
					result = new SystemSettings();
					result.setId(interlockSetting.getSetId());
					result.setSmsEnabled(interlockSetting.getSetSmsEnabled());
					result.setSmsMaxSendPm(interlockSetting.getSetSmsMaxSendPm());
				}
				
				s.delete(interlockSetting);
			}
		}
		
		return result;
	}
	
	/**
	 * A logged HibernateException yields false, so a failed check does not allow sending.
	 */
	public boolean allowSendingSms(){
		boolean result = false;
		
		
		Session s = null;
		
		try{
			
			s = sessionFactory.openSession();
			s.beginTransaction();
			
			result = allowSendingSms(s);
			
			s.getTransaction().commit();
		}catch(HibernateException ex){
			logger.error("Could not create system settigns.");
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
	 * Sending is allowed only when settings exist, smsEnabled is true, smsMaxSendPm is set and the
	 * count from getNumberSMSSent is below it. With a limit of 500, a count of 499 allows sending
	 * and a count of 500 does not.
	 */
	public boolean allowSendingSms(Session s) throws HibernateException{
		boolean result = false;
		SmsOutgoingDao daoOut = new SmsOutgoingDao();
		
		SystemSettings settings = find(s);
		
		if(settings == null){
			logger.warn("No system settings defined, NOT sending out SMS'es.");
			return result;
		}
		
		if(settings.getSmsEnabled() == null || settings.getSmsEnabled() == false){
			if(logger.isDebugEnabled()){
				logger.debug("SMS sending NOT enabled on the system.");
			}
			
			return result;
		}
		
		if(settings.getSmsMaxSendPm() != null){
			int numSmsSent = daoOut.getNumberSMSSent(s);
			
			if(numSmsSent < settings.getSmsMaxSendPm()){
				if(logger.isInfoEnabled()){
					logger.info("Sending of SMS still allowed. Total sent thus far: " + numSmsSent);
				}
				
				result = true;
			}
		}else{
			logger.warn("Limit not defined properly! NOT sending out SMS.");
		}
		
		return result;
	}

}
