/*
 * Checks a username/password token against the record that KrestUserService loads. If the local
 * check fails, or no local record exists, it asks the service to confirm the credentials against
 * Glam. Two flags choose how the local comparison runs: passwordStoredInHash compares the received
 * password with the stored value ignoring case, hashPassword first MD5-hashes the stored value,
 * and with both false a plain case-insensitive comparison is used. On success a new token carrying
 * the KrestUser and its authorities is returned; a mismatch ends in BadCredentialsException. The
 * user service must be set through setuserDetailsService before authenticate is called.
 */
package com.elranix.interlock.spring.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * Provides basic Krest Authentication Provider services.
 *
 */
public class KrestAuthenticationProvider implements AuthenticationProvider {

	private final static Logger logger = Logger.getLogger(KrestAuthenticationProvider.class);
        /**
         * Must be injected before authenticate runs; authenticate calls it without a null check,
         * so an unset service fails with NullPointerException.
         */
        private KrestUserService m_userDetailsService;

    /**
     * @return the m_userDetailsService
     */
    public KrestUserService getuserDetailsService() {
        return m_userDetailsService;
    }

    /**
     * @param m_userDetailsService the m_userDetailsService to set
     */
    public void setuserDetailsService(KrestUserService m_userDetailsService) {
        this.m_userDetailsService = m_userDetailsService;
    }

    /**	Indicates whether passwords are stored (in the DB) as a hash. */
    private boolean passwordStoredInHash = true;
    
    /** Indicates whether the stored password should be hashed before comparison * */
    private boolean hashPassword = true;
    
	/**
	 * Generates a HASH from the provided value.
	 * @param value
	 * @return String
	 */
	protected String MD5(String value) {
		
		// Returned unchanged when the charset or digest lookup fails, so callers get an empty
		// string rather than an exception.
		String md5 = "";
		
		try {
			
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] pwdByteArray = value.getBytes("UTF-8");
			byte[] digest = md.digest(pwdByteArray);
			StringBuilder digested = new StringBuilder();
			
			for(byte b : digest) {
				
				// Masking with 0xFF turns the signed byte into 0..255 so negative bytes print as
				// two hex digits; for example byte -1 becomes 255 and appends "FF", and the
				// 16-byte digest yields 32 uppercase hex characters.
				digested.append(String.format("%02X", 0xFF & b) );
				
			}
			
			md5 = digested.toString();
			
		} catch(UnsupportedEncodingException ex) {
			
			logger.error("Could not find character set...cannot confirm password.");
			
		} catch(NoSuchAlgorithmException ex) {
			
			logger.error("Could not find message digest...cannot confirm password.");
			
		}
		
		return md5;
		
	}
	
    /**
     * Authenticates the provided username_password pair.
     * @param authentication Authentication
     * @return Authentication
     * @throws AuthenticationException
     */
    @Override
    public Authentication authenticate(Authentication authentication)
    		throws AuthenticationException {

    	// Any other token type would throw ClassCastException here; supports limits this provider
    	// to this token type.
    	UsernamePasswordAuthenticationToken auth = (UsernamePasswordAuthenticationToken)authentication;
        // String.valueOf turns a null principal or credential into the text "null" instead of
        // failing.
        String username = String.valueOf(auth.getPrincipal());
        String password = String.valueOf(auth.getCredentials());
        
        // A null result means no local, non-deleted user, which sends control to the Glam lookup
        // in the final else branch.
        KrestUser userDetails = (KrestUser)m_userDetailsService.loadUserByUsername(username);

        if(userDetails != null) {
        
        	// Starts true, so in the first branch only the Glam sync result can turn it false.
        	boolean match = true;
        	
        	if(passwordStoredInHash) {
        		
	            if(logger.isDebugEnabled()) {
	            	logger.debug("Comparing stored password with received password.");
	            }
	            
	            // Case-insensitive, so a hex hash matches whether it was sent in upper or lower
	            // case.
	            if(!userDetails.getPassword().toLowerCase().equals(password.toLowerCase())) {

		            logger.warn("Password did not match user details." );
	            	
        		    //  Password does not match...check again on GLAM
            		if(logger.isDebugEnabled()) {
            	
	                	logger.debug("Sync check user details on Glam." );
            			
            		}
            		
	            	// The Glam sync decides the outcome: it is true only when Glam holds exactly
	            	// this password and an existing local record with Glam's user id was updated.
	            	match = m_userDetailsService.syncUserDetails(username, password);
	            	
	            }
	            
	            // Every branch stores the received password on the user before the match result is
	            // checked, even when it did not match.
	            userDetails.setHashPwd(password);
	            
        	} else if(hashPassword) {

	            // The stored value is hashed here, so the client must send the hex MD5 of the
	            // stored password, in either case; surrounding whitespace is trimmed on both
	            // sides.
	            String digested = MD5(userDetails.getPassword());
	            
        		if(logger.isDebugEnabled()) {
	            	
	            	logger.debug("Comparing MD5 of stored password with received password.");
	            	
		        }
        		
	            if(!digested.toLowerCase().trim().equals(password.toLowerCase().trim())) {
	            	
		            logger.warn("MD5 password did not match user details." );
	            	match = false;
	            	
	            }
        		
	            userDetails.setHashPwd(password);
	            
        	} else {
        		
	            if(logger.isDebugEnabled()) {
	            	logger.debug("Comparing stored password with received password.");
	            }
	            
	            if(!userDetails.getPassword().toLowerCase().equals(password.toLowerCase())) {
		            logger.warn("Password did not match user details." );
	            	match = false;
	            }
	            
	            userDetails.setHashPwd(password);
	            
        		
        	}
        	
        	if(match) {
        	
	            // The principal is the loaded KrestUser and the credentials are null.
	            return new UsernamePasswordAuthenticationToken(
	                    userDetails,
	                    null,
	                    userDetails.getAuthorities());
        	
        	} else {

            	throw new org.springframework.security.authentication.BadCredentialsException("Password did not match.");
            	
	        
        	}
        	
        } else {
        
        	try {
        		// With no local user, the Glam lookup may create one. A null result makes this
        		// method return null, which Spring Security's provider contract treats as this
        		// provider not deciding.
        		userDetails = m_userDetailsService.checkOnGlam(username, password);
        		if(userDetails == null)
        			return null;
        		userDetails.setHashPwd(password);
        		return new UsernamePasswordAuthenticationToken(
        				userDetails,
	                    null,
	                    userDetails.getAuthorities());
	            
	    	} catch( BadCredentialsException ex) {
        	
        		logger.error("Glam credentials did not check out either.");
        		// Rethrown after logging so the caller still sees the bad-credentials failure.
        		throw ex;
        		
        	}
        
        }
        
        
      
	}

	/**
	 * Identifies whether an authentication request is a UsernamePassword.
	 * @param type
	 * @return boolean
	 */
    @Override
	public boolean supports(Class<? extends Object> type) {
      // True for UsernamePasswordAuthenticationToken and its subclasses, matching the cast in
      // authenticate.
      return UsernamePasswordAuthenticationToken.class.isAssignableFrom(type);
	}

}
