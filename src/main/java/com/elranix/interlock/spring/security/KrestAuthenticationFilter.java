/*
 * Servlet filter that authenticates each request by one of three routes, tried in order: an issued
 * token, an HTTP Basic Authorization header, then the inherited form-login processing. doFilter
 * reads the token from the KSES-Token header or the _token parameter and asks the token manager
 * for its details. A live token restores an empty security context and lets the request through.
 * Otherwise Basic credentials are checked and, on success, a 30-second token is issued; failing
 * that, authenticateForm runs the parent's login flow and issues a full token.
 */
package com.elranix.interlock.spring.security;

import java.io.IOException;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.codec.Base64;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.authentication.NullRememberMeServices;
import org.springframework.security.web.authentication.RememberMeServices;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.security.web.authentication.session.NullAuthenticatedSessionStrategy;
import org.springframework.security.web.authentication.session.SessionAuthenticationStrategy;
import org.springframework.util.Assert;

/**
 * This filter will add functionality on existing
 * UsernamePasswordAuthenticationFilter to include a security token and basic
 * authentication. When a user is logged in, this filter will automatically
 * assign a token to the consumer and send it as a header for future
 * interactions. Once a token is determined as still valid, the incoming
 * request is allowed to pass on.
 */
public class KrestAuthenticationFilter extends UsernamePasswordAuthenticationFilter {

    /**
     * Used both to read an incoming token and to return a newly issued one, so clients echo back
     * the value they received.
     */
    public static final String KSES_HEADER_TOKEN = "KSES-Token";
    /**
     * Matched case-insensitively against parameter names, and read only when the header is absent.
     */
    public static final String KSES_PARAM_TOKEN = "_token";

    /**
     * Default that does nothing on login success or failure; only authenticateBasicHttp calls it.
     */
    private RememberMeServices rememberMeServices = new NullRememberMeServices();

    // Entry point for unauthenticated requests. Needs to be set.
    AuthenticationEntryPoint m_AuthenticationEntryPoint;

    public AuthenticationEntryPoint getAuthenticationEntryPoint() {
        return m_AuthenticationEntryPoint;
    }

    public void setAuthenticationEntryPoint(AuthenticationEntryPoint m_AuthenticationEntryPoint) {
        this.m_AuthenticationEntryPoint = m_AuthenticationEntryPoint;
    }

    /**
     * Charset used to turn the decoded Basic credential bytes into a string; the header text
     * itself is always read as UTF-8.
     */
    private String credentialsCharset = "UTF-8";

    public void setCredentialsCharset(String credentialsCharset) {
        Assert.hasText(credentialsCharset, "credentialsCharset cannot be null or empty");
        this.credentialsCharset = credentialsCharset;
    }

    /**
     * Returns the same configured charset for every request; the request argument is not
     * consulted.
     */
    protected String getCredentialsCharset(HttpServletRequest httpRequest) {
        return credentialsCharset;
    }

    /**
     * Read by both the Basic and the form failure paths.
     */
    private boolean ignoreFailure = false;

    /**
     * <p>
     * Allows control over whether an authentication failure should be ignored
     * and the FilterChain continue, or whether unauthorized access should be
     * signalled. The default is <code>false</code> (an authentication failure
     * will result in an unauthorized status).
     * </p>
     *
     * @return <code>true</code> if authentication failures should be ignored
     */
    protected boolean isIgnoreFailure() {
        return ignoreFailure;
    }

    public void setIgnoreFailure(boolean ignoreFailure) {
        this.ignoreFailure = ignoreFailure;
    }

    /**
     * Decides whether Basic credentials must be checked again. Suppose the context already holds
     * an authenticated UsernamePasswordAuthenticationToken named "bob": a header for "bob" gives
     * false, so the manager is skipped and authenticateBasicHttp returns null, while a header for
     * "alice" gives true. Any other authenticated, non-anonymous token type also gives false.
     */
    private boolean authenticationIsRequired(String username) {
        Authentication existingAuth = SecurityContextHolder.getContext().getAuthentication();
        // Authenticate when there is no authenticated user yet
        if (existingAuth == null || !existingAuth.isAuthenticated()) {
            return true;
        }

        // Limit username comparison to providers which use usernames (ie UsernamePasswordAuthenticationToken)
        if (existingAuth instanceof UsernamePasswordAuthenticationToken && !existingAuth.getName().equals(username)) {
            return true;
        }

        // An AnonymousAuthenticationToken together with a BASIC authentication request header
        // indicates re-authentication using the newly presented username.
        if (existingAuth instanceof AnonymousAuthenticationToken) {
            return true;
        }
        return false;
    }

    /**
     * This function is called for all requests that have basic authentication
     * headers. It authenticates the decoded username and password with the
     * authentication manager instead of running the parent
     * BasicAuthenticationFilter logic.
     *
     * @param header
     * @param request
     * @param response
     * @param chain
     */
    protected Authentication authenticateBasicHttp(String header, HttpServletRequest request,
            HttpServletResponse response, FilterChain chain) throws IOException, ServletException,
            AuthenticationException {

        Authentication authResult = null;

        // substring(6) removes the "Basic " prefix that doFilter checked; the remainder is Base64
        // of "username:password".
        byte[] base64Token = header.substring(6).getBytes("UTF-8");
        String token = new String(Base64.decode(base64Token), getCredentialsCharset(request));

        String username = "";
        String password = "";

        // Splits at the first colon only, so "bob:a:b" gives user "bob" and password "a:b". With
        // no colon, both stay empty strings and are still sent to the manager when
        // re-authentication is required.
        int delim = token.indexOf(":");

        if (delim != -1) {
            username = token.substring(0, delim);
            password = token.substring(delim + 1);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Basic Authentication Authorization header found for user '" + username + "'");
        }

        if (authenticationIsRequired(username)) {
            UsernamePasswordAuthenticationToken authRequest = new UsernamePasswordAuthenticationToken(
                    username, password);

            // Allow subclasses to set the "details" property
            authRequest.setDetails(authenticationDetailsSource.buildDetails(request));

            try {
                authResult = getAuthenticationManager().authenticate(authRequest);
            } catch (AuthenticationException failed) {
                // Authentication failed
                if (logger.isDebugEnabled()) {
                    logger.debug("Authentication request for user: " + username + " failed: " + failed.toString());
                }

                // The context is cleared before the failure is reported, so no earlier user stays
                // authenticated for this request.
                SecurityContextHolder.getContext().setAuthentication(null);

                rememberMeServices.loginFail(request, response);

                // The chain or the entry point runs here and the exception is then rethrown;
                // doFilter catches and logs it without running the chain again.
                if (ignoreFailure) {
                    chain.doFilter(request, response);
                } else {
                    m_AuthenticationEntryPoint.commence(request, response, failed);
                }
                throw failed;
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Authentication success: " + authResult.toString());
            }

            // Stored before returning so that the chain and the token issued in doFilter see the
            // authenticated user.
            SecurityContextHolder.getContext().setAuthentication(authResult);

            rememberMeServices.loginSuccess(request, response, authResult);
        }
        // Null only when authenticationIsRequired said no; a failed check always ends in the
        // exception above.
        return authResult;
    }

    /**
     * When true, the chain runs before successfulAuthentication after a form login; it is false by
     * default, which leaves the response to the success handler.
     */
    private boolean m_ContinueChainOnSuccess = false;
    /**
     * The default strategy leaves the HTTP session unchanged after a form login.
     */
    private SessionAuthenticationStrategy m_SessionAuthStrategy = new NullAuthenticatedSessionStrategy();

    /**
     * Used directly in doFilter and authenticateForm, so it must be set before the first request;
     * the Assert in getTokenManager does not guard those calls.
     */
    protected ITokenManager tokenManager;

    /**
     * Outcome of authenticateForm that doFilter switches on.
     */
    public static enum eFormAuthResult {

        NOT_AUTH_REQUEST,
        AUTH_FAIL,
        AUTH_SUCCESS
    }

    /**
     * Carries the outcome, the authentication on success and the exception on failure; fields that
     * are not set stay null.
     */
    private final class AuthResult {

        private eFormAuthResult m_AuthResult;
        private Authentication m_Authentication;
        private AuthenticationException m_AuthEx;

        public AuthResult(eFormAuthResult authResult, Authentication result) {
            m_AuthResult = authResult;
            m_Authentication = result;
        }

        public eFormAuthResult getAuthResult() {
            return m_AuthResult;
        }

        public void setAuthResult(eFormAuthResult m_AuthResult) {
            this.m_AuthResult = m_AuthResult;
        }

        public Authentication getAuthentication() {
            return m_Authentication;
        }

        public void setAuthentication(Authentication m_Authentication) {
            this.m_Authentication = m_Authentication;
        }

        public AuthenticationException getAuthEx() {
            return m_AuthEx;
        }

        public void setAuthEx(AuthenticationException m_AuthEx) {
            this.m_AuthEx = m_AuthEx;
        }

    }

    /**
     * This is our main authentication logic for the form version of the
     * UsernamePasswordAuthenticationFilter. It reports whether the request
     * was not an authentication request, failed, or succeeded.
     *
     * @param request
     * @param response
     * @throws IOException
     * @throws ServletException
     */
    public AuthResult authenticateForm(HttpServletRequest request,
            HttpServletResponse response, FilterChain chain) throws IOException, ServletException {

        // Starts as AUTH_FAIL, so any return that does not set another outcome reports failure.
        AuthResult result = new AuthResult(eFormAuthResult.AUTH_FAIL, null);

        if (!requiresAuthentication(request, response)) {
            chain.doFilter(request, response);
            result.setAuthResult(eFormAuthResult.NOT_AUTH_REQUEST);
            return result;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Request is to process authentication");
        }

        Authentication authResult;

        try {
            authResult = attemptAuthentication(request, response);
            // A null result leaves the outcome AUTH_FAIL with no exception attached.
            if (authResult == null) {
                // return immediately as subclass has indicated that it hasn't completed authentication
                return result;
            }
            // The session strategy runs only after a non-null result; an AuthenticationException
            // it throws is handled as a failed login.
            m_SessionAuthStrategy.onAuthentication(authResult, request, response);
        } catch (AuthenticationException failed) {
            // Authentication failed
            unsuccessfulAuthentication(request, response, failed);
            // The parent's failure handling has already run; the exception is kept so doFilter can
            // pass it to the entry point if the response is still open.
            result.setAuthEx(failed);
            return result;
        }

        // Add token header from authorization before the chain or the success handler commits the response
        tokenManager.addTokenHeader(authResult, request, response);

        if (m_ContinueChainOnSuccess) {
            chain.doFilter(request, response);
        }

        // The parent's success handling stores the authentication in the context and calls the
        // success handler, which may write or redirect the response.
        successfulAuthentication(request, response, authResult);
        result.setAuthResult(eFormAuthResult.AUTH_SUCCESS);
        result.setAuthentication(authResult);
        return result;
    }

    /**
     * Throws IllegalArgumentException when no manager has been set.
     */
    public ITokenManager getTokenManager() {
        Assert.notNull(tokenManager, "TokenManager has to be set.");
        return tokenManager;
    }

    public void setTokenManager(ITokenManager tokenManager) {
        this.tokenManager = tokenManager;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
        // These casts assume an HTTP servlet container; any other request type throws
        // ClassCastException.
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        Authentication auth = null;
        String ksesToken = null;

        // Stays true unless a live token is found, and decides whether the Basic and form paths
        // below run.
        boolean authenticate = true;

        if ((ksesToken = request.getHeader(KSES_HEADER_TOKEN)) == null) {
            Map<String, String[]> parms = request.getParameterMap();
            // Every parameter name is checked, so if several names match case-insensitively the
            // last one visited wins; only the first value of that parameter is used.
            for (String param : parms.keySet()) {
                if (param.equalsIgnoreCase(KSES_PARAM_TOKEN)) {
                    ksesToken = parms.get(param)[0];

                    if (logger.isDebugEnabled()) {
                        logger.debug("Parameter token found.");
                    }
                }
            }
        }

        // Add security token header to have the browser remember the token
        if (ksesToken != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Token is present, evaluating...");
            }

            // This lookup also evicts an expired token, so a stale token simply falls through to
            // Basic or form authentication.
            TokenDetails tokenDetails = tokenManager.getUserFromToken(ksesToken);
            if (tokenDetails != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Token found and still valid!");
                }

                // If we are already here, we do not need to worry about authenticating
                authenticate = false;

                Authentication checkAuth = SecurityContextHolder.getContext().getAuthentication();
                // Only an empty context triggers the re-login; an existing authentication is kept
                // as it is.
                if (checkAuth == null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Re-authenticate user.");
                    }
                    // Rebuilds credentials from the stored details, with getHashPwd as the
                    // password, and runs them through the authentication manager. An
                    // AuthenticationException here is not caught and propagates out of doFilter.
                    UsernamePasswordAuthenticationToken authentication
                            = new UsernamePasswordAuthenticationToken(tokenDetails.getUserDetails().getUsername(),
                                    tokenDetails.getUserDetails().getHashPwd());

                    authentication.setDetails(new WebAuthenticationDetailsSource()
                            .buildDetails(request));

                    SecurityContextHolder.getContext()
                            .setAuthentication(getAuthenticationManager().authenticate(authentication));
                    // The token is echoed back so that the client keeps sending it.
                    response.addHeader(KSES_HEADER_TOKEN, ksesToken);
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Already authenticated.");
                    }
                }

                // With a live token, the request always continues here and the Basic and form
                // paths are skipped.
                chain.doFilter(req, res);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Token not valid anymore");
                }
            }
        }

        // Look to see if we also have Basic authentication
        if (authenticate) {
            String header = request.getHeader("Authorization");

            // Requires "Basic " with a trailing space and exact case; other schemes fall through
            // to form processing.
            if (header != null && header.startsWith("Basic ")) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Performing basic authentication...");
                }
                try {
                    auth = authenticateBasicHttp(header, request, response, chain);

                    if (auth != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Basic authentication successded !!!");
                        }

                        // Create new token and add token to header...
                        // 30 second timeout for these cases as there is no mechanism by which to remove the token from the list
                        tokenManager.addBasicTokenHeader(auth, request, response);
                    }
                    // Also runs when auth is null because re-authentication was not required, so
                    // an already authenticated user passes without a new token.
                    chain.doFilter(req, res);
                } catch (AuthenticationException ex) {
                    // By this point authenticateBasicHttp has already continued the chain or
                    // started the entry point, so only logging is left to do.
                    logger.error("Basic authentication failed: " + ex);
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Performing other authentication...");
                }

                // authenticateForm runs the chain itself when the request is not a login request,
                // so NOT_AUTH_REQUEST needs no further action below.
                AuthResult formAuthResult = authenticateForm(request, response, chain);
                switch (formAuthResult.getAuthResult()) {
                    case NOT_AUTH_REQUEST:
                        if (logger.isDebugEnabled()) {
                            logger.debug("NOT_AUTH_REQUEST...");
                        }
                        break;
                    case AUTH_FAIL:
                        // A committed response means the failure handler has already written it;
                        // continuing the chain or starting the entry point would act on a response
                        // that was already sent.
                        if (response.isCommitted()) {
                            // The failure handler has answered already.
                        } else if (ignoreFailure) {
                            chain.doFilter(request, response);
                        } else {
                            m_AuthenticationEntryPoint.commence(request, response, formAuthResult.getAuthEx());
                        }
                        break;
                    case AUTH_SUCCESS:
                        // The token header and success handling were already done inside
                        // authenticateForm.
                        auth = formAuthResult.getAuthentication();
                        break;
                }
            }
        }
    }

}
