/*
 * Tests SessionManager's login flag under Robolectric. State is written through one instance and
 * read through a fresh one, so each check sees what reached storage. The tests also check the
 * USER_CREDENTIALS preference file and its IS_LOGIN key directly.
 */
package com.selteza.mparivahan.session;

import android.content.Context;

import com.selteza.mparivahan.model.LoginRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Logs in through one manager and returns a new one, so callers see only what was stored; only
     * the mobile number is set.
     */
    private SessionManager loggedIn() {
        LoginRequest user = new LoginRequest();
        user.setMobile("9876543210");
        new SessionManager(context).createLoginSession(user);
        return new SessionManager(context);
    }

    @Test
    public void storingAUserLogsIn() {
        assertFalse(new SessionManager(context).isLoggedIn());
        SessionManager session = loggedIn();
        assertTrue(session.isLoggedIn());
        assertEquals("9876543210", session.getUserDetails().getMobileNo());
        assertTrue(context.getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE).getBoolean("IS_LOGIN", false));
    }

    @Test
    public void logoutLogsOut() {
        loggedIn().logout();
        assertFalse(new SessionManager(context).isLoggedIn());
        assertFalse(context.getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE).getBoolean("IS_LOGIN", false));
    }

    @Test
    public void clearingTheSessionLogsOut() {
        SessionManager session = loggedIn();
        // Both this instance and a new one must report logged out, so clearSession has to reset
        // the stored flag as well as this object.
        session.clearSession();
        assertFalse(session.isLoggedIn());
        assertFalse(new SessionManager(context).isLoggedIn());
    }
}
