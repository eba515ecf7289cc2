/*
 * Static helpers that tie the chat screens to the chat server, the local chat database and the
 * device. Server calls (delete, room sync, forward, delivered and read receipts, online status)
 * are built as Volley string requests and queued on the app-wide queue in AppController. The
 * delete, sync and forward callbacks parse a JSON body whose boolean "error" decides whether
 * ChatDatabaseHelper is changed. Room sync writes rooms into the database and then broadcasts a
 * local "pushNotification" intent; getChatList reads the rooms back into the shared ChatListCache
 * list and recounts MyTimeline.unreadCount. Several methods read the logged-in user from the
 * preference manager, and the ones that dereference it need a user to be set.
 */
package com.welrotix.socialapp.main_package.timeline.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.database.ChatDatabaseHelper;

import app.chat.model.ChatMessage;
import app.chat.data.model.ChatRoom;
import app.chat.model.DeliveryStatus;
import app.chat.model.MessageOrigin;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.receiver.FcmIntentService;
import com.welrotix.socialapp.utils.AppController;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHelper {

    /**
     * Tag for every log line written by this class.
     */
    private static String logTag = "ChatHelperClass";
    /** onDeleted, when given, gets the count of local rows deleted once the server has deleted them. */
    public static void deleteChats(final Context context, final String chatRoom_Id, String userId, String via, final String msgId, final Response.Listener<Integer> onDeleted) {
        // The server is asked first, and the local deletion follows only after the reply parses
        // and its "error" flag is false. A network failure or an error reply leaves local rows
        // untouched, and onDeleted is never called in that case.
        StringRequest strReq = new StringRequest(Request.Method.GET, "https://chatserver.example/fcm/fcm_chat/v1/deleteChats?chatroom_id=" + chatRoom_Id +  "&user_id=" + userId + "&type=" + via + "&messageid=" + msgId ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.e(logTag, "deleteChat_frm_Chatroom>>: " + response);
                            JSONObject obj = new JSONObject(response);
                            boolean error = obj.getBoolean("error");
                            if (!error) {
                                int deleteResult;
                                // via selects the scope, compared case-sensitively: exactly
                                // "Multiple" deletes by room id alone through deleteChatMessages.
                                // Any other value deletes by room and msgId through deleteMessage.
                                if(via.equals("Multiple")){

                                    deleteResult = new ChatDatabaseHelper(context).deleteChatMessages(chatRoom_Id);

                                }else{

                                    deleteResult = new ChatDatabaseHelper(context).deleteMessage(chatRoom_Id,msgId);


                                }
                                // Whatever count the database helper returns is passed through
                                // unchanged.
                                if (onDeleted != null) {
                                    onDeleted.onResponse(deleteResult);
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks "error", ends here and is
                            // only logged; nothing is deleted locally.
                            Log.e(logTag, "json parsing error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null for failures that got no HTTP reply, such as a timeout
                // or no connection, so the status and the body both fall back to empty strings.
                String statusCode = error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : "";

                String error_data = "";
                try {
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        error_data = new String(error.networkResponse.data, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The value logged after "code:" is the decoded response body, not the HTTP
                // status.
                Log.e(logTag, "Volley error: " + error.getMessage() + ", code: " + error_data);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    public static void loadChatRooms(final Context ctx, final ChatDatabaseHelper db, String userId) {

        // Fetches every room for userId and hands each one to db.syncContact. A missing key in any
        // room throws JSONException, which abandons the remaining rooms and the final broadcast.
        // Rooms synced before that point stay written.
        StringRequest strReq = new StringRequest(Request.Method.GET, "https://chatserver.example/fcm/fcm_chat/v1/chat_rooms?mychatid=" + userId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            boolean error = obj.getBoolean("error");

                            if (!error) {
                                JSONArray arr = obj.getJSONArray("chat_rooms");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject temp = (JSONObject) arr.get(i);
                                    String chatRoomId = temp.getString("chat_room_id");
                                    String roomType = temp.getString("room_type");
                                    // This local shadows the method parameter and holds the room's
                                    // own user_id from the reply.
                                    String userId = temp.getString("user_id");
                                    String name = temp.getString("name");
                                    String photo = temp.getString("photo");
                                    String mobile = temp.getString("mobile");
                                    String profile_status = temp.getString("profile_status");
                                    String created_by = temp.getString("created_by");
                                    String created_date = temp.getString("created_date");
                                    String block_by = temp.getString("block_by");
                                    String lastUpdate = temp.getString("lastupdate_date");

                                    // Only the literal sequence %20 becomes a space, so
                                    // "Team%20Blue" turns into "Team Blue"; other percent escapes
                                    // are left as they are.
                                    if(name.contains("%20"))
                                        name = name.replaceAll("%20", " ");
                                    String blockStatus = temp.getString("block_status");

                                    // Group rooms, matched ignoring case, also start
                                    // FcmIntentService with a subscribe request for the topic
                                    // "aicictopic_" plus the room id. This happens for every group
                                    // on every sync.
                                    if (roomType.equalsIgnoreCase("group")) {
                                        Intent intent = new Intent(ctx, FcmIntentService.class);
                                        intent.putExtra("key", "subscribe");
                                        intent.putExtra("topic", "aicictopic_" + chatRoomId);
                                        ctx.startService(intent);
                                    }
                                    // Arguments follow syncContact's parameter order, which puts
                                    // mobile first and the room id second, unlike the order in
                                    // which the fields are read above.
                                    db.syncContact(mobile,
                                            chatRoomId,
                                            userId,
                                            roomType,
                                            name,
                                            photo,
                                            profile_status,
                                            blockStatus,
                                            block_by,
                                            created_by,
                                            created_date,
                                            lastUpdate);
                                }
                                // the open chat list shows the rooms synced here
                                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("pushNotification").putExtra("type", 5));
                            }
                        } catch (JSONException e) {
                            Log.e(logTag, "json parsing error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse code = error.networkResponse;
                Log.e(logTag, "Volley error: " + error.getMessage() + ", code: " + code);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    public static ChatMessage forwardMessage(final Context context, String chatRoomId, String userId, String messageId) {
        // A one-element array lets the anonymous listener assign the message, because captured
        // locals must be effectively final.
        final ChatMessage[] six = {new ChatMessage()};

        // When the reply has error false, a ChatMessage is built from its "message" and "user"
        // objects and inserted into the local database under chatRoomId.
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://chatserver.example/fcm/fcm_chat/v1/chat_rooms/forward?chat_room_id=" + chatRoomId + "&userid_id=" + userId + "&msg_id=" + messageId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);

                            // check for error
                            boolean error = obj.getBoolean("error");
                            if (!error) {
                                JSONObject commentObj = obj.getJSONObject("message");

                                JSONObject userObj = obj.getJSONObject("user");

                                // The copy is stored as the local user's own message
                                // (MessageOrigin.SELF) and is already marked DELIVERED, with "Yes"
                                // in the fifth constructor slot. Every other field is copied from
                                // the reply, and a missing key throws before the insert.
                                six[0] = new ChatMessage(commentObj.getString("message_id"),
                                        commentObj.getString("message"),
                                        commentObj.getString("message_type"),
                                        commentObj.getString("message_url"),
                                        "Yes",
                                        commentObj.getString("created_at"),
                                        DeliveryStatus.DELIVERED,
                                        MessageOrigin.SELF,
                                        userObj.getString("user_id"),
                                        userObj.getString("name"),
                                        userObj.getString("photo"),
                                        commentObj.getString("active_status"),
                                        commentObj.getString("msg_type"),
                                        commentObj.getString("basic_msg_id"),
                                        commentObj.getString("reply_msg_id"),
                                        commentObj.getString("reply_message"),
                                        commentObj.getString("reply_username"),
                                        commentObj.getString("forward_username"),
                                        commentObj.getString("reply_msgtype"));

                                    new ChatDatabaseHelper(context).insertMessage(six[0],chatRoomId);
                            }
                        } catch (JSONException e) {
                            Log.e(logTag, "json parsing error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse code = error.networkResponse;
                Log.e(logTag, "Volley error: " + error.getMessage() + ", code: " + code);


            }
        });

        // Adding request to request queue
         AppController.getInstance().addToRequestQueue(strReq);

        return six[0];
    }

    /**
     * Looks the number up through the contacts PhoneLookup filter URI and returns the display name
     * of the first row. With no match, or a null cursor, the result is the empty string. The app
     * needs the READ_CONTACTS permission, or the query throws a SecurityException.
     */
    public static String getContactName( String phoneNumber,Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        String contactName = "";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return contactName;
    }

    /**
     * The bitmap must be non-null. It is compressed at JPEG quality 70, which drops any
     * transparency, and then encoded with Base64 DEFAULT flags, which wrap the output with line
     * breaks.
     */
    public static String encodeBitmapToBase64(Bitmap imageBitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);

    }
    /**
     * Builds one ChatRoom per row of getChatScreenContacts, appends each to the shared
     * ChatListCache.chatList and returns that same list object. It also resets
     * MyTimeline.unreadCount and recounts it as the number of rooms that have unseen messages, not
     * the number of messages. For example, rooms with 4, 0 and 1 unseen messages leave it at 2.
     */
    public static ArrayList<ChatRoom> getChatList(ChatDatabaseHelper mDb){

        Cursor cursor = mDb.getChatScreenContacts();

        ArrayList<ChatRoom> chatList = ChatListCache.chatList;
        int count = cursor.getCount();
        MyTimeline.unreadCount=0;
        if (count > 0 && cursor.moveToFirst()) {
            do {
                ChatRoom chatRoom = new ChatRoom();
                chatRoom.setId(cursor.getString(cursor.getColumnIndex("_id")));
                chatRoom.setName(cursor.getString(cursor.getColumnIndex("_name")));
                chatRoom.setNumber(cursor.getString(cursor.getColumnIndex("_number")));
                chatRoom.setProfileName(cursor.getString(cursor.getColumnIndex("_profilename")));
                chatRoom.setImage(cursor.getString(cursor.getColumnIndex("_image")));
                chatRoom.setDisplayType(cursor.getString(cursor.getColumnIndex("_displaytype")));
                chatRoom.setChatRoomId(cursor.getString(cursor.getColumnIndex("_chatrid")));
                chatRoom.setPassword(cursor.getString(cursor.getColumnIndex("_password")));
                // Every room starts unlocked here; the stored password is copied but not checked.
                chatRoom.setLocked(false);
                chatRoom.setRecoveryHint(cursor.getString(cursor.getColumnIndex("_recovertext")));
                // _midserver is either "No" or a server message id. "No" makes the preview the
                // profile status, or "Chatter group" for groups. An id is used to fetch the last
                // message row.
                String midServer = cursor.getString(cursor.getColumnIndex("_midserver"));
                int unSeencount=0;
                if (midServer.equalsIgnoreCase("No")){
                    if (chatRoom.getRoomType().equalsIgnoreCase("group"))
                        chatRoom.setLastMessage("Chatter group");
                    else
                    chatRoom.setLastMessage(cursor.getString(cursor.getColumnIndex("_profilestatus")));
                }
                else {
                    // A null cursor shows "last message deleted by you". A cursor with no rows
                    // leaves the preview unset.
                    Cursor msgcurser = mDb.getMessageByServerId(chatRoom.getChatRoomId(), midServer);
                    if (msgcurser != null) {


                        if (msgcurser.moveToFirst()) {
                            // The type is lower-cased, so the image and video contains-checks
                            // match any case; for example, "IMAGE_JPEG" gives "Image". Text is
                            // checked first, and a type that matches no branch leaves the preview
                            // unset.
                            String msgtype = msgcurser.getString(msgcurser.getColumnIndex("_msgtype")).toLowerCase();
                            String msgdata = msgcurser.getString(msgcurser.getColumnIndex("_msgdata"));

                            if (msgtype.equalsIgnoreCase("text")) {
                                chatRoom.setLastMessage(msgdata);
                            } else if (msgtype.contains("image")) {
                                chatRoom.setLastMessage("Image");
                            } else if (msgtype.contains("video")) {
                                chatRoom.setLastMessage("Video");
                            }
                           else  if (msgtype.equalsIgnoreCase("RemoveUserInGroup")){

                                // Group event bodies are "mobile,name". The current user's mobile
                                // gives "removed you"; the body "A,B" from anyone else gives
                                // "removed A ( B)".
                                String[] arrMsg = msgdata.split(",");
                                String removedUser = arrMsg[0];
                                if (removedUser.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                                    chatRoom.setLastMessage("removed you");
                                } else {
                                    String remove1 = "removed " + arrMsg[0] + " ( " + arrMsg[1] + ")";
                                    chatRoom.setLastMessage(remove1);
                                }
                            }
                             else  if (msgtype.equalsIgnoreCase("NewUserInGroup")){
                                    // Same body format: "A,B" from someone else gives "added A (
                                    // B)".
                                    String[] arrMsg = msgdata.split(",");
                                String removedUser = arrMsg[0];
                                if (removedUser.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                                    chatRoom.setLastMessage("added you");
                                }

                                else {
                                    String remove1="added " +arrMsg[0] +" ( " + arrMsg[1]+")";
                                    chatRoom.setLastMessage(remove1);
                                }                             }

                            else if (msgtype.equalsIgnoreCase("NewAdminInGroup")){
                                    // Same body format, with " as admin" appended to both
                                    // wordings.
                                    String[] arrMsg = msgdata.split(",");
                                String removedUser = arrMsg[0];
                                if (removedUser.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                                    chatRoom.setLastMessage("added you as admin");
                                } else {
                                    String remove1="added " +arrMsg[0] +" ( " + arrMsg[1]+") as admin";
                                    chatRoom.setLastMessage(remove1);
                                }
                            }
                            else if (msgtype.equalsIgnoreCase("ChangeInGroup")) {


                                // "mobile,name" of who changed the group, as the push handlers read it
                                String[] arrMsg = msgdata.split(",");
                                // For another member, "A,B" reads "changes by A ( B) ", with the
                                // trailing space kept.
                                if (arrMsg[0].equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                                    chatRoom.setLastMessage("changes by you ");
                                } else {
                                    chatRoom.setLastMessage("changes by " + arrMsg[0] + " ( " + arrMsg[1] + ") ");
                                }
                            }
                        }
                        msgcurser.close();
                    } else {
                        chatRoom.setLastMessage("last message deleted by you");
                    }
                }
                chatRoom.setMidServer(midServer);
                chatRoom.setUserId(cursor.getString(cursor.getColumnIndex("_uid")));
                chatRoom.setLastSeen(cursor.getString(cursor.getColumnIndex("_lastseen")));
                chatRoom.setTopic(cursor.getString(cursor.getColumnIndex("_topic")));
                chatRoom.setPersonalize(cursor.getString(cursor.getColumnIndex("_personalize")));
                chatRoom.setPersonalizeData(cursor.getString(cursor.getColumnIndex("_personalizedata")));

                chatRoom.setBlockStatus(cursor.getString(cursor.getColumnIndex("_blockstatus")));
                chatRoom.setBlockBy(cursor.getString(cursor.getColumnIndex("_blockby")));
                chatRoom.setRegisterStatus(cursor.getString(cursor.getColumnIndex("_register_status")));

                // Each room with a nonzero count raises MyTimeline.unreadCount by exactly one.
                unSeencount = mDb.getUnseenCount(chatRoom.getChatRoomId());
                if (unSeencount != 0){
                    MyTimeline.unreadCount++;

                }
                chatRoom.setUnseenCount(unSeencount);
                chatList.add(chatRoom);

            } while (cursor.moveToNext());
        }
        // The rooms hold copied strings, so the list stays usable after the cursor is closed.
        cursor.close();
        return chatList;
    }





    /**
     * When CALL_PHONE is granted, the call is placed directly. Otherwise the permission is
     * requested with request code 1 and the method returns without calling. The grant result goes
     * to the activity's onRequestPermissionsResult.
     */
    public static void callNumber(String mobile,Activity activity) {

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // call permission not granted, request the permission.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},1);
        }else {

            // Only a number of exactly 10 characters is dialled. An empty string, or a longer form
            // with a country prefix or separators, is silently ignored.
            if (mobile.length()>0 && mobile.length() == 10) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + mobile));
                activity.startActivity(intent);
            }

        }
    }

    /**
     * Reports delivery only when the database helper returns exactly "not_present" for the room
     * and a user is logged in; otherwise no request is sent. The reply is only logged, so a failed
     * report is not retried here.
     */
    public static void sayMsgDelivered(String messageId,String chatroom_id){

        Context context =  AppController.getInstance().getApplicationContext();


        String groupStatus = new ChatDatabaseHelper(context).getGroupStatus(chatroom_id);

        if(groupStatus.equals("not_present")) {
            Log.e(logTag, "sayMsgisDeliverToserver>>: Deliver");


            if (AppController.getInstance().getPrefManager().getUser() != null) {
                StringRequest strReq = new StringRequest(Request.Method.GET,
                        "https://chatserver.example/fcm/fcm_chat/v1/update_msg_delivered?" + "messageId=" + messageId,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                Log.e(logTag, "sayMsgisDeliverToserver>>: " + response);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse code = error.networkResponse;
                        Log.e(logTag, "Volley error: " + error.getMessage() + ", code: " + code);

                    }
                });

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(strReq);

            }
        }
    }

    /**
     * Uses the same gating as sayMsgDelivered and fires once to update_msg_read; failures are only
     * logged.
     */
    public static void sayMsgRead(String messageId,String chatroom_id){
        Context context =  AppController.getInstance().getApplicationContext();

        String groupStatus = new ChatDatabaseHelper(context).getGroupStatus(chatroom_id);

        if(groupStatus.equals("not_present")) {
            Log.e(logTag, "sayMsgisDeliverToserver>>: Deliver");

            if (AppController.getInstance().getPrefManager().getUser() != null) {
                StringRequest strReq = new StringRequest(Request.Method.GET,
                        "https://chatserver.example/fcm/fcm_chat/v1/update_msg_read?" + "messageId=" + messageId,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                Log.e(logTag, "sayMsgisDeliverToserver>>: " + response);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse code = error.networkResponse;
                        Log.e(logTag, "Volley error: " + error.getMessage() + ", code: " + code);

                    }
                });

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(strReq);
            }
        }
    }
        /**
         * The chatroom_id value is sent as onlineStatus, together with the current user's id. Only
         * the exact value "Online" adds a groupsID list built from the registered groups; any
         * other value sends the URL without it.
         */
        public static void sayOnlineStatus(String chatroom_id){

            if (AppController.getInstance().getPrefManager().getUser() == null) {
                return;
            }

            String URL = "https://chatserver.example/fcm/fcm_chat/v1/request_todeliversentmsg_onOffline?onlineStatus=" + chatroom_id +
                    "&myUserId=" + AppController.getInstance().getPrefManager().getUser().getId();
            if (chatroom_id.equals("Online")) {
                Cursor cursorGroup = new ChatDatabaseHelper(AppController.getInstance().getApplicationContext()).getRegisteredGroups();
                Log.e(logTag, "cursorGroup count >> " + cursorGroup.getCount());
                if (cursorGroup.getCount() > 0) {

                    String groupsID = "";
                    if (cursorGroup.moveToFirst()) {
                        do {
                            // Pairs are "chatrid,midserver" joined by "/" with no trailing slash;
                            // for example, rows (g1, m5) and (g2, m9) give "g1,m5/g2,m9".
                            if (cursorGroup.isLast()) {
                                groupsID = groupsID + cursorGroup.getString(cursorGroup.getColumnIndex("_chatrid")) + "," + cursorGroup.getString(cursorGroup.getColumnIndex("_midserver"));
                            } else {
                                groupsID = groupsID + cursorGroup.getString(cursorGroup.getColumnIndex("_chatrid")) + "," + cursorGroup.getString(cursorGroup.getColumnIndex("_midserver")) + "/";
                            }

                        } while (cursorGroup.moveToNext());
                    }

                    URL = URL + "&groupsID=" + groupsID;
                    Log.e(logTag, "if URL >> " + URL);

                } else {
                    // With no registered groups the server receives the literal "No".
                    URL = URL + "&groupsID=No";
                    Log.e(logTag, "else URL >> " + URL);
                }
                // The group cursor is closed after either branch.
                cursorGroup.close();

            }

            if (AppController.getInstance().getPrefManager().getUser() != null) {
                StringRequest strReq = new StringRequest(Request.Method.GET,
                        URL,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                Log.e(logTag, "sayOnlineToserver>>: " + response);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse code = error.networkResponse;
                        Log.e(logTag, "Volley error: " + error.getMessage() + ", code: " + code);

                    }
                });

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(strReq);
            }
        }

    /**
     * Hands the contact pull to FcmIntentService with the user's mobile and id. A logged-in user
     * is required, because getUser() is dereferenced without a check.
     */
    public static void pullAllContacts(Context ctx) {

        Intent intent = new Intent(ctx, FcmIntentService.class );
        intent.putExtra("key", "pullallcontact");
        intent.putExtra("mob_num", AppController.getInstance().getPrefManager().getUser().getMobile());
        intent.putExtra("userId", AppController.getInstance().getPrefManager().getUser().getId());
        ctx.startService(intent);
    }

    /**
     * Syncs the logged-in user's rooms through a fresh database helper. It also needs a non-null
     * user.
     */
    public static void loadCurrentUserChatRooms(Context context) {

        // Fetching all the chat rooms
         ChatHelper.loadChatRooms(context,new ChatDatabaseHelper(context), AppController.getInstance()
                .getPrefManager().getUser().getId());
    }

    /** Told when the push token has reached the server; chats need nothing more then. */
    public static void onTokenSentToServer(Context context) {
        Log.d(logTag, "push token sent to server");
    }

}
