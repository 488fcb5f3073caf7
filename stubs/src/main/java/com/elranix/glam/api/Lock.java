/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.glam.api;

/** A lock (access point) with its open/closed state and GLAM's safety flag. */
public class Lock {

    public enum eLockState {
        UNKNOWN, OPEN, CLOSED
    }

    public enum eLockSafeState {
        SAFE, UNSAFE
    }

    private String lockId;
    private String description;
    private long rfId;
    private eLockState lockState = eLockState.UNKNOWN;
    private eLockSafeState lockSafeState = eLockSafeState.SAFE;

    public String getLockId() { return lockId; }
    public void setLockId(String lockId) { this.lockId = lockId; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public long getRfId() { return rfId; }
    public void setRfId(long rfId) { this.rfId = rfId; }
    public eLockState getLockState() { return lockState; }
    public void setLockState(eLockState lockState) { this.lockState = lockState; }
    public eLockSafeState getLockSafeState() { return lockSafeState; }
    public void setLockSafeState(eLockSafeState lockSafeState) { this.lockSafeState = lockSafeState; }
}
