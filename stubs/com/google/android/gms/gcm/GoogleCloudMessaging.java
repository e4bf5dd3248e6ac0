/* Stand-in for GCM's client (a messaging service that can't be had here): it reads the message type
 * of a delivered intent and hands out a registration token made from the app and the sender id. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * Joins the package name and sender ids with colons and makes no network call. Real GCM gets
     * the token from Google's servers.
     */
    public String register(String... senderIds) throws IOException {
        StringBuilder token = new StringBuilder(context.getPackageName());
        for (String id : senderIds)
            token.append(':').append(id);
        return token.toString();
    }
}
