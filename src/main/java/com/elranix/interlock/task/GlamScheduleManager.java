package com.elranix.interlock.task;

import com.elranix.glam.api.EventLogStaticLock;
import com.elranix.glam.api.Keyholder;
import com.elranix.glam.api.Lock;
import com.elranix.glam.api.Lock.eLockSafeState;
import com.elranix.glam.api.Lock.eLockState;
import com.elranix.glam.api.Schedule;
import com.elranix.glam.service.LockServiceExt;
import com.elranix.interlock.api.Ticket;
import com.elranix.interlock.api.TicketSchedule;
import com.elranix.interlock.api.User;
import com.elranix.interlock.client.config.InterlockConfig;
import com.elranix.interlock.client.service.TicketService;
import com.elranix.interlock.client.service.UserService;
import com.elranix.interlock.client.session.InterlockSession;
import com.elranix.interlock.schedule.MonitoredLock;
import com.elranix.interlock.schedule.ObjHolderSchedule;
import com.elranix.interlock.ticket.core.ITicketService;
import com.elranix.interlock.ticket.core.ITroubleTicket;
import com.elranix.interlock.ticket.core.ITroubleTicket.eTicketPriority;
import com.elranix.interlock.ticket.core.ITroubleTicket.eTicketState;
import com.elranix.interlock.ticket.core.TroubleTicket;
import com.elranix.interlock.util.Utils;
import com.elranix.sog.client.service.KeyholderService;
import com.elranix.sog.client.service.ScheduleService;
import com.elranix.sog.client.service.StaticLockLogService;
import com.elranix.sog.client.session.GlamSession;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Runs once per run() call. It gathers schedules from Glam that are due within the schedule
 * window, keeps monitored locks keyed by lock id, and replays lock events into ticket state and
 * history. A lock is dropped once all its schedules have lapsed while Glam reports it CLOSED. Both
 * maps are instance fields, so a lock stays monitored across calls to run() until
 * removeLockedLocks drops it.
 */
public class GlamScheduleManager extends Task {

    public static final int DEFAULT_TIMEOUT = 10;
    private final static Logger logger = Logger.getLogger(GlamScheduleManager.class);
    private static final String EVENT_LOCK_OPENED = "2";
    private static final String EVENT_LOCK_CLOSED = "3";
    private static final String EVENT_LOCK_CLOSED_LATE = "4";
    private static final String EVENT_LOCK_UNSAFE = "58";
    private static final int EVENT_TYPE_LOCK_OPENED = 2;
    private static final int EVENT_TYPE_LOCK_CLOSED = 3;
    private static final int EVENT_TYPE_LOCK_CLOSED_LATE = 4;
    private static final int TIME_WINDOW = 60 * 60;

    /**
     * ONLY_UPDATE_HISTORY drives all ticket creation here. Under ACCESS_AND_LINK,
     * handleInterlockTicket returns null and a schedule with a job card gets no ticket.
     */
    public enum eTicketManagementMode {

        ONLY_UPDATE_HISTORY, ACCESS_AND_LINK
    }
    private boolean manageAccessTicket;
    private eTicketManagementMode ticketManageMode;
    private String ticketUserName;
    /**
     * Seconds. syncLockLogEvents multiplies it by 1000, so 20 becomes 20000 ms.
     */
    private long syncLogTimeoutSec = 20L;
    private ITicketService ticketService;
    private Context context;
    private Scriptable scope;
    private ScriptableObject ticketScript;
    private final HashMap<String, MonitoredLock> monitoredLocks = new HashMap<String, MonitoredLock>();
    private final HashMap<String, User> knownUsers = new HashMap<String, User>();
    /**
     * Seconds, like all schedule times here: 4 * 60 * 60 = 14400, so a run at time t passes t +
     * 14400 as the end of the query.
     */
    private static final int SCHEDULE_WINDOW = 4 * 60 * 60;

    public GlamScheduleManager(ITicketService ticketService, InterlockConfig interlockConfig) {
        super(interlockConfig);
        manageAccessTicket = false;
        ticketManageMode = eTicketManagementMode.ONLY_UPDATE_HISTORY;
        this.ticketService = ticketService;
        if (logger.isDebugEnabled()) {
            logger.debug("GlamScheduleManager created.");
        }
    }

    public boolean isManageAccessTicket() {
        return manageAccessTicket;
    }

    public void setManageAccessTicket(boolean manageAccessTicket) {
        this.manageAccessTicket = manageAccessTicket;
    }

    public ITicketService getTicketService() {
        return ticketService;
    }

    public void setTicketService(ITicketService ticketService) {
        this.ticketService = ticketService;
    }

    public void setSyncLogTimeoutSec(long value) {
        syncLogTimeoutSec = value;
    }

    public void setTicketUserName(String ticketUserName) {
        this.ticketUserName = ticketUserName;
    }

    public eTicketManagementMode getTicketManageMode() {
        return ticketManageMode;
    }

    public void setTicketManageMode(eTicketManagementMode ticketManageMode) {
        this.ticketManageMode = ticketManageMode;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setScope(Scriptable scope) {
        this.scope = scope;
    }

    public void setTicketScript(ScriptableObject ticketScript) {
        this.ticketScript = ticketScript;
    }

    /**
     * Returns null when there is no script, no such name, or the name is not a Function, so every
     * hook is optional. context and scope are passed straight to Function.call, so set them before
     * the script.
     */
    protected Object callScript(String func, Object[] args) {
        if (ticketScript == null) {
            return null;
        }

        Object result = null;

        Object scriptFunction = ticketScript.get(func, ticketScript);
        if (scriptFunction != Scriptable.NOT_FOUND) {
            if (scriptFunction instanceof Function) {
                result = ((Function) scriptFunction).call(context, scope, ticketScript, args);
            }
        }

        return result;
    }

    /**
     * Appends "<description>, has been closed." or "has been opened."; any state other than CLOSED
     * reads as opened. For an access request whose interlock ticket is PENDING, the trouble ticket
     * is first moved to OPEN. With no interlock ticket that step waits for one; the history is
     * still written.
     */
    private void updateTicketHistory(ITroubleTicket troubleTicket, Ticket interlockTicket, MonitoredLock monitoredLock, eLockState lockState) {
        if (logger.isDebugEnabled()) {
            logger.debug("Only update ticket history...");
        }
        if (troubleTicket.getTicketType() != null && Utils.ACCESS_REQUEST.equals(troubleTicket.getTicketType())) {

            if (interlockTicket != null && interlockTicket.getState() == Ticket.eTicketState.PENDING) {
                troubleTicket.setTicketState(eTicketState.OPEN);
                ticketService.updateTicket(troubleTicket.getTicketId(), troubleTicket);
            }

            StringBuilder sb = new StringBuilder();
            sb.append(monitoredLock.getDescription());
            sb.append(", ");
            if (lockState == eLockState.CLOSED) {
                sb.append("has been closed.");
            } else {
                sb.append("has been opened.");
            }
            ticketService.updateTicketHistory(troubleTicket.getTicketId(), sb.toString());
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(monitoredLock.getDescription());
            sb.append(", ");
            if (lockState == eLockState.CLOSED) {
                sb.append("has been closed.");
            } else {
                sb.append("has been opened.");
            }
            ticketService.updateTicketHistory(troubleTicket.getTicketId(), sb.toString());
        }
    }

    /**
     * Client and IO errors are logged and swallowed, so one failed update does not stop the log
     * replay. With no cached interlock ticket, one is looked up by trouble ticket id and saved
     * unchanged.
     */
    public void updateTicketState(ObjHolderSchedule objHolderSched, MonitoredLock monitoredLock, eLockState lockState) throws IOException {

        ITroubleTicket troubleTicket = objHolderSched.getTroubleTicket();

        // A fresh Interlock session is opened and closed for every replayed event.
        InterlockSession interlockSession = new InterlockSession();
        interlockSession.initialize(interlockConfig);

        try {
            TicketService ts = new TicketService(interlockSession);

            // History is written first because it reads the cached interlock ticket while it is
            // still PENDING to open the trouble ticket. Flipping the interlock ticket to OPEN
            // first would skip that step.
            updateTicketHistory(troubleTicket, objHolderSched.getInterlockTicket(), monitoredLock, lockState);

            if (objHolderSched.getInterlockTicket() != null) {
                if (objHolderSched.getInterlockTicket().getState() == Ticket.eTicketState.PENDING
                        && objHolderSched.getInterlockTicket().getType() == Ticket.eTicketType.ACCESS) {
                    objHolderSched.getInterlockTicket().setState(Ticket.eTicketState.OPEN);
                    ts.updateTicket(objHolderSched.getInterlockTicket());
                }
            } else {
                Ticket interlockTicket = ts.findTicketBySystemId(troubleTicket.getTicketId());
                if (interlockTicket == null) {
                    logger.warn("Interlock ticket should not be null!");
                } else {
                    ts.updateTicket(interlockTicket);
                }
            }
        } catch (ClientHandlerException ex) {
            if (logger.isInfoEnabled()) {
                logger.info(ex.getMessage());
                ex.printStackTrace();
            }
        } catch (UniformInterfaceException ex) {
            if (logger.isInfoEnabled()) {
                logger.info(ex.getMessage());
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            logger.error("handledTicketSchedule: Cannot retrieve interlock ticket schedule.");
            logger.error(ex);
        } finally {
            interlockSession.close();
        }
   }

    /**
     * Replays the opened, closed and closed-late events each holder logged after the lock's latest
     * recorded event. A lock with no recorded event (0) only gets its newest event as a baseline,
     * so events before the first sync never reach a ticket.
     */
    private void syncLockLogs(StaticLockLogService logService, MonitoredLock monitoredLock) throws IOException {

        eLockState lockState;
        String lockStates = EVENT_LOCK_OPENED + "," + EVENT_LOCK_CLOSED + "," + EVENT_LOCK_CLOSED_LATE;

        if (monitoredLock.getLockLatestEvent() == 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("Attempting to sync with lock never used, getting most recent event timestamp first.");
            }

            int mostRecentEvnt = 0;

            // Need to check the most recent event on any of the states first!
            List<EventLogStaticLock> logs = logService.getLogEntries(1, 0, monitoredLock.getApId(),
                    null, 0, Integer.MAX_VALUE, lockStates);
            // With a page size of 1 this loop runs at most once. A null or empty result leaves the
            // mark at 0, so the next sync tries the baseline again.
            if (logs != null) {
                for (EventLogStaticLock log : logs) {
                    mostRecentEvnt = log.getEvtTime();
                    monitoredLock.setLockLatestEvent(mostRecentEvnt);
                }
            }
        } else {
            int lockChangedAt = 0;
            int syncFrom = monitoredLock.getLockLatestEvent();
            for (ObjHolderSchedule objHolder : monitoredLock.getAccessPointSchedules()) {
                // Every holder queries strictly after the mark as it stood before the loop, hence
                // the + 1, with Integer.MAX_VALUE as an open upper bound. Example: mark 1000 gives
                // a start of 1001, so the event already applied is not replayed.
                List<EventLogStaticLock> logs = logService.getLogEntries(1000, 0, monitoredLock.getApId(),
                        objHolder.getOhId(), syncFrom + 1, Integer.MAX_VALUE, lockStates);
                if (logs != null) {
                    // Reversed to oldest first. The mark only moves forward, and the lock state
                    // follows the newest event of all holders. This relies on the service listing
                    // newest first, as the one-entry baseline query does.
                    Collections.reverse(logs);
                    for (EventLogStaticLock log : logs) {

                        // Update latest event on current access point
                        lockChangedAt = log.getEvtTime();
                        monitoredLock.setLockLatestEvent(Math.max(lockChangedAt, monitoredLock.getLockLatestEvent()));
                        objHolder.setMostRecentEvent(lockChangedAt);

                        int eventType = log.getEvtType();
                        // lockState is only ever OPEN or CLOSED here. Only the three state events
                        // are queried, so anything not closed or closed-late is an open event.
                        lockState = eLockState.OPEN;
                        if (eventType == EVENT_TYPE_LOCK_CLOSED || eventType == EVENT_TYPE_LOCK_CLOSED_LATE) {
                            lockState = eLockState.CLOSED;
                        }

                        if (lockChangedAt == monitoredLock.getLockLatestEvent()) {
                            monitoredLock.setLockState(lockState);
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug("Lock has been: " + lockStates);
                        }

                        // The trouble ticket mirrors the lock. A job card schedule in link mode
                        // has no trouble ticket, so it gets no ticket work.
                        if (objHolder.getTroubleTicket() == null) {
                            continue;
                        }
                        if (lockState == eLockState.OPEN || lockState == eLockState.UNKNOWN) {
                            objHolder.getTroubleTicket().setTicketState(eTicketState.OPEN);
                        } else if (lockState == eLockState.CLOSED) {
                            objHolder.getTroubleTicket().setTicketState(eTicketState.CLOSED);
                        }

                        // Called once per event, so a lock opened and closed between runs gets two
                        // history entries in that order.
                        updateTicketState(objHolder, monitoredLock, lockState);
                    }
                }
            }
        }
    }

    /**
     * Same replay as syncLockLogs, but for the unsafe schedules, and it leaves the lock state
     * alone. Every holder is queried from the same starting mark, and the mark moves once, after
     * the loop, to the newest event seen. Example: mark 1000, holder A has events 1100 and 1200,
     * holder B has 1150. Both query from 1001 and the mark ends at 1200.
     */
    private void syncUnsafeLockLogs(StaticLockLogService logService, MonitoredLock monitoredLock) throws IOException {

        eLockState lockState;
        String lockStates = EVENT_LOCK_OPENED + "," + EVENT_LOCK_CLOSED + "," + EVENT_LOCK_CLOSED_LATE;

        int lastEvtTime;

        if (monitoredLock.getLockLatestEvent() == 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("Attempting to sync with lock never used, getting most recent event timestamp first.");
            }

            // Need to check the most recent event on any of the states first!
            List<EventLogStaticLock> logs = logService.getLogEntries(1, 0, monitoredLock.getApId(),
                    null, 0, Integer.MAX_VALUE, lockStates);
            if (logs != null) {
                for (EventLogStaticLock log : logs) {
                    int lockChangedAt = log.getEvtTime();
                    monitoredLock.setLockLatestEvent(lockChangedAt);
                }
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("This lock has: " + monitoredLock.getUnsafeSchedules().size());
            }

            // For all unsafe schedules we need to fetch now-ish log events
            // and also get the start time of that log event, in order to set
            // the correct lock event log next time round.
            lastEvtTime = monitoredLock.getLockLatestEvent();
            for (ObjHolderSchedule objHolder : monitoredLock.getUnsafeSchedules()) {
                List<EventLogStaticLock> logs = logService.getLogEntries(1000, 0, monitoredLock.getApId(),
                        objHolder.getOhId(), monitoredLock.getLockLatestEvent() + 1, Integer.MAX_VALUE, lockStates);
                if (logs != null) {
                    Collections.reverse(logs);
                    for (EventLogStaticLock log : logs) {

                        // The maximum is kept, not the last event, so the order of holders can
                        // never move the mark backwards.
                        if (log.getEvtTime() > lastEvtTime) {
                            lastEvtTime = log.getEvtTime();
                        }

                        // Update latest event on current access point
                        objHolder.setMostRecentEvent(log.getEvtTime());

                        int eventType = log.getEvtType();
                        lockState = eLockState.OPEN;
                        if (eventType == EVENT_TYPE_LOCK_CLOSED || eventType == EVENT_TYPE_LOCK_CLOSED_LATE) {
                            lockState = eLockState.CLOSED;
                        }

                        if (logger.isDebugEnabled()) {
                            logger.debug("Lock has been: " + lockStates);
                        }

                        if (objHolder.getTroubleTicket() == null) {
                            continue;
                        }
                        if (lockState == eLockState.OPEN || lockState == eLockState.UNKNOWN) {
                            objHolder.getTroubleTicket().setTicketState(eTicketState.OPEN);
                        } else if (lockState == eLockState.CLOSED) {
                            objHolder.getTroubleTicket().setTicketState(eTicketState.CLOSED);
                        }

                        updateTicketState(objHolder, monitoredLock, lockState);
                    }
                }
            }
            // Moving the mark only here keeps every holder's query start fixed during the loop.
            // With no events returned the mark is unchanged.
            monitoredLock.setLockLatestEvent(lastEvtTime);
        }
    }

    /**
     * Mirrors a trouble ticket on Interlock, keyed by its ticket id as system id. A new PENDING
     * copy holds this schedule and is typed ACCESS or OTHER. An existing one gets this schedule
     * appended and is sent through addTicket again. Returns the ticket to cache on the schedule,
     * or null if creation failed. In ACCESS_AND_LINK mode it always returns null.
     */
    protected Ticket handleInterlockTicket(TicketService ts, ITroubleTicket mainTicket, ITroubleTicket accessRequest, Schedule sched, boolean accessReqTicket) throws IOException {
        Ticket addedTicket;

        // Now need to get Interlock to create the ticket as well, but really just for reference!
        // Check to see if this ticket has already been added!
		Ticket interTicket = null;

        Ticket interlockTicket = ts.findTicketBySystemId(mainTicket.getTicketId());

        if (ticketManageMode == eTicketManagementMode.ONLY_UPDATE_HISTORY) {
            if (logger.isDebugEnabled()) {
                logger.debug("handleInterlockTicket - ONLY_UPDATE_HISTORY");
            }
            if (interlockTicket == null) {
                // Ticket does not exist so we have to create a ticket on Interlock as well!
                if (logger.isDebugEnabled()) {
                    logger.debug("Reference trouble ticket on our system...");
                }

                Ticket iTicket = com.elranix.interlock.util.Utils.toInterlockTicket(mainTicket);
                // updateTicketState moves a PENDING ACCESS ticket to OPEN on its first lock event.
                iTicket.setState(Ticket.eTicketState.PENDING);

                TicketSchedule ticketSched = com.elranix.interlock.util.Utils.toInterlockTicketSchedule(sched);
                iTicket.getSchedules().add(ticketSched);

                if (accessReqTicket) {
                    iTicket.setType(Ticket.eTicketType.ACCESS);
                } else {
                    iTicket.setType(Ticket.eTicketType.OTHER);
                }

                addedTicket = ts.addTicket(iTicket);

                if (addedTicket == null) {
                    logger.error("Could not add ticket. Please check interlockservice.");
                } else {
                    // Keep reference to interlock ticket to change state later
					interTicket = addedTicket;
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Found the same ticket on Interlock!");
                }
                // Create schedule for ticket (user id, lock id, trans id, start, end)
                TicketSchedule ticketSched = com.elranix.interlock.util.Utils.toInterlockTicketSchedule(sched);
                interlockTicket.getSchedules().add(ticketSched);

                // Add schedule and ticket with schedule to Interlock
                addedTicket = ts.addTicket(interlockTicket);

                // Keep reference to interlock ticket to change state later
				interTicket = interlockTicket;
            }
        }

		return interTicket;
	}

    private User findUserById(Schedule sched) throws IOException {

        User user = null;
        // Computed before any lookup, so the full name must be non-null. It is used whenever the
        // record found has no e-mail.
        String userEmail = sched.getObjHolderFullName().replace(",", "").replace(" ", ".") + "@unknown.com";
        if (logger.isDebugEnabled()) {
            logger.debug("Retrieve user details for: " + sched.getObjHolderId());
        }
        // Let's get the interlock user now to get the email!
        InterlockSession interlockSession = new InterlockSession();
        interlockSession.initialize(interlockConfig);

        GlamSession glamSession = new GlamSession();
        glamSession.initialize(glamConfig);

        try {
            logger.warn("Try to find keyholder on Glam first!");
            KeyholderService keyholderService = new KeyholderService(glamSession);
            Keyholder kh = keyholderService.findKeyholderById(sched.getObjHolderId(), false);
            if (kh != null) {
                user = new User();
                user.setUserId(sched.getObjHolderId());
                user.setFirstName(kh.getFirstName());
                user.setLastName(kh.getLastName());
                if (kh.getEmail() != null && !kh.getEmail().isEmpty()) {
                    userEmail = kh.getEmail();
                }
                user.setContactEmail(userEmail);
                user.setContactCell(kh.getCellNo());
            } else {
                UserService userService = new UserService(interlockSession);
                user = userService.findUserById(sched.getObjHolderId());
                if (user != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Found user: " + user.getFirstName());
                    }
                    if (user.getContactEmail() != null && !user.getContactEmail().isEmpty()) {
                        userEmail = user.getContactEmail();
                    }
                    user.setContactEmail(userEmail);
                } else {
                    user = new User();
                    user.setUserId(sched.getObjHolderId());
                    user.setFirstName(sched.getObjHolderFullName());
                    user.setContactEmail(userEmail);
                }
            }
        } catch (ClientHandlerException ex) {
            if (logger.isInfoEnabled()) {
                logger.info(ex.getMessage());
                ex.printStackTrace();
            }
        } catch (UniformInterfaceException ex) {
            if (logger.isInfoEnabled()) {
                logger.info(ex.getMessage());
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            logger.error("handledTicketSchedule: Cannot retrieve interlock ticket schedule.");
            logger.error(ex);
        } finally {
            interlockSession.close();
            glamSession.close();
        }

        return user;
    }

    /**
     * null means either no match or a caught error. Callers treat both as unknown to Interlock and
     * assign the schedule anew.
     */
    private TicketSchedule handledTicketSchedule(Schedule sched) {
        TicketSchedule result = null;

        InterlockSession interlockSession = new InterlockSession();
        interlockSession.initialize(interlockConfig);
        try {
            TicketService interlockTicketService = new TicketService(interlockSession);
            result = interlockTicketService.findTicketSchedule(sched.getLockId(),
                    sched.getObjHolderId(), sched.getTransId());

        } catch (ClientHandlerException ex) {
            if (logger.isInfoEnabled()) {
                logger.info(ex.getMessage());
                ex.printStackTrace();
            }
        } catch (UniformInterfaceException ex) {
            if (logger.isInfoEnabled()) {
                logger.info(ex.getMessage());
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            logger.error("handledTicketSchedule: Cannot retrieve interlock ticket schedule.");
            logger.error(ex);
        } finally {
            interlockSession.close();
        }

        return result;
    }

    /**
     * Creates a low-priority access request ticket in BUSY state, assigned to the holder and to
     * ticketUserName. It is mirrored on Interlock as ACCESS and cached on the schedule. Returns
     * null if the ticketing system created nothing. The subject falls back to the lock RF id when
     * there is no description.
     */
    private ITroubleTicket createAccessTicket(TicketService interlockTicketService, Schedule sched, User user, MonitoredLock monitoredLock, ObjHolderSchedule objHolderSched, String userEmail) throws IOException {
        ITroubleTicket ticketAccessRequest = null;

        // If no jobcard given to traveler, create an access ticket and also add it to interlock with
        // the schedule created within fts.
        ITroubleTicket newTT = new TroubleTicket();

        newTT.setTicketAssigneeEmail(userEmail);
        String lockDesc = (sched.getLockDescription() == null) ? Long.toString(sched.getLockRfId()) : sched.getLockDescription();
        newTT.setTicketSubject("Access request to " + lockDesc);
        newTT.setTicketType(Utils.ACCESS_REQUEST);
        newTT.setTicketDescription("Requesting access to site.");
        newTT.setTicketState(eTicketState.BUSY);
        newTT.setTicketPriority(eTicketPriority.LOW);
        newTT.setTicketAssigneeFirstName(user.getFirstName());
        newTT.setTicketAssigneeLastName(user.getLastName());
        newTT.setTicketAssigneeCell(user.getContactCell());
        newTT.setTicketAssigneeEmail(user.getContactEmail());
        newTT.addCustomField("Site__bNumber", monitoredLock.getSiteId());
        newTT.addCustomField("Site__bName", monitoredLock.getDescription());
        newTT.addAssignee(ticketUserName);

        ticketAccessRequest = ticketService.createTicket(newTT);
        if (ticketAccessRequest != null) {
            Ticket interTicket = handleInterlockTicket(interlockTicketService, ticketAccessRequest, null, sched, true);
            objHolderSched.setTroubleTicket(ticketAccessRequest, interTicket);
        } else {
            logger.warn("Could not create access trouble ticket on ticketing system.");
        }

        return ticketAccessRequest;
    }

    /**
     * The holder's schedule is added to the lock before any ticket work, then a ticket is
     * attached. A numeric job card is looked up; a missing, non-numeric or unknown one leads to a
     * new access ticket. With a job card present, ticket work happens only in ONLY_UPDATE_HISTORY
     * mode. If no ticket can be created the schedule is removed, so it is never monitored without
     * a ticket. Errors are logged and rethrown after the session closes.
     */
    private void assignObjHolderSchedule(GlamSession s, MonitoredLock monitoredLock, Schedule sched) throws IOException {

        if (logger.isDebugEnabled()) {
            logger.debug("assignObjHolderSchedule");
        }

        User user = findUserById(sched);
        // null only after findUserById caught an error. The schedule is then absent from the lock
        // and is tried again next run.
        if (user == null) {
            logger.error("User does not exist on the system...");
            return;
        }

        String userEmail = user.getContactEmail();
        if (logger.isDebugEnabled()) {
            logger.debug("Email: " + userEmail);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Assign object holder and his/her transaction to this lock...");
        }
        ObjHolderSchedule objHolderSched = new ObjHolderSchedule(sched.getObjHolderId(),
                sched.getTransId());
        objHolderSched.setStart(sched.getTranStart());
        objHolderSched.setEnd(sched.getTransEnd());
        objHolderSched.setFirstName(user.getFirstName());
        objHolderSched.setLastName(user.getLastName());
        objHolderSched.setEmail(userEmail);
        // Added first so createAccessTicket can fill in the ticket on this same object.
        monitoredLock.addObjHolderSchedule(objHolderSched);

        InterlockSession interlockSession = new InterlockSession();
        interlockSession.initialize(interlockConfig);
        try {
            TicketService interlockTicketService = new TicketService(interlockSession);
            if (sched.getJobCard() != null && !sched.getJobCard().isEmpty()) {

                ITroubleTicket mainTicket = null;
                try {
                    // Only numeric job cards are looked up as tickets
                    Long.parseLong(sched.getJobCard());
                    mainTicket = ticketService.findTicket(sched.getJobCard());
                } catch (NumberFormatException ex) {
                    logger.info("Could not parse jobcard ticket id: " + sched.getJobCard());
                    if (logger.isDebugEnabled()) {
                        logger.debug("Footprints would not find requested ticket: " + sched.getJobCard());
                    }
                }

                if (ticketManageMode == eTicketManagementMode.ONLY_UPDATE_HISTORY) {
                    if (mainTicket == null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("No ticket found; creating 'Access Request' ticket.");
                        }
                        mainTicket = createAccessTicket(interlockTicketService, sched, user, monitoredLock, objHolderSched, userEmail);
                        if (mainTicket != null) {
                            StringBuilder history = new StringBuilder();
                            history.append("Job card: ");
                            history.append(sched.getJobCard());
                            if (logger.isDebugEnabled()) {
                                logger.debug(history.toString());
                            }
                            // Keeps the unmatched job card text on the new access ticket.
                            ticketService.updateTicketHistory(mainTicket, history.toString());
                        } else {
                            logger.warn("Could not create ticket on Ticketing system...removing the schedulea as being monitored");
                            monitoredLock.delObjHolderSchedule(objHolderSched);
                        }
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Found requested ticket for schedule request.");
                        }
                        Ticket interTicket = handleInterlockTicket(interlockTicketService, mainTicket, null, sched, false);

                        // Keep reference to interlock ticket to change state later
                        objHolderSched.setTroubleTicket(mainTicket, interTicket);

                        StringBuilder history = new StringBuilder();
                        history.append(user.getFirstName());
                        history.append(",");
                        history.append(user.getLastName());
                        history.append(" has been assigned to ");
                        history.append(monitoredLock.getDescription());
                        
                        if (logger.isDebugEnabled()) {
                        	logger.debug(history.toString());
                        }

                        ticketService.updateTicketHistory(mainTicket, history.toString());
                    }
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Job card null/empty...creating access ticket.");
                }
                ITroubleTicket ticketAccessRequest = createAccessTicket(interlockTicketService, sched, user, monitoredLock, objHolderSched, userEmail);
                if (ticketAccessRequest == null) {
                    logger.warn("Could not create ticket on Ticketing system...removing the schedulea as being monitored");
                    monitoredLock.delObjHolderSchedule(objHolderSched);
                }
            }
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
            interlockSession.close();
        }
    }

    /**
     * Maps state and priority value by value, so a null state or priority throws from the switch.
     * The id is the Interlock system id, the same key findTicketBySystemId is queried with. Only
     * ACCESS sets a type, so any other ticket is treated as non-access by updateTicketHistory.
     */
    private ITroubleTicket toTroubleTicket(Ticket ticket) {
        ITroubleTicket troubleTicket = new TroubleTicket();
        troubleTicket.setTicketId(ticket.getSystemId());

        troubleTicket.setTicketAssigneeCell(ticket.getCellphone());
        troubleTicket.setTicketCreated(ticket.getCreatedOn());
        troubleTicket.setTicketDescription(ticket.getDescription());
        troubleTicket.setTicketAssigneeEmail(ticket.getEmail());
        troubleTicket.setTicketAssigneeFirstName(ticket.getFirstName());
        troubleTicket.setTicketAssigneeLastName(ticket.getLastName());
        troubleTicket.setTicketSubject(ticket.getSubject());
        if (ticket.getType() == Ticket.eTicketType.ACCESS) {
            troubleTicket.setTicketType(Utils.ACCESS_REQUEST);
        }

        switch (ticket.getState()) {
            case BUSY:
                troubleTicket.setTicketState(eTicketState.BUSY);
                break;
            case CLOSED:
                troubleTicket.setTicketState(eTicketState.CLOSED);
                break;
            case OPEN:
                troubleTicket.setTicketState(eTicketState.OPEN);
                break;
            case PENDING:
                troubleTicket.setTicketState(eTicketState.PENDING);
                break;
            case RESOLVED:
                troubleTicket.setTicketState(eTicketState.RESOLVED);
                break;
            case UNKNOWN:
                troubleTicket.setTicketState(eTicketState.UNKNOWN);
                break;
        }

        switch (ticket.getPriority()) {
            case CRITICAL:
                troubleTicket.setTicketPriority(eTicketPriority.CRITICAL);
                break;
            case HIGH:
                troubleTicket.setTicketPriority(eTicketPriority.HIGH);
                break;
            case LOW:
                troubleTicket.setTicketPriority(eTicketPriority.LOW);
                break;
            case MAJOR:
                troubleTicket.setTicketPriority(eTicketPriority.MAJOR);
                break;
            case MEDIUM:
                troubleTicket.setTicketPriority(eTicketPriority.MEDIUM);
                break;
            case MINOR:
                troubleTicket.setTicketPriority(eTicketPriority.MINOR);
                break;
            case UNKNOWN:
                troubleTicket.setTicketPriority(eTicketPriority.UNKNOWN);
                break;
            case URGENT:
                troubleTicket.setTicketPriority(eTicketPriority.URGENT);
                break;
        }

        return troubleTicket;
    }

    private ObjHolderSchedule buildObjHolderSchedule(User user, Schedule sched) {
        String userEmail = user.getContactEmail();
        if (logger.isDebugEnabled()) {
            logger.debug("Email: " + userEmail);
        }

        ObjHolderSchedule objHolderSched = new ObjHolderSchedule(sched.getObjHolderId(),
                sched.getTransId());
        objHolderSched.setStart(sched.getTranStart());
        objHolderSched.setEnd(sched.getTransEnd());
        objHolderSched.setFirstName(user.getFirstName());
        objHolderSched.setLastName(user.getLastName());
        objHolderSched.setCellPhone(user.getContactCell());
        objHolderSched.setEmail(userEmail);
        return objHolderSched;
    }

    /**
     * For a schedule Interlock already knows, its ticket is loaded and converted instead of
     * creating tickets again. The schedule is added to the lock only if every step succeeds;
     * errors are logged and swallowed.
     */
    private void retrieveObjHolderSchedule(GlamSession s, MonitoredLock monitoredLock, Schedule sched, TicketSchedule ticketSchedule) throws IOException {

        if (logger.isDebugEnabled()) {
            logger.debug("assignObjHolderSchedule");
        }

        InterlockSession interlockSession = new InterlockSession();
        interlockSession.initialize(interlockConfig);
        Ticket ticket = null;
        try {
            TicketService interlockTicketService = new TicketService(interlockSession);
            ticket = interlockTicketService.findTicketById(ticketSchedule.getTicketId());

            User user = findUserById(sched);
            if (user == null) {
                logger.error("User does not exist on the system...");
                return;
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Assign object holder and his/her transaction to this lock...");
            }

            ObjHolderSchedule objHolderSched = buildObjHolderSchedule(user, sched);
            ITroubleTicket troubleTicket = toTroubleTicket(ticket);
            objHolderSched.setTroubleTicket(troubleTicket, ticket);
            objHolderSched.setInterlockTicket(ticket);

            monitoredLock.addObjHolderSchedule(objHolderSched);
        } catch (ClientHandlerException ex) {
            if (logger.isInfoEnabled()) {
                logger.info(ex.getMessage());
                ex.printStackTrace();
            }
        } catch (UniformInterfaceException ex) {
            if (logger.isInfoEnabled()) {
                logger.info(ex.getMessage());
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            logger.error("retrieveObjHolderSchedule: Cannot retrieve interlock ticket schedule.");
            logger.error(ex);
        } finally {
            interlockSession.close();
        }
    }

    /**
     * Holders without a ticket or ticket id are skipped. Otherwise "<first>,<last> unsafe lock:
     * <description>" is appended to the history.
     */
    private void notifyUnsafeLock(MonitoredLock monitoredLock, ObjHolderSchedule sched) throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("notifyUnsafeLock");
        }

        if (sched.getTroubleTicket() == null || sched.getTroubleTicket().getTicketId() == null) {
        	if (logger.isDebugEnabled()) {
                logger.debug("Job card null/empty...ignoring.");
            }
        	return;
        }

        ITroubleTicket mainTicket = sched.getTroubleTicket();
        if (mainTicket == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("No ticket found skipping over this one...");
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("Found requested ticket for schedule request.");
            }

            StringBuilder history = new StringBuilder();
            history.append(sched.getFirstName());
            history.append(",");
            history.append(sched.getLastName());
            history.append(" unsafe lock: ");
            history.append(monitoredLock.getDescription());
            if (logger.isDebugEnabled()) {
                logger.debug(history.toString());
            }
            ticketService.updateTicketHistory(mainTicket, history.toString());
        }

    }

    /**
     * Times are epoch seconds compared as int. A schedule is active within [start, end] inclusive,
     * and also before it starts, so a future schedule is never treated as expired. A missing start
     * or end counts as inactive. Example: start 1000, end 2000 gives true at 500, 1500 and 2000,
     * and false at 2001.
     */
    protected boolean isScheduleActive(ObjHolderSchedule objSched) {
        int now = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        if (objSched.getStart() != null && objSched.getEnd() != null) {
            if (now >= objSched.getStart().intValue()
                    && now <= objSched.getEnd().intValue()) {
                return true;
            } else if (objSched.getStart().intValue() > now) {
                /*
                 * If the schedule start is beyond the current time period then
                 * we'll just let it lapse.
                 */
                if (logger.isDebugEnabled()) {
                    logger.debug("Schedule is in the future: " + objSched.getStart() + "-" + objSched.getEnd());
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns null when the lock is not found or a client or IO error was caught. The caller then
     * skips the lock for this pass.
     */
    protected Lock fetchLock(GlamSession s, String apId) {

        if (logger.isDebugEnabled()) {
            logger.debug("Fetch lock with id: [" + apId + "]");
        }

        Lock lock = null;

        LockServiceExt lockService = new LockServiceExt(s);
        try {
            lock = lockService.findLockById(apId);
            logger.warn("Found lock?" + ((lock == null) ? "no" : "yes"));
        } catch (ClientHandlerException ex) {
            if (logger.isInfoEnabled()) {
                logger.info(ex.getMessage());
                ex.printStackTrace();
            }
        } catch (UniformInterfaceException ex) {
            if (logger.isInfoEnabled()) {
                logger.info(ex.getMessage());
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            logger.error("fetchLock: Could not retrieve lock[" + apId + "]");
            logger.error(ex);
        }

        return lock;
    }

    /**
     * A schedule without a trouble ticket is skipped. Only an ACCESS Interlock ticket also gets
     * its trouble ticket closed.
     */
    protected void lockClosedSuccessfully(MonitoredLock monLock, ObjHolderSchedule objSched) {
        if (objSched.getTroubleTicket() == null) {
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Update ticket to indicate successfull closing of lock.");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(monLock.getDescription());
        sb.append(" complete.");
        ticketService.updateTicketHistory(objSched.getTroubleTicket().getTicketId(), sb.toString());

        if (objSched.getInterlockTicket() != null
                && objSched.getInterlockTicket().getType() == Ticket.eTicketType.ACCESS) {
            objSched.getTroubleTicket().setTicketState(eTicketState.CLOSED);
            ticketService.updateTicket(objSched.getTroubleTicket().getTicketId(), objSched.getTroubleTicket());
        }

    }

    /**
     * Each listed id must be in monitoredLocks. The delMonitoredLock hook runs while the lock is
     * still in the map. A later schedule for the same lock starts a new MonitoredLock from
     * scratch.
     */
    protected void removeLockedLocks(List<String> removeLocks) {
        // This way we do not create concurrent exceptions when removing locks
        // since if we remove them together with the iterator finishing hashmap searching is fine.
        for (String delApId : removeLocks) {
            if (logger.isDebugEnabled()) {
                logger.debug("Removing [" + delApId + "]");
            }

            // Lock closed, so delete lock access points add update ticket
            // to indicate that the site is now safe with a closed ticket.
            MonitoredLock monLock = monitoredLocks.get(delApId);

            if (logger.isDebugEnabled()) {
                logger.debug("Lock closed successfully!");
            }

            // Getting last ticket to update to indicate lock closed ok!
            for (ObjHolderSchedule objSched : monLock.getUnsafeSchedules()) {
                lockClosedSuccessfully(monLock, objSched);
            }

            monLock.getAccessPointSchedules().clear();
            monLock.getUnsafeSchedules().clear();
            callScript("delMonitoredLock", new Object[]{monLock});
            monitoredLocks.remove(delApId);
        }
    }

    protected void syncLockLogEvents(GlamSession s) throws IOException {
        // One timestamp for the whole pass, taken before any lock is synced.
        long nowMs = Calendar.getInstance().getTimeInMillis();
        long syncTimeout = syncLogTimeoutSec * 1000;

        StaticLockLogService logService = new StaticLockLogService(s);
        for (String apId : monitoredLocks.keySet()) {
            // This collection of monitored locks need to be checked constantly
            // in case a lock gets unlocked after workers have finished with
            // maintances.

            MonitoredLock monLock = monitoredLocks.get(apId);
            if (logger.isDebugEnabled()) {
                logger.debug("Need to double check this lock: " + monLock.getDescription());
            }

            syncLockLogs(logService, monLock);
            monLock.setLockLastEventSync(nowMs);
        }
    }

    /**
     * For each monitored lock, expired schedules leave the access point list. While the lock is
     * closed they are reported complete; otherwise they join the unsafe list once. The Glam lock
     * is then fetched only when the count of schedules newly made unsafe this pass is at least the
     * count still on the list. Example: 3 schedules, 2 expire while the lock is open, so 2 >= 1
     * and the Glam lock is checked. Once the list is empty the check runs on every pass, because 0
     * >= 0.
     */
    protected List<String> checkActiveLocks(GlamSession s) throws IOException {

        // Required since we can't remove locked locks from the map while
        // iterating over the map, thus creating a  ConcurrentModificationException
        List<String> removeLocks = new ArrayList<String>();

        // For each lock that we monitor, get the access points for that lock
        for (String apId : monitoredLocks.keySet()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Checking all locks...");
            }
            MonitoredLock monLock = monitoredLocks.get(apId);

            // Check all schedules for the current lock
            int outSchedApCnt = 0;

            // Make all schedules out of schedule time as unsafe to ensure that
            // all access has been barred.
            Iterator<ObjHolderSchedule> it = monLock.getAccessPointSchedules().iterator();
            while (it.hasNext()) {
                ObjHolderSchedule objSchedule = it.next();

                if (!isScheduleActive(objSchedule)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("This schedule is NOT active anymore.");
                    }

                    it.remove();

                    if (monLock.getLockState() == eLockState.CLOSED) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("This lock is closed and the schedule has expired so it seems good.");
                        }

                        StaticLockLogService logService = new StaticLockLogService(s);
                        syncUnsafeLockLogs(logService, monLock);

                        lockClosedSuccessfully(monLock, objSchedule);
						
					} else {
						// The giant has awoken...but was this schedule part of the
                        // 'unsafe' schedule list already. If so, then don't add it 
						// again since our internal error detectoin will now fail.
						if (!monLock.getUnsafeSchedules().contains(objSchedule)) {
	                        outSchedApCnt++;
	                        monLock.getUnsafeSchedules().add(objSchedule);
						}
												
						logger.error("Unsafe schedule count: " + monLock.getUnsafeSchedules().size());
                    }
                }
			}
			
			
			// Check number of schedules that has been checked successfully
			// And if equal to or greater than max schedules for the lock
			// we need to check if the lock has been flagged as unsafe or not.
			// If unsafe we need to notify all corresponding tickets of this incident
			// until the lock is safe again. 
			if (outSchedApCnt >= monLock.getAccessPointSchedules().size()) {
				// All schedules for this lock is now out of the allowed time
				// Get lock information and check if it is still locked or not.
				// If locked we can remove this lock from the checking process.
				if (logger.isDebugEnabled()) {
					logger.debug("All schedules for this lock is now out of the allowed time.");
				}

				// Check lock status to see if it is closed or unlocked.
				// On unlock we also need to re-evaluate the schedules
				// if any of them are active on the current server time.
				Lock glamLock = fetchLock(s, apId);
				if (glamLock == null) {
					logger.warn("Something is wrong as no lock was found for: [" + apId + "]");
					// continue also skips the presence check below for this lock on this pass.
					continue;
				} else if (glamLock.getLockState() == eLockState.CLOSED) {				
					if (logger.isDebugEnabled()) {
						logger.debug("Lock closed and all good!");
					}

					// The whole unsafe business is to prevent us from prematurely closing a site
					// only the active monitored locks are matched against the locks fetched each time this
					// job runs. So if the site is locked and the monitored locks of that lock are all 
					// correct, then the lock can be removed from the monitored list.
					//
					// TODO - Need to double check if the monitored locks are locked as well before removing 
					// it from the unsafe collection!
					removeLocks.add(apId);

					// Replays the last events into history before removeLockedLocks writes the
					// completion notes. The lock stays in the map until then.
					StaticLockLogService logService = new StaticLockLogService(s);
					syncUnsafeLockLogs(logService, monLock);
					continue;
				} else {
	                // Reset to 0 by monitorLockSchedules whenever a schedule for this lock is seen
	                // again.
	                monLock.incUnsafeCount();

	                // TODO - Optimise as it may not be useful to check state as schedule have expired
	                // and we only want to make use of the start of schedule as possible check.
	                // If unsafe flag was found then all monitored locks must be devaluated
	                // and the next time it takes a while before it finds all schedules again
	                // which may affect the schedule log events by missing some events (if schedule expired).
	                if (monLock.isUnsafe()) {
	                    if (logger.isDebugEnabled()) {
	                        logger.debug("Lock already notified as unsafe.");
	                    }
	                } else {
	                    if (logger.isDebugEnabled()) {
	                        logger.debug("Checking if Glam flagged lock as unsafe.");
	                    }
	                	
	                    // Notified only once. isUnsafe stays true until monitorLockSchedules sees
	                    // a schedule for this lock again.
	                    if (glamLock.getLockSafeState() == eLockSafeState.UNSAFE) {
	
	                        if (logger.isDebugEnabled()) {
	                            logger.debug("Lock is now unsafe.");
	                        }
	
	                        monLock.setUnsafe(true);
	                        StaticLockLogService logService = new StaticLockLogService(s);
	
	                        for (ObjHolderSchedule objSchedule : monLock.getUnsafeSchedules()) {
	                            // Starts at the mark itself, with no + 1. Only whether any entry
	                            // exists matters, so a page size of 1 is enough.
	                            List<EventLogStaticLock> logs = logService.getLogEntries(1, 0, monLock.getApId(),
	                                    objSchedule.getOhId(), monLock.getLockLatestEvent(), Integer.MAX_VALUE, EVENT_LOCK_UNSAFE);
	                            if (logs != null && !logs.isEmpty()) {
									// Linked to an existing ticket!
	                                notifyUnsafeLock(monLock, objSchedule);
	                            }
	                        }
						} else {
							if (logger.isDebugEnabled()) {
								logger.debug("Lock has not been flagged as unsafe yet.");
							}
						}
					}
				}
            }

            // TODO - check if this is still required since we are now checking
            // on lock flag unsafe state as well!
            // Make all schedules out of schedule time as unsafe to ensure that
            // all access has been barred.
            it = monLock.getAccessPointSchedules().iterator();
            while (it.hasNext()) {
                ObjHolderSchedule objSchedule = it.next();

                if (!objSchedule.isSchedulePresent()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("This schedule is NOT active anymore remove it!");
                    }

                    it.remove();

                    if (monLock.getLockState() == eLockState.CLOSED) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("This lock is closed and the schedule has expired so it seems good.");
                        }

                        StaticLockLogService logService = new StaticLockLogService(s);
                        syncUnsafeLockLogs(logService, monLock);

                        lockClosedSuccessfully(monLock, objSchedule);
                    } else {
                        // The giant has awoken...
						// Was the schedule part of the unsafe list already. If so, then
						// don't add it again since our internal error detection will be off.
						if (!monLock.getUnsafeSchedules().contains(objSchedule)) {
	                        monLock.getUnsafeSchedules().add(objSchedule);
						}
                        logger.error("Unsafe schedule count: " + monLock.getUnsafeSchedules().size());
                    }
                } else {
                    // Cleared so the schedule must be seen again in the next run to stay. Missing
                    // a single run removes it.
                    objSchedule.setSchedulePresent(false);
                }
				
            }
        }

        return removeLocks;
    }

    /**
     * Pages through active schedules 1000 at a time, and a short or null page ends the loop.
     * Example: 2300 schedules are read at offsets 0, 1000 and 2000, and the third page of 300
     * stops it. With exactly 2000, a third, empty page (0 < 1000) stops it.
     */
    protected void monitorLockSchedules(GlamSession s) throws IOException {
        int limit = 1000;
        int offset = 0;
        boolean done = false;

        // Now get all the active schedule for which now () lies between the start and the end of schedule times
        int start = (int) (Calendar.getInstance().getTime().getTime() / 1000);
        int end = start + SCHEDULE_WINDOW;
        ScheduleService schedService = new ScheduleService(s);
        
        boolean objHolderScheduleExist;
        
        do {

            List<Schedule> schedules = schedService.findActiveSchedules(limit, offset, start, end, null);
            if (schedules != null) {
                int count = schedules.size();

                // For each of the schedules build a collection of locks with their
                // object holder schedules i.e. monLock.accessPointSchedules
                // This will allow us to use the object holder to get which
                // schedule has been assigned to him/her
                for (Schedule sched : schedules) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(sched.getLockId() + "-" + sched.getTransId() + "-" + sched.getObjHolderId());
                        logger.debug("Jobcard: " + sched.getJobCard());
                    }

                    // Lock is already being monitored
                    // but schedule might not be assigned to it!
                    if (monitoredLocks.containsKey(sched.getLockId())) {
                        MonitoredLock monLock = monitoredLocks.get(sched.getLockId());

                        // Per lock check if there is an active schedule
                        monLock.setScheduleFound(true);
                        // Seeing any schedule for the lock clears its unsafe tracking. A lock that
                        // becomes unsafe again is then notified again.
                        monLock.setUnsafeCount(0);
                        monLock.setUnsafe(false);
                        
                        // Check if we've already added this schedule to this lock
                        List<ObjHolderSchedule> objHolderSchedules = monLock.getAccessPointSchedules();
                        objHolderScheduleExist = false;
                        for (ObjHolderSchedule objHolderSchedule : objHolderSchedules) {
                        	// A schedule is identified by object holder id plus transaction id.
                        	// The stored schedule's ids must be non-null for equals.
                        	if (objHolderSchedule.getOhId().equals(sched.getObjHolderId())
        							&& objHolderSchedule.getTransId().equals(sched.getTransId())) {
                        		objHolderScheduleExist = true;
                        		// Marks it as seen this run. checkActiveLocks removes schedules
                        		// not marked and clears the mark on the rest.
                        		objHolderSchedule.setSchedulePresent(true);
                        		break;
                        	}
                        }
                        
                        // Schedule already present, no point running checks of the interlock
                        // database or users to allocate to the schedulel
                        if (objHolderScheduleExist) {
                        	continue;
                        }

                        TicketSchedule ticketSchedule = handledTicketSchedule(sched);
                        if (ticketSchedule != null) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("This schedule is already present on interlock. Only checking state.");
                            }

                            // It is already present on the interlock system
                            // it needs to be retrieved to work off it (if it haven't been updated yet).
                            retrieveObjHolderSchedule(s, monLock, sched, ticketSchedule);
                        } else {
                            // It is not present on the system, or is it?
                            // Since the schedule service does not return all schedules per ticket
                            // we might miss matching a schedule to a ticket since a ticket might
                            // have more schedules than just this current one.
                            if (logger.isDebugEnabled()) {
                                logger.debug("Interlock does not have any record of this schedule.");
                            }

                            assignObjHolderSchedule(s, monLock, sched);
                        }
                    } else {

                        // New lock never been seen before than means we start from scratch
                        MonitoredLock monLock = new MonitoredLock(sched.getLockId());
                        monLock.setLockState(sched.getLockState());
                        monLock.setDescription(sched.getLockDescription());
                        // The lock goes into the map before any ticket work, so it stays monitored
                        // even if no schedule could be attached.
                        monitoredLocks.put(sched.getLockId(), monLock);

                        TicketSchedule ticketSchedule = handledTicketSchedule(sched);
                        if (ticketSchedule != null) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("This schedule is already present on interlock. Only checking state.");
                            }

                            // It is already present on the interlock system
                            // it needs to be retrieved to work off it (if it haven't been updated yet).
                            retrieveObjHolderSchedule(s, monLock, sched, ticketSchedule);
                        } else {
                            // It is not present on the system, or is it?
                            // Since the schedule service does not return all schedules per ticket
                            // we might miss matching a schedule to a ticket since a ticket might
                            // have more schedules than just this current one.
                            if (logger.isDebugEnabled()) {
                                logger.debug("Interlock does not have any record of this schedule.");
                            }

                            assignObjHolderSchedule(s, monLock, sched);
                        }

                        // The hook sees the lock after the attempt to attach its first schedule.
                        callScript("addMonitoredLock", new Object[]{monLock});
                    }
                }

                if (count < limit) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("All schedules received...");
                    }
                    done = true;
                }
                // Now let's move the offset for the next run
                else {
                    offset += limit;
                }
            } else {
                done = true;
            }
        } while (!done);
    }

    /**
     * Order matters. Schedules are gathered first so their present flags are set before
     * checkActiveLocks reads them. Logs are synced before the expiry checks so each lock's state
     * is current. Removal comes last, outside any iteration over the map. One Glam session serves
     * the whole run and is always closed. On an exception the "ended" hook is not called.
     */
    public void run() throws IOException {

        callScript("started", null);

        if (logger.isDebugEnabled()) {
            if (ticketManageMode == eTicketManagementMode.ONLY_UPDATE_HISTORY) {
                logger.debug("Mode: Only update ticket history.");
            } else {
                logger.debug("Mode: Link to access ticket.");
            }
        }

        GlamSession s = new GlamSession();
        s.initialize(glamConfig);
        try {

            // Keep tabs of all locks that we monitor which by default will be all that we've
            // already booked for & also added to the iterface ticket.
            monitorLockSchedules(s);

            // Sync the access point logs for each access point.
            syncLockLogEvents(s);

            // Now loop through our set of monitored locks and determine if
            // the lock still is in use if not, see if the lock has lapsed i.e.
            // not locked
            List<String> removeLocks = checkActiveLocks(s);

            // Now remove the locks which have been locked successfully!
            removeLockedLocks(removeLocks);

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
            s.close();
        }

        callScript("ended", null);
    }
}
