/*
 * Holds the monitoring state of one lock, identified by an access-point ID: its attached
 * schedules, a list of unsafe schedules, the last known lock state, an unsafe flag and counter,
 * and event bookkeeping. Fields are plain mutable state with no synchronization. Both schedule
 * lists are handed out live, so callers that add or remove through the getters change this object.
 */
package com.elranix.interlock.schedule;

import com.elranix.glam.api.Lock;
import com.elranix.interlock.util.RegexUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class to monitor the state of a lock
 */
public class MonitoredLock {
	private final List<ObjHolderSchedule> apSchedules = new ArrayList<ObjHolderSchedule>();
	private final List<ObjHolderSchedule> unsafeSchedules = new ArrayList<ObjHolderSchedule>();
	/**
	 * Stays UNKNOWN until setLockState is called.
	 */
	private Lock.eLockState lockState = Lock.eLockState.UNKNOWN;
	private String description;
	private boolean scheduleFound=false;
	private boolean unsafe=false;
	private int unsafeCount=0;
	private boolean gateLock = false;
	private String siteId = null;
	private String apId;
	private int lockLatestEvent=0;
	private long lockLastEventSync=0;

	public MonitoredLock(String apId) {
		this.apId=apId;
	}

	public void addObjHolderSchedule(ObjHolderSchedule sched) {
		apSchedules.add(sched);
	}
	
	/**
	 * Removes only the first entry equal to sched by its equals(), so a schedule added twice stays
	 * once. sched must not be null, since equals is called on it.
	 */
	public void delObjHolderSchedule(ObjHolderSchedule sched) {
		Iterator<ObjHolderSchedule> it = apSchedules.iterator();
		ObjHolderSchedule objHolderSched = null;
		while (it.hasNext()) {
			objHolderSched = it.next();
			if (sched.equals(objHolderSched)) {
				it.remove();
				break;
			}
		}
	}
	
	public List<ObjHolderSchedule> getAccessPointSchedules() {
		return apSchedules;
	}

	public boolean isScheduleFound() {
		return scheduleFound;
	}

	public void setScheduleFound(boolean scheduleFound) {
		this.scheduleFound = scheduleFound;
	}

	public Lock.eLockState getLockState() {
		return lockState;
	}

	public void setLockState(Lock.eLockState lockState) {
		this.lockState = lockState;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		// gateLock and siteId are recomputed from every new description, so they track the latest
		// one; before the first call they are false and null.
		gateLock = RegexUtils.isSiteGate(description);
		siteId = RegexUtils.getSiteId(description);
		this.description = description;
	}

	public boolean isUnsafe() {
		return unsafe;
	}

	public void setUnsafe(boolean unsafe) {
		this.unsafe = unsafe;
	}

	public int getUnsafeCount() {
		return unsafeCount;
	}

	public void setUnsafeCount(int unsafeCount) {
		this.unsafeCount = unsafeCount;
	}
	
	/**
	 * Adds value as given, so a negative value lowers the count.
	 */
	public void incUnsafeCount(int value) {
		unsafeCount+=value;
	}
	
	public void incUnsafeCount() {
		incUnsafeCount(1);
	}

	public List<ObjHolderSchedule> getUnsafeSchedules() {
		return unsafeSchedules;
	}
	
	public boolean isGateLock() {
		return gateLock;
	}
	
	public String getSiteId() {
		return siteId;
	}

	public String getApId() {
		return apId;
	}

	public void setApId(String apId) {
		this.apId = apId;
	}

	public int getLockLatestEvent() {
		return lockLatestEvent;
	}

	public void setLockLatestEvent(int lockLatestEvent) {
		this.lockLatestEvent = lockLatestEvent;
	}

	public long getLockLastEventSync() {
		return lockLastEventSync;
	}

	public void setLockLastEventSync(long lockLastEventSync) {
		this.lockLastEventSync = lockLastEventSync;
	}
}
