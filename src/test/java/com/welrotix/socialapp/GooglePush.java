package com.welrotix.socialapp;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * Google's push delivery, stood in at the edge: a push the backend queued (OneSignal additional
 * data) reaches the app as Google's service hands it over, a c2dm RECEIVE broadcast with OneSignal's
 * payload ("custom": notification id and additional data; "title" and "alert": the text shown).
 * OneSignal's GcmBroadcastReceiver (from the manifest) takes it, and OneSignal passes it on to the
 * NotificationReceivedHandler the app registered.
 */
public class GooglePush {

    public static void deliver(JSONObject additionalData) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject data = additionalData.getJSONObject("data");
        JSONObject message = data.getJSONObject("message").optJSONObject("message");
        String alert = message != null && !message.optString("message").isEmpty() ? message.getString("message") : data.getString("title");
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("message_type", "gcm").putExtra("from", "onesignal")
                .putExtra("title", data.getString("title")).putExtra("alert", alert)
                .putExtra("custom", new JSONObject().put("i", UUID.randomUUID().toString()).put("a", additionalData).toString()));
    }
}
