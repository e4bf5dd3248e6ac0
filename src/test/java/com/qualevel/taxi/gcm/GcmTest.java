/*
 * Plays GCM pushes through the app. push sends the RECEIVE broadcast and checks that the receiver
 * started GcmIntentService. It then builds that service and calls onHandleIntent with the same
 * intent. An accept push during a wait switches StateManager from waiting to on-the-way and opens
 * RideActivity with the driver's details. Finish and cancel pushes end the ride with a dialog that
 * returns Home. An untyped push is dropped with its wake lock released, and a send error posts a
 * notification that opens HomeActivity.
 */
package com.qualevel.taxi.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.qualevel.taxi.AppTestCase;
import com.qualevel.taxi.HomeActivity;
import com.qualevel.taxi.R;
import com.qualevel.taxi.RideActivity;
import com.qualevel.taxi.db.StateManager;
import com.qualevel.taxi.obj.DriverData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class GcmTest extends AppTestCase {

    private StateManager state;

    @Before
    public void state() {
        // Each test gets a new StateManager over the same application context the app code uses.
        state = new StateManager(app);
    }

    /** Delivers a push as GCM does: the broadcast reaches the receiver, which starts the service. */
    private void push(Intent extras) {
        // Earlier started services, such as LocationService started by HomeActivity, are cleared
        // so the next started service is the one this push caused.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run the started service, so the test creates it and calls
        // onHandleIntent itself on the test thread. The idle afterwards runs whatever the handler
        // posted.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        idle();
    }

    @Test
    public void acceptWhileHomeIsActiveOpensTheRideScreenWithTheDriver() {
        signIn();
        state.setWaitDriver(true);
        state.setWaitDriverTime(8000);
        Robolectric.buildActivity(HomeActivity.class).setup();

        // The extras of an accept push: the push type plus the driver's name, car number and
        // phone.
        push(new Intent().putExtra("api_type", "api_accept_order").putExtra("full_name", "Agus Salim")
                .putExtra("car_number", "B 1234 TX").putExtra("phone", "0811111111"));

        // The accept turns the on-the-way flag on and the waiting flag off, then starts
        // RideActivity because Home is in front.
        assertTrue(state.isOtwActive());
        assertFalse(state.isWaitDriver());
        assertEquals(RideActivity.class.getName(), nextStarted());
        // This RideActivity is built without the started intent, so the details it shows come from
        // what the push stored.
        RideActivity ride = Robolectric.buildActivity(RideActivity.class).setup().get();
        assertEquals("Agus Salim", ((TextView) ride.findViewById(R.id.txt_driver_name)).getText().toString());
        assertEquals("B 1234 TX", ((TextView) ride.findViewById(R.id.txt_car_number)).getText().toString());
        assertEquals("0811111111", ((TextView) ride.findViewById(R.id.txt_phone)).getText().toString());
        // RideActivity marks the ride active while it is resumed, and rideEnds shows that pausing
        // clears the flag.
        assertTrue(state.isRideActive());
    }

    /** Ends a ride with the ride screen in front; returns what its dialog said. */
    private String rideEnds(Intent push) {
        state.setOtwActive(true);
        // Stored driver data keeps RideActivity open; rideScreenWithNoDriverReturnsHome shows that
        // without it the screen finishes at once.
        state.setDataDriver(new DriverData("Agus Salim", "B 1234 TX", "-6.176", "106.827", "1", "11", "0811111111"));
        ActivityController<RideActivity> ride = Robolectric.buildActivity(RideActivity.class).setup();

        push(push);

        assertFalse(state.isOtwActive());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The dialog's positive button is what takes the user back to HomeActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(HomeActivity.class.getName(), nextStarted());
        // Pausing the ride screen is what clears the ride-active flag checked next.
        ride.pause();
        assertFalse(state.isRideActive());
        return message;
    }

    @Test
    public void finishedRideShowsTheNoteAndCancelledTheReason() {
        // A finish push adds the finish_note after the fixed sentence about the ride being
        // finished.
        assertEquals("Your ride is finished. Thank you",
                rideEnds(new Intent().putExtra("api_type", "api_finish_order").putExtra("finish_note", "Thank you")));
        // A cancel push adds the reason after the colon. This second call sets the ride up again,
        // and the latest dialog is the new one.
        assertEquals("Your ride was cancelled: Car broke down",
                rideEnds(new Intent().putExtra("api_type", "api_cancel_order").putExtra("reason", "Car broke down")));
    }

    @Test
    public void rideScreenWithNoDriverReturnsHome() {
        // With no driver data stored, RideActivity finishes straight away and starts HomeActivity.
        assertTrue(Robolectric.buildActivity(RideActivity.class).setup().get().isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted());
    }

    @Test
    public void dataPushWithoutATypeIsDroppedAndReleasesTheWakeLock() {
        push(new Intent().putExtra("message", "hello"));
        // A push without api_type does nothing, but the latest wake lock must still end up
        // released.
        assertFalse(shadowOf(app.getSystemService(PowerManager.class)).getLatestWakeLock().isHeld());
    }

    @Test
    public void sendErrorPostsANoticeThatOpensHome() {
        // Setting message_type makes getMessageType return send_error instead of the default
        // message type.
        push(new Intent().putExtra("message_type", "send_error").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
