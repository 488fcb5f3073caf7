/*
 * Keeps issued tokens in a HashMap from token string to TokenDetails, guarded by this instance's
 * monitor through synchronized methods. Each add first lets manageTokens purge inactive entries
 * once the map reaches 1024. It then builds a token through the base class and stores the details
 * with their timeout. Lookups and validation evict an entry as soon as its details report
 * inactive, and removeToken drops the token named in the request header.
 */
package com.elranix.interlock.spring.security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class InMemoryTokenManager
        extends BaseTokenManager
        implements ITokenManager {

    final private static Logger logger
            = Logger.getLogger(InMemoryTokenManager.class);
    /**
     * A purge threshold, not a hard cap: if every stored token is still active, nothing is removed
     * and the map keeps growing.
     */
    final static private int MAX_USERS = 1024;
    final private Map<String, TokenDetails> m_MemoryMap = new HashMap<>();

    /**
     * Called only from the synchronized add methods, so no other thread changes the map during the
     * scan.
     */
    protected synchronized void manageTokens() {
        if (m_MemoryMap.size() >= MAX_USERS) {
            logger.warn("More than maxiumum allowed tokens in this manager");

            // Keys are collected first and removed in a second loop, because removing from a
            // HashMap while iterating its keySet would throw ConcurrentModificationException.
            List<String> remove = new ArrayList<>();
            for (String keyToken : m_MemoryMap.keySet()) {
                TokenDetails details = m_MemoryMap.get(keyToken);
                if (details.isActive() == false) {
                    remove.add(keyToken);
                }
            }

            for (String remToken : remove) {
                if (m_MemoryMap.containsKey(remToken)) {
                    m_MemoryMap.remove(remToken);
                }
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("Number of tokens: " + m_MemoryMap.size());
            }
        }
    }

    @Override
    public String addToken(TokenDetails details) {
        // Not synchronized itself; the lock is taken by the two-argument overload.
        return addToken(details, ITokenManager.DEFAULT_TIMEOUT_MS);
    }

    @Override
    public synchronized String addToken(TokenDetails user, long timeout) {
        manageTokens();

        String token = buildToken(user);
        if (token != null) {
            // A duplicate token leaves the existing entry and its timeout unchanged, yet the token
            // is still returned to the caller.
            if (m_MemoryMap.containsKey(token) == false) {
                user.setTimeout(timeout);
                m_MemoryMap.put(token, user);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Token already exists for client details.");
                }
            }
        }
        // Return the token, or null if it could not be built.
        return token;
    }

    @Override
    public synchronized String addBasicToken(TokenDetails user, long timeout) {
        manageTokens();

        String token = buildBasicToken(user);
        if (token != null) {
            if (m_MemoryMap.containsKey(token) == false) {
                user.setTimeout(timeout);
                m_MemoryMap.put(token, user);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Token already exists for client details.");
                }
            }
        }
        // Return the token, or null if it could not be built.
        return token;
    }

    @Override
    public synchronized String getToken(TokenDetails userDetails) {
        String token = null;
        String tokenFromDetails = buildToken(userDetails);

        if (tokenFromDetails != null && m_MemoryMap.containsKey(tokenFromDetails)) {
            token = tokenFromDetails;
        }

        return token;
    }

    @Override
    public synchronized TokenDetails getUserFromToken(String token) {
        // A hit whose details are no longer active is deleted and reported as null, so callers see
        // an expired token the same way as an unknown one.
        TokenDetails tokenDetails = m_MemoryMap.get(token);
        if (tokenDetails != null) {
            if (tokenDetails.isActive() == false) {
                m_MemoryMap.remove(token);
                tokenDetails = null;
            }
        }
        return tokenDetails;
    }

    public TokenDetails getUserFromUsername(String userName) {
        // TODO: no link between a user and the current token is kept yet.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public synchronized boolean validToken(String token) {
        boolean valid = false;
        TokenDetails details = m_MemoryMap.get(token);
        if (details != null) {
            valid = details.isActive();
        }

        // An unknown token also lands here; removing an absent key leaves the map unchanged.
        if (valid == false) {
            m_MemoryMap.remove(token);
        }

        return valid;
    }

    @Override
    public synchronized void removeToken(HttpServletRequest request) {
        // do the actual removing of the token from the map
        String ksesToken = null;
        // Only the header is read, so a token sent as the _token request parameter is not removed
        // here.
        if ((ksesToken = request.getHeader(KrestAuthenticationFilter.KSES_HEADER_TOKEN)) != null) {
            if (m_MemoryMap.containsKey(ksesToken)) {
                m_MemoryMap.remove(ksesToken);
            }
        }
    }
}
