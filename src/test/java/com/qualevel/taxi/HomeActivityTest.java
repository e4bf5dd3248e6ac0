package com.qualevel.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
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
import java.util.concurrent.Callable;

public class HomeActivityTest extends AppTestCase {

    private HomeActivity open() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void signedInShowsTheUserAndTheDrawerRows() {
        signIn();
        HomeActivity home = open();
        assertFalse(home.isFinishing());
        assertEquals("Budi Santoso", ((TextView) home.findViewById(R.id.nama)).getText().toString());
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        assertEquals("Profile", rowTitle(drawer, 1));
        assertEquals("Logout", rowTitle(drawer, 2));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void notSignedInFinishesAndARideOnItsWayOpensTheRideScreen() {
        assertTrue(open().isFinishing());

        signIn();
        new StateManager(app).setOtwActive(true);
        open();
        assertEquals(RideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private GoogleMap map(HomeActivity home) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void mapShowsMyLocationAndTheDriversNearby() throws Exception {
        signIn();
        new SQLiteHandler(app).setDeviceLocation(new DeviceLocation("-6.1754", "106.8272",
                "Jalan Medan Merdeka", "Gambir", "Jakarta Pusat", "DKI Jakarta", "Indonesia"));
        HomeActivity home = open();
        final GoogleMap map = map(home);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() == 4;
            }
        });
        List<Marker> markers = map.getMarkers();
        assertEquals("Your location", markers.get(0).getTitle());
        assertEquals(-6.1754, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals("Agus Salim", markers.get(1).getTitle());
        assertEquals("0.07 Km from you", markers.get(1).getSnippet());
        assertEquals("Rudi Hartono", markers.get(2).getTitle());
        assertEquals("Joko Widodo", markers.get(3).getTitle());
        assertEquals("Jalan Medan Merdeka, Gambir", ((TextView) home.findViewById(R.id.txt_alamat)).getText().toString());
        assertEquals("Jakarta Pusat, DKI Jakarta", ((TextView) home.findViewById(R.id.txt_kota)).getText().toString());

        home.findViewById(R.id.icon_go).performClick();
        assertEquals(1, map.getMarkers().size());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() == 4;
            }
        });
    }

    @Test
    public void bothProvidersOffAsksToOpenLocationSettings() {
        signIn();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        open();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void statusDotFollowsTheConnection() {
        signIn();
        HomeActivity home = open();
        View status = home.findViewById(R.id.status);
        app.sendBroadcast(new Intent("statusconn").putExtra("connected", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.circle_green, shadowOf(status.getBackground()).getCreatedFromResId());
        app.sendBroadcast(new Intent("statusconn").putExtra("connected", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.circle_red, shadowOf(status.getBackground()).getCreatedFromResId());
    }

    @Test
    public void drawerRowsOpenProfileAndLogOut() {
        signIn();
        HomeActivity home = open();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(1);
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());

        shadowOf(drawer).performItemClick(2);
        assertEquals("", new SQLiteHandler(app).getUserDetails().getFullName());
        assertFalse(new SessionManager(app).isLoggedIn());
        assertTrue(home.isFinishing());
        Intent auth = nextStarted();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(AuthActivity.class, auth).setup().get().isFinishing());
    }
}
