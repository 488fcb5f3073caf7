package com.elranix.interlock.spring.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.core.GrantedAuthority;

public class InMemoryTokenManagerTest {

    private final InMemoryTokenManager m_Manager = new InMemoryTokenManager();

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
        m_Manager.removeToken(request);
        assertNull(m_Manager.getUserFromToken(token));
        assertFalse(m_Manager.validToken(token));
    }

    @Test
    public void tokenExpiresAfterItsTimeout() throws InterruptedException {
        String token = m_Manager.addBasicToken(details("bob"), 50);
        assertTrue(m_Manager.validToken(token));
        Thread.sleep(100);
        assertFalse(m_Manager.validToken(token));
        assertNull(m_Manager.getUserFromToken(token));
    }
}
