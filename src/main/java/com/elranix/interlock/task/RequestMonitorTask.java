package com.elranix.interlock.task;

import com.elranix.glam.api.SupervisorSchedule;
import com.elranix.interlock.api.RequestSchedule;
import com.elranix.interlock.client.config.InterlockConfig;
import com.elranix.interlock.client.service.RequestScheduleService;
import com.elranix.interlock.client.service.SmsService;
import com.elranix.interlock.client.session.InterlockSession;
import com.elranix.sog.client.service.KeyService;
import com.elranix.sog.client.service.KeyholderService;
import com.elranix.sog.client.service.ScheduleRequestService;
import com.elranix.sog.client.session.GlamSession;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Task to monitor the requests and inform users by SMS about
 * declined schedules.
 */
public class RequestMonitorTask extends Task {
	public static final int DEFAULT_TIMEOUT = 10;
	private static final Logger logger = Logger.getLogger(RequestMonitorTask.class);
	/**
	 * One record per fetch, so each request schedule costs a call; a run that ends on a full page
	 * makes one more call that returns nothing.
	 */
	private int maxRequestReturn = 1;
	
	public RequestMonitorTask(InterlockConfig cfg) {
		super(cfg);
		if (logger.isDebugEnabled()) {
			logger.debug("RequestMonitorTask created.");
		}
	}

	public void run() throws IOException {
		GlamSession s = new GlamSession();
		s.initialize(glamConfig);
		
		InterlockSession interlockSession = new InterlockSession();
		
		RequestScheduleService accReqService = new RequestScheduleService(interlockSession);
		new KeyholderService(s);
		new KeyService(s);
		ScheduleRequestService supSchedService = new ScheduleRequestService(s);
		
		// Create a dictionary/map. We will store
		// a locklist for users so that we can send a SMS
		// to alert them about schedule updates.
		Map<String, List<String>> message = new HashMap<String, List<String>>();
		// The request schedules behind each user's message, marked handled once it is sent.
		Map<String, List<RequestSchedule>> declined = new HashMap<String, List<RequestSchedule>>();
		
		try {
			interlockSession.initialize(interlockConfig);
			boolean done=false;
			int offset=0;
			while (!done) {
				List<RequestSchedule> accRequests = accReqService.findRequestSchedules(offset, maxRequestReturn, null, null);
				if (accRequests != null) {
					for (RequestSchedule accRequest: accRequests) {
						if (logger.isDebugEnabled()) {
							logger.debug("Checking what happened to this here fellow...:"+accRequest.getId());
						}						
						// Let's check what's happened to these guys
						SupervisorSchedule glamSchedReq = supSchedService.findSupervisorSchedule(accRequest.getId());
						// If the request is no longer found, it was approved
						if (glamSchedReq == null) {
							if (logger.isDebugEnabled()) {
								logger.debug("Schedule approved remove from our list");
							}
							// Remove from the our list. The records after it move down one place.
							if (accReqService.deleteScheduleRequest(accRequest)) {
								offset--;
							}
						} else {
							// If declined is true and accRequest.getDeclined is false,
							// then we were declined...
							if (glamSchedReq.isDeclined() != accRequest.getDeclined()) {
								// Any disagreement in the declined flag counts here, in either
								// direction.
								if (logger.isDebugEnabled()) {
									logger.debug("Our records and that of Glam does not match...");
								}
								// Mismatch. Check if we handled this one...if not 
								// let's change the state
								if (!accRequest.getHandled()) {
									if (logger.isDebugEnabled()) {
										logger.debug("Schedule has been declined since last check.");
									}
									// Handle it
									if (!message.containsKey(glamSchedReq.getObjHolderId())) {
										// Declined locks are grouped per object holder so each
										// keyholder gets a single SMS.
										List<String> declinedLocks = new ArrayList<String>();
										message.put(glamSchedReq.getObjHolderId(), declinedLocks);
										declinedLocks.add(glamSchedReq.getLockDescription());
										declined.put(glamSchedReq.getObjHolderId(), new ArrayList<RequestSchedule>());
									} else 
										message.get(glamSchedReq.getObjHolderId()).add(glamSchedReq.getLockDescription());
									// Marked handled once the SMS has gone, so a later run sees the
									// same mismatch as already handled and does not report it twice.
									declined.get(glamSchedReq.getObjHolderId()).add(accRequest);
								} else {
									if (logger.isDebugEnabled()) {
										logger.debug("Already handled this one.");
									}
								}
							} else {
								if (logger.isDebugEnabled()) {
									logger.debug("All still the same.");
								}
							}
						}
					}

					if (accRequests.size() >= maxRequestReturn) {
						offset+=maxRequestReturn;
					} else {
						if (logger.isDebugEnabled()) {
							logger.debug("Returned less request than maximum...must be done!");
						}
						done=true;
					}
				} else {
					done=true;
				}
			}
			
			// Messages go out only after every page is scanned. Example: locks A and B for one
			// user give "A,B, declined."
			if (!message.isEmpty()) {
				if (logger.isDebugEnabled()) {
					logger.debug("Notify some keyholders...");
				}
				SmsService smsService = new SmsService(interlockSession);
				for (String userId: message.keySet()) {
					StringBuilder sb = new StringBuilder();
					for (String lockDesc: message.get(userId)) {
						sb.append(lockDesc);
						sb.append(",");
					}
					sb.append(" declined.");
					if (logger.isDebugEnabled()) {
						logger.debug("Send to user: "+userId+" "+sb.toString());
					}
					if (smsService.smsUser(userId, sb.toString())) {
						for (RequestSchedule sent: declined.get(userId)) {
							accReqService.confirmHandledRequest(sent);
						}
					}
				}
			}
		} catch(ClientHandlerException ex) {
			// Logged at info only when enabled, and always rethrown unchanged.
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
			// Both sessions are closed on every exit, including a rethrown failure; requests whose
			// message was not sent stay unhandled, so the next run queues them again.
			s.close();
			interlockSession.close();
		}
	}
}
