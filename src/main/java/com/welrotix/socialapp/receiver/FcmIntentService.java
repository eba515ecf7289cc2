/*
 * Runs background chat work chosen by the "key" extra in onHandleIntent: contact sync, topic
 * subscribe and unsubscribe, and token registration. For "pullallcontact", ContactFetchTask reads
 * the device address book, trims numbers to ten digits, stores each as unregistered and posts the
 * comma-joined list through fetchContactList; "autorefresh" posts a list the caller supplies.
 * handleContactListResponse writes registered users and groups into the local chat database,
 * rebuilds the chat list cache, sets the pull-flag and sync-state preferences and broadcasts
 * "registrationComplete". An unrecognised key fetches the instance id token and sends it with a
 * PUT, storing it locally on success. Each network call is resent once after an error.
 */
package com.welrotix.socialapp.receiver;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.Task;

import app.chat.database.ChatDatabaseHelper;

import com.app.data.model.UserInfo;

import com.welrotix.socialapp.main_package.timeline.chat.ChatHelper;
import com.welrotix.socialapp.main_package.timeline.chat.ChatListCache;
import com.welrotix.socialapp.utils.AppController;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FcmIntentService extends IntentService {

    private static final String TAG = FcmIntentService.class.getSimpleName();
    /**
     * Set at the start of every onHandleIntent; ContactFetchTask opens its database with it, so
     * the task must start after it is set.
     */
    private static Context appContext;
    /**
     * Sent as the "myContact" and "myUserId" parameters. Only the "pullallcontact" key sets them,
     * so an "autorefresh" request on a fresh instance sends empty strings.
     */
    private String myPhoneNumber = "";
    private String myUserId = "";
    /**
     * Lets a failed contact-list request be resent only once; a successful response clears it, so
     * a later failure may retry again.
     */
    private boolean contactListRetried;
    /**
     * Same one-resend guard for the token PUT, cleared when the server replies.
     */
    private boolean fcmRegistrationRetried;

    public FcmIntentService() {
        super(TAG);
    }

    /**
     * Posts the number list as form fields. Replies go to handleContactListResponse and failures
     * to onContactListError, which may call this method again with the same list.
     */
    private void fetchContactList(final String numberString) {

        // method 1 = POST
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://chat-api.example/fcm/fcm_chat/v1/get_contactlist", response -> handleContactListResponse(response), error -> onContactListError(numberString, error)) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the field values at send time
                // are used, not those at construction.
                Map<String, String> params = new HashMap<>();
                params.put("myContact", myPhoneNumber);
                params.put("myUserId", myUserId);
                params.put("ContactArray", numberString);
                Log.e(TAG, "param count>> " + params.size());
                return params;
            }
        };
        // The first attempt times out after 6000 ms. The single Volley retry gets 6000 + 6000 ×
        // 1.0 = 12000 ms, and onContactListError can add one more request on top.
        strReq.setRetryPolicy(new DefaultRetryPolicy(6000, 1,
                1.0f));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss" text despite the parameter name. A timestamp at 14:30 today
     * gives "02:30 PM"; one from another day gives "dd Mon, 02:30 PM" with the month abbreviated
     * in the default locale. Input that does not parse returns "".
     */
    public static String formatMessageTime(String dateInMilliseconds) {

        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Today's day of month is padded to two digits, e.g. 7 becomes "07", so it can match the
        // "dd" output below.
        String groupDate = String.valueOf(Calendar.getInstance().get(
                Calendar.DATE));
        if (groupDate.length() < 2) {
            groupDate = "0" + groupDate;
        }

        String Time = "";
        try {
            Date date = sd.parse(dateInMilliseconds);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
            String dateNew = dateFormat.format(date);
            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
            // The day of month, month and year are compared. A timestamp from today shows the
            // time alone, such as "02:30 PM". All others also show the day and month.
            if (dateNew.equals(groupDate) && monthFormat.format(date).equals(monthFormat.format(new Date()))) {
                SimpleDateFormat f8 = new SimpleDateFormat("hh:mm a");
                Time = f8.format(date);
            } else {
                SimpleDateFormat f8 = new SimpleDateFormat("dd LLL, hh:mm a");
                Time = f8.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Time;
    }

    /**
     * Last-seen text for a "yyyy-MM-dd HH:mm:ss" value: "last seen today at hh:mm a" on the same
     * date, else "last seen dd LLL at hh:mm a". Input that does not parse returns "".
     */
    public static String formatLastSeen(String dateTime) {

        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

        String lastSeen = "";
        try {
            Date date = sd.parse(dateTime);
            // Both sides are formatted in the default time zone, so "today" means the device's
            // calendar day.
            if (day.format(date).equals(day.format(new Date()))) {
                lastSeen = "last seen today at " + new SimpleDateFormat("hh:mm a").format(date);
            } else {
                lastSeen = "last seen " + new SimpleDateFormat("dd LLL 'at' hh:mm a").format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return lastSeen;
    }

    /**
     * Expects a JSON object whose "error" is false and which holds a "get_contactlist" object.
     * When "error" is true, the database, cache and preferences stay as they were.
     */
    private void handleContactListResponse(String response) {

        // the response carries users' keys, so only its size is logged
        Log.e("Volley response>>", "received " + response.length() + " chars");
        // Clearing the guard here lets a later failure on this instance be resent once more.
        contactListRetried = false;
        final ChatDatabaseHelper dbHelper = new ChatDatabaseHelper(getApplicationContext());

        try {
            // Parsing json object response
            // response will be a json object
            JSONObject res = new JSONObject(response);
            boolean error = res.getBoolean("error");

            if (!error) {

                JSONObject oj = res.getJSONObject("get_contactlist");

                String responseStatus = oj.getString("Status");

                // An "EMPTY" status only skips the user array; the group section below still runs.
                if (responseStatus.equals("EMPTY")) {
                    Toast.makeText(getApplicationContext(), "NO ANY REGISTERED PERSON", Toast.LENGTH_LONG).show();
                } else {
                    // getString returns an array's JSON text as well as a plain string, so this
                    // parse accepts the field in either form.
                    JSONArray jsonArray = new JSONArray(oj.getString("user"));

                    int jsonArrayLength = jsonArray.length();

                    if (jsonArrayLength > 0) {
                        for (int i = 0; i < jsonArrayLength; i++) {

                            JSONObject json = (JSONObject) jsonArray.get(i);
                            // Each server user is stored as "registered" and "individual", along
                            // with its photo, status, FCM id, topic, keys and last-seen value.
                            dbHelper.updateContactDetails(json.getString("mobile"),
                                    json.getString("user_id"),
                                    json.getString("name"),
                                    json.getString("chat_room_id"),
                                    "registered",
                                    json.getString("photo"),
                                    json.getString("profile_status"),
                                    json.getString("fcm_registration_id"),
                                    json.getString("chat_topic"),
                                    json.getString("private_key"),
                                    json.getString("public_key"),
                                    json.getString("last_seen"),
                                    "individual",
                                    "No",
                                    "No", "No");
                        }
                    }
                }
                // Groups are read whenever "group_present" is anything other than "NO", whatever
                // the user status was.
                if (!oj.getString("group_present").equals("NO")) {
                    JSONArray jsonArray2 = new JSONArray(oj.getString("group"));

                    int j_length = jsonArray2.length();

                    for (int i = 0; i < j_length; i++) {

                        JSONObject json = (JSONObject) jsonArray2.get(i);

                        String group_name = json.getString("group_name");

                        // Only the "%20" escape is undone, e.g. "Team%20A" becomes "Team A"; other
                        // escapes stay as they are.
                        if (group_name.contains("%20")) {
                            group_name = group_name.replaceAll("%20", " ");
                        }
                        // Groups are looked up by chat room id. "not_present" inserts a new row;
                        // any other status updates the existing one, so a group seen again is
                        // updated rather than inserted.
                        String groupPresent_InLocal = dbHelper.getGroupStatus(
                                json.getString("chat_room_id"));

                        if (groupPresent_InLocal.equals("not_present")) {
                            dbHelper.insertGroupContact(group_name,
                                    "registered",
                                    "yes",
                                    json.getString("group_photo"),
                                    json.getString("gid"),
                                    json.getString("user_val"),
                                    "",
                                    "",
                                    json.getString("created_date"),
                                    json.getString("chat_room_id"),
                                    "group", json.getString("created_by"),
                                    json.getString("created_date"), "No");
                        } else {
                            dbHelper.updateGroupContact(json.getString("gid"),
                                    group_name,
                                    json.getString("chat_room_id"),
                                    "registered",
                                    "yes",
                                    json.getString("group_photo"),
                                    json.getString("user_val"),
                                    "",
                                    "",
                                    json.getString("created_date"),
                                    "group", json.getString("created_by"),
                                    json.getString("created_date"));
                        }
                    }
                }
                // The cache is emptied before ChatHelper rebuilds it from the database, which now
                // holds the synced rows.
                ChatListCache.chatList = new ArrayList<>();
                ChatHelper.getChatList(dbHelper);

                // These values mark the sync as done. ConnectivityReceiver checks both before it
                // announces online status.
                AppController.getInstance().getPrefManager().setPullFlag("false");
                AppController.getInstance().getPrefManager().setSyncState("Refreshcontact");
                // Sent through LocalBroadcastManager, so only receivers registered in this process
                // for "registrationComplete" get it.
                Intent intent = new Intent("registrationComplete");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            }
        } catch (JSONException e) {
            // A missing or mistyped field stops processing here. Rows already written stay, but
            // the cache rebuild, the preferences and the broadcast are skipped, so the sync is not
            // marked done.
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A network error resubmits the same number list once, straight away.
     */
    private void onContactListError(String numberString, VolleyError error) {

        Log.e(TAG, "Error: " + error.getMessage());
        if (!contactListRetried) {
            contactListRetried = true;
            fetchContactList(numberString);
        }
        // The toast shows on every failure, including the one that triggers the resend.
        Toast.makeText(getApplicationContext(), "Slow network !", Toast.LENGTH_LONG).show();
    }

    /**
     * On failure the preference is left unchanged. On success "sentTokenToServer" becomes true as
     * soon as the PUT is queued, before the server replies.
     */
    private void onInstanceIdComplete(SharedPreferences sharedPreferences, Task<InstanceIdResult> task) {

        // Check if get instance id task has been successful
        if (!task.isSuccessful()) {
            Log.e("FCM Error", "getInstanceId failed", task.getException());
            return;
        }

        // Get new Instance ID token
        String refreshedToken = task.getResult().getToken();

        // Send the token to server
        sendRegistrationToServer(refreshedToken);

        sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
    }

    /**
     * The token is saved to preferences only when the server's "error" is false. subscribeToTopic
     * and unsubscribeFromTopic check that saved value.
     */
    private void onFcmRegistrationResponse(String fcmToken, String response) {

        fcmRegistrationRetried = false;
        try {
            JSONObject res = new JSONObject(response);

            boolean error = res.getBoolean("error");

            if (!error) {
                // Store the registration id locally
                AppController.getInstance().getPrefManager().setFcmRegistrationId(fcmToken);
            }
        } catch (JSONException e) {
            Log.e(TAG, "json parsing error: " + e.getMessage());
            Toast.makeText(getApplicationContext(), "Json parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The address-book scan runs on an AsyncTask thread, which then queues the server request
     * itself.
     */
    private void pullAllContacts() {
        new ContactFetchTask().execute();
    }

    /**
     * Fetches the current instance id token and sends it to the server.
     */
    private void refreshToken() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // The listener runs later. This catch covers only exceptions thrown while starting the
            // request; a task that completes unsuccessfully is handled in onInstanceIdComplete.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> onInstanceIdComplete(sharedPreferences, task));
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }

    /**
     * Sends the FCM registration token of the logged in user to the server,
     * retrying on network errors.
     *
     * @param fcmToken The new token.
     */
    private void sendRegistrationToServer(final String fcmToken) {

        // Without a stored user nothing is sent and the retry guard is left as it was.
        UserInfo user = AppController.getInstance().getPrefManager().getUser();
        if (user == null) {
            // user is not logged in
            return;
        }

        // The placeholder is replaced by the user id, e.g. id 42 gives a path ending "/user/42".
        String url = "https://chat-api.example/fcm/fcm_chat/v1/user/_ID_".replace("_ID_", user.getUserId());

        // method 2 = PUT
        StringRequest strReq = new StringRequest(Request.Method.PUT, url, response -> onFcmRegistrationResponse(fcmToken, response), new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "fcm_registration_id Volley error: " + error.getMessage());
                // An error resends the same token once, straight away.
                if (!fcmRegistrationRetried) {
                    fcmRegistrationRetried = true;
                    sendRegistrationToServer(fcmToken);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The token is the only field in the PUT body.
                Map<String, String> params = new HashMap<>();
                params.put("fcm_registration_id", fcmToken);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Static, so other classes can call it without starting the service. Only a null stored id
     * blocks the subscription, and errors are logged, not rethrown.
     */
    public static void subscribeToTopic(String topic) {
        try {
            if (AppController.getInstance().getPrefManager().getFcmRegistrationId() != null) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                Log.e(TAG, "Subscribed to topic: " + topic);
            } else {
                Log.e(TAG, "error: fcm registration id is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "Topic subscribe error. Topic: " + topic + ", error: " + e.getMessage());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Must be set before dispatch, because ContactFetchTask builds its database helper from
        // this context.
        appContext = getApplicationContext();

        String key = intent.getStringExtra("key");

        // Each case reads its own extras. The token refresh runs for any key the cases do not
        // list.
        switch (key) {
            case "autorefresh":
                String arraynumberString = intent.getStringExtra("numberString");
                fetchContactList(arraynumberString);
                break;
            case "pullallcontact":
                // Both must be stored before pullAllContacts, because fetchContactList's getParams
                // reads them when the request goes out.
                myPhoneNumber = intent.getStringExtra("mob_num");
                myUserId = intent.getStringExtra("userId");

                pullAllContacts();
                break;
            case "subscribe":
                String subscribetopicName = intent.getStringExtra("topic");
                subscribeToTopic(subscribetopicName);
                break;
            case "unsubscribe":
                String unsubscribetopicName = intent.getStringExtra("topic");
                unsubscribeFromTopic(unsubscribetopicName);
                break;
            default:
                // Fetch & send registration token here
                refreshToken();
                break;
        }
    }

    /**
     * Uses the same guard as subscribeToTopic, but an exception here is also shown as a toast.
     */
    public void unsubscribeFromTopic(String topic) {
        try {
            if (AppController.getInstance().getPrefManager().getFcmRegistrationId() != null) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                Log.e(TAG, "Unsubscribed from topic: " + topic);
            } else {
                Log.e(TAG, "error: gcm registration id is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "Topic unsubscribe error. Topic: " + topic + ", error: " + e.getMessage());
            Toast.makeText(AppController.getInstance().getApplicationContext(), "Topic subscribe error. Topic: " + topic + ", error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Each pull creates a fresh task, so numberString and lastNumber start empty for every scan.
     * The string parameters and the result are not used.
     */
    protected class ContactFetchTask extends AsyncTask<String, String, String> {

        ContentResolver cr = getContentResolver();
        Cursor cur;
        String phone = null;
        /**
         * Holds the number added last, so a number repeated straight after itself is stored once.
         * The same number reached again after a different one is added again.
         */
        private String lastNumber = "no";
        private String numberString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            Log.e(TAG, "pulling all contact 1 by 1");

            ChatDatabaseHelper dbHelper = new ChatDatabaseHelper(appContext);

            // Contacts are sorted by upper-cased display name, and numberString keeps that order.
            cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null,
                    "UPPER(" + ContactsContract.Data.DISPLAY_NAME + ") ASC");

            // With no contacts, neither the contact count nor a server request is produced.
            if (cur.getCount() > 0) {
                // Stores the number of contacts as text, not the number of phone entries.
                AppController.getInstance().getPrefManager().setContactCount("" + cur.getCount());

                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // Runs one phone query per contact, selected by its contact id.
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

                    while (pCur.moveToNext()) {
                        phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        if (phone != null) {
                            phone = phone.trim();
                            // Dashes and spaces are removed, e.g. "+12 34567-89012" becomes
                            // "+123456789012" (13 characters). Other symbols such as brackets stay
                            // and change the length.
                            if (phone.contains("-")) phone = phone.replaceAll("-", "");
                            if (phone.contains(" ")) phone = phone.replaceAll(" ", "");


                            // Only lengths 10, 11 and 13 are kept; any other length is skipped.
                            switch (phone.length()) {
                                case 10:
                                    if (!phone.startsWith("1") && !phone.startsWith("2") && !lastNumber.equals(phone)) {
                                        // Each kept number is appended with a trailing comma and
                                        // stored as "not_registered"; the server reply later marks
                                        // registered ones.
                                        numberString += phone + ",";
                                        dbHelper
                                                .insertContact(name, phone, "not_registered",
                                                        "no", "no",
                                                        "no", "no",
                                                        "no", "no",
                                                        "no", "no",
                                                        "no", "individual", "No", "No", "No");
                                        lastNumber = phone;
                                    }
                                    break;
                                // An 11-character number is kept only with a leading 0, which is
                                // dropped, e.g. "09876543210" gives "9876543210". The 1-or-2 check
                                // is not applied here.
                                case 11:
                                    if (phone.startsWith("0")) {

                                        phone = phone.substring(1, 11);

                                        if (!lastNumber.equals(phone)) {
                                            numberString += phone + ",";
                                            dbHelper
                                                    .insertContact(name, phone, "not_registered",
                                                            "no", "no",
                                                            "no", "no",
                                                            "no", "no",
                                                            "no", "no",
                                                            "no", "individual", "No", "No", "No");
                                            lastNumber = phone;
                                        }
                                    }
                                    break;
                                // The first three characters are dropped and the last ten kept:
                                // "+123456789012" gives "3456789012", which then passes the same
                                // 1-or-2 and repeat checks.
                                case 13:
                                    phone = phone.substring(3, 13);

                                    if (!phone.startsWith("1") && !phone.startsWith("2") && !lastNumber.equals(phone)) {
                                        numberString += phone + ",";
                                        dbHelper
                                                .insertContact(name, phone, "not_registered",
                                                        "no", "no",
                                                        "no", "no",
                                                        "no", "no",
                                                        "no", "no",
                                                        "no", "individual", "No", "No", "No");
                                        lastNumber = phone;
                                    }
                                    break;
                            }
                        }
                    }
                    pCur.close();
                }

                int len = numberString.length();
                // drop the trailing comma
                if (len > 0) {
                    numberString = numberString.substring(0, len - 1);
                }

                // This count is only logged. An empty numberString splits into one empty element,
                // so the log shows 1.
                String[] array_contact = numberString.split(",");
                int length_array = array_contact.length;
                Log.e("numberstring count>>", "" + length_array);

                // Called from the background thread; Volley's RequestQueue accepts additions from
                // any thread.
                fetchContactList(numberString);
            }
            cur.close();


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }
}
