/*
 * Makes one purge call to the GLAM schedule-request service per run, through a session opened from
 * the inherited glamConfig and closed in finally. The call takes no parameters, so what counts as
 * stale is decided by the service.
 */
package com.elranix.interlock.task;

import com.elranix.interlock.client.config.InterlockConfig;
import com.elranix.sog.client.service.ScheduleRequestService;
import com.elranix.sog.client.session.GlamSession;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Task to purge old stale schedule requests
 */
public class PurgeTask extends Task {
	/**
	 * 8 * 60 * 60 evaluates to 28800.
	 */
	public static final int DEFAULT_TIMEOUT = 8 * 60 * 60;
	private static final Logger logger = Logger.getLogger(PurgeTask.class);

	public PurgeTask(InterlockConfig config) {
		super(config);
		if (logger.isDebugEnabled()) {
			logger.debug("PurgeTask created.");
		}
	}

	public void run() throws IOException {
		if (logger.isDebugEnabled()) {
			logger.debug("Purge old stale requests...");
		}

		GlamSession s = new GlamSession();
		s.initialize(glamConfig);
		ScheduleRequestService service = new ScheduleRequestService(s);
		try {
			// Only failures from purge() reach the catches below, which log at info level and
			// rethrow unchanged.
			service.purge();
		} catch(ClientHandlerException ex) {
			if (logger.isInfoEnabled()) {
				logger.info(ex.getMessage());
				ex.printStackTrace();
			}
			throw ex;
		} catch(UniformInterfaceException ex) {
			if (logger.isInfoEnabled()) {
				logger.info(ex.getMessage());
				ex.printStackTrace();
			}
			throw ex;
		} catch(IOException ex) {
			if (logger.isInfoEnabled()) {
				logger.info(ex.getMessage());
				ex.printStackTrace();
			}
			throw ex;
		} finally {
			s.close();
		}
	}
}
