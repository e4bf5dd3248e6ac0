/*
 * Follows a taxi order placed from HomeActivity. The pickup button opens a dialog prefilled with
 * the stored address, and its order button sends requestorder. The screen then shows a countdown
 * frame while it waits for a driver. The tests move the main looper's clock in 11-second jumps to
 * pass each wait period, counting push-order calls on the server. Two timeouts each push the order
 * again, and the third aborts it. openHome has to come first in most tests, since it stores the
 * session and the location the order reads.
 */
package com.qualevel.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualevel.taxi.db.SQLiteHandler;
import com.qualevel.taxi.db.StateManager;
import com.qualevel.taxi.obj.DeviceLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

public class OrderTest extends AppTestCase {

    private HomeActivity home;
    /**
     * The controller is kept so a test can pause and resume the same activity.
     */
    private ActivityController<HomeActivity> controller;

    private void openHome() {
        signIn();
        new SQLiteHandler(app).setDeviceLocation(new DeviceLocation("-6.1754", "106.8272",
                "Jalan Medan Merdeka", "Gambir", "Jakarta Pusat", "DKI Jakarta", "Indonesia"));
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    /**
     * The dialog found is the one the pickup click just showed, so both field and button belong to
     * this order.
     */
    private Dialog order(String destination) {
        home.findViewById(R.id.btn_pickup).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_destination)).setText(destination);
        dialog.findViewById(R.id.btn_order).performClick();
        return dialog;
    }

    /**
     * server.calls keeps repeated endpoint names, so the frequency gives how many times an
     * endpoint was hit.
     */
    private int calls(String endpoint) {
        return Collections.frequency(server.calls, endpoint);
    }

    private String countdown() {
        return ((TextView) home.findViewById(R.id.countdown)).getText().toString();
    }

    @Test
    public void emptyDestinationSendsNothing() {
        openHome();
        // A destination of only spaces counts as empty, so the check applies to the trimmed text.
        Dialog dialog = order("  ");
        // The my-location field joins all five stored address parts with ", ", country included.
        assertEquals("Jalan Medan Merdeka, Gambir, Jakarta Pusat, DKI Jakarta, Indonesia",
                ((EditText) dialog.findViewById(R.id.input_myloc)).getText().toString());
        assertEquals("You need set your location detail", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("requestorder"));
    }

    @Test
    public void orderWaitsRetriesTwiceThenAborts() throws Exception {
        openHome();
        order("In front of the station");
        // A countdown ending in " Second" shows that the server accepted the order and the wait
        // has begun.
        waitFor(() -> countdown().endsWith(" Second"));
        assertEquals("waiting", server.orders.get("1").status);
        assertEquals(View.VISIBLE, home.findViewById(R.id.frame_wait).getVisibility());
        for (int push = 1; push <= 2; push++) {
            // This is a final copy of the loop counter for the lambda below, which can't capture
            // the changing push.
            int pushes = push;
            // One 11-second jump passes one wait period. The first jump must give 1 push-order and
            // the second 2, each followed by a restarted countdown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            waitFor(() -> calls("push-order") == pushes && countdown().endsWith(" Second"));
        }
        // The third timeout does not push again but aborts the order, so the push-order count
        // stays at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> "aborted".equals(server.orders.get("1").status));
        assertEquals(2, calls("push-order"));
        assertEquals(View.GONE, home.findViewById(R.id.frame_wait).getVisibility());
        // The abort clears the stored wait flag and shows a dialog carrying the dialog_try string.
        assertFalse(new StateManager(app).isWaitDriver());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.dialog_try), message.getText().toString());
    }

    @Test
    public void orderWithoutALocationYetWaitsForIt() {
        signIn();
        // No location is stored here, so the order is refused with a toast and requestorder is
        // never called.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        order("In front of the station");
        assertEquals("Waiting your location...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("requestorder"));
    }

    @Test
    public void waitRunsOnceAfterPauseAndEndsWhenTheRetryFails() throws Exception {
        openHome();
        order("In front of the station");
        waitFor(() -> countdown().endsWith(" Second"));
        // Pausing and resuming must not start a second timer: one timeout has to give exactly one
        // push-order.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> calls("push-order") > 0 && countdown().endsWith(" Second"));
        assertEquals(1, calls("push-order"));
        // This points later requests at a different local port, so the next push can't reach the
        // server. Its failure ends the wait and unlocks the drawer.
        System.setProperty("taxi.api.url", "http://127.0.0.1:1/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> !new StateManager(app).isWaitDriver());
        assertEquals(View.GONE, home.findViewById(R.id.frame_wait).getVisibility());
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
    }

    @Test
    public void pendingWaitResumesAndLocksBackAndDrawer() {
        // This stored wait, with a wait time of 6000, is what HomeActivity picks up and resumes
        // when it opens.
        new StateManager(app).setWaitDriver(true);
        new StateManager(app).setWaitDriverTime(6000);
        openHome();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.frame_wait).getVisibility());
        assertTrue(countdown().endsWith(" Second"));
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // During the wait the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        // Back is ignored during the wait, so the activity does not finish.
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }
}
