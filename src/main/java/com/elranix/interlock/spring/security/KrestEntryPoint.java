/*
 * Decides how an unauthenticated request is answered from its Accept header. Clients that accept
 * text/html are sent to the configured login page through Spring's
 * LoginUrlAuthenticationEntryPoint. Every other client, including one with no Accept header, gets
 * a 401 error with a fixed message.
 */
package com.elranix.interlock.spring.security;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;

/**
 * Implements simplified AuthenticationEntryPoint according to Spring Security configuration
 *
 */
public class KrestEntryPoint implements AuthenticationEntryPoint {

	/** The login page text/html clients are redirected to: Spring Security's generated one by default. */
	private String loginFormUrl = "/spring_security_login";

	public void setLoginFormUrl(String loginFormUrl) {
		this.loginFormUrl = loginFormUrl;
	}

	/**
	 * @see org.springframework.security.web.AuthenticationEntryPoint#commence(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, org.springframework.security.core.AuthenticationException)
	 */
	@Override
	public void commence(HttpServletRequest httpReq, HttpServletResponse httpRes, AuthenticationException ae) throws IOException, ServletException {
		
		// The servlet API treats header names case-insensitively, so "accept" also finds an
		// "Accept" header.
		String accept = httpReq.getHeader("accept");
		System.out.println("accept " +accept);
		
		if(accept != null) {
			
			if(accept.contains("text/html")) {
			
				// A new delegate is built on every call, so it always uses the current
				// loginFormUrl.
				LoginUrlAuthenticationEntryPoint loginEntryPoint = new LoginUrlAuthenticationEntryPoint();
				loginEntryPoint.setLoginFormUrl(loginFormUrl);
				System.out.println("Text HTML");
				loginEntryPoint.commence(httpReq, httpRes, ae);
				
			} else {
				
				// Non-HTML clients get a plain 401 instead of a redirect to a page they cannot
				// render.
				httpRes.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized: Authentication token was either missing or invalid.");
				
				
			}
		} else {
			
			httpRes.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized: Authentication token was either missing or invalid.");
			
		}
		
		
	}

}
