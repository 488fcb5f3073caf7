/*
 * Tests InMemoryTokenManager on its own. A token from addToken or addBasicToken maps back to the
 * very same TokenDetails until it is removed through the request header or its timeout passes. The
 * Base64-decoded token must not end in an MD5 hex digest of "name:id:password", and tokens issued
 * from four threads at once must all stay valid.
 */
package com.elranix.interlock.spring.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.codec.Base64;

public class InMemoryTokenManagerTest {

    private final InMemoryTokenManager m_Manager = new InMemoryTokenManager();

    /**
     * Every user gets id "id-" plus the name and password "PWD", the values the digest check below
     * builds its MD5 input from.
     */
    private static TokenDetails details(String name) {
        KrestUser user = new KrestUser("id-" + name, name, "PWD", true, true, true, true,
                Collections.<GrantedAuthority>emptyList());
        return new TokenDetails(user, "127.0.0.1");
    }

    @Test
    public void tokenIsFoundAndValidUntilRemovedByHeader() {
        TokenDetails details = details("alice");
        String token = m_Manager.addToken(details);
        assertNotNull(token);
        assertSame(details, m_Manager.getUserFromToken(token));
        assertTrue(m_Manager.validToken(token));

        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader(KrestAuthenticationFilter.KSES_HEADER_TOKEN, token);
        // removeToken takes the request and reads the token from its KSES_HEADER_TOKEN header.
        m_Manager.removeToken(request);
        assertNull(m_Manager.getUserFromToken(token));
        assertFalse(m_Manager.validToken(token));
    }

    @Test
    public void tokenExpiresAfterItsTimeout() throws InterruptedException {
        // The 100 ms sleep outlasts the timeout of 50, after which both the validity check and the
        // lookup treat the token as gone.
        String token = m_Manager.addBasicToken(details("bob"), 50);
        assertTrue(m_Manager.validToken(token));
        Thread.sleep(100);
        assertFalse(m_Manager.validToken(token));
        assertNull(m_Manager.getUserFromToken(token));
    }

    @Test
    public void tokenCarriesNoDigestOfThePassword() throws Exception {
        String token = new String(Base64.decode(m_Manager.addToken(details("carol")).getBytes("UTF-8")), "UTF-8");
        byte[] md5 = MessageDigest.getInstance("MD5").digest("carol:id-carol:PWD".getBytes("UTF-8"));
        // "%032X" of the unsigned BigInteger gives 32 uppercase hex digits with leading zeros, so
        // a digest starting with byte 0x0A still gives a string starting "0A".
        assertFalse(token.endsWith(String.format("%032X", new BigInteger(1, md5))));
    }

    @Test
    public void concurrentLoginsKeepEveryToken() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<String>> tokens = new ArrayList<Future<String>>();
        // 4000 logins run on 4 threads; if concurrent adds overwrote each other, some returned
        // token would fail validToken below.
        for (int i = 0; i < 4000; i++) {
            final String name = "user" + i;
            tokens.add(pool.submit(() -> m_Manager.addToken(details(name))));
        }
        // shutdown lets queued tasks finish, and each get() waits for its own token.
        pool.shutdown();
        for (Future<String> token : tokens) {
            assertTrue(m_Manager.validToken(token.get()));
        }
    }
}
