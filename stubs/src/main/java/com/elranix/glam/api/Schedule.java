/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.glam.api;

/**
 * A schedule: an object holder may use a lock from tranStart to transEnd (epoch seconds). The lock
 * and holder details are filled in by GLAM when it lists schedules.
 */
public class Schedule {

    private String transId;
    private String lockId;
    private String lockDescription;
    private long lockRfId;
    private Lock.eLockState lockState;
    private String objHolderId;
    private String objHolderFullName;
    private String jobCard;
    private IShareLockEnums.eScheduleOperation scheduleOperation;
    private Integer tranStart;
    private Integer transEnd;

    public String getTransId() { return transId; }
    public void setTransId(String transId) { this.transId = transId; }
    public String getLockId() { return lockId; }
    public void setLockId(String lockId) { this.lockId = lockId; }
    public String getLockDescription() { return lockDescription; }
    public void setLockDescription(String lockDescription) { this.lockDescription = lockDescription; }
    public long getLockRfId() { return lockRfId; }
    public void setLockRfId(long lockRfId) { this.lockRfId = lockRfId; }
    public Lock.eLockState getLockState() { return lockState; }
    public void setLockState(Lock.eLockState lockState) { this.lockState = lockState; }
    public String getObjHolderId() { return objHolderId; }
    public void setObjHolderId(String objHolderId) { this.objHolderId = objHolderId; }
    public String getObjHolderFullName() { return objHolderFullName; }
    public void setObjHolderFullName(String objHolderFullName) { this.objHolderFullName = objHolderFullName; }
    public String getJobCard() { return jobCard; }
    public void setJobCard(String jobCard) { this.jobCard = jobCard; }
    public IShareLockEnums.eScheduleOperation getScheduleOperation() { return scheduleOperation; }
    public void setScheduleOperation(IShareLockEnums.eScheduleOperation scheduleOperation) { this.scheduleOperation = scheduleOperation; }
    public Integer getTranStart() { return tranStart; }
    public void setTranStart(Integer tranStart) { this.tranStart = tranStart; }
    public Integer getTransEnd() { return transEnd; }
    public void setTransEnd(Integer transEnd) { this.transEnd = transEnd; }
}
