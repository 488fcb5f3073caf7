/*
 * Spring Security user that also carries an external user id and a copy of the password received
 * at login. Equality needs both the user id and the username to be non-null and equal, and
 * clearPassword does nothing.
 */
package com.elranix.interlock.spring.security;

import java.io.Serializable;
import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

public class KrestUser extends User implements Serializable {
	
	private static final long serialVersionUID = 201310150759L;
	
	/**
	 * Supplied by the caller and may be null, in which case equals never matches this user.
	 */
	private String m_UserId;
	/**
	 * KrestAuthenticationProvider sets this to the password the client sent.
	 */
	private String m_HashPwd;

	public KrestUser(String userId,
			String username,
			String password,
			boolean enabled,
			boolean accountNonExpired,
			boolean credentialsNonExpired,
			boolean accountNonLocked,
			Collection<? extends GrantedAuthority> authorities) {
			
		//throws IllegalArgumentException if a null value is passed in for any of the parameters or if the authorities collection only contains null values
		super(username, password, enabled, accountNonExpired, credentialsNonExpired, accountNonLocked, authorities); //throws java.lang.IllegalArgumentException
		
		// Only the id is kept here; every other constructor argument is held by the parent User.
		this.m_UserId = userId;
		
	}
	
	/**
	 * @return the m_HashPwd
	 */
	public String getHashPwd() {
		return m_HashPwd;
	}

	/**
	 * @param m_HashPwd the m_HashPwd to set
	 */
	public void setHashPwd(String m_HashPwd) {
		this.m_HashPwd = m_HashPwd;
	}

	public void clearPassword() {
		
		//Intentionally empty: the password is retained.
		
	}
	
	/**
	 * @return the m_UserId
	 */
	public String getUserId() {
		return m_UserId;
	}
	
	/**
	 * @see org.springframework.security.core.userdetails.User#equals(java.lang.Object)
	 */
	public boolean equals(Object rhs) {
		
		// Also false for null, since instanceof is false for null.
		if(!(rhs instanceof KrestUser)) {
			
			return false;
			
		} else {
			
			//Check on both User and UserID
			KrestUser user = (KrestUser)rhs;
			
			// A null id on either side makes the result false, including when a user is compared
			// with itself.
			if(user.getUserId() != null && this.m_UserId != null && user.getUserId().equals(this.m_UserId)) {
				
				if(user.getUsername() != null && this.getUsername() != null && user.getUsername().equals(this.getUsername())) {
					
					return true;
					
				} else {
					
					return false;
					
				}
				
			} else {
				
				return false;
				
			}
			
		}
		
	}


}
