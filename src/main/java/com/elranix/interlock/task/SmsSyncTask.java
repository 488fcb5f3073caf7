/*
 * Runs one sync pass with the SMS provider as a scheduled task. Each run opens a new session from
 * the config held by the base class, hands it to the SMS service, and closes it in a finally block
 * whether or not the sync succeeded. Client, response and I/O failures are logged at info level
 * with a stack trace, then rethrown to the caller.
 */
package com.elranix.interlock.task;

import com.elranix.interlock.client.config.InterlockConfig;
import com.elranix.interlock.client.service.SmsService;
import com.elranix.interlock.client.session.InterlockSession;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.io.IOException;

import org.apache.log4j.Logger;

public class SmsSyncTask extends Task {
	public static final int DEFAULT_TIMEOUT = 60;
	
	private static final Logger logger = Logger.getLogger(SmsSyncTask.class);
			
	public SmsSyncTask(InterlockConfig config) {
		super(config);
		if (logger.isDebugEnabled()) {
			logger.debug("SmsSyncTask created.");
		}
	}

	@Override
	public void run() throws IOException {
		if (logger.isDebugEnabled()) {
			logger.debug("Sync with SMS provider...");
		}
		InterlockSession interlockSession;
		interlockSession = new InterlockSession();
		// The session is initialized before the service is built, so the service only ever
		// receives a session set up from this task's config.
		interlockSession.initialize(interlockConfig);
		SmsService smsService = new SmsService(interlockSession);
		try {
			smsService.syncSmsProvider();
		} catch (ClientHandlerException ex) {
			if (logger.isInfoEnabled()) {
				logger.info(ex.getMessage());
				ex.printStackTrace();
			}
			throw ex;
		} catch (UniformInterfaceException ex) {
			if (logger.isInfoEnabled()) {
				logger.info(ex.getMessage());
				ex.printStackTrace();
			}
			throw ex;
		} catch (IOException ex) {
			if (logger.isInfoEnabled()) {
				logger.info(ex.getMessage());
				ex.printStackTrace();
			}
			throw ex;
		} finally {
			// Closing here frees the session even when a rethrown exception ends run early.
			interlockSession.close();
		}
	}
}
