/*
 * Composite key of three string columns, sched_ap_id, sched_transaction_id and sched_oh_id,
 * embeddable in an entity to identify a schedule row. Equality compares each field in turn with
 * null-safe checks. Hashing adds up the three string hashes and counts a null field as 0.
 */
package com.elranix.interlock.dbo.pk;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Primary Key class for InterlockSchedule
 */
@Embeddable
public class InterlockSchedulePK implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each of the three columns is declared non-optional; the three-argument constructor sets all
	 * of them at once.
	 */
	@Basic(optional = false)
	@Column(name = "sched_ap_id")
	private String schedApId;

	@Basic(optional = false)
	@Column(name = "sched_transaction_id")
	private String schedTransactionId;

	@Basic(optional = false)
	@Column(name = "sched_oh_id")
	private String schedOhId;

	public InterlockSchedulePK() {}

	public InterlockSchedulePK(String schedApId, String schedTransactionId, String schedOhId)
	{
		this.schedApId = schedApId;
		this.schedTransactionId = schedTransactionId;
		this.schedOhId = schedOhId;
	}

	public String getSchedApId() {
		return schedApId;
	}

	public void setSchedApId(String schedApId) {
		this.schedApId = schedApId;
	}

	public String getSchedTransactionId() {
		return schedTransactionId;
	}

	public void setSchedTransactionId(String schedTransactionId) {
		this.schedTransactionId = schedTransactionId;
	}

	public String getSchedOhId() {
		return schedOhId;
	}

	public void setSchedOhId(String schedOhId) {
		this.schedOhId = schedOhId;
	}

	@Override
	public int hashCode()
	{
		int result = 0;
		// A plain sum, so keys with the same values in swapped positions hash alike; for example,
		// ("a","b","c") and ("b","a","c") both give 97+98+99 = 294. Equals still tells them apart,
		// because it compares the fields position by position.
		result += (schedApId == null ? 0 : schedApId.hashCode());
		result += (schedTransactionId == null ? 0 : schedTransactionId.hashCode());
		result += (schedOhId == null ? 0 : schedOhId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof InterlockSchedulePK))
		{
			return false;
		}
		InterlockSchedulePK other = (InterlockSchedulePK) o;

		// Null-safe check: two nulls count as a match, while one null against a value counts as
		// different.
		if ((this.schedApId == null && other.schedApId != null)
				|| (this.schedApId != null && !this.schedApId.equals(other.schedApId)))
		{
			return false;
		}

		if ((this.schedTransactionId == null && other.schedTransactionId != null)
				|| (this.schedTransactionId != null && !this.schedTransactionId.equals(other.schedTransactionId)))
		{
			return false;
		}

		if ((this.schedOhId == null && other.schedOhId != null)
				|| (this.schedOhId != null && !this.schedOhId.equals(other.schedOhId)))
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString() 
	{
		return "InterlockUserRolePK [ schedApId = " + schedApId
				+ ", schedTransactionId = " + schedTransactionId
				+ ", schedOhId = " + schedOhId + " ]";
	}
}
