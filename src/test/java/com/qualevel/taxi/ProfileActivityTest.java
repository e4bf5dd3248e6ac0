/*
 * Checks that ProfileActivity fills its fields with customer 1's stored details. A changed name is
 * sent to the server and written to the local store. A HomeActivity opened earlier shows the new
 * name once it resumes. A blank name is refused before any updateprofile call.
 */
package com.qualevel.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.qualevel.taxi.db.SQLiteHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ProfileActivityTest extends AppTestCase {

    private ProfileActivity profile;

    private EditText field(int id) {
        return (EditText) profile.findViewById(id);
    }

    @Test
    public void savedNameReachesServerStoredUserAndHome() throws Exception {
        signIn();
        // Home is built before Profile, so its pause and resume after the save show whether it
        // rereads the stored name.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Budi Santoso", field(R.id.input_full_name).getText().toString());
        assertEquals("budi@example.com", field(R.id.input_email).getText().toString());
        assertEquals("081234567890", field(R.id.input_phone).getText().toString());

        field(R.id.input_full_name).setText("Budi S. Wijaya");
        profile.findViewById(R.id.btn_save).performClick();
        // The toast is the only sign that the save round trip has finished.
        waitFor(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Budi S. Wijaya", server.customer(1).full_name);
        // A name-only change leaves the password on the server as it was.
        assertEquals("rahasia1", server.customer(1).password);
        assertEquals("Budi S. Wijaya", new SQLiteHandler(app).getUserDetails().getFullName());

        home.pause().resume();
        assertEquals("Budi S. Wijaya", ((TextView) home.get().findViewById(R.id.nama)).getText().toString());
    }

    @Test
    public void emptyNameSendsNothing() throws Exception {
        signIn();
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // A single space counts as an empty name.
        field(R.id.input_full_name).setText(" ");
        profile.findViewById(R.id.btn_save).performClick();
        Thread.sleep(200);
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        // Only updateprofile is looked for, so other calls made while Profile opens don't affect
        // this check.
        assertFalse(server.calls.contains("updateprofile"));
    }
}
