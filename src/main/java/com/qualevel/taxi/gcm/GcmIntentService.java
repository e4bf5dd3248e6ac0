/*
 * Handles incoming GCM intents on a worker thread and turns each into either a system notification
 * or an in-app broadcast. Send-error and deleted-message intents produce a notification that opens
 * HomeActivity. Data messages are routed by their api_type extra: an accepted order is broadcast
 * as "taksichome", and a finished or cancelled order as "taksicride". A broadcast is sent only
 * while the matching StateManager screen flag is set. Every intent ends with
 * completeWakefulIntent, whatever path it took.
 */
package com.qualevel.taxi.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.qualevel.taxi.HomeActivity;
import com.qualevel.taxi.db.StateManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Random;

public class GcmIntentService extends IntentService {

    private NotificationManager mNotificationManager;
    private int notifid = 1;
    private StateManager state;


    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A fresh StateManager for each intent reads the flags as last committed to preferences.
        state = new StateManager(this);
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        Log.e("TAKSI", "GCM MESS"+messageType );
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("yChat" , "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("yChat" ,"Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String api_type = intent.getExtras().getString("api_type");
                Log.e("TAKSI", "api_type -> "+api_type );
                // Only api_accept_order, api_finish_order and api_cancel_order are acted on; any
                // other or missing api_type is logged and dropped.
                if ("api_accept_order".equals(api_type)){
                    String id_drivers = intent.getExtras().getString("id_drivers");
                    String full_name = intent.getExtras().getString("full_name");
                    String car_number = intent.getExtras().getString("car_number");
                    String  latitude = intent.getExtras().getString("latitude");
                    String longitude = intent.getExtras().getString("longitude");
                    String id_orders = intent.getExtras().getString("id_orders");
                    String phone = intent.getExtras().getString("phone");
                    Log.e("TAKSI" , "GCM NAME"+full_name);
                    // Accepted orders are forwarded only while the home screen flag is set;
                    // otherwise the data is only logged.
                    if (state.isHomeActive()) {
                        acceptedOrder(getApplicationContext(), full_name, car_number, latitude, longitude,id_orders,id_drivers,phone);
                    }
                }else if ("api_finish_order".equals(api_type)){
                    String finish_note = intent.getExtras().getString("finish_note");
                    // The on-the-way flag is cleared whether or not the ride screen is active, so
                    // the stored state moves past the trip even when no broadcast is sent.
                    state.setOtwActive(false);
                    if (state.isRideActive())
                        responRide(getApplicationContext(),api_type,finish_note);
                }else if ("api_cancel_order".equals(api_type)){
                    String reason = intent.getExtras().getString("reason");
                    state.setOtwActive(false);
                    if (state.isRideActive())
                        responRide(getApplicationContext(),api_type,reason);
                }
            }
        }
        // Reached after every branch, including empty extras and unmatched message types.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String user, String msg) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // The vibrate pattern alternates wait and vibrate periods of 1000 ms each.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(user)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setVibrate(new long[]{1000,1000,1000,1000,1000});

        Bundle bundle = new Bundle();
        bundle.putBoolean("TAG_CHAT",true);

        Intent notificationIntent= new Intent(getApplicationContext(),HomeActivity.class);
        notificationIntent.putExtras(bundle);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // overwrite the extras of an earlier one that is still pending.
        PendingIntent contentOrder = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentOrder);
        // notifid stays 1, so each new notification replaces the previous one instead of stacking.
        mNotificationManager.notify(notifid, mBuilder.build());

    }

    /**
     * Sends a broadcast with action "taksichome", and setPackage limits delivery to receivers in
     * this app. The driver id travels under "id_driver", while the GCM payload names it
     * "id_drivers".
     */
    static void acceptedOrder(Context context, String full_name, String car_number, String latitude, String longitude,String id_orders, String id_driver , String phone){
        Intent intent = new Intent("taksichome");
        intent.setPackage(context.getPackageName());
        intent.putExtra("full_name",full_name);
        intent.putExtra("car_number", car_number);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("id_orders",id_orders);
        intent.putExtra("id_driver",id_driver);
        intent.putExtra("phone",phone);
        context.sendBroadcast(intent);
    }


    /**
     * Broadcasts "taksicride" with the api_type as respon. The finish_note key carries the finish
     * note for a finished order and the cancel reason for a cancelled one.
     */
    static void responRide(Context context, String respon,String finish_note){
        Intent intent = new Intent("taksicride");
        intent.setPackage(context.getPackageName());
        intent.putExtra("respon",respon);
        intent.putExtra("finish_note",finish_note);
        context.sendBroadcast(intent);
    }

}
