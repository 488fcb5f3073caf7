/*
 * Builds the login chain once for the whole class: a Hibernate SessionFactory over an in-memory H2
 * database with two local users, a GlamStandIn serving GLAM_USERS, and KrestUserService feeding
 * KrestAuthenticationProvider, ProviderManager and KrestAuthenticationFilter with an
 * InMemoryTokenManager and KrestEntryPoint. Tests either call the provider directly through
 * login() or pass mock requests through a filter with Basic, form or token credentials, then read
 * the status, headers, redirect and SecurityContextHolder. Database rows and issued tokens carry
 * over between tests because all of it is static; only the security context is cleared after each
 * test.
 */
package com.elranix.interlock.spring.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elranix.interlock.dao.UserDao;
import com.elranix.interlock.dbo.InterlockRole;
import com.elranix.interlock.dbo.InterlockUser;
import com.elranix.interlock.dbo.InterlockUserRole;
import com.elranix.sog.client.config.GlamConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;

import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.codec.Base64;
import org.springframework.security.core.context.SecurityContextHolder;

import standin.glam.GlamStandIn;

/**
 * The filter, provider and user service over an H2 user table, with the GLAM stand-in on a free
 * port. Local: alice/A1 (ROLE_USER), bob/OLD. GLAM: bob/NEW, carol/C1 (GLAM_NOC, GLAM_ADMIN),
 * dave/D1.
 */
public class KrestSecurityTest {

    /**
     * bob's GLAM password NEW differs from his local OLD, and carol exists only here, which the
     * password-update and user-creation tests depend on.
     */
    private static final String GLAM_USERS = "{\"users\": ["
            + "{\"userId\": \"G2\", \"userName\": \"bob\", \"password\": \"NEW\", \"firstName\": \"Bob\", \"roles\": [\"GLAM_NOC\"]},"
            + "{\"userId\": \"G3\", \"userName\": \"carol\", \"password\": \"C1\", \"firstName\": \"Carol\", \"roles\": [\"GLAM_NOC\", \"GLAM_ADMIN\"]},"
            + "{\"userId\": \"G4\", \"userName\": \"dave\", \"password\": \"D1\", \"roles\": [\"GLAM_NOC\"]}]}";

    private static SessionFactory s_Factory;
    private static GlamStandIn s_Glam;
    private static KrestUserService s_Users;
    private static KrestAuthenticationProvider s_Provider;
    private static ProviderManager s_Manager;
    private static KrestAuthenticationFilter s_Filter;

    @BeforeClass
    public static void setUp() throws Exception {
        // hbm2ddl "create" builds the tables for the three annotated entities, and
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between sessions, so UserDao and
        // KrestUserService see the same rows.
        Configuration cfg = new Configuration().addAnnotatedClass(InterlockUser.class)
                .addAnnotatedClass(InterlockRole.class).addAnnotatedClass(InterlockUserRole.class)
                .setProperty("hibernate.connection.url", "jdbc:h2:mem:security;DB_CLOSE_DELAY=-1")
                .setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
                .setProperty("hibernate.hbm2ddl.auto", "create");
        s_Factory = cfg.buildSessionFactory(new StandardServiceRegistryBuilder().applySettings(cfg.getProperties()).build());
        UserDao users = new UserDao();
        users.setSessionFactory(s_Factory);
        users.addUserWithRoles(user("L1", "alice", "A1"), Arrays.asList("ROLE_USER"));
        // bob is stored with no roles and with the same id G2 that GLAM uses for him.
        users.addUserWithRoles(user("G2", "bob", "OLD"), null);

        // GlamStandIn.start takes a File, so the JSON is written to a temp file removed when the
        // JVM exits.
        File data = File.createTempFile("glam", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), GLAM_USERS.getBytes("UTF-8"));
        s_Glam = GlamStandIn.start(0, data);

        // The wiring the README shows.
        GlamConfig glam = new GlamConfig();
        glam.setUrl("http://localhost:" + s_Glam.getPort());
        s_Users = new KrestUserService();
        s_Users.setSessionFactory(s_Factory);
        s_Users.setGlamConfig(glam);
        s_Provider = new KrestAuthenticationProvider();
        s_Provider.setuserDetailsService(s_Users);
        s_Manager = new ProviderManager();
        s_Manager.setProviders(Arrays.asList(s_Provider));
        // These afterPropertiesSet calls run the checks a Spring container would run once all
        // setters are done.
        s_Manager.afterPropertiesSet();
        s_Filter = new KrestAuthenticationFilter();
        s_Filter.setAuthenticationManager(s_Manager);
        s_Filter.setTokenManager(new InMemoryTokenManager());
        s_Filter.setAuthenticationEntryPoint(new KrestEntryPoint());
        // As a host's settings would: a failed form login is left to the entry point to answer.
        s_Filter.setAuthenticationFailureHandler((request, response, failed) -> { });
        s_Filter.afterPropertiesSet();
    }

    private static InterlockUser user(String id, String name, String password) {
        InterlockUser u = new InterlockUser(id);
        u.setUserUsername(name);
        u.setUserPassword(password);
        return u;
    }

    @AfterClass
    public static void tearDown() {
        s_Glam.stop();
        s_Factory.close();
    }

    @After
    public void clearContext() {
        SecurityContextHolder.clearContext();
    }

    /**
     * Reduces authorities to their names so sets compare regardless of authority class or order.
     */
    private static Set<String> roles(Collection<? extends GrantedAuthority> authorities) {
        Set<String> roles = new HashSet<String>();
        for (GrantedAuthority a : authorities) {
            roles.add(a.getAuthority());
        }
        return roles;
    }

    private static Authentication login(String name, String password) {
        // Calls the provider directly, not the ProviderManager, which would throw when every
        // provider returns null; that lets the unknown-user test see a null result.
        return s_Provider.authenticate(new UsernamePasswordAuthenticationToken(name, password));
    }

    private static MockHttpServletResponse filter(Filter filter, MockHttpServletRequest request, MockFilterChain chain)
            throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        filter.doFilter(request, response, chain);
        return response;
    }

    private static MockHttpServletRequest basic(String credentials, String accept) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/request");
        // Credentials are "name:password" in Base64; the Accept header picks the entry point's
        // answer, 401 for JSON and a login redirect for text/html.
        request.addHeader("Authorization", "Basic " + new String(Base64.encode(credentials.getBytes("UTF-8"))));
        request.addHeader("Accept", accept);
        return request;
    }

    private static MockHttpServletRequest form(String name, String password) {
        // j_username and j_password posted to /j_spring_security_check form the form login the
        // filter handles.
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/j_spring_security_check");
        request.addParameter("j_username", name);
        request.addParameter("j_password", password);
        return request;
    }

    @Test
    public void localUserLogsInWithItsRoles() {
        // Lowercase "a1" is accepted against the stored "A1", and alice has no GLAM record, so the
        // local check ignores letter case.
        Authentication auth = login("alice", "a1");
        assertEquals("L1", ((KrestUser) auth.getPrincipal()).getUserId());
        assertEquals(new HashSet<String>(Arrays.asList("ROLE_USER")), roles(auth.getAuthorities()));
    }

    @Test(expected = BadCredentialsException.class)
    public void wrongPasswordGlamDoesNotConfirmIsRefused() {
        // alice is unknown to GLAM, so nothing confirms the wrong password and the provider throws
        // BadCredentialsException.
        login("alice", "wrong");
    }

    @Test
    public void wrongPasswordConfirmedOnGlamUpdatesLocalUser() {
        // bob's password OLD does not match, GLAM accepts NEW, and the local row is then rewritten
        // with GLAM's password and first name.
        assertNotNull(login("bob", "NEW"));
        UserDao users = new UserDao();
        users.setSessionFactory(s_Factory);
        InterlockUser bob = users.findByUsername("bob");
        assertEquals("NEW", bob.getUserPassword());
        assertEquals("Bob", bob.getUserFirstname());
    }

    @Test
    public void glamUserIsCreatedLocallyWithRolesFromGlam() {
        // carol's GLAM roles GLAM_NOC and GLAM_ADMIN map to ROLE_USER and ROLE_ADMIN, both at
        // login and when the local user created from GLAM is loaded again.
        Set<String> expected = new HashSet<String>(Arrays.asList("ROLE_USER", "ROLE_ADMIN"));
        assertEquals(expected, roles(login("carol", "C1").getAuthorities()));
        KrestUser local = (KrestUser) s_Users.loadUserByUsername("carol");
        assertEquals("G3", local.getUserId());
        assertEquals(expected, roles(local.getAuthorities()));
    }

    @Test
    public void userGlamDoesNotKnowGetsNoAuthentication() {
        // A user in neither store gets null from the provider, not an exception.
        assertNull(login("nobody", "x"));
    }

    @Test
    public void basicLoginReturnsTokenThatLetsLaterRequestsPass() throws Exception {
        MockFilterChain chain = new MockFilterChain();
        MockHttpServletResponse response = filter(s_Filter, basic("dave:D1", "application/json"), chain);
        // A non-null chain request shows the filter passed the Basic request on after
        // authenticating it.
        assertNotNull(chain.getRequest());
        String token = (String) response.getHeader(KrestAuthenticationFilter.KSES_HEADER_TOKEN);
        assertNotNull(token);

        // Clearing the context between requests makes each later pass rely on the token alone.
        SecurityContextHolder.clearContext();
        MockHttpServletRequest byHeader = new MockHttpServletRequest("GET", "/request");
        byHeader.addHeader(KrestAuthenticationFilter.KSES_HEADER_TOKEN, token);
        chain = new MockFilterChain();
        filter(s_Filter, byHeader, chain);
        // assertSame shows the filter forwards the very request object, not a wrapper.
        assertSame(byHeader, chain.getRequest());
        assertEquals("dave", SecurityContextHolder.getContext().getAuthentication().getName());

        SecurityContextHolder.clearContext();
        MockHttpServletRequest byParam = new MockHttpServletRequest("GET", "/request");
        // The same token is also accepted as a request parameter.
        byParam.addParameter(KrestAuthenticationFilter.KSES_PARAM_TOKEN, token);
        chain = new MockFilterChain();
        filter(s_Filter, byParam, chain);
        assertSame(byParam, chain.getRequest());
    }

    @Test
    public void formLoginReturnsToken() throws Exception {
        MockHttpServletResponse response = filter(s_Filter, form("alice", "A1"), new MockFilterChain());
        assertNotNull(response.getHeader(KrestAuthenticationFilter.KSES_HEADER_TOKEN));
        assertEquals("alice", SecurityContextHolder.getContext().getAuthentication().getName());
    }

    @Test
    public void formLoginWithTheDefaultHandlersAnswersOnceAndKeepsTheToken() throws Exception {
        // A second filter without the no-op failure handler, so Spring's default success and
        // failure handlers are the ones tested.
        KrestAuthenticationFilter filter = new KrestAuthenticationFilter();
        filter.setAuthenticationManager(s_Manager);
        filter.setTokenManager(new InMemoryTokenManager());
        filter.setAuthenticationEntryPoint(new KrestEntryPoint());
        filter.afterPropertiesSet();
        // Even with the default failure handling, a wrong form login ends as 401.
        assertEquals(401, filter(filter, form("alice", "wrong"), new MockFilterChain()).getStatus());

        // As a container does, headers added once the success redirect has committed the response are lost.
        MockHttpServletResponse response = new MockHttpServletResponse() {
            @Override
            public void addHeader(String name, String value) {
                if (!isCommitted()) {
                    super.addHeader(name, value);
                }
            }
        };
        // Success redirects and commits the response, so the token header is found only if the
        // filter added it before that redirect.
        filter.doFilter(form("alice", "A1"), response, new MockFilterChain());
        assertNotNull(response.getRedirectedUrl());
        assertNotNull(response.getHeader(KrestAuthenticationFilter.KSES_HEADER_TOKEN));
    }

    @Test
    public void failedLoginReachesEntryPoint() throws Exception {
        MockFilterChain chain = new MockFilterChain();
        MockHttpServletResponse response = filter(s_Filter, basic("alice:wrong", "application/json"), chain);
        assertEquals(401, response.getStatus());
        // A null chain request shows a failed Basic login stops the chain.
        assertNull(chain.getRequest());

        response = filter(s_Filter, form("alice", "wrong"), new MockFilterChain());
        assertEquals(401, response.getStatus());
    }

    @Test
    public void entryPointRedirectsHtmlClientsToLogin() throws Exception {
        MockHttpServletResponse response = filter(s_Filter, basic("alice:wrong", "text/html"), new MockFilterChain());
        assertEquals("http://localhost/spring_security_login", response.getRedirectedUrl());
    }

    @Test
    public void formFilterAddsTokenHeader() throws Exception {
        // KrestFormAuthenticationFilter needs only an authentication manager here; its header is
        // checked by the literal name "KSES-Token".
        KrestFormAuthenticationFilter formFilter = new KrestFormAuthenticationFilter();
        formFilter.setAuthenticationManager(s_Manager);
        formFilter.afterPropertiesSet();
        MockHttpServletResponse response = filter(formFilter, form("alice", "A1"), new MockFilterChain());
        assertNotNull(response.getHeader("KSES-Token"));
    }
}
