/*
 * Shows the driver of the current ride from StateManager and waits for the "taksicride" broadcast,
 * which ends the screen with a finished or cancelled message and a return to HomeActivity. While
 * resumed, the activity marks the ride active in StateManager and listens. On pause it clears the
 * flag and stops listening, so a broadcast sent while paused is not received here.
 */
package com.qualevel.taxi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.qualevel.taxi.db.StateManager;
import com.qualevel.taxi.obj.DriverData;

/**
 * The ride on its way: the driver who took the order, until GCM says the ride is finished or
 * cancelled.
 */
public class RideActivity extends AppCompatActivity {

    private StateManager state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride);
        state = new StateManager(this);

        try {
            DriverData driver = state.getDataDriver();
            ((TextView) findViewById(R.id.txt_driver_name)).setText(driver.getFullName());
            ((TextView) findViewById(R.id.txt_car_number)).setText(driver.getCarNumber());
            ((TextView) findViewById(R.id.txt_phone)).setText(driver.getPhone());
        } catch (RuntimeException e) {
            // Nothing stored reads as "invalid", which Gson rejects; a stored null throws
            // NullPointerException.
            Log.e("TAKSI", "no driver data: " + e);
            // backHome finishes this activity, so the screen is left with its views unfilled.
            backHome();
        }
    }

    private void backHome() {
        Intent intent = new Intent(RideActivity.this, HomeActivity.class);
        // CLEAR_TOP closes the activities above an existing HomeActivity, and SINGLE_TOP hands the
        // intent to that instance instead of creating a new one, so the ride screens leave the
        // back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private BroadcastReceiver rideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing finish_note is appended as the text "null".
            String note = intent.getStringExtra("finish_note");
            // Any respon other than "api_finish_order", including a missing one, is treated as a
            // cancellation.
            String message = "api_finish_order".equals(intent.getStringExtra("respon"))
                    ? "Your ride is finished. " + note
                    : "Your ride was cancelled: " + note;

            // Not cancelable, so OK is the only way out and it always goes home.
            new AlertDialog.Builder(RideActivity.this)
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            backHome();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is matched by unregistration in onPause; unregisterReceiver throws if
        // the receiver is not registered, so the two must stay paired.
        state.setRideActive(true);
        registerReceiver(rideReceiver, new IntentFilter("taksicride"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        state.setRideActive(false);
        unregisterReceiver(rideReceiver);
    }
}
