/*
 * Runs AuthActivity against the test server. The launcher entry shows the form, or forwards
 * straight to HomeActivity when a session exists. A correct email and password store customer 1
 * locally, set the session and leave a GCM token on the server. Wrong credentials keep the form
 * open and show the server's own message. An empty field is refused before anything is sent.
 */
package com.qualevel.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.qualevel.taxi.db.SQLiteHandler;
import com.qualevel.taxi.db.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AuthActivityTest extends AppTestCase {

    @Test
    public void launcherOpensHomeWhenSignedInElseTheForm() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AuthActivity form = Robolectric.buildActivity(AuthActivity.class, launch).setup().get();
        assertNotNull(form.findViewById(R.id.btn_login));
        assertFalse(form.isFinishing());

        signIn();
        // After signIn, the same launch finishes at once and starts HomeActivity instead of
        // showing the form.
        assertTrue(Robolectric.buildActivity(AuthActivity.class, launch).setup().get().isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted());
    }

    private AuthActivity signInWith(String email, String password) {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.input_email)).setText(email);
        ((EditText) auth.findViewById(R.id.input_password)).setText(password);
        // The click only sends the request. The answer arrives later, so callers have to waitFor
        // its effects.
        auth.findViewById(R.id.btn_login).performClick();
        return auth;
    }

    @Test
    public void goodPairStoresTheUserAndOpensHome() throws Exception {
        AuthActivity auth = signInWith("budi@example.com", "rahasia1");
        // Finishing marks the end of the success path, so the stored user and session are only
        // read after it.
        waitFor(() -> auth.isFinishing());
        assertEquals("Budi Santoso", new SQLiteHandler(app).getUserDetails().getFullName());
        assertEquals(1, new SQLiteHandler(app).getUserID());
        assertTrue(new SessionManager(app).isLoggedIn());
        assertEquals(HomeActivity.class.getName(), nextStarted());
        // A non-null gcm_token shows that signing in also sent a registration token to the server
        // for customer 1.
        assertNotNull(server.customer(1).gcm_token);
    }

    @Test
    public void wrongPasswordStaysOnTheFormWithTheServersMessage() throws Exception {
        AuthActivity auth = signInWith("budi@example.com", "wrong");
        // This waits for any toast and then checks its text, so a different message fails the
        // assertion instead of timing out.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        signInWith("budi@example.com", "");
        // There is no answer to wait for here, so a short fixed sleep gives any request that was
        // wrongly sent time to reach the server.
        Thread.sleep(200);
        assertEquals("Please enter your email and password", ShadowToast.getTextOfLatestToast());
        // server.calls records every endpoint the server was asked for, so an empty list proves
        // validation stopped the request.
        assertTrue(server.calls.isEmpty());
    }
}
