/*
 * Extends Spring's form login filter: the parent class extracts and authenticates the username and
 * password. When that succeeds, a random UUID is added to the response under the KSES-Token
 * header. Before delegating, the request parameter names are printed.
 */
package com.elranix.interlock.spring.security;

import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;

public class KrestFormAuthenticationFilter extends UsernamePasswordAuthenticationFilter  {

	/** Tokenised symbolic representation of user identity **/
	private static final String KSES_HEADER_TOKEN = "KSES-Token";
	
	public KrestFormAuthenticationFilter() {
		
		super();
		
	}

	@Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException {
		
		System.out.println("here???");
		
		String ksesToken = null;
		
		Map<String, String[]> parms = request.getParameterMap();
		
		for(String param : parms.keySet()) {
			
			System.out.println(param);
			
		}
		
		if( (ksesToken = request.getHeader(KSES_HEADER_TOKEN)) != null) {
			
			
		}
		
        BasicAuthenticationFilter basicAuthFilter = new BasicAuthenticationFilter();
        
        // The parent reads the username and password parameters and passes them to the
        // authentication manager, which may throw AuthenticationException instead of returning.
        Authentication auth = super.attemptAuthentication(request, response);
        
        // Only a non-null result gets the header, and each successful call produces a fresh UUID.
        if(auth != null) {
        	
    		//Create KSES token...
    		response.addHeader(KSES_HEADER_TOKEN, UUID.randomUUID().toString());
    		
        }
        
        return auth;
    }

	

}
