/*
 * Feeds simulated fixes to LocationService through Robolectric's LocationManager and checks what
 * follows. The fix and its geocoded address are stored in SQLiteHandler, and a locationhome
 * broadcast goes out. The position is sent to the server for the signed-in customer. A statusconn
 * broadcast then reports whether that send reached the server.
 */
package com.qualevel.taxi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.qualevel.taxi.AppTestCase;
import com.qualevel.taxi.db.SQLiteHandler;
import com.qualevel.taxi.obj.DeviceLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

public class LocationServiceTest extends AppTestCase {

    /** Gives the location manager a fix and returns the "statusconn" broadcast that follows. */
    private Intent fix(String provider, double lat, double lng) throws Exception {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listener the service registered when it was
        // created.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // statusconn depends on the server's answer, so waiting for it waits for the whole
        // handling of the fix.
        waitFor(() -> status() != null);
        return status();
    }

    /**
     * This scans all broadcasts sent so far and returns the first statusconn. Each test runs with
     * a new application, so broadcasts from earlier tests never show up.
     */
    private Intent status() {
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if ("statusconn".equals(intent.getAction()))
                return intent;
        return null;
    }

    @Test
    public void fixIsStoredWithItsAddressAnnouncedAndPinged() throws Exception {
        signIn();
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        Address address = new Address(Locale.getDefault());
        address.setThoroughfare("Jalan Thamrin");
        address.setSubLocality("Menteng");
        address.setSubAdminArea("Jakarta Pusat");
        address.setAdminArea("DKI Jakarta");
        address.setCountryName("Indonesia");
        // The service's private geocoder field is reached by reflection so its shadow can return
        // this one address.
        shadowOf((Geocoder) ReflectionHelpers.getField(service, "geocoder")).setFromLocation(Arrays.asList(address));

        Intent status = fix(LocationManager.GPS_PROVIDER, -6.19, 106.82);

        DeviceLocation stored = new SQLiteHandler(app).getDeviceLocation();
        // Coordinates are stored as strings, so the fix's -6.19 reads back as "-6.19".
        assertEquals("-6.19", stored.getLat());
        assertEquals("Jalan Thamrin", stored.getJalan());
        assertEquals("Menteng", stored.getKecamatan());
        assertEquals("Jakarta Pusat", stored.getKabupaten());
        assertEquals("DKI Jakarta", stored.getProvinsi());
        assertEquals("Indonesia", stored.getNegara());
        // locationhome is the first broadcast, ahead of statusconn.
        assertEquals("locationhome", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The default of false means a missing extra would fail this check.
        assertEquals(true, status.getBooleanExtra("connected", false));
        assertEquals("106.82", server.customer(1).longitude);
    }

    @Test
    public void noAddressAndNoServerStillStoresTheFixAndReportsDisconnected() throws Exception {
        signIn();
        Robolectric.buildService(LocationService.class).create();
        // The server is stopped after create, so the position send fails while the fix is still
        // stored.
        server.stop();

        // The default of true means a missing extra would fail this check rather than pass as
        // disconnected.
        assertEquals(false, fix(LocationManager.NETWORK_PROVIDER, -6.2, 106.8).getBooleanExtra("connected", true));
        assertEquals("106.8", new SQLiteHandler(app).getDeviceLocation().getLng());
        // With no address set on the geocoder, the street is stored as null, not as an empty
        // string.
        assertNull(new SQLiteHandler(app).getDeviceLocation().getJalan());
    }
}
