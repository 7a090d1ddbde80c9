/*
 * Checks Token against mock POST requests sharing one session. saveToken and resetToken copy the
 * session's struts.token into the request's token attribute, and isTokenValid accepts a token
 * parameter only when it equals that value. A missing session value or parameter fails the check.
 */
package com.jalrolix.vas.token;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TokenTest {

    /**
     * A null token leaves the parameter absent rather than empty.
     */
    private static MockHttpServletRequest post(MockHttpSession session, String token) {
        MockHttpServletRequest req = new MockHttpServletRequest("POST", "/");
        req.setSession(session);
        if (token != null) {
            req.setParameter("token", token);
        }
        return req;
    }

    @Test
    public void formToken() {
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("struts.token", "abc");
        MockHttpServletRequest form = post(session, null);
        Token.saveToken(form);
        assertEquals("abc", form.getAttribute("token"));

        assertTrue(Token.isTokenValid(post(session, "abc")));
        // Passing twice shows a check does not consume the token.
        assertTrue(Token.isTokenValid(post(session, "abc")));
        assertFalse(Token.isTokenValid(post(session, "abd")));

        session.setAttribute("struts.token", "def");
        MockHttpServletRequest reset = post(session, null);
        Token.resetToken(reset);
        assertEquals("def", reset.getAttribute("token"));
        // Once the session value changes, the old token fails.
        assertFalse(Token.isTokenValid(post(session, "abc")));
        assertTrue(Token.isTokenValid(post(session, "def")));
    }

    @Test
    public void missingValuesAreInvalid() {
        MockHttpSession session = new MockHttpSession();
        assertFalse(Token.isTokenValid(post(session, "abc")));
        // The session key token is not struts.token, so this stores no valid token.
        session.setAttribute("token", "abc");
        assertFalse(Token.isTokenValid(post(session, null)));

        MockHttpServletRequest form = post(session, null);
        Token.saveToken(form);
        // Without struts.token, saveToken creates no token.
        assertNull(session.getAttribute("token"));
        assertNull(form.getAttribute("token"));
        assertFalse(Token.isTokenValid(post(session, "abc")));
    }
}
