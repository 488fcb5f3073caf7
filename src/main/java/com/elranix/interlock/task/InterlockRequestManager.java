/*
 * Turns unhandled access requests stored by the Interlock service into GLAM scheduling. run()
 * opens a GLAM and an Interlock session and pages through UNHANDLED requests, checking dates,
 * keyholder and key for each. It assigns the key to the keyholder when missing, then passes the
 * request to requestAccess or scheduleAccess depending on onlyRequestSchedules. Requests failing a
 * check are saved as FAULT, while the helpers save FAULT or PROCESSED from the GLAM reply. Both
 * sessions serve every request in one run and are closed when it ends.
 */
package com.elranix.interlock.task;

import com.elranix.glam.api.IShareLockEnums;
import com.elranix.glam.api.Key;
import com.elranix.glam.api.Keyholder;
import com.elranix.glam.api.Schedule;
import com.elranix.glam.api.SupervisorSchedule;
import com.elranix.interlock.api.AccessLock;
import com.elranix.interlock.api.AccessRequest;
import com.elranix.interlock.api.ISharedEnums;
import com.elranix.interlock.api.RequestSchedule;
import com.elranix.interlock.client.config.InterlockConfig;
import com.elranix.interlock.client.service.AccessRequestService;
import com.elranix.interlock.client.service.RequestScheduleService;
import com.elranix.interlock.client.session.InterlockSession;
import com.elranix.interlock.util.Utils;
import com.elranix.krest.base.ServiceResult;
import com.elranix.krest.manager.validator.MultiServiceError;
import com.elranix.krest.manager.validator.MultiServiceErrorList;
import com.elranix.krest.manager.validator.ServiceError;
import com.elranix.sog.client.service.KeyService;
import com.elranix.sog.client.service.KeyholderService;
import com.elranix.sog.client.service.ScheduleRequestService;
import com.elranix.sog.client.service.ScheduleService;
import com.elranix.sog.client.session.GlamSession;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Task to retrieve requests from repository and see what can be done
 */
public class InterlockRequestManager extends Task {
	public static final int DEFAULT_TIMEOUT = 10;
	private static final Logger logger = Logger.getLogger(InterlockRequestManager.class);
	/**
	 * Page size for findAccessRequests; a page at least this large makes run() fetch the next one.
	 */
	private int maxRequestReturn = 25;
	private int batchUpdate = 10;
	/**
	 * When true (the default), requestAccess submits schedule requests and records them as
	 * RequestSchedule rows; when false, scheduleAccess creates schedules directly.
	 */
	private boolean onlyRequestSchedules = true;
	
	public InterlockRequestManager(InterlockConfig cfg) {
		super(cfg);
		if (logger.isDebugEnabled()) {
			logger.debug("InterlockRequestManager created.");
		}
	}
	
	/**
	 * Replaces the inherited config; run() reads it when initializing the Interlock session, so a
	 * change applies from the next run.
	 */
	public void setInterlockConfig (InterlockConfig interlockConfig) {
		this.interlockConfig = interlockConfig;
	}
	

	public boolean isOnlyRequestSchedules() {
		return onlyRequestSchedules;
	}

	public void setOnlyRequestSchedules(boolean onlyRequestSchedules) {
		this.onlyRequestSchedules = onlyRequestSchedules;
	}

	/**
	 * Builds one SupervisorSchedule per lock, with the requesting user as both supervisor and
	 * object holder, the ticket reference as job card, and the request's start and end, then
	 * submits all of them in one call. A request with no locks, or a null service result, gets no
	 * new state and is not saved.
	 */
	private void requestAccess(InterlockSession interlockSession, GlamSession s, AccessRequest accRequest, AccessRequestService accReqService) throws IOException {
		List<SupervisorSchedule> requests = new ArrayList<SupervisorSchedule>();
		
		for (AccessLock accLock: accRequest.getLocks()) {
				if (logger.isDebugEnabled()) {
					logger.debug("Lock: "+accLock.getReqLockId());
				}
				SupervisorSchedule glamReqSched = new SupervisorSchedule();
				glamReqSched.setLockId(accLock.getReqLockId());
				glamReqSched.setSupervisorId(accRequest.getUserId());
				glamReqSched.setObjHolderId(accRequest.getUserId());
				glamReqSched.setJobCard(accRequest.getReqTicketRef());
				glamReqSched.setScheduleOperation(IShareLockEnums.eScheduleOperation.ACCESS);
				glamReqSched.setTranStart(accRequest.getReqStartDate());
				glamReqSched.setTransEnd(accRequest.getReqEndDate());
				requests.add(glamReqSched);
		}
		if (requests.size() > 0) {
			ScheduleRequestService schedReqService = new ScheduleRequestService(s);
			ServiceResult<List<SupervisorSchedule>, MultiServiceErrorList<SupervisorSchedule>> result = schedReqService.requestSchedules(requests);
			if (result != null) {
				MultiServiceErrorList<SupervisorSchedule> errs = result.getServiceResult();
				// Any error entry, even for a single lock, marks the whole request FAULT and skips
				// recording the returned schedules.
				if (errs != null && errs.getMultiErrors() != null && errs.getMultiErrors().size() > 0) {
					for (MultiServiceError<SupervisorSchedule> faulty: errs.getMultiErrors()) {
						for (ServiceError err: faulty.getErrors().getServiceErrorList()) {
							logger.error("Error reported: "+err.getErrorType());
						}
					}
					accRequest.setReqState(ISharedEnums.eProcessState.FAULT);
				} else {
					if (result.getResult() != null) {
						RequestScheduleService reqSchedService = new RequestScheduleService(interlockSession);
						List<RequestSchedule> reqSchedules = new ArrayList<RequestSchedule>();
						// Each returned schedule is copied into a RequestSchedule and saved in one
						// batch, so RequestMonitorTask can later compare it with GLAM.
						for (SupervisorSchedule supSched: result.getResult()) {
							RequestSchedule reqSched = Utils.fromSupervisorSchedule(supSched);
							// Starting as not declined and not handled means a later declined flag
							// from GLAM shows as a mismatch and is reported once.
							reqSched.setDeclined(false);
							reqSched.setHandled(false);
							reqSchedules.add(reqSched);
						}
						reqSchedService.addRequestSchedules(reqSchedules);
					}
					accRequest.setReqState(ISharedEnums.eProcessState.PROCESSED);
				}
				// Saved after either outcome, so the new state is persisted.
				accReqService.updateAccessRequest(accRequest);
			}
		}
	}

	/**
	 * Uses the same per-lock mapping as requestAccess but builds plain Schedule objects without a
	 * supervisor, created at once through ScheduleService. Its reply carries only errors, so none
	 * means PROCESSED, and no RequestSchedule rows are kept.
	 */
	private void scheduleAccess(GlamSession s, AccessRequest accRequest, AccessRequestService accReqService) throws IOException {
		List<Schedule> requests = new ArrayList<Schedule>();
		
		for (AccessLock accLock: accRequest.getLocks()) {
				System.out.println("Lock: "+accLock.getReqLockId());
				Schedule glamReqSched = new Schedule();
				glamReqSched.setLockId(accLock.getReqLockId());
				glamReqSched.setObjHolderId(accRequest.getUserId());
				glamReqSched.setObjHolderId(accRequest.getUserId());
				glamReqSched.setJobCard(accRequest.getReqTicketRef());
				glamReqSched.setScheduleOperation(IShareLockEnums.eScheduleOperation.ACCESS);
				glamReqSched.setTranStart(accRequest.getReqStartDate());
				glamReqSched.setTransEnd(accRequest.getReqEndDate());
				requests.add(glamReqSched);
		}
		if (requests.size() > 0) {
			ScheduleService scheduleService = new ScheduleService(s);
			MultiServiceErrorList<Schedule> errs = scheduleService.createSchedules(requests);
			if (errs != null && errs.getMultiErrors() != null && errs.getMultiErrors().size() > 0) {
				for (MultiServiceError<Schedule> faulty: errs.getMultiErrors()) {
					for (ServiceError err: faulty.getErrors().getServiceErrorList()) {
						logger.error("Error reported: "+err.getErrorType());
					}
				}
				accRequest.setReqState(ISharedEnums.eProcessState.FAULT);
			} else {
				accRequest.setReqState(ISharedEnums.eProcessState.PROCESSED);
			}
			// Reached only when at least one lock was mapped; a request without locks keeps its
			// state and is not saved.
			accReqService.updateAccessRequest(accRequest);
		}
	}

	public void run() throws IOException {
		GlamSession s = new GlamSession();
		s.initialize(glamConfig);
		
		InterlockSession interlockSession = new InterlockSession();
		
		AccessRequestService accReqService = new AccessRequestService(interlockSession);
		KeyholderService ohService = new KeyholderService(s);
		KeyService aoService = new KeyService(s);
		
		// The GLAM session is opened before this block and the Interlock session first in it;
		// both are closed in finally on every path out of it.
		try {
			interlockSession.initialize(interlockConfig);
			boolean done=false;
			// Paging cursor: a full page of 25 moves it from 0 to 25, while a shorter page (for
			// example 10 items) or a null list ends the loop.
			int offset=0;
			while (!done) {
				// Get all request that is unhandled
				List<AccessRequest> accRequests = accReqService.findAccessRequests(offset, maxRequestReturn, ISharedEnums.eProcessState.UNHANDLED);
				if (accRequests != null) {
					for (AccessRequest accRequest: accRequests) {
						// Both dates are copied into every schedule, so a request missing either
						// is faulted before any GLAM lookup.
						if (accRequest.getReqStartDate() == null || accRequest.getReqEndDate() == null) {
							logger.error("Requested start/end cannot be null");
							accRequest.setReqState(ISharedEnums.eProcessState.FAULT);
							accReqService.updateAccessRequest(accRequest);
							continue;
						}
						
						// The keyholder's getAccessObjects() list decides below whether the key
						// must be assigned.
						Keyholder kh = ohService.findKeyholderById(accRequest.getUserId(), true);
						if (kh == null) {
							logger.error("Could not retrieve keyholder information.");
							accRequest.setReqState(ISharedEnums.eProcessState.FAULT);
							accReqService.updateAccessRequest(accRequest);
							continue;
						}
						
						// Both branches take the ID from the first matching Key returned by the
						// service, not from the raw request field; if several keys match, only the
						// first is used.
						String keyId="";
						// If key ID present, use that
						if (accRequest.getReqKeyId() != null && !accRequest.getReqKeyId().isEmpty()) {
							if (logger.isDebugEnabled()) {
								logger.debug("Using specified key ID: "+accRequest.getReqKeyId());
							}
							keyId = accRequest.getReqKeyId();
							List<Key> keys = aoService.findKeyById(keyId);
							if (keys == null || keys.isEmpty()) {
								logger.error("Could not retrieve key information for: "+accRequest.getReqKeyId());
								accRequest.setReqState(ISharedEnums.eProcessState.FAULT);
								accReqService.updateAccessRequest(accRequest);
								continue;
							}

							Key requestedKey = keys.get(0);
							keyId = requestedKey.getKeyId();
						} else {
							// Get the key ID for the key
							if (logger.isDebugEnabled()) {
								logger.debug("Key ID not present...finding it through box number.");
							}
							List<Key> keys = aoService.findKeyByBoxNo(accRequest.getReqKeyBoxNo());
							if (keys == null || keys.isEmpty()) {
								logger.error("Could not retrieve key information for: "+accRequest.getReqKeyBoxNo());
								accRequest.setReqState(ISharedEnums.eProcessState.FAULT);
								accReqService.updateAccessRequest(accRequest);
								continue;
							}

							Key requestedKey = keys.get(0);
							keyId = requestedKey.getKeyId();
						}
						
						// Assignment is skipped only when an assigned key has exactly this ID
						// (case-sensitive String.equals); a null or empty list always assigns.
						if (kh.getAccessObjects() != null && !kh.getAccessObjects().isEmpty()) {
							boolean found=false;
							// Check to see if user is assigned to work with key
							for (Key assignedKey: kh.getAccessObjects()) {
								if (logger.isDebugEnabled()) {
									logger.debug("Compare: "+assignedKey.getKeyId()+" to: "+keyId);
								}
								if (assignedKey.getKeyId().equals(keyId)) {
									found=true;
									break;
								}
							}
							if (!found) {
								if (logger.isDebugEnabled()) {
									logger.debug("Key not one of assigned keys. Assigning it now.");
								}
								aoService.assignKeyToKeyholder(keyId, accRequest.getUserId());
							}
						} else {
							if (logger.isDebugEnabled()) {
								logger.debug("Assign key to this user.");
							}
							aoService.assignKeyToKeyholder(keyId, accRequest.getUserId());
						}

						// The key is assigned before scheduling in both modes, so the assignment
						// stays even if scheduling later faults.
						if (onlyRequestSchedules) {
							if (logger.isDebugEnabled()) {
								logger.debug("Only requesting access.");
							}
							requestAccess(interlockSession, s, accRequest, accReqService);
						} else {
							if (logger.isDebugEnabled()) {
								logger.debug("Creating schedules immediately.");
							}
							scheduleAccess(s, accRequest, accReqService);
						}					
					}

					// An exact multiple of the page size triggers one more fetch; a reply shorter
					// than 25, or null, then ends the loop.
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
			interlockSession.close();
		}
	}
}
