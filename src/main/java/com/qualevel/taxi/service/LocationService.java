/*
 * On every fix the service reverse-geocodes on the thread that delivers the fix and replaces the
 * stored location. It then broadcasts "locationhome" and pings the server with the stored user id
 * and the coordinates. Updates are requested in onCreate and removed in onDestroy, and the service
 * cannot be bound, only started. Both broadcasts are limited to this package by setPackage.
 */
package com.qualevel.taxi.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.qualevel.taxi.api.RestClient;
import com.qualevel.taxi.db.SQLiteHandler;
import com.qualevel.taxi.obj.DeviceLocation;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Follows the device's location for the signed-in user: each fix is stored with its address as the
 * one DeviceLocation row, announced as "locationhome", and pinged to the server, whose answer is
 * announced as "statusconn".
 */
public class LocationService extends Service implements LocationListener {

    private LocationManager locationManager;
    private SQLiteHandler db;
    private Geocoder geocoder;

    @Override
    public void onCreate() {
        super.onCreate();
        db = new SQLiteHandler(this);
        geocoder = new Geocoder(this, Locale.getDefault());
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Each provider is requested separately, so one that is missing or not permitted, which
        // throws a RuntimeException, does not stop the other; if both fail, the service runs with
        // no updates. The values 10000 ms and 10 m are minimum time and distance hints.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                locationManager.requestLocationUpdates(provider, 10000, 10, this);
            } catch (RuntimeException e) {
                Log.e("TAKSI", "no updates from " + provider + ": " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Without this, the LocationManager would keep calling the listener after the service is
        // destroyed.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        String lat = String.valueOf(location.getLatitude());
        String lng = String.valueOf(location.getLongitude());
        Address address = null;
        try {
            // getFromLocation can block on the network; updates requested from onCreate arrive on
            // the main thread's Looper, so the geocoding runs there.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty())
                address = addresses.get(0);
        } catch (IOException e) {
            Log.e("TAKSI", "geocoder: " + e.getLocalizedMessage());
        }

        // Without an address the coordinates are still stored, with every address column null.
        if (address == null) {
            db.setDeviceLocation(new DeviceLocation(lat, lng, null, null, null, null, null));
        } else {
            db.setDeviceLocation(new DeviceLocation(lat, lng, address.getThoroughfare(),
                    address.getSubLocality(), address.getSubAdminArea(), address.getAdminArea(),
                    address.getCountryName()));
        }
        // Sent only after the row is written, so a receiver that calls getDeviceLocation sees this
        // fix.
        sendBroadcast(new Intent("locationhome").setPackage(getPackageName()));

        // getUserID returns 0 when no user is stored, and the ping is sent anyway.
        RestClient.getClient().ping(db.getUserID(), lat, lng).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                boolean connected = false;
                // A non-2xx status, a body that is not JSON, a missing api_status or any other
                // exception leaves connected false.
                try {
                    connected = response.isSuccessful()
                            && new JSONObject(response.body().string()).getInt("api_status") == 1;
                } catch (Exception e) {
                    Log.d("TAKSI", "ping: " + e.getLocalizedMessage());
                }
                sendStatus(connected);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("TAKSI", "ping failure: " + t.getLocalizedMessage());
                // A network failure also reports false, so every ping ends in exactly one
                // statusconn broadcast.
                sendStatus(false);
            }
        });
    }

    private void sendStatus(boolean connected) {
        sendBroadcast(new Intent("statusconn").setPackage(getPackageName()).putExtra("connected", connected));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
