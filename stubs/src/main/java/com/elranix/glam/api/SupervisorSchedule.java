/* Stand-in for the GLAM client library (outside code no registry serves): called members only. */
package com.elranix.glam.api;

/**
 * A schedule request awaiting a supervisor on GLAM: a schedule with the request id GLAM gave it,
 * the requesting supervisor and whether it was declined.
 */
public class SupervisorSchedule extends Schedule {

    private Integer requestId;
    private String supervisorId;
    private String description;
    private boolean declined;

    public Integer getRequestId() { return requestId; }
    public void setRequestId(Integer requestId) { this.requestId = requestId; }
    public String getSupervisorId() { return supervisorId; }
    public void setSupervisorId(String supervisorId) { this.supervisorId = supervisorId; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public boolean isDeclined() { return declined; }
    public void setDeclined(boolean declined) { this.declined = declined; }
}
