/*
 * Handles the server's reply to a Block request sent from the chat room options dialog. When the
 * reply's error flag is false, it marks the room as blocked by the current user. For a group room
 * it also asks FcmIntentService to unsubscribe from the room's topic. It then shows the server's
 * message in a Snackbar.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;

import com.welrotix.socialapp.receiver.FcmIntentService;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

class BlockResponseListener implements Response.Listener<String> {
    final OptionsClickListener optionsListener;

    BlockResponseListener(OptionsClickListener optionsClickListener) {
        this.optionsListener = optionsClickListener;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject resObj = new JSONObject(response);
            // getBoolean throws JSONException when "error" is missing or not a boolean, so such a
            // reply goes to the catch and leaves the room unchanged.
            boolean error = resObj.getBoolean("error");
            if (!error) {
                // Changing the shared ChatRoom object is all this does; the row shows the new
                // state only when it is bound again.
                optionsListener.itemListener.room.setBlocked("Yes");
                optionsListener.itemListener.room.setBlockedBy(optionsListener.myId);
                // Only group rooms get the unsubscribe intent. The topic is a fixed prefix
                // followed by the room id, so room id 42 gives that prefix then "42".
                if (optionsListener.itemListener.room.getType().equalsIgnoreCase("group")) {
                    Intent intent = new Intent(optionsListener.itemListener.adapter.context, FcmIntentService.class);
                    intent.putExtra("key", "unsubscribe");
                    intent.putExtra("topic", "aicictopic_" + optionsListener.itemListener.room.getChatRoomId());
                    optionsListener.itemListener.adapter.context.startService(intent);
                }
                // The room state and the unsubscribe intent are already applied here, so a missing
                // "message" key fails only the Snackbar.
                Snackbar.make(optionsListener.view, resObj.getString("message"), Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // A reply with error true gives no feedback at all; only parse failures are logged.
            Log.e("ChatRoomListAdaptor", "json parsing error: " + e.getMessage());
        }
    }
}
