/*
 * Holds a logged-in KrestUser with the client address and the timestamps that decide whether a
 * token has expired. The creation time is fixed at construction in epoch milliseconds, and
 * isActive adds the timeout, also in milliseconds, to it.
 */
package com.elranix.interlock.spring.security;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Spring security token details.
 *
 */
public class TokenDetails implements Serializable {
	
	private static final long serialVersionUID = 201310150759L;
	
	private KrestUser m_UserDetails;
	private String m_ClientIP;
	/**
	 * Stays 0 until setTimeout is called, so a new instance already reads as inactive.
	 */
	private long m_Timeout;
	private long m_Created;

	public TokenDetails(KrestUser userDetails, String clientIP) {
		
		this.m_UserDetails = userDetails;
		this.m_ClientIP = clientIP;
		this.m_Created = Calendar.getInstance().getTimeInMillis();
		
	}

	/**
	 * @return the m_ClientIP
	 */
	public String getClientIP() {
		return m_ClientIP;
	}

	/**
	 * @param m_ClientIP the m_ClientIP to set
	 */
	public void setClientIP(String m_ClientIP) {
		this.m_ClientIP = m_ClientIP;
	}

	/**
	 * @return the m_UserDetails
	 */
	public KrestUser getUserDetails() {
		return m_UserDetails;
	}

	/**
	 * @param m_UserDetails the m_UserDetails to set
	 */
	public void setUserDetails(KrestUser m_UserDetails) {
		this.m_UserDetails = m_UserDetails;
	}
	
	/**
	 * @return the m_Timeout
	 */
	public long getTimeout() {
		return m_Timeout;
	}

	/**
	 * @param m_Timeout the m_Timeout to set
	 */
	public void setTimeout(long m_Timeout) {
		this.m_Timeout = m_Timeout;
	}

	/**
	 * @return the m_Created
	 */
	public long getCreated() {
		return m_Created;
	}

	public boolean isActive() {
		
		boolean valid = false;
		
		long now = Calendar.getInstance().getTimeInMillis();
		
		// Active strictly before creation plus timeout: created 1000 with timeout 500 stays active
		// while now is below 1500 and becomes inactive once now reaches 1500.
		if((this.m_Created + this.m_Timeout) > now)
			valid = true;
		
		return valid;
		
	}

}
