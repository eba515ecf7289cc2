/*
 * Handles a choice in the chat room options dialog built by ChatRoomItemListener. Block sends a
 * GET request naming the room and the current user, and BlockResponseListener processes the reply.
 * Delete removes the room at the captured position from the shared ChatListCache list and notifies
 * the adapter, unless it is the last room left. Cancel only closes the dialog.
 * BlockResponseListener reads this object's fields to reach the room, the adapter and the Snackbar
 * anchor view.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.main_package.timeline.chat.ChatListCache;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.google.android.material.snackbar.Snackbar;

class OptionsClickListener implements DialogInterface.OnClickListener {
    final ChatRoomItemListener itemListener;
    final CharSequence[] options;
    final View view;
    final String myId;
    final int position;

    OptionsClickListener(ChatRoomItemListener chatRoomItemListener, CharSequence[] charSequences, View view, String UserId, int pos) {
        this.itemListener = chatRoomItemListener;
        this.options = charSequences;
        this.view = view;
        this.myId = UserId;
        this.position = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The choice is matched by its label, so these strings must match the array that
        // ChatRoomItemListener builds; which is the tapped index.
        if (options[which].equals("Block")) {
            // Offline, the method returns before dismissing and sends nothing.
            if (!ConnectivityReceiver.isNetworkConnected()) {
                Snackbar.make(view, " Please connect to internet", Snackbar.LENGTH_SHORT).show();
                return;
            }
            StringRequest request = new StringRequest(Request.Method.GET,
                    "https://socialhub.example/fcm/fcm_chat/v1/block_rooms?chatroom_id="+ this.itemListener.room.getChatRoomId()
                            +"&my_id="+this.myId
                            +"&data="+ "Block", new BlockResponseListener(this), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse response = error.networkResponse;
                    Log.e("ChatRoomListAdaptor", "Volley error: " + error.getMessage() + ", code: " + response);
                }
            });

            AppController.getInstance().addToRequestQueue(request);
            // The dialog closes as soon as the request is queued; the result arrives later through
            // BlockResponseListener.
            dialog.dismiss();
        } else {
            // Cancel also goes through this branch: del is false, so it only dismisses.
            boolean del = options[which].equals("Delete");
            dialog.dismiss();
            if (del) {
                // The list is never emptied; with one room left, a toast is shown instead.
                if (ChatListCache.chatList.size() == 1) {
                    Toast.makeText(this.itemListener.adapter.context, "Sorry you cannot delete !", Toast.LENGTH_SHORT).show();
                } else {
                    // remove(int) shifts later rooms up by one. notifyItemRemoved animates the
                    // gap, and notifyItemRangeChanged rebinds from the removed index so the later
                    // rows get their new positions. For example, removing index 2 from 5 rooms
                    // leaves 4 and rebinds starting at 2.
                    ChatListCache.chatList.remove(this.position);
                    this.itemListener.adapter.notifyItemRemoved(this.position);
                    this.itemListener.adapter.notifyItemRangeChanged(this.position, ChatListCache.chatList.size());
                }
            }
        }
    }
}
