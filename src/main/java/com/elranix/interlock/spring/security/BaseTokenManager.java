/*
 * Builds the token strings that subclasses store, and returns them to clients in a response
 * header. buildToken and buildBasicToken join the user's name, the current time (full tokens only)
 * and the client address with an uppercase hex MD5 of the name, the user id and a fresh 128-bit
 * random number. They then Base64-encode the result. The two header methods accept only KrestUser
 * principals and wrap them in TokenDetails with the request's remote host. They then call the
 * subclass's addToken or addBasicToken, which stores the token with a timeout, and write the
 * header only when a token comes back.
 */
package com.elranix.interlock.spring.security;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.codec.Base64;

public abstract class BaseTokenManager implements ITokenManager {
    private static final Logger logger
            = Logger.getLogger(BaseTokenManager.class);

    /**
     * Produces the Base64 of "username:millis:clientIP:HEX", where HEX is the 16-byte MD5 digest
     * as 32 uppercase hex digits. The digest input holds a new random number, so two calls for the
     * same user give different tokens even within the same millisecond. Returns null if MD5 or
     * UTF-8 is unavailable.
     */
    protected String buildToken(TokenDetails user) {
        Random r = new SecureRandom();
        r.nextInt();
        String token = "";
        StringBuilder sb = new StringBuilder();
        sb.append(user.getUserDetails().getUsername());
        sb.append(":");
        sb.append(Long.toString(Calendar.getInstance().getTimeInMillis()));
        sb.append(":");
        sb.append(user.getClientIP());

        StringBuilder md5Build = new StringBuilder();
        md5Build.append(user.getUserDetails().getUsername());
        md5Build.append(":");
        md5Build.append(user.getUserDetails().getUserId());
        md5Build.append(":");
        // BigInteger(128, r) is uniform over 0 to 2^128-1 and is appended in decimal.
        md5Build.append(new BigInteger(128, r)); // a fresh secret, not the password

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] md5BuildBytes = md5Build.toString().getBytes("UTF-8");
            byte[] digest = md.digest(md5BuildBytes);

            StringBuilder digested = new StringBuilder();
            for (byte b : digest) {
                // %02X pads each byte to two uppercase digits and formats a negative byte by its
                // unsigned value, so -1 becomes "FF" and 10 becomes "0A", and the digest always
                // gives exactly 32 characters.
                digested.append(String.format("%02X", b));
            }

            if (logger.isDebugEnabled()) {
                logger.debug("MD5 of hash computed.");
            }

            sb.append(":");
            sb.append(digested.toString());
            // Decoding the token gives back the plain colon-separated string; only the digest part
            // depends on the random number.
            byte[] base64 = Base64.encode(sb.toString().getBytes("UTF-8"));
            token = new String(base64);

            if (logger.isDebugEnabled()) {
                logger.debug("Token generated.");
            }

            return token;
        } catch (NoSuchAlgorithmException ex) {
            logger.error("Token manager could not generate hash. " + ex);
            return null;
        } catch (UnsupportedEncodingException ex) {
            logger.error("Token manager could not use unsupported encoding. " + ex);
            return null;
        }
    }

    /**
     * Same steps as buildToken but without the timestamp, giving Base64 of
     * "username:clientIP:HEX". Tokens differ between calls only because of the random number in
     * the digest.
     */
    protected String buildBasicToken(TokenDetails user) {
        Random r = new SecureRandom();
        r.nextInt();
        String token = "";
        StringBuilder sb = new StringBuilder();
        sb.append(user.getUserDetails().getUsername());
        sb.append(":");
        sb.append(user.getClientIP());

        StringBuilder md5Build = new StringBuilder();
        md5Build.append(user.getUserDetails().getUsername());
        md5Build.append(":");
        md5Build.append(user.getUserDetails().getUserId());
        md5Build.append(":");
        md5Build.append(new BigInteger(128, r)); // a fresh secret, not the password

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] md5BuildBytes = md5Build.toString().getBytes("UTF-8");
            byte[] digest = md.digest(md5BuildBytes);

            StringBuilder digested = new StringBuilder();
            for (byte b : digest) {
                digested.append(String.format("%02X", b));
            }

            if (logger.isDebugEnabled()) {
                logger.debug("MD5 of hash computed.");
            }

            sb.append(":");
            sb.append(digested.toString());
            byte[] base64 = Base64.encode(sb.toString().getBytes("UTF-8"));
            token = new String(base64);

            if (logger.isDebugEnabled()) {
                logger.debug("Token generated.");
            }

            return token;
        } catch (NoSuchAlgorithmException ex) {
            logger.error("Token manager could not generate hash. " + ex);
            return null;
        } catch (UnsupportedEncodingException ex) {
            logger.error("Token manager could not use unsupported encoding. " + ex);
            return null;
        }
    }

    /**
     * Issues a token only for a KrestUser principal; any other principal returns null and leaves
     * the response untouched. The single-argument addToken gives the token
     * ITokenManager.DEFAULT_TIMEOUT_MS.
     */
    @Override
    public String addTokenHeader(Authentication authentication, HttpServletRequest request, HttpServletResponse response) {
        // Use KrestUser to create token.
        String token = null;
        if (authentication.getPrincipal() instanceof KrestUser) {
            KrestUser authUser = (KrestUser) authentication.getPrincipal();
            // getRemoteHost may return a host name rather than an IP when the container resolves
            // names; whatever it returns becomes part of the token text.
            TokenDetails tokenDetails = new TokenDetails(authUser, request.getRemoteHost());

            token = addToken(tokenDetails);
            if (token != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Adding token for user: " + tokenDetails.getUserDetails().getUsername());
                }

                // A non-null return means the manager now holds this token, so the client only
                // receives tokens it can later present.
                response.addHeader(KrestAuthenticationFilter.KSES_HEADER_TOKEN, token);
            }
        }
        return token;
    }

    @Override
    public String addBasicTokenHeader(Authentication authentication, HttpServletRequest request, HttpServletResponse response) {
        // Use KrestUser to create token.
        String token = null;
        if (authentication.getPrincipal() instanceof KrestUser) {
            KrestUser authUser = (KrestUser) authentication.getPrincipal();
            TokenDetails tokenDetails = new TokenDetails(authUser, request.getRemoteHost());

            // 30 * 1000 = 30000 ms, passed as the timeout the manager sets on the details.
            token = addBasicToken(tokenDetails, 30 * 1000); // Add Basic Token for 30 seconds only...
            if (token != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Adding token for user: " + tokenDetails.getUserDetails().getUsername());
                }

                response.addHeader(KrestAuthenticationFilter.KSES_HEADER_TOKEN, token);
            }
        }
        return token;
    }
}
