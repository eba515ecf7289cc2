/*
 * Local SQLite storage for a chat client, plus code that keeps the shared in-memory chat list
 * (ChatListCache.chatList) in step with it. MY_ALLCONTACT holds one row per individual contact or
 * group, told apart by _displaytype. MESSAGES holds chat messages keyed by server id,
 * MESSAGE_CARRIER holds plain carrier messages per number, and two small tables hold the
 * personalize PIN and emergency numbers. Readers return open Cursors, which the caller must close,
 * or ready-built ChatMessage lists. requestChatRoomDetails fetches a room from the server;
 * parseChatRoomResponse then inserts it, patches or reloads the cached list and broadcasts a local
 * "pushNotification" intent, and onChatRoomError retries once. Flags are stored as text such as
 * "Yes"/"No", "registered" or "unseen", and the queries compare them exactly.
 */
package app.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.model.ChatMessage;
import app.chat.data.model.ChatRoom;
import app.chat.model.DeliveryStatus;
import app.chat.model.MessageOrigin;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.main_package.timeline.chat.ChatHelper;
import com.welrotix.socialapp.main_package.timeline.chat.ChatListCache;
import com.welrotix.socialapp.main_package.timeline.chat.ClientHolder;
import com.welrotix.socialapp.receiver.FcmIntentService;
import com.welrotix.socialapp.utils.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method opens the database through SQLiteOpenHelper on demand. Several write methods call
 * db.close() on the shared connection, and the next getReadableDatabase or getWritableDatabase
 * call opens it again. Apart from that connection, the only per-instance state is the retry flag
 * below, so a new instance built with the same context starts with a fresh retry allowance.
 */
public class ChatDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Tag used by most Log calls here; the catch blocks log under a fixed literal tag instead.
     */
    String logTag = ChatDatabaseHelper.class.getSimpleName();
    /**
     * Starts false and is set to true by the first network error in onChatRoomError; nothing
     * resets it. So across all requests made through one instance, at most one retry is ever sent.
     */
    private boolean chatRoomRetried;

    public ChatDatabaseHelper(Context context) {
        // Schema version 1. Raising this number makes onUpgrade run on existing installs, and that
        // drops and recreates the tables.
        super(context, "DemoManager", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per contact or group. _number is UNIQUE ON CONFLICT IGNORE, so inserting a
        // second row with a number already present is skipped without raising an error. SQLite
        // does not treat NULLs as equal under UNIQUE, so any number of group rows with no _number
        // can coexist.
        db.execSQL("CREATE TABLE MY_ALLCONTACT" +
                "( _id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ",_name TEXT" +
                ",_profilename TEXT" +
                ",_image TEXT" +
                ",_number TEXT UNIQUE ON CONFLICT IGNORE " +
                ",_profilestatus TEXT" +
                ",_topic TEXT" +
                ",_fcmtoken TEXT" +
                ",_lastseen TEXT " +
                ",_displaytype TEXT " +
                ",_privatekey TEXT" +
                ",_publickey TEXT" +
                ",_chatrid TEXT " +
                ",_createdtime TEXT" +
                ",_personalize TEXT" +
                ",_blockby TEXT" +
                ",_blockstatus TEXT" +
                ",_createdby TEXT" +
                ",_chatscreen TEXT" +
                ",_midserver TEXT" +
                ",_uid TEXT" +
                ",_password TEXT" +
                ", _recovertext TEXT" +
                ", _personalizedata TEXT" +
                ", _register_status TEXT" +
                ", _isemergency TEXT" +
                ")");
        // _mid is the local row id and _midserver is the server's message id. The UNIQUE ON
        // CONFLICT IGNORE rule means a message delivered twice with the same server id is stored
        // only once. The rule also covers UPDATE statements that would create a duplicate.
        db.execSQL("CREATE TABLE MESSAGES" +
                "( _mid INTEGER PRIMARY KEY AUTOINCREMENT " +
                ",_midserver TEXT UNIQUE ON CONFLICT IGNORE " +
                ",_chatrid TEXT" +
                ",_msgtype TEXT" +
                ",_msgdata TEXT" +
                ",_msgurl TEXT" +
                ",_msgdownloadstatus TEXT" +
                ",_msgseen TEXT" +
                ",_uid TEXT" +
                ",_name TEXT" +
                ",_image TEXT" +
                ",_createdate TEXT" +
                ",_msgdeleted TEXT" +
                ", _msg_type TEXT" +
                ", _msg_basic_id TEXT" +
                ", _msg_reply_id TEXT" +
                ",_msg_reply_username TEXT" +
                ", _msg_reply_message TEXT" +
                ", _msg_forward_username TEXT" +
                ",_msg_reply_msgtype TEXT" +
                ")");
        // Carrier messages keep only text, number and date. getCarrierMessages pads the other
        // MESSAGES columns with constants so both kinds can be read the same way.
        db.execSQL("CREATE TABLE MESSAGE_CARRIER" +
                "( _mid INTEGER PRIMARY KEY AUTOINCREMENT " +
                ",_msgdata TEXT" +
                ",_number TEXT" +
                ",_createdate TEXT " +
                ")");
        // Has no key. savePersonalizePin deletes every row before inserting, which keeps the table
        // at one row.
        db.execSQL("CREATE TABLE _personalize_table(" +
                " _personalize_pin TEXT" +
                ", _personalize_hint TEXT" +
                ")");
        // IF NOT EXISTS matters because onUpgrade does not drop this table before calling onCreate
        // again. Without it, recreating the schema would fail on the table that survived.
        db.execSQL("CREATE TABLE IF NOT EXISTS EMERENCY_NOS(EID TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any version change and ignores oldVersion and newVersion, so contacts,
        // messages, carrier messages and the PIN are all discarded. Emergency numbers are kept.
        db.execSQL("DROP TABLE IF EXISTS MY_ALLCONTACT");
        db.execSQL("DROP TABLE IF EXISTS MESSAGES");
        db.execSQL("DROP TABLE IF EXISTS MESSAGE_CARRIER");
        db.execSQL("DROP TABLE IF EXISTS _personalize_table");
        // Rebuilds the four dropped tables. The emergency table is left as it was because of its
        // IF NOT EXISTS clause.
        onCreate(db);
    }

    public Cursor getChatScreenContacts() {
        // _lastseen is a TEXT column, so DESC orders by string comparison. Rooms come out newest
        // first only when the stored timestamps sort the same way as text.
        String Query = "SELECT * FROM MY_ALLCONTACT  WHERE _chatscreen = 'yes' ORDER BY _lastseen DESC ";
        SQLiteDatabase db = this.getReadableDatabase();

        // The returned cursor stays open; the caller owns it and must close it.
        return db.rawQuery(Query, null);
    }

    public Cursor getNonRegisteredContacts() {
        SQLiteDatabase db = this.getReadableDatabase();

        // Both the status and the type must match exactly, so a row stored as "Individual" would
        // not be returned.
        String whereClause = "_register_status" + " = ? " +
                "AND " +
                "_displaytype" + " = ?";
        String[] selectionArgs = {"not_registered", "individual"};
        // Results come in insertion order (_id ascending), and the caller must close the cursor.
        Cursor cursor = db.query("MY_ALLCONTACT", null, whereClause, selectionArgs, null, null, "_id ASC");
        // getCount makes the query run at once so the number can be logged.
        Log.e("query>>>", " allNONRegisterContact count" + cursor.getCount());
        return cursor;
    }

    public Cursor getPersonalizedContacts() {
        SQLiteDatabase db = this.getReadableDatabase();
        // A row matches when _personalize is exactly "Yes" or _password is anything other than
        // "No". A NULL _password gives NULL for "<>", so such a row matches only through the first
        // condition.
        String selection = "_personalize" + " = ? OR " + "_password" + "<> ?";
        String[] selectionArgs = {"Yes", "No"};
        Cursor cursor = db.query("MY_ALLCONTACT", null, selection, selectionArgs, null, null, "_id ASC");
        return cursor;
    }

    public Cursor getRegisteredContacts() {
        SQLiteDatabase db = this.getReadableDatabase();
        String whereClause = "_register_status" + " = ? " +
                "AND " +
                "_displaytype" + " = ?";
        String[] selectionArgs = {"registered", "individual"};
        // Same filter as getNonRegisteredContacts but for registered individuals; the caller
        // closes the cursor.
        return db.query("MY_ALLCONTACT", null, whereClause, selectionArgs, null, null, "_id ASC");

    }

    public Cursor getRegisteredGroups() {
        // Opens the writable connection but only reads through it. The query returns registered
        // rows typed exactly "group".
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "_register_status" + " = ? " +
                "AND " +
                "_displaytype" + " = ?";
        String[] selectionArgs = {"registered", "group"};
        return db.query("MY_ALLCONTACT", null, whereClause, selectionArgs, null, null, "_id ASC");
    }

    /**
     * Returns "present" only when exactly one group row carries this room id. Zero rows, or two or
     * more duplicates, give "not_present".
     */
    public String getGroupStatus(String chatRoomId) {
        String groupStatus = "not_present";
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = "_chatrid" + "=? AND " + "_displaytype" + "= ?";
        String[] selectionArgs = {String.valueOf(chatRoomId), "group"};
        // The extra trailing null is the LIMIT argument of the eight-parameter query overload, so
        // no limit applies.
        Cursor cursor = db.query("MY_ALLCONTACT", null, selection, selectionArgs, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.getCount() == 1) {
                groupStatus = "present";
            }
        }
        cursor.close();
        return groupStatus;
    }

    /**
     * Removes every message of one room and returns how many rows went. Closing the connection
     * afterwards makes the next call here reopen it.
     */
    public int deleteChatMessages(String chatRoomId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = "_chatrid" + "=?" + " ";
        String[] selectionArgs = {String.valueOf(chatRoomId)};
        int deletedRows = db.delete("MESSAGES", selection, selectionArgs);
        db.close();
        return deletedRows;
    }

    /**
     * Since _midserver is unique across the whole table, this deletes at most one row. The room id
     * is an extra guard, and a mismatch deletes nothing and returns 0.
     */
    public int deleteMessage(String chatRoomId, String mId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = "_chatrid" + "=? AND " + "_midserver" + " =? ";
        String[] selectionArgs = {String.valueOf(chatRoomId), String.valueOf(mId)};
        int deletedRows = db.delete("MESSAGES", selection, selectionArgs);
        db.close();
        return deletedRows;
    }

    /**
     * Deletes the carrier (SMS) messages stored for one phone number.
     */
    public int deleteCarrierMessages(String mobileNumber) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows removed. Unlike deleteChatMessages, this leaves the
        // connection open.
        return db.delete("MESSAGE_CARRIER", "_number=?", new String[]{mobileNumber});
    }

    /**
     * Builds the carrier conversation for one number in insertion order, oldest first. Every entry
     * is attributed to the current user as a SELF, DELIVERED "text" message, taking its id and
     * name from the preference manager.
     */
    public ArrayList<ChatMessage> getCarrierMessages(String mobileNumber) {
        // The constant '' AS columns give this cursor the same reply, forward and deleted column
        // names as MESSAGES. The reads below and the ChatMessage constructor can then fill those
        // fields with empty strings.
        String selectQuery = "SELECT *, '' AS _msgdeleted, '' AS _msg_type, '' AS _msg_basic_id, '' AS _msg_reply_id, '' AS _msg_reply_username, '' AS _msg_reply_message, '' AS _msg_forward_username, '' AS _msg_reply_msgtype FROM MESSAGE_CARRIER WHERE _number = ? ORDER BY _mid ASC ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(mobileNumber)});
        ArrayList<ChatMessage> messageList = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Carrier rows have no server id, so the local integer _mid becomes the message id;
            // for example _mid 7 becomes "7".
            String midServer = "" + cursor.getInt(cursor.getColumnIndexOrThrow("_mid"));
            String chatMessage = cursor.getString(cursor.getColumnIndexOrThrow("_msgdata"));
            String timeStamp = cursor.getString(cursor.getColumnIndexOrThrow("_createdate"));
            String msg_deleted = cursor.getString(cursor.getColumnIndexOrThrow("_msgdeleted"));
            String msg_type = cursor.getString(cursor.getColumnIndexOrThrow("_msg_type"));
            String msg_basic_id = cursor.getString(cursor.getColumnIndexOrThrow("_msg_basic_id"));
            String msg_reply_id = cursor.getString(cursor.getColumnIndexOrThrow("_msg_reply_id"));
            String msg_reply_username = cursor.getString(cursor.getColumnIndexOrThrow("_msg_reply_username"));
            String msg_reply_message = cursor.getString(cursor.getColumnIndexOrThrow("_msg_reply_message"));
            String msg_forward_username = cursor.getString(cursor.getColumnIndexOrThrow("_msg_forward_username"));
            String msg_reply_msgtype = cursor.getString(cursor.getColumnIndexOrThrow("_msg_reply_msgtype"));
            // In the constructor order used in getChatMessages, the two "No" values fill the URL
            // and download-status slots and "" fills the sender image. Note the argument order
            // puts reply message before reply username.
            ChatMessage chatMessages1 = new ChatMessage(midServer, chatMessage, "text", "No", "No",
                    timeStamp, DeliveryStatus.DELIVERED, MessageOrigin.SELF, AppController.getInstance().getPrefManager().getUser().getId(),
                    AppController.getInstance().getPrefManager().getUser().getName(),
                    "", msg_deleted, msg_type, msg_basic_id, msg_reply_id, msg_reply_message, msg_reply_username, msg_forward_username, msg_reply_msgtype);
            messageList.add(chatMessages1);
        }
        cursor.close();
        return messageList;
    }

    /**
     * Returns one page of a room's messages, newest first. For example, limit "20" and offset "40"
     * return the 41st to 60th most recent messages, so the caller has to reverse the page to show
     * it oldest first.
     */
    public ArrayList<ChatMessage> getChatMessages(String currentUserId, String chatRoomId, String limit, String offset) {
        // limit and offset are joined into the SQL text instead of being bound, so they must be
        // plain integer strings.
        String selectQuery = "SELECT * FROM MESSAGES  WHERE _chatrid = ? ORDER BY _mid DESC LIMIT " + limit + " OFFSET " + offset;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(chatRoomId)});
        ArrayList<ChatMessage> messageList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    // Messages default to OTHER and become SELF only when the stored sender id
                    // equals currentUserId exactly.
                    MessageOrigin type = MessageOrigin.OTHER;
                    String _uid = cursor.getString(cursor.getColumnIndex("_uid"));
                    String userName = cursor.getString(cursor.getColumnIndex("_name"));
                    String image = cursor.getString(cursor.getColumnIndex("_image"));
                    if (currentUserId.equals(_uid)) {
                        type = MessageOrigin.SELF;
                    } else {

                        // Messages from others trigger one extra contact lookup each, by uid only,
                        // so that a personalized name or image can replace the copy stored with
                        // the message.
                        Cursor cursor1 = getContactQuery(_uid, null);

                        if (cursor1.getCount() > 0) {
                            if (cursor1.moveToFirst()) {
                                // These strings are dereferenced directly, so a matching contact
                                // row needs non-null _personalize and _personalizedata. Rows made
                                // by the insert methods here always set both.
                                String personalize = cursor1.getString(cursor1.getColumnIndex("_personalize"));
                                String personalizedata = cursor1.getString(cursor1.getColumnIndex("_personalizedata"));
                                // personalized contacts override the stored name and image ("name,image")
                                if (!personalize.equals("No")) {
                                    // For example, "Ann,No" replaces the name with Ann and keeps
                                    // the stored image, while "No,No" changes neither. The data
                                    // needs at least one comma, or fields[1] is out of range.
                                    String fields[] = personalizedata.split(",");
                                    if (!fields[0].equalsIgnoreCase("No")) {
                                        userName = fields[0];
                                    }
                                    if (!fields[1].equalsIgnoreCase("No")) {
                                        image = fields[1];
                                    }
                                }
                            }
                        }
                        cursor1.close();


                    }
                    // Stored messages are always returned as DELIVERED. Their real state is in
                    // _msgseen, which this method does not read.
                    ChatMessage chatMessage = new ChatMessage(
                            (cursor.getString(cursor.getColumnIndex("_midserver"))),
                            (cursor.getString(cursor.getColumnIndex("_msgdata"))),
                            (cursor.getString(cursor.getColumnIndex("_msgtype"))),
                            (cursor.getString(cursor.getColumnIndex("_msgurl"))),
                            (cursor.getString(cursor.getColumnIndex("_msgdownloadstatus"))),
                            (cursor.getString(cursor.getColumnIndex("_createdate"))),
                            DeliveryStatus.DELIVERED, type, _uid,
                            userName,
                            image,
                            (cursor.getString(cursor.getColumnIndex("_msgdeleted"))),
                            (cursor.getString(cursor.getColumnIndex("_msg_type"))),
                            (cursor.getString(cursor.getColumnIndex("_msg_basic_id"))),
                            (cursor.getString(cursor.getColumnIndex("_msg_reply_id"))),
                            (cursor.getString(cursor.getColumnIndex("_msg_reply_message"))),
                            (cursor.getString(cursor.getColumnIndex("_msg_reply_username"))),
                            (cursor.getString(cursor.getColumnIndex("_msg_forward_username"))),
                            (cursor.getString(cursor.getColumnIndex("_msg_reply_msgtype")))
                    );
                    messageList.add(chatMessage);
                } while (cursor.moveToNext());
            }
        }
        // The list is empty, not null, when the room has no messages on this page.
        cursor.close();
        return messageList;
    }

    // Fetches the chat room details from the server and stores the room locally and in the chat list
    public void requestChatRoomDetails(String chatRoomId, String currentUserID, String midServer, String messageText, String messageType, String createdTime, Context context) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Sends a GET with the user and room ids as query parameters. The call returns before any
        // answer arrives. On success the body goes to parseChatRoomResponse with a writable
        // database obtained at that point; on failure onChatRoomError gets every original argument
        // so it can send the same request again.
        StringRequest strReqAdd = new StringRequest(Request.Method.GET, "https://demo.example/fcm/fcm_chat/v1/getChatroomId_detail" + "?" + "myuserid=" + currentUserID + "&chatroom_id=" + chatRoomId,
                response -> parseChatRoomResponse(createdTime, midServer, this.getWritableDatabase(), messageType, messageText, context, chatRoomId, response),
                error -> onChatRoomError(chatRoomId, currentUserID, midServer, messageText, messageType, createdTime, context, error));
        // Queued on the shared request queue held by AppController; no reply is awaited here.
        AppController.getInstance().addToRequestQueue(strReqAdd);
    }

    /**
     * For each element of "chat_rooms", this inserts a contact row, updates or creates the
     * matching cached ChatRoom, and broadcasts a refresh. selectedChatRoomId is the id that was
     * requested and is used only in the broadcast. chatRoomId inside the loop comes from each JSON
     * element.
     */
    private void parseChatRoomResponse(String createdTime, String midServer, SQLiteDatabase db, String messageType, String messageText, Context context, String selectedChatRoomId, String response) {
        try {
            Log.e(logTag, "IfPresent_Pushmessage ContactDetail>> " + response);
            JSONObject jsonObject = new JSONObject(response);
            // getBoolean throws when "error" is missing. A true value means nothing is stored,
            // logged or broadcast.
            boolean error_stat = jsonObject.getBoolean("error");
            if (error_stat == false) {
                JSONArray array = jsonObject.getJSONArray("chat_rooms");
                for (int i = 0; i < array.length(); i++) {
                    // Each getString below throws JSONException when its key is missing. That ends
                    // the whole loop in the outer catch, while rooms already handled in earlier
                    // iterations stay stored and cached.
                    JSONObject data = (JSONObject) array.get(i);
                    String chatRoomId = data.getString("chat_room_id");
                    String chatRoomType = data.getString("room_type");
                    String userId = data.getString("user_id");
                    String userName = data.getString("name");
                    String mobileNumber = data.getString("mobile");
                    String photoImage = data.getString("photo");
                    String profileStatus = data.getString("profile_status");
                    String fcmRegistrationId = data.getString("fcm_registration_id");
                    String createdBy = data.getString("created_by");
                    String createdDate = data.getString("created_date");
                    String blockStatus = data.getString("block_status");
                    String blockBy = data.getString("block_by");

                    // Only the "%20" escape is turned back into a space, so "Ann%20Lee" becomes
                    // "Ann Lee"; other percent escapes stay as they are.
                    if (userName.contains("%20")) {
                        userName = userName.replaceAll("%20", " ");
                    }

                    // Stays 0 if building or inserting the values throws. db.insert itself returns
                    // -1 when the row is not added, for example when an individual's number
                    // already exists. That value later becomes the id of a new cached room.
                    long contactId = 0;
                    try {
                        ContentValues values = new ContentValues();
                        values.put("_name", userName);
                        // Every fetched room is stored as registered and shown on the chat screen,
                        // with personalization, blocking and password all in their "No"/"None"
                        // states.
                        values.put("_register_status", "registered");
                        values.put("_personalize", "No");
                        values.put("_personalizedata", "No,No");
                        values.put("_blockstatus", "No");
                        values.put("_blockby", "None");
                        values.put("_chatscreen", "yes");
                        // group rows carry no number (see onCreate)
                        if (!chatRoomType.equalsIgnoreCase("Group")) {
                            values.put("_number", mobileNumber);
                        }
                        values.put("_image", photoImage);
                        values.put("_profilestatus", profileStatus);
                        values.put("_fcmtoken", fcmRegistrationId);
                        values.put("_topic", "No");
                        values.put("_privatekey", "No");
                        values.put("_publickey", "No");
                        // _lastseen takes the triggering message's time, not the room's creation
                        // date, so the room sorts as recently active.
                        values.put("_lastseen", createdTime);
                        values.put("_midserver", midServer);
                        values.put("_chatrid", chatRoomId);
                        values.put("_uid", userId);
                        values.put("_displaytype", chatRoomType);
                        values.put("_createdby", createdBy);
                        values.put("_createdtime", createdDate);
                        values.put("_password", "No");
                        values.put("_recovertext", "No");
                        // For an individual whose number already exists, the unique rule skips
                        // this insert, so the stored row is not refreshed from the server data.
                        contactId = db.insert("MY_ALLCONTACT", null, values);
                    } catch (Exception ex) {
                        Log.e("YOUR_APP_LOG_TAG", "I got an error", ex);
                    }

                    try {
                        ChatRoom chatRoom = new ChatRoom();
                        int isRoomExist = 0;
                        // When the cache is empty, the branch at the else reloads the whole list
                        // from the database instead of patching single entries.
                        if (ChatListCache.chatList.size() > 0) {

                            for (ChatRoom room : ChatListCache.chatList) {
                                // indexOf runs on each element and returns the position of the
                                // first equal entry; that position is used to move the room to the
                                // top.
                                int index = ChatListCache.chatList.indexOf(room);
                                if (room.getChatRoomId().equals(chatRoomId)) {
                                    isRoomExist = 1;

                                    room.setProfileStatus(profileStatus);
                                    // Group rooms display _name and individual rooms display the
                                    // profile name, so the fetched name goes to whichever field
                                    // the room shows.
                                    if (room.getDisplayType().equalsIgnoreCase("Group")) {
                                        room.setName(userName);
                                    } else {
                                        room.setProfileName(userName);
                                    }
                                    room.setLastSeen(createdTime);
                                    // Lowercasing matters for the contains checks, which are
                                    // case-sensitive: "Image" becomes "image" and matches. The
                                    // equalsIgnoreCase checks below match mixed-case type names
                                    // whatever the case.
                                    messageType = messageType.toLowerCase();

                                    if (messageType.equalsIgnoreCase("text")) {
                                        room.setLastMessage(messageText);
                                    } else if (messageType.contains("image")) {
                                        room.setLastMessage("Image");
                                    } else if (messageType.contains("video")) {
                                        room.setLastMessage("Video");
                                    } else if (messageType.equalsIgnoreCase("RemoveUserInGroup")) {

                                        // messageText is expected as "<mobile>,<name>". The first
                                        // field is compared with the current user's mobile number.
                                        // When the text has no comma, fields[1] in the else branch
                                        // throws, and the catch below logs it.
                                        String[] fields = messageText.split(",");
                                        String userId2 = fields[0];
                                        if (userId2.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                                            room.setBlockStatus("Yes");
                                            room.setLastMessage("removed you");
                                            // updateBlockStatus returns the count of rows changed
                                            // for this room. The topic unsubscribe is sent only
                                            // when exactly one row changed, so a room with no
                                            // stored row, or with duplicate rows, starts no
                                            // service.
                                            int rr = updateBlockStatus(chatRoomId, "Yes", "No", createdTime);
                                            if (rr == 1) {
                                                // The service receives the action in the "key" extra
                                                // and a topic built from a fixed prefix plus the
                                                // room id.
                                                Intent intentSubscribe = new Intent(context, FcmIntentService.class);
                                                intentSubscribe.putExtra("key", "unsubscribe");
                                                intentSubscribe.putExtra("topic", "aicictopic_" + chatRoomId);
                                                context.startService(intentSubscribe);
                                            }
                                        } else {
                                            room.setLastMessage("removed " + userId2 + " ( " + fields[1] + ")");
                                        }

                                    } else if (messageType.equalsIgnoreCase("NewUserInGroup")) {
                                        String[] fields = messageText.split(",");
                                        String userId2 = fields[0];
                                        if (userId2.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                                            // The reverse of the removal branch: the room is
                                            // unblocked and the service is told to subscribe to
                                            // the room's topic.
                                            room.setBlockStatus("No");
                                            room.setLastMessage("added you");
                                            int rr = updateBlockStatus(chatRoomId, "No", "No", createdTime);
                                            if (rr == 1) {
                                                Intent intentSubscribe = new Intent(context, FcmIntentService.class);
                                                intentSubscribe.putExtra("key", "subscribe");
                                                intentSubscribe.putExtra("topic", "aicictopic_" + chatRoomId);
                                                context.startService(intentSubscribe);
                                            }
                                        } else {
                                            room.setLastMessage("added " + userId2 + " ( " + fields[1] + ")");
                                        }

                                    } else if (messageType.equalsIgnoreCase("NewAdminInGroup")) {
                                        // Admin changes only set the preview text; block status
                                        // and subscriptions are left untouched.
                                        String[] fields = messageText.split(",");
                                        String userId2 = fields[0];
                                        if (userId2.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                                            room.setLastMessage("added you as admin");
                                        } else {
                                            room.setLastMessage("added " + userId2 + " ( " + fields[1] + ") as admin");
                                        }
                                    } else if (messageType.equalsIgnoreCase("ChangeInGroup")) {
                                        // A group change sets only the preview text, worded for
                                        // either the current user or another member.
                                        String[] fields = messageText.split(",");
                                        String userId2 = fields[0];
                                        if (userId2.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                                            room.setLastMessage("changes by you ");
                                        } else {
                                            room.setLastMessage("changes by " + userId2 + " ( " + fields[1] + ") ");
                                        }
                                    }
                                    room.setMidServer(midServer);
                                    room.setRegisterStatus("registered");
                                    // Each handled message adds one to the cached unread count;
                                    // the database count from getUnseenCount is not consulted
                                    // here.
                                    room.setUnreadCount(room.getUnreadCount() + 1);
                                    room.setPassword("No");
                                    room.setRecoverText("No");
                                    // Removing at the found index and inserting at 0 moves the
                                    // room to the top of the list while keeping a single entry.
                                    ChatListCache.chatList.remove(index);
                                    ChatListCache.chatList.add(0, room);
                                    // the list has just been modified, so the iteration cannot go on
                                    break;
                                }
                            }

                            // Reached when the cache has entries but none for this room, so a new
                            // ChatRoom is built from the fetched data.
                            if (isRoomExist == 0) {


                                // Uses the row id from the insert above, which can be 0 or -1 when
                                // no row was added.
                                chatRoom.setId(String.valueOf(contactId));
                                chatRoom.setName(userName);
                                chatRoom.setNumber(mobileNumber);
                                chatRoom.setProfileName(userName);
                                chatRoom.setImage(photoImage);
                                chatRoom.setDisplayType(chatRoomType);
                                chatRoom.setChatRoomId(chatRoomId);
                                chatRoom.setUserId(userId);
                                chatRoom.setLastSeen(createdTime);

                                // The same last-message mapping as the existing-room branch,
                                // applied to the new entry.
                                messageType = messageType.toLowerCase();
                                if (messageType.equalsIgnoreCase("text")) {
                                    chatRoom.setLastMessage(messageText);
                                } else if (messageType.contains("image")) {
                                    chatRoom.setLastMessage("Image");
                                } else if (messageType.contains("video")) {
                                    chatRoom.setLastMessage("Video");
                                } else if (messageType.equalsIgnoreCase("RemoveUserInGroup")) {
                                    String[] fields = messageText.split(",");
                                    String userId2 = fields[0];
                                    if (userId2.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                                        chatRoom.setBlockStatus("Yes");
                                        chatRoom.setLastMessage("removed you");
                                        int rr = updateBlockStatus(chatRoomId, "Yes", "No", createdTime);
                                        if (rr == 1) {
                                            Intent intentSubscribe = new Intent(context, FcmIntentService.class);
                                            intentSubscribe.putExtra("key", "unsubscribe");
                                            intentSubscribe.putExtra("topic", "aicictopic_" + chatRoomId);
                                            context.startService(intentSubscribe);
                                        }
                                    } else {
                                        chatRoom.setLastMessage("removed " + userId2 + " ( " + fields[1] + ")");
                                    }
                                } else if (messageType.equalsIgnoreCase("NewUserInGroup")) {
                                    String[] fields = messageText.split(",");
                                    String userId2 = fields[0];
                                    if (userId2.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                                        chatRoom.setBlockStatus("No");
                                        chatRoom.setLastMessage("added you");
                                        int rr = updateBlockStatus(chatRoomId, "No", "No", createdTime);
                                        if (rr == 1) {
                                            Intent intentSubscribe = new Intent(context, FcmIntentService.class);
                                            intentSubscribe.putExtra("key", "subscribe");
                                            intentSubscribe.putExtra("topic", "aicictopic_" + chatRoomId);
                                            context.startService(intentSubscribe);
                                        }
                                    } else {
                                        chatRoom.setLastMessage("added " + userId2 + " ( " + fields[1] + ")");
                                    }
                                } else if (messageType.equalsIgnoreCase("NewAdminInGroup")) {
                                    String[] fields = messageText.split(",");
                                    String userId2 = fields[0];
                                    if (userId2.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                                        chatRoom.setLastMessage("added you as admin");
                                    } else {
                                        chatRoom.setLastMessage("added " + userId2 + " ( " + fields[1] + ") as admin");
                                    }
                                } else if (messageType.equalsIgnoreCase("ChangeInGroup")) {
                                    String[] fields = messageText.split(",");
                                    String userId2 = fields[0];
                                    if (userId2.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                                        chatRoom.setLastMessage("changes by you ");
                                    } else {
                                        chatRoom.setLastMessage("changes by " + userId2 + " ( " + fields[1] + ") ");
                                    }
                                }

                                chatRoom.setMidServer(midServer);
                                chatRoom.setPersonalize("No");
                                chatRoom.setPersonalizeData("No,No");
                                // Set after the message branches, so the server's block_status
                                // replaces any block status those branches put on the new entry.
                                chatRoom.setBlockStatus(blockStatus);
                                chatRoom.setBlockBy(blockBy);
                                chatRoom.setRegisterStatus("registered");
                                // A new entry starts at one unread message, the one that triggered
                                // the fetch.
                                chatRoom.setUnreadCount(1);
                                chatRoom.setPassword("No");
                                chatRoom.setRecoverText("No");
                                // New rooms go to the front, the same spot an updated room is
                                // moved to.
                                ChatListCache.chatList.add(0, chatRoom);
                            }


                        } else {
                            // Rebuilds the cached list from the database through a new helper made
                            // from the same context.
                            ChatHelper.getChatList(new ChatDatabaseHelper(context));
                        }

                        // Sent once per processed room, after the cache change, with type 5 and
                        // the requested room id. Only receivers registered with
                        // LocalBroadcastManager for the "pushNotification" action get it.
                        Intent pushNotification = new Intent("pushNotification");
                        pushNotification.putExtra("type", 5);
                        pushNotification.putExtra("chat_room_id", selectedChatRoomId);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(pushNotification);


                    } catch (Exception ex) {
                        // A failure in the cache update or broadcast is logged, and the loop goes
                        // on to the next room.
                        Log.e("YOUR_APP_LOG_TAG", "I got an error", ex);
                    }
                }
            }
        } catch (JSONException e) {

            // Covers malformed JSON and any missing key, including keys read inside the loop.
            Log.e(logTag, "json parsing error: " + e.getMessage());
        }
    }

    // Retries the request once after a network error
    private void onChatRoomError(String selectedChatRoomId, String currentUserID, String midServer, String messageText, String messageType, String createdTime, Context context, VolleyError error) {

        // networkResponse is null when no HTTP response came back, for example on a timeout or a
        // lost connection; the log then shows "null".
        NetworkResponse response = error.networkResponse;
        // The flag belongs to this helper instance, not to one request, so only the first failure
        // through this instance is retried.
        if (!chatRoomRetried) {
            chatRoomRetried = true;
            // Queues the same request again asynchronously, so this method returns before the
            // retry's outcome is known.
            requestChatRoomDetails(selectedChatRoomId, currentUserID, midServer, messageText, messageType, createdTime, context);
        }
        Log.e(logTag, "Volley error: " + error.getMessage() + ", code: " + response);
    }

    /**
     * Appends one ChatRoom to the end of the cache for each registered row with this room id. Each
     * entry combines stored contact fields, a preview built from the given message, and an unread
     * count read from MESSAGES. Its message-type branches cover NewUserInGroup, NewAdminInGroup
     * and ChangeInGroup but not RemoveUserInGroup, whose preview is left unset.
     */
    public void loadChatRooms(String chatRoomId, String midServer, String messageType, String messageText, String createdTime, Context context) {

        ChatRoom chatRoom = new ChatRoom();
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "_register_status" + " = ? " +
                "AND " +
                "_chatrid" + " = ?";
        String[] selectionArgs = {"registered", chatRoomId};
        // No ordering is given; normally at most one row exists per room, so order rarely matters.
        Cursor cursor = db.query("MY_ALLCONTACT", null, selection, selectionArgs, null, null, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {

                    // A fresh object for each row, so rows do not share state through the instance
                    // created before the loop.
                    chatRoom = new ChatRoom();
                    chatRoom.setId(cursor.getString(cursor.getColumnIndex("_id")));
                    chatRoom.setName(cursor.getString(cursor.getColumnIndex("_name")));
                    chatRoom.setNumber(cursor.getString(cursor.getColumnIndex("_number")));
                    chatRoom.setProfileName(cursor.getString(cursor.getColumnIndex("_profilename")));
                    chatRoom.setImage(cursor.getString(cursor.getColumnIndex("_image")));
                    chatRoom.setDisplayType(cursor.getString(cursor.getColumnIndex("_displaytype")));

                    chatRoom.setPassword(cursor.getString(cursor.getColumnIndex("_password")));
                    chatRoom.setRecoverText(cursor.getString(cursor.getColumnIndex("_recovertext")));
                    chatRoom.setRegisterStatus("registered");

                    chatRoom.setMidServer(midServer);
                    // The parameter is reassigned to its lowercase form on the first row, and
                    // later rows see the same value.
                    messageType = messageType.toLowerCase();
                    if (messageType.equalsIgnoreCase("text")) {
                        chatRoom.setLastMessage(messageText);
                    } else if (messageType.contains("image")) {
                        chatRoom.setLastMessage("Image");
                    } else if (messageType.contains("video")) {
                        chatRoom.setLastMessage("Video");
                    } else if (messageType.equalsIgnoreCase("NewUserInGroup")) {
                        // The text is expected as "<mobile>,<name>"; a missing comma makes
                        // fields[1] throw in the else branch, and nothing here catches that.
                        String[] fields = messageText.split(",");
                        String userId2 = fields[0];
                        if (userId2.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                            chatRoom.setBlockStatus("No");
                            chatRoom.setLastMessage("added you");
                            // Opens the writable connection while the read cursor is still being
                            // iterated; the subscribe service starts only when exactly one row was
                            // updated.
                            int rr = updateBlockStatus(chatRoomId, "No", "No", createdTime);
                            if (rr == 1) {
                                Intent intentSubscribe = new Intent(context, FcmIntentService.class);
                                intentSubscribe.putExtra("key", "subscribe");
                                intentSubscribe.putExtra("topic", "aicictopic_" + chatRoomId);
                                context.startService(intentSubscribe);
                            }
                        } else {
                            chatRoom.setLastMessage("added " + userId2 + " ( " + fields[1] + ")");
                        }
                    } else if (messageType.equalsIgnoreCase("NewAdminInGroup")) {
                        String[] fields = messageText.split(",");
                        String userId2 = fields[0];
                        if (userId2.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                            chatRoom.setLastMessage("added you as admin");
                        } else {
                            chatRoom.setLastMessage("added " + userId2 + " ( " + fields[1] + ") as admin");
                        }
                    } else if (messageType.equalsIgnoreCase("ChangeInGroup")) {
                        String[] fields = messageText.split(",");
                        String userId2 = fields[0];
                        if (userId2.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                            chatRoom.setLastMessage("changes by you ");
                        } else {
                            chatRoom.setLastMessage("changes by " + userId2 + " ( " + fields[1] + ") ");
                        }
                    }

                    // These fields come from the stored row, so block status and block-by here
                    // replace any block status set by the message branches above.
                    chatRoom.setChatRoomId(cursor.getString(cursor.getColumnIndex("_chatrid")));
                    chatRoom.setUserId(cursor.getString(cursor.getColumnIndex("_uid")));
                    chatRoom.setLastSeen(cursor.getString(cursor.getColumnIndex("_lastseen")));
                    chatRoom.setTopic(cursor.getString(cursor.getColumnIndex("_topic")));
                    chatRoom.setPersonalize(cursor.getString(cursor.getColumnIndex("_personalize")));
                    chatRoom.setPersonalizeData(cursor.getString(cursor.getColumnIndex("_personalizedata")));
                    chatRoom.setBlockStatus(cursor.getString(cursor.getColumnIndex("_blockstatus")));
                    chatRoom.setBlockBy(cursor.getString(cursor.getColumnIndex("_blockby")));
                    // One extra count query per room on MESSAGES.
                    chatRoom.setUnreadCount(getUnseenCount(chatRoom.getChatRoomId()));

                    // Added at the end of the list, unlike parseChatRoomResponse, which puts rooms
                    // at the front.
                    ChatListCache.chatList.add(chatRoom);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
    }

    /**
     * With both arguments it matches rows having both values, and with only a number it matches by
     * number. In every other case it matches by uid. If both are null, the null bind argument is
     * rejected by Android's query binding with IllegalArgumentException. The caller closes the
     * returned cursor.
     */
    public Cursor getContactQuery(String uid, String number) {
        SQLiteDatabase db = this.getReadableDatabase();
        if (number != null && uid != null) {
            String[] selectionArgs = {uid, number};
            String selection = "" + "_uid" + " = ? AND " + "_number" + " =? ";
            return db.query("MY_ALLCONTACT", null, selection, selectionArgs, null, null, null);
        } else if (number != null) {
            String selection1 = "_number" + " =? ";
            String[] selectionArgs1 = {number};
            return db.query("MY_ALLCONTACT", null, selection1, selectionArgs1, null, null, null);
        } else {
            String selection1 = "_uid" + " = ? ";
            String[] selectionArgs1 = {uid};
            return db.query("MY_ALLCONTACT", null, selection1, selectionArgs1, null, null, null);
        }
    }

    public int getUnseenCount(String chatRoomId) {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts rows still marked "unseen" whose _msgdeleted equals the literal in the selection.
        // Rows marked "seen", "DELIVERED" or "READ" are not counted.
        String selection = "_chatrid" + " = ? AND " + "_msgseen" + " = ? AND " + "_msgdeleted" + "= 'enable'";
        String[] selectionArgs = {String.valueOf(chatRoomId), "unseen"};
        Cursor cursor = db.query("MESSAGES", null, selection, selectionArgs, null, null, null);
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns an open cursor when the message exists, which the caller must close. Otherwise it
     * closes the cursor itself and returns null, so callers have to check for null.
     */
    public Cursor getMessageByServerId(String chatRoomId, String mId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "_chatrid" + " = ? AND " + "_midserver" + " = ?";
        String[] selectionArgs = {String.valueOf(chatRoomId), String.valueOf(mId)};
        Cursor cursor = db.query("MESSAGES", null, selection, selectionArgs, null, null, null);
        if (cursor.getCount() > 0) {
            return cursor;
        } else {
            cursor.close();
            return null;
        }

    }

    public Cursor getPersonalizeTable() {
        SQLiteDatabase db = this.getReadableDatabase();
        // All rows and columns; after savePersonalizePin there is at most one row.
        return db.query("_personalize_table", null, null, null, null, null, null);
    }

    public Cursor getPersonalizedContact(String userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Only contacts with _personalize exactly "Yes" match, so a value such as "yes" is not
        // found.
        String selection = "_uid" + " = ? AND " + "_personalize" + " = ?";
        String[] selectionArgs = {userId, "Yes"};
        return db.query("MY_ALLCONTACT", null, selection, selectionArgs, null, null, null);
    }

    /**
     * Adds a contact row with caller-given state and fixed defaults: "No,No" personalization data,
     * block-by "None", and no password or recovery text. A number already stored is skipped by the
     * unique rule, and the log then shows -1. Any exception is logged and swallowed, so callers
     * get no failure signal.
     */
    public void insertContact(String name,
                              String number,
                              String register_status,
                              String image,
                              String chatScreen,
                              String profilestatus,
                              String fcmRegistrationId,
                              String topic,
                              String privatekey,
                              String publickey,
                              String lastseen,
                              String chatRoomId,
                              String displayType,
                              String personalize, String blockstatus, String midServer) {

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("_name", name);
            values.put("_register_status", register_status);
            values.put("_personalize", personalize);
            values.put("_personalizedata", "No,No");
            values.put("_blockstatus", blockstatus);
            values.put("_blockby", "None");
            values.put("_chatscreen", chatScreen);
            values.put("_number", number);
            values.put("_image", image);
            values.put("_profilestatus", profilestatus);
            values.put("_fcmtoken", fcmRegistrationId);
            values.put("_topic", topic);
            values.put("_privatekey", privatekey);
            values.put("_publickey", publickey);
            values.put("_lastseen", lastseen);
            values.put("_midserver", midServer);
            values.put("_chatrid", chatRoomId);
            values.put("_displaytype", displayType);
            values.put("_password", "No");
            values.put("_recovertext", "No");
            long contactId = db.insert("MY_ALLCONTACT", null, values);

            Log.d(logTag, "check insert contactid>>>> " + contactId);
            // Closes the connection after a successful insert; the next helper call reopens it.
            db.close();

        } catch (Exception ex) {
            Log.e("YOUR_APP_LOG_TAG", "I got an error", ex);
        }
    }

    /**
     * Inserts a group row without a _number, which the unique rule allows for any number of
     * groups. It returns the new row id, 0 if building the values threw, or -1 if the insert
     * failed.
     */
    public long insertGroupContact(String name, String register_status, String chatScreen, String image, String _uid, String topic, String privatekey, String publickey, String lastseen, String chatRoomId, String displayType, String createdBy, String createdTime, String midServer) {

        SQLiteDatabase db = this.getWritableDatabase();
        long contactId = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("_name", name);
            values.put("_register_status", register_status);
            values.put("_chatscreen", chatScreen);
            values.put("_image", image);
            values.put("_uid", _uid);
            values.put("_topic", topic);
            values.put("_privatekey", privatekey);
            values.put("_publickey", publickey);
            values.put("_lastseen", lastseen);
            values.put("_personalize", "No");
            values.put("_personalizedata", "No,No");
            values.put("_blockstatus", "No");
            values.put("_midserver", midServer);
            values.put("_chatrid", chatRoomId);
            values.put("_displaytype", displayType);
            values.put("_createdby", createdBy);
            values.put("_createdtime", createdTime);
            values.put("_password", "No");
            values.put("_recovertext", "No");


            // _blockby is not set here, so group rows from this method hold NULL there, unlike
            // rows from insertContact.
            contactId = db.insert("MY_ALLCONTACT", null, values);
            Log.d(logTag, "check insert contactid>>>> " + contactId);
            db.close();

        } catch (Exception ex) {
            Log.e("YOUR_APP_LOG_TAG", "I got an error", ex);
        }
        return contactId;
    }

    /**
     * Stores one carrier message for a number; the local row id becomes its id when read back
     * through getCarrierMessages.
     */
    public void insertCarrierMessage(String chatMessage, String createdDate, String mobileNumber) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("_msgdata", chatMessage);
            values.put("_createdate", createdDate);
            values.put("_number", mobileNumber);
            long result = db.insert("MESSAGE_CARRIER", null, values);
            Log.d(logTag, "check inserted MESSAGE_DETAIL>>>> " + result);
            db.close();
        } catch (Exception ex) {
            Log.e("YOUR_APP_LOG_TAG", "I got an error", ex);
        }
    }

    /**
     * Stores a ChatMessage for a room as "unseen", not downloaded, with _msgdeleted "enabled". It
     * returns the row id, -1 when the server id already exists and the row is skipped, or 0 when
     * an exception was logged.
     */
    public long insertMessage(ChatMessage chatMessage, String chatRoomId) {
        long result = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();

            values.put("_midserver", chatMessage.midServer);
            values.put("_msgdata", chatMessage.message);
            values.put("_msgtype", chatMessage.messageType);
            values.put("_msgurl", chatMessage.messageUrl);
            values.put("_msgdownloadstatus", "No");
            values.put("_createdate", chatMessage.createdAt);
            values.put("_msgseen", "unseen");
            values.put("_uid", chatMessage.userId);
            values.put("_name", chatMessage.userName);
            values.put("_image", chatMessage.userImage);
            values.put("_chatrid", chatRoomId);
            values.put("_msgdeleted", "enabled");
            values.put("_msg_type", chatMessage.msgType);
            values.put("_msg_basic_id", chatMessage.msgBasicId);
            values.put("_msg_reply_id", chatMessage.msgReplyId);
            values.put("_msg_forward_username", chatMessage.msgForwardUsername);
            values.put("_msg_reply_username", chatMessage.msgReplyUsername);
            values.put("_msg_reply_message", chatMessage.msgReplyMessage);
            values.put("_msg_reply_msgtype", chatMessage.msgReplyMsgType);
            result = db.insert("MESSAGES", null, values);

            Log.d(logTag, "check inserted MESSAGE_DETAIL>>>> " + result);
        } catch (Exception ex) {
            Log.e("YOUR_APP_LOG_TAG", "I got an error", ex);
        }
        return result;
    }

    /**
     * Same insert as insertMessage, but the caller supplies the seen and deleted flags instead of
     * the fixed "unseen" and "enabled". The return value follows the same rules: row id, -1 on a
     * skipped insert, 0 after a logged exception.
     */
    public long insertMessageFields(String midServer, String messageText, String messageType, String messageUrl, String createdDate, String messageSeen, String from_id, String from_name, String userImage, String chatRoomId, String msg_deleted, String msg_type, String msg_basic_id, String msg_reply_id, String msg_reply_message, String msg_reply_username, String msg_forward_username, String msg_reply_msgtype) {

        long result = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();

            values.put("_midserver", midServer);
            values.put("_msgdata", messageText);
            values.put("_msgtype", messageType);
            values.put("_msgurl", messageUrl);
            values.put("_msgdownloadstatus", "No");
            values.put("_createdate", createdDate);
            values.put("_msgseen", messageSeen);
            values.put("_uid", from_id);
            values.put("_name", from_name);
            values.put("_image", userImage);
            values.put("_chatrid", chatRoomId);
            values.put("_msgdeleted", msg_deleted);
            values.put("_msg_type", msg_type);
            values.put("_msg_basic_id", msg_basic_id);
            values.put("_msg_reply_id", msg_reply_id);
            values.put("_msg_reply_message", msg_reply_message);
            values.put("_msg_reply_username", msg_reply_username);
            values.put("_msg_forward_username", msg_forward_username);
            values.put("_msg_reply_msgtype", msg_reply_msgtype);
            result = db.insert("MESSAGES", null, values);

            Log.d(logTag, "check inserted MESSAGE_DETAIL>>>> " + result);
        } catch (Exception ex) {
            Log.e("YOUR_APP_LOG_TAG", "I got an error", ex);
        }
        return result;
    }

    // Adds the number to the emergency list, or removes it if it is already there
    public void toggleEmergencyNumber(String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("EID", number);
        String query = "EID=?";
        String[] selectionArgs = {number};
        // Presence decides the action: with no matching row the number is inserted; with one or
        // more rows every row for it is deleted. Calling twice with the same number leaves the
        // table as it was.
        Cursor cursor = db.query("EMERENCY_NOS", null, query, selectionArgs, null, null, null);
        Log.e(logTag, String.valueOf(cursor.getCount()));
        if (cursor.getCount() == 0) {
            db.insert("EMERENCY_NOS", null, values);
        } else {
            db.delete("EMERENCY_NOS", query, selectionArgs);
        }
        cursor.close();
    }

    /**
     * Marks every message of the room as "seen" whatever its current state, so "DELIVERED" or
     * "READ" values set by the methods below are overwritten too.
     */
    public void markMessagesSeen(String chatRoomId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_msgseen", "seen");

        String selection = "_chatrid" + " = ? ";
        String[] selectionArgs = {String.valueOf(chatRoomId)};

        int count = db.update(
                "MESSAGES",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Changes only _msg_type to "deleted" and keeps the row and its text. Matching is by server
     * id, so messages without one are never marked.
     */
    public void markMessageDeleted(String mid_server) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_msg_type", "deleted");

        String selection = "_midserver" + " = ? ";
        String[] selectionArgs = {mid_server};

        int count = db.update(
                "MESSAGES",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Joins every stored emergency number with commas in table order; for rows "111" and "222" the
     * result is "111,222". It returns "" when the table is empty.
     */
    public String getEmergencyNumbers() {
        String str_numbers = "";
        String selectQuery = "SELECT * FROM EMERENCY_NOS";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    // The comma is added only from the second number on, so the string never
                    // starts with a separator.
                    if (!str_numbers.equals("")) {
                        str_numbers = str_numbers + ",";
                    }
                    str_numbers = str_numbers + c.getString(c.getColumnIndex("EID"));
                }
                while (c.moveToNext());
            }
        }
        c.close();
        return str_numbers;
    }

    /**
     * Sets _msgseen to uppercase "DELIVERED" for one server id. getUnseenCount looks only for
     * "unseen", so a delivered message stops counting as unread.
     */
    public void markMessagesDelivered(String mid_server) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_msgseen", "DELIVERED");

        String selection = "_midserver" + " = ? ";
        String[] selectionArgs = {mid_server};

        int count = db.update(
                "MESSAGES",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Sets _msgseen to "READ" for one server id. Nothing orders this against
     * markMessagesDelivered, so a late delivered update can replace "READ".
     */
    public void markMessagesRead(String mid_server) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_msgseen", "READ");

        String selection = "_midserver" + " = ? ";
        String[] selectionArgs = {mid_server};

        int count = db.update(
                "MESSAGES",
                values,
                selection,
                selectionArgs);
    }

    public boolean isEmergencyNumber(String number) {
        boolean isEmergencyNumber = false;
        // Uses the writable connection only to read; true means at least one row holds this
        // number.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "EID=?";
        String[] selectionArgs = {number};
        Cursor cursor = db.query("EMERENCY_NOS", null, query, selectionArgs, null, null, null);
        if (cursor.getCount() > 0) {
            isEmergencyNumber = true;
        }
        cursor.close();
        return isEmergencyNumber;
    }

    /**
     * Replaces any saved PIN and hint with the given pair. It always returns 1, because a failing
     * execSQL throws instead of returning.
     */
    public int savePersonalizePin(String pin, String hint) {

        SQLiteDatabase db = this.getWritableDatabase();
        int id = 0;

        // Clearing the table first keeps it at a single row, which getPersonalizeTable relies on.
        db.execSQL("Delete from _personalize_table");
        String query = "INSERT INTO _personalize_table(_personalize_pin,_personalize_hint) VALUES (?,?)";
        db.execSQL(query, new Object[]{pin, hint});
        id = 1;

        return id;

    }

    /**
     * Matches by the local _mid, not the server id, so the caller must pass the row id as text.
     */
    public void markMediaDownloaded(String mid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_msgdownloadstatus", "Yes");


        String selection = "_mid" + " = ? ";
        String[] selectionArgs = {mid};

        int count = db.update(
                "MESSAGES",
                values,
                selection,
                selectionArgs);
    }

    /** Marks the sent media message with this server id as uploaded. */
    public void markUploaded(String midServer) {
        // Uses the same column as markMediaDownloaded but matches by server id; both store "Yes".
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_msgdownloadstatus", "Yes");
        db.update("MESSAGES", values, "_midserver = ?", new String[]{midServer});
    }

    /**
     * Updates every row for the room and returns how many changed. The message handlers start the
     * topic subscription service only when this returns exactly 1.
     */
    public int updateBlockStatus(String chatRoomId, String blockStatus, String block_by, String createdTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_blockstatus", blockStatus);
        values.put("_blockby", block_by);
        // Also moves the room's _lastseen to the event time, which changes its place in
        // getChatScreenContacts.
        values.put("_lastseen", createdTime);
        String selection = "_chatrid" + " = ? ";
        String[] selectionArgs = {String.valueOf(chatRoomId)};

        int count = db.update(
                "MY_ALLCONTACT",
                values,
                selection,
                selectionArgs);

        return count;
    }

    /**
     * Lowercasing means "YES" is stored as "yes", which is the exact value getChatScreenContacts
     * filters on. Each call also marks the room registered and records the latest message id and
     * time. It returns the number of rows updated.
     */
    public int updateChatScreen(String chatRoomId, String str_chat_screen, String midServer, String createdTime) {
        int id = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("_chatscreen", str_chat_screen.toLowerCase());
        values.put("_register_status", "registered");
        values.put("_midserver", midServer);
        values.put("_lastseen", createdTime);
        String selection = "_chatrid" + " = ? ";
        String[] selectionArgs = {String.valueOf(chatRoomId)};
        id = db.update(
                "MY_ALLCONTACT",
                values,
                selection,
                selectionArgs);


        return id;
    }

    /**
     * Updates a stored room from server data: groups are matched by room id, individuals by
     * number. When exactly one row changes, the open chat and the cached list are patched. When no
     * single row changes, a group gets a new row and cache entry, while an unmatched individual is
     * left alone.
     */
    public void syncContact(String number, String chatroom_id, String user_id,String displayType,String profileName,String image,String profile_status,String blockstatus,String blockby,String created_by,String created_date,String last_seen) {
        String selection = "";
        String str_last_seen = last_seen;
        // Replaced in both branches below before use.
        String[] selectionArgs = {};
        SQLiteDatabase db = this.getWritableDatabase();
        int id = 0;
        ContentValues values = new ContentValues();
        values.put("_uid", user_id);
        values.put("_chatrid", chatroom_id);
        values.put("_register_status", "registered");
        values.put("_createdby", created_by);
        values.put("_createdtime", created_date);
        // _lastseen takes the server's value whichever branch runs.
        values.put("_lastseen",str_last_seen);
        // groups are matched by chat room id, individual contacts by number
        if (displayType.equalsIgnoreCase("Group")) {
            values.put("_name", profileName);
            selection = "_chatrid" + " = ? ";
            selectionArgs = new String[]{String.valueOf(chatroom_id)};
        } else {
            values.put("_profilename", profileName);
            values.put("_blockstatus", blockstatus);
            values.put("_blockby", blockby);
            // An empty profile status keeps the stored one in the database; the cache patch below
            // still copies the empty value.
            if(!profile_status.isEmpty()){
                values.put("_profilestatus", profile_status);
            }
            selection = "_number" + " = ? ";
            selectionArgs = new String[]{String.valueOf(number)};
        }

        id = db.update(
                "MY_ALLCONTACT",
                values,
                selection,
                selectionArgs);

        // Exactly one row updated. For individuals the unique number allows at most one, while
        // groups could match several rows by room id and would then fall to the insert branch.
        if (id == 1) {
           // The preference holds either the id of the chat room now open or a screen marker such
           // as "Chat_HomeActivity" or "NONE", which are excluded below.
           String currentOpenedChatRoomId = AppController.getInstance().getPrefManager().getCurrentScreen();

            if(!currentOpenedChatRoomId.isEmpty() && !currentOpenedChatRoomId.equals("Chat_HomeActivity") && !currentOpenedChatRoomId.equals("NONE")){

                if(chatroom_id.equals(currentOpenedChatRoomId)){
                    // Only an open individual chat gets the new block state; group chats are not
                    // touched.
                    if(ClientHolder.client != null && ClientHolder.client.getDisplayType() != null && !ClientHolder.client.getDisplayType().equalsIgnoreCase("Group")){
                        ClientHolder.client.setBlockStatus(blockstatus);
                        ClientHolder.client.setBlockBy(blockby);
                    }
                }
            }


            // Patches every cached entry with this room id, not just the first one.
            if (ChatListCache.chatList.size() > 0) {
                for (int i = 0; i < ChatListCache.chatList.size(); i++) {
                    if (ChatListCache.chatList.get(i).getChatRoomId().equals(chatroom_id)) {
                        ChatListCache.chatList.get(i).setCreatedTime(created_date);
                        ChatListCache.chatList.get(i).setCreatedBy(created_by);
                        ChatListCache.chatList.get(i).setProfileStatus(profile_status);

                        if(!ChatListCache.chatList.get(i).getDisplayType().equalsIgnoreCase("Group")){
                            ChatListCache.chatList.get(i).setBlockStatus(blockstatus);
                            ChatListCache.chatList.get(i).setBlockBy(blockby);
                        }


                    }
                }

            } else {
                // An empty cache is rebuilt from the database, which already holds the update made
                // above.
                ChatHelper.getChatList(this);
            }
        } else {
            if (displayType.equalsIgnoreCase("Group")) {
                // A new group row uses created_date as its last-seen time and "No" as its message
                // id.
                long contactId = insertGroupContact(profileName, "registered", "yes", image, user_id, "", "", "", created_date, chatroom_id, "group", created_by, created_date, "No");
                ChatRoom chatRoom = new ChatRoom();
                chatRoom.setId(String.valueOf(contactId));
                chatRoom.setName(profileName);
                chatRoom.setNumber("");
                chatRoom.setProfileName(profileName);
                chatRoom.setImage(image);
                chatRoom.setDisplayType("group");
                // A fixed preview text, since the room has no messages yet.
                chatRoom.setLastMessage("Demo group");
                chatRoom.setChatRoomId(chatroom_id);
                chatRoom.setUserId(user_id);
                chatRoom.setLastSeen(created_date);
                chatRoom.setTopic("");
                chatRoom.setPersonalize("No");
                chatRoom.setBlockStatus("No");
                chatRoom.setBlockBy("None");
                chatRoom.setRegisterStatus("registered");
                chatRoom.setPassword("No");
                chatRoom.setPersonalizeData("No,No");
                chatRoom.setUnreadCount(0);
                // Appended at the end of the cache with zero unread messages.
                ChatListCache.chatList.add(chatRoom);
            }
        }
        // insertGroupContact may already have closed the connection; closing it again here has no
        // effect beyond ending it.
        db.close();
    }

    /**
     * Replaces a message's provisional id (msgId) with the server-assigned one. If another row
     * already holds mid_server, the column's ON CONFLICT IGNORE rule skips the update and the
     * message keeps msgId.
     */
    public void updateMessageServerId(String msgId, String mid_server) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_midserver", mid_server);

        String selection = "_midserver" + " = ? ";
        String[] selectionArgs = {msgId};

        int count = db.update(
                "MESSAGES",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Refreshes a contact found by phone number with the server's details. It leaves _name,
     * personalization, password and chat-screen flags untouched, and a number not stored changes
     * nothing.
     */
    public void updateContactDetails(String phoneNumber, String _uid, String profile_name,
                                     String chatroom_id, String register_status, String image,
                                     String profile_status,
                                     String fcmRegistrationId,
                                     String topic,
                                     String privatekey,
                                     String publickey,
                                     String lastseen,
                                     String displayType,
                                     String blockstatus,
                                     String blockBy,
                                     String midserver) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("_uid", _uid);
        values.put("_profilename", profile_name);
        values.put("_chatrid", chatroom_id);
        values.put("_register_status", register_status);
        values.put("_image", image);
        values.put("_profilestatus", profile_status);
        values.put("_topic", topic);
        values.put("_privatekey", privatekey);
        values.put("_publickey", publickey);
        values.put("_lastseen", lastseen);
        values.put("_blockstatus", blockstatus);
        values.put("_midserver", midserver);
        values.put("_blockby", blockBy);
        values.put("_displaytype", displayType);
        values.put("_fcmtoken", fcmRegistrationId);

        String selection = "_number" + " = ?";
        String[] selectionArgs = {String.valueOf(phoneNumber)};

        int count = db.update(
                "MY_ALLCONTACT",
                values,
                selection,
                selectionArgs);
    }

    public void updateGroupContact(String _uid, String grp_name, String chatroom_id, String register_status, String chatScreen, String image, String topic, String privatekey, String publickey, String lastseen, String displayType, String createdBy, String createdTime) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_name", grp_name);
        values.put("_register_status", register_status);
        values.put("_image", image);
        values.put("_topic", topic);
        values.put("_privatekey", privatekey);
        values.put("_publickey", publickey);
        values.put("_lastseen", lastseen);
        values.put("_displaytype", displayType);
        values.put("_createdby", createdBy);
        values.put("_createdtime", createdTime);
        values.put("_chatscreen", chatScreen);
        values.put("_uid", _uid);

        // Matches only rows whose _displaytype is exactly "group", case included, so a row stored
        // as "Group" is not updated.
        String selection = "_chatrid" + " = ? AND " + "_displaytype" + " =?";
        String[] selectionArgs = {String.valueOf(chatroom_id), "group"};

        int count = db.update(
                "MY_ALLCONTACT",
                values,
                selection,
                selectionArgs);
    }

    /**
     * data is the "name,image" pair read by getChatMessages, where "No" in a field keeps the
     * stored value. For example, "Ann,No" overrides only the name. It returns the number of rows
     * updated.
     */
    public int updatePersonalizeData(String chatRoomId, String personalize, String data) {

        int id = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("_personalize", personalize);
        values.put("_personalizedata", data);
        String selection = "_chatrid" + " = ? ";
        String[] selectionArgs = {String.valueOf(chatRoomId)};
        id = db.update(
                "MY_ALLCONTACT",
                values,
                selection,
                selectionArgs);
        return id;
    }

    /**
     * Both the room id and the uid must match, so a group room row is updated only when its stored
     * _uid equals uid. It returns the number of rows changed, and 0 means nothing was saved.
     */
    public int updatePassword(String chatRoomId, String uid, String password, String recovertext) {

        int id = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("_password", password);
        values.put("_recovertext", recovertext);
        String selection = "_chatrid" + " = ? AND " + "_uid" + " = ?";
        String[] selectionArgs = {String.valueOf(chatRoomId), String.valueOf(uid)};
        id = db.update(
                "MY_ALLCONTACT",
                values,
                selection,
                selectionArgs);
        return id;
    }
}
