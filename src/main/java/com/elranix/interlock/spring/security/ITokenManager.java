/*
 * Contract for issuing, looking up, validating and removing session tokens, each tied to a
 * TokenDetails that holds the user and client address; implementations decide where tokens are
 * kept.
 */
package com.elranix.interlock.spring.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;

public interface ITokenManager {
    /**
     * 1000 * 60 * 60 * 8 = 28,800,000 ms, eight hours. It is computed in int, well under its
     * limit, then widened to long.
     */
    public static final long DEFAULT_TIMEOUT_MS = 1000 * 60 * 60 * 8;
    boolean validToken(String token);

    TokenDetails getUserFromToken(String token);

    TokenDetails getUserFromUsername(String userName);

    String getToken(TokenDetails userDetails);

    String addToken(TokenDetails details);

    String addToken(TokenDetails user, long timeout);

    String addBasicToken(TokenDetails user, long timeout);

    void removeToken(HttpServletRequest request);

    String addTokenHeader(Authentication authentication, HttpServletRequest request, HttpServletResponse response);

    String addBasicTokenHeader(Authentication authentication, HttpServletRequest request, HttpServletResponse response);
}
