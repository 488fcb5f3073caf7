/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.glam.api;

/** One event a lock logged: when (epoch seconds), what (event type) and by which object holder. */
public class EventLogStaticLock {

    private String lockId;
    private String objHolderId;
    private int evtTime;
    private int evtType;

    public String getLockId() { return lockId; }
    public void setLockId(String lockId) { this.lockId = lockId; }
    public String getObjHolderId() { return objHolderId; }
    public void setObjHolderId(String objHolderId) { this.objHolderId = objHolderId; }
    public int getEvtTime() { return evtTime; }
    public void setEvtTime(int evtTime) { this.evtTime = evtTime; }
    public int getEvtType() { return evtType; }
    public void setEvtType(int evtType) { this.evtType = evtType; }
}
