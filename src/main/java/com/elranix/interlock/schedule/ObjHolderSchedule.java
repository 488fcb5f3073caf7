/*
 * Tracks one object holder's schedule on a lock together with the ticket pair raised for it. ohId
 * and transId are fixed at construction and are the only fields equals and hashCode read. The
 * times, contact details, tickets and present flag can therefore change while the object is in a
 * HashSet or used as a HashMap key, without losing the entry.
 */
package com.elranix.interlock.schedule;

import com.elranix.interlock.api.Ticket;
import com.elranix.interlock.ticket.core.ITroubleTicket;

/**
 * An object holder's schedule on a monitored lock, with the holder's details and the tickets that
 * follow it. Identified by object holder id plus transaction id. A new one counts as present (seen
 * in the current run).
 */
public class ObjHolderSchedule {
	private final String ohId;
	private final String transId;
	private Integer start;
	private Integer end;
	private String firstName;
	private String lastName;
	private String email;
	private String cellPhone;
	private ITroubleTicket troubleTicket;
	private Ticket interlockTicket;
	private int mostRecentEvent = 0;
	private boolean schedulePresent = true;

	public ObjHolderSchedule(String ohId, String transId) {
		this.ohId = ohId;
		this.transId = transId;
	}

	public String getOhId() {
		return ohId;
	}

	public String getTransId() {
		return transId;
	}

	public Integer getStart() {
		return start;
	}

	public void setStart(Integer start) {
		this.start = start;
	}

	public Integer getEnd() {
		return end;
	}

	public void setEnd(Integer end) {
		this.end = end;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public ITroubleTicket getTroubleTicket() {
		return troubleTicket;
	}

	/**
	 * The trouble ticket and its mirror on Interlock, which may be null.
	 */
	public void setTroubleTicket(ITroubleTicket troubleTicket, Ticket interlockTicket) {
		// Sets both tickets together, so passing null as the second argument clears any Interlock
		// ticket set earlier.
		this.troubleTicket = troubleTicket;
		this.interlockTicket = interlockTicket;
	}

	public Ticket getInterlockTicket() {
		return interlockTicket;
	}

	public void setInterlockTicket(Ticket interlockTicket) {
		this.interlockTicket = interlockTicket;
	}

	public void setMostRecentEvent(int mostRecentEvent) {
		this.mostRecentEvent = mostRecentEvent;
	}

	public boolean isSchedulePresent() {
		return schedulePresent;
	}

	public void setSchedulePresent(boolean schedulePresent) {
		this.schedulePresent = schedulePresent;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ObjHolderSchedule)) {
			return false;
		}
		ObjHolderSchedule other = (ObjHolderSchedule) obj;
		// Null-safe on both parts: two schedules with null ohId and equal transId are equal.
		return (ohId == null ? other.ohId == null : ohId.equals(other.ohId))
				&& (transId == null ? other.transId == null : transId.equals(other.transId));
	}

	@Override
	public int hashCode() {
		// Computes 31 times the ohId hash plus the transId hash, with a null part counting as 0.
		// For ohId null and transId "T" the result is "T".hashCode().
		return 31 * (ohId == null ? 0 : ohId.hashCode()) + (transId == null ? 0 : transId.hashCode());
	}
}
