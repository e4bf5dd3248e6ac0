/*
 * Opens HomeActivity under different stored states and checks what it shows and starts. A
 * signed-in user sees their name and drawer rows, and LocationService is started. Without a
 * session the screen finishes, and with a ride on its way it hands off to RideActivity. With a
 * stored location the map gets the user's marker plus three driver markers from the server. The
 * address lines follow the stored location parts. When both location providers are off, a dialog
 * leads to location settings. The status dot follows the statusconn broadcast, and the drawer rows
 * open Profile or log out.
 */
package com.qualevel.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.qualevel.taxi.db.SQLiteHandler;
import com.qualevel.taxi.db.SessionManager;
import com.qualevel.taxi.db.StateManager;
import com.qualevel.taxi.obj.DeviceLocation;
import com.qualevel.taxi.service.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class HomeActivityTest extends AppTestCase {

    /**
     * setup runs create, start and resume and makes the window visible, so everything onResume
     * does has already happened.
     */
    private HomeActivity open() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * This works on any view, including adapter rows built outside a window.
     */
    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void signedInShowsTheUserAndTheDrawerRows() {
        signIn();
        HomeActivity home = open();
        assertFalse(home.isFinishing());
        assertEquals("Budi Santoso", text(home.getWindow().getDecorView(), R.id.nama));
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Only positions 1 and 2 are checked here, and drawerRowsOpenProfileAndLogOut clicks the
        // same two positions.
        assertEquals("Profile", text(drawer.getAdapter().getView(1, null, drawer), R.id.title));
        assertEquals("Logout", text(drawer.getAdapter().getView(2, null, drawer), R.id.title));
        // getNextStartedService takes the service HomeActivity started while opening.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void notSignedInFinishesAndARideOnItsWayOpensTheRideScreen() {
        // With no stored session, HomeActivity finishes itself straight away.
        assertTrue(open().isFinishing());

        signIn();
        // The on-the-way flag alone is enough for an opened HomeActivity to forward to
        // RideActivity.
        new StateManager(app).setOtwActive(true);
        open();
        assertEquals(RideActivity.class.getName(), nextStarted());
    }

    @Test
    public void mapShowsMyLocationAndTheDriversNearby() throws Exception {
        signIn();
        // A stored location lets the map draw the user's marker without waiting for a fix.
        new SQLiteHandler(app).setDeviceLocation(new DeviceLocation("-6.1754", "106.8272",
                "Jalan Medan Merdeka", "Gambir", "Jakarta Pusat", "DKI Jakarta", "Indonesia"));
        HomeActivity home = open();
        // A one-element array lets the lambda hand the map out, since a lambda can't assign a
        // local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        // getMapAsync may answer later and the driver list comes from the server, so the test
        // waits for all four markers: the user and three drivers.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 4);
        List<Marker> markers = map[0].getMarkers();
        // Marker order is fixed: the user's marker first, then the drivers, with Joko Widodo last.
        assertEquals("Your location", markers.get(0).getTitle());
        assertEquals(106.8272, markers.get(0).getPosition().longitude, 1e-9);
        assertEquals("Agus Salim", markers.get(1).getTitle());
        // The snippet holds the driver's distance from the stored point, followed by the text " Km
        // from you".
        assertEquals("0.07 Km from you", markers.get(1).getSnippet());
        assertEquals("Joko Widodo", markers.get(3).getTitle());
        // The first address line joins the street and kecamatan, and the second joins the
        // kabupaten and province.
        assertEquals("Jalan Medan Merdeka, Gambir", text(home.getWindow().getDecorView(), R.id.txt_alamat));
        assertEquals("Jakarta Pusat, DKI Jakarta", text(home.getWindow().getDecorView(), R.id.txt_kota));

        // icon_go clears the map and at once redraws only the user's marker. The driver markers
        // come back later, after another answer from the server.
        home.findViewById(R.id.icon_go).performClick();
        assertEquals(1, map[0].getMarkers().size());
        waitFor(() -> map[0].getMarkers().size() == 4);
    }

    @Test
    public void bothProvidersOffAsksToOpenLocationSettings() {
        signIn();
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        // With both providers disabled, HomeActivity can't get a fix and asks the user to turn
        // location on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        open();
        idle();
        // The dialog is shown through the main looper, so the idle before this is needed to find
        // it showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button leads to the system screen for location source settings, checked
        // through the action of the started intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void statusDotFollowsTheConnection() {
        signIn();
        View status = open().findViewById(R.id.status);
        // This is the same statusconn broadcast LocationService sends after each fix, and the dot
        // colour follows its connected extra.
        app.sendBroadcast(new Intent("statusconn").putExtra("connected", true));
        idle();
        // getCreatedFromResId tells which drawable resource the background was inflated from:
        // green for connected, red for disconnected.
        assertEquals(R.drawable.circle_green, shadowOf(status.getBackground()).getCreatedFromResId());
        app.sendBroadcast(new Intent("statusconn").putExtra("connected", false));
        idle();
        assertEquals(R.drawable.circle_red, shadowOf(status.getBackground()).getCreatedFromResId());
    }

    @Test
    public void drawerRowsOpenProfileAndLogOut() {
        signIn();
        HomeActivity home = open();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Clicking row 1 starts ProfileActivity.
        shadowOf(drawer).performItemClick(1);
        assertEquals(ProfileActivity.class.getName(), nextStarted());

        // Row 2 logs out: it wipes the stored user and the session, finishes Home and opens
        // AuthActivity.
        shadowOf(drawer).performItemClick(2);
        // After logout the stored user's name reads as an empty string, not null.
        assertEquals("", new SQLiteHandler(app).getUserDetails().getFullName());
        assertFalse(new SessionManager(app).isLoggedIn());
        assertTrue(home.isFinishing());
        assertEquals(AuthActivity.class.getName(), nextStarted());
    }
}
