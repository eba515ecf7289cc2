/*
 * Main activity that hosts the timeline screens behind a bottom navigation bar and keeps the chat
 * and follower-request badges up to date. onCreate may open a device vendor's auto-start settings,
 * reads the signed-in user id, requests permissions and builds a broadcast receiver. It then
 * either hands off to the no-connection screen, or sets up the bar, starts contact or chat syncing
 * based on stored flags, and asks the backend to send pending notifications. onResume selects the
 * home tab, refreshes the badges, registers the receiver for two local broadcast actions and may
 * report the user online; onPause unregisters the receiver and reports offline. The badge views,
 * unread count and user id are static, and updateBadges is static, so it can be called on the
 * class.
 */
package com.welrotix.socialapp.main_package.timeline;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.add_post.AddNew_updates;
import com.welrotix.socialapp.main_package.timeline.chat.ChatHelper;
import com.welrotix.socialapp.main_package.timeline.chat.Chat_HomeActivity;
import com.welrotix.socialapp.main_package.timeline.chat.ChatListCache;
import com.welrotix.socialapp.main_package.timeline.profile.MyProfileFragment;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.receiver.NotificationHelper;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.NoInternetConnection;
import com.welrotix.socialapp.widget.BottomNavigationBehavior;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.chat.database.ChatDatabaseHelper;
import core.app.common.permission.PermissionHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTimeline extends AppCompatActivity implements
        BottomNavigationView.OnNavigationItemSelectedListener {

    private BottomNavigationView mainBottomNav;

    /**
     * Static copy of the signed-in user's id. It is set in onCreate and read again from
     * preferences in fetchRequestCount.
     */
    private static String my_UID;
    private Context context;

    //Notification
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Counts chats that have any unread messages, not the total number of unread messages.
     */
    public static int unreadCount=0;
    /**
     * Assigned in setupBottomNav. It stays null until then, which is why updateBadges checks it.
     */
    public static TextView chatBadge;
    private static TextView requestBadge;

    /**
     * The contacts permission, always requested with request code 6, which
     * onRequestPermissionsResult matches.
     */
    String [] permissions= {Manifest.permission.READ_CONTACTS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_timeline);

//        ==============================Open the manufacturer's auto-start settings if present================
        Intent intent = new Intent();
        // Build.MANUFACTURER is matched, ignoring case, against these lower-case strings. Any other value
        // leaves the intent without a component.
        switch (Build.MANUFACTURER.toLowerCase(Locale.ROOT)) {
            case "xiaomi":
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                break;
            case "oppo":
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                break;
            case "vivo":
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                break;
        }

        // The settings screen is started only if an activity resolves the intent, so startActivity
        // is never called for a screen the device lacks.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            startActivity(intent);
        }

        context = this;
        // Taken from the stored user in preferences; the profile tab and the backend calls use it.
        my_UID = AppController.getInstance().getPrefManager().getUser().getId();

//        ==========================Setup toolbar==============================
        Toolbar timelineToolbar = findViewById(R.id.timeline_toolbar);
        setSupportActionBar(timelineToolbar);

//        ================================ Check permissions ================
        PermissionHelper mPermissionHelper = new PermissionHelper(this);
        // The basic and extra permission sets are checked and requested separately, so either
        // request can show without the other.
        if (!mPermissionHelper.hasPermission()) {
            mPermissionHelper.requestPermission();
        }
        if (!mPermissionHelper.hasExtraPermission()) {
            mPermissionHelper.requestExtraPermission();
        }




//        ======================== Notification Listener ==============================
        mBroadcastReceiver = new BroadcastReceiver() {
            // Handles only the two actions registered in onResume. Those filters guarantee an
            // action is present, so requireNonNull never sees null.
            @Override
            public void onReceive(Context context, Intent intent) {


                // checking for type intent filter
                switch (Objects.requireNonNull(intent.getAction())) {
                    // Registration completion sets the pull flag to "false" and reports the user
                    // online.
                    case "registrationComplete":
                        AppController.getInstance().getPrefManager().setPullFlag("false");
                        ChatHelper.sayOnlineStatus("Online");

                        break;

                    case "pushNotification":
                        // new push notification is received
                        int NotificationType = intent.getIntExtra("type", -1);
                        switch (NotificationType) {
                            case 5:
                                updateBadges();
                                break;
                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }

            }
        };

        // check for internet connectivity
        if (!ConnectivityReceiver.isNetworkConnected()) {
            // Finishing inside onCreate skips onResume. That matters because mainBottomNav is
            // assigned only by setupBottomNav, which this branch never reaches.
            finish();
            startActivity(new Intent(MyTimeline.this,
                    NoInternetConnection.class));
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        } else {

            setupBottomNav();

            // Syncing runs only when Play services are available. Otherwise checkPlayServices has
            // shown a dialog or finished the activity.
            if (checkPlayServices()) {

                if (new PermissionHelper(this).hasContactsPermission()) {
                    // Two flag combinations lead somewhere. Pull flag "true" with state
                    // "Installation" pulls every contact. Pull flag "false" with state
                    // "Refreshcontact" compares contact counts. Any other combination does
                    // nothing.
                    if (AppController.getInstance().getPrefManager().getPullFlag().equals("true") && AppController.getInstance().getPrefManager().getSyncState().equals("Installation")) {
                        ChatHelper.pullAllContacts(getApplicationContext());

                    } else if (AppController.getInstance().getPrefManager().getPullFlag().equals("false") && AppController.getInstance().getPrefManager().getSyncState().equals("Refreshcontact")) {
                        ContentResolver cr = getContentResolver();
                        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
                                null, "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                        // The cursor is opened only to count the device's contacts; the sort order
                        // has no effect on the count.
                        int contactcount = Integer.valueOf(cur.getCount());
                        cur.close();
                        // If the device count matches the stored count, the chat list is loaded
                        // from the local database when the cache is empty, then the chat rooms are
                        // loaded. Example: stored "120" with 121 on the device triggers a full
                        // contact pull instead.
                        if (contactcount == Integer.valueOf(AppController.getInstance().getPrefManager().getContactCount())) {
                            if (ChatListCache.chatList.size() == 0) {
                                ChatHelper.getChatList(new ChatDatabaseHelper(context));
                            }
                            ChatHelper.loadCurrentUserChatRooms(getApplicationContext());

                        } else {
                            ChatHelper.pullAllContacts(getApplicationContext());
                        }
                    }
                } else {

                    // Request code 6 routes the answer to the same sync logic in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, permissions, 6);

                }
            }

            my_UID = AppController.getInstance().getPrefManager().getUser().getId();
            // Asks the backend to send this user's pending notifications. The response is only
            // logged, and errors are ignored.
            String endpoint = "https://backend.example/fcm/fcm_chat/v1/sendpendingnotification?uid=" + my_UID;
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    endpoint, response -> Log.e("Homefragment loadmore", "response >>" + response), error -> {});
                AppController.getInstance().addToRequestQueue(strReq);
        }

    }





    /**
     * Attaches the hide-on-scroll behavior, makes this activity the item listener, and puts a
     * badge view into the menu items at index 1 and index 3. Reordering the menu would move the
     * badges to other tabs.
     */
    private void setupBottomNav() {
        mainBottomNav = findViewById(R.id.mainBottomNav);

        CoordinatorLayout.LayoutParams params_bottombar = (CoordinatorLayout.LayoutParams) mainBottomNav.getLayoutParams();
        params_bottombar.setBehavior(new BottomNavigationBehavior());

        mainBottomNav.setOnNavigationItemSelectedListener(this);

        Bundle bundle = new Bundle();
        bundle.putInt("ShowType", 0);
        Fragment fragment = new Home_Fragment();
        fragment.setArguments(bundle);

        // Takes the bar's first child as its menu view, which depends on how the Material library
        // lays out the bar.
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) mainBottomNav.getChildAt(0);
        View notificationsbadge = LayoutInflater.from(this)
                .inflate(R.layout.notification_badge, bottomNavigationMenuView, false);

        BottomNavigationItemView chatView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(1);

        chatView.addView(notificationsbadge);
        // Both badges use the same view id. Each lookup is scoped to its own item view, so it
        // finds the badge just added there.
        chatBadge = chatView.findViewById(R.id.notificationsbadge);

        BottomNavigationItemView requestView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(3);

        requestView.addView(LayoutInflater.from(this)
                .inflate(R.layout.notification_badge, bottomNavigationMenuView, false));
        requestBadge = requestView.findViewById(R.id.notificationsbadge);

    }

//    get follower request count
    private static void fetchRequestCount(){

        my_UID = AppController.getInstance().getPrefManager().getUser().getId();

        String endpoint = "https://backend.example/fcm/fcm_chat/v1/getfollowerrequestcount?uid=" + my_UID;
        Request<String> strReq = new StringRequest(Request.Method.GET,
                endpoint, response -> {
            try {
                int count = new JSONObject(response).getInt("count");

                // requestBadge is static and null until setupBottomNav has run, so the callback
                // checks it before use.
                if (requestBadge != null) {
                    if (count != 0) {
                        requestBadge.setVisibility(View.VISIBLE);
                        requestBadge.setText(String.valueOf(count) + "+");
                    } else {
                        requestBadge.setVisibility(View.GONE);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("dsfd", "ndfngf");

                return params;
            }

        };
        // Same policy as other requests: 60-second timeout, one retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy( 60000,1,1.0f));


        AppController.getInstance().addToRequestQueue(strReq);

    }

    //    Load fragment
    private void showFragment(Fragment fragment) {
        // Uses the fragment's class name as both the back-stack name and the fragment tag.
        String fragmentTag = fragment.getClass().getName();
        Log.e("MyTimeline", ">>" + fragmentTag);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Pops back to an entry with that name if one exists; flag 0 keeps the entry itself. In
        // that case the fragment passed in, and its arguments, are discarded.
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(fragmentTag, 0);

        // Only when nothing was popped is the fragment committed with a replace. The replace is
        // not added to the back stack.
        if (!fragmentPopped) { //fragment not in back stack, create it.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.timeline_container, fragment, fragmentTag);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        }
    }

    /**
     * Returning true marks the tapped item as selected. Ids not handled here reach return false,
     * and the selection stays where it was.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home_btn:
                Bundle bundle = new Bundle();
                bundle.putInt("ShowType", 0);
                Fragment fragment = new Home_Fragment();
                fragment.setArguments(bundle);

                showFragment(fragment);

                return true;

            case R.id.friends_btn:

                showFragment(new Follow_ER_Fragment());
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);


                return true;

            case R.id.addbox_btn:

                // The add button opens a separate activity, with isPublicComplaint set to 0,
                // instead of switching fragments.
                Bundle bundle1 = new Bundle();
                bundle1.putInt("isPublicComplaint", 0);
                startActivity(new Intent(MyTimeline.this, AddNew_updates.class).putExtras(bundle1));
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);


                return true;

            case R.id.chat_btn:


                // While the sync state is still "Installation", the chat tab shows a waiting
                // fragment. Once the state changes, it opens the chat home activity instead.
                if (AppController.getInstance().getPrefManager().getSyncState().equals("Installation")) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("message", "Searching your friends");
                    Fragment fragment1 = new InstallationFragment();
                    fragment1.setArguments(bundle2);
                    showFragment(fragment1);
                } else {
                    startActivity(new Intent(MyTimeline.this, Chat_HomeActivity.class));
                }
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);

                return true;

            // Both ids share this branch and show the home fragment with ShowType 5 instead of 0.
            case R.id.embergenylist:
            case R.id.logout:
                Bundle bundleer = new Bundle();
                bundleer.putInt("ShowType", 5);
                Fragment fragmenter = new Home_Fragment();
                fragmenter.setArguments(bundleer);

                showFragment(fragmenter);

                return true;

            case R.id.timeline_setting:
                showFragment(new TSettingFragment());
                return true;

            case R.id.person_btn:

                Bundle bundle3 = new Bundle();
                bundle3.putString("flag", "my profile");
                // The profile opens for the static user id in "my profile" mode.
                bundle3.putString("Friendid", my_UID);
                Fragment p_Fragment = new MyProfileFragment();
                p_Fragment.setArguments(bundle3);

                showFragment(p_Fragment);

                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                return true;

        }
        return false;
    }

//    Update the unread chat badge, then the request badge
    public static void updateBadges() {


        if(chatBadge!= null) {
            int chatCount = ChatListCache.chatList.size();

            if (chatCount > 0) {
                int newcount = 0;
                for (int i = 0; i < chatCount; i++) {
                    if (ChatListCache.chatList.get(i).getUnreadCount() > 0) {
                        newcount++;
                    }
                }

                if (newcount != 0) {
                    chatBadge.setVisibility(View.VISIBLE);
                    unreadCount = newcount;
                    chatBadge.setText(String.valueOf(unreadCount) + "+");
                } else {
                    unreadCount = newcount;
                    chatBadge.setVisibility(View.GONE);
                }
            } else {
                unreadCount = 0;
                chatBadge.setVisibility(View.GONE);
            }
        }

        fetchRequestCount();
    }



    /**
     * Handler for the rationale dialog's Grant button: it closes the dialog and asks again with
     * code 6.
     */
    private void requestContactsPermission(DialogInterface dialog, int which) {
        dialog.cancel();
        ActivityCompat.requestPermissions(this, permissions, 6);
    }

//    Requesting Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // granted ends up true only if every result is granted. An empty results array, which
        // happens when the request is cancelled, leaves it false.
        if (requestCode == 6) {
            boolean granted=false;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
                granted = true;
            }

            if (granted) {

                //Permission granted
                if (AppController.getInstance().getPrefManager().getPullFlag().equals("true") && AppController.getInstance().getPrefManager().getSyncState().equals("Installation")) {
                    ChatHelper.pullAllContacts(getApplicationContext());

                } else if (AppController.getInstance().getPrefManager().getPullFlag().equals("false") && AppController.getInstance().getPrefManager().getSyncState().equals("Refreshcontact")) {
                    // Same count comparison as onCreate. Here, though, the matching-count path
                    // does not call loadCurrentUserChatRooms.
                    ContentResolver cr = getContentResolver();
                    Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
                            null, "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
                    int contactcount = Integer.valueOf(cur.getCount());
                    cur.close();
                    if (contactcount == Integer.valueOf(AppController.getInstance().getPrefManager().getContactCount())) {
                        if (ChatListCache.chatList.size() == 0) {
                            ChatHelper.getChatList(new ChatDatabaseHelper(context));
                        }

                    } else {
                        ChatHelper.pullAllContacts(getApplicationContext());
                    }
                }

            } else {

                // If Android says to show a rationale, a dialog offers to ask again. Otherwise the
                // waiting fragment explains that the permission is needed, and a toast follows.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0])) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Permissions");
                    builder.setMessage("This app needs read contact  permissions.");
                    builder.setPositiveButton("Grant", (dialog, which) -> requestContactsPermission(dialog, which));
                    builder.setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.cancel();

                    });
                    builder.show();
                } else {

                    Bundle bundle2 = new Bundle();
                    bundle2.putString("message", "Needs read contact permission");
                    Fragment fragment = new InstallationFragment();
                    fragment.setArguments(bundle2);
                    showFragment(fragment);

                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);

                    Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

//    Play service checker
    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A resolvable problem shows the library's dialog with
        // request code 9000. An unresolvable one shows a toast and finishes the activity. Both
        // failure paths return false.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000)
                        .show();
            } else {
                Log.i("MyTimeline", "This device is not supported. Google Play Services not installed!");
                Toast.makeText(getApplicationContext(),
                        "This device is not supported. Google Play Services not installed!", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("MyTimeline", "onResume");
        // Selecting the home item runs onNavigationItemSelected, so every resume shows the home
        // fragment again.
        mainBottomNav.setSelectedItemId(R.id.home_btn);

        updateBadges();

        // The same receiver is registered under two filters. The single unregister in onPause
        // removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // Clears every notification shown while the activity was away.
        NotificationHelper.cancelAllNotifications();

        // Online status is reported on resume only in the "false"/"Refreshcontact" state. onPause
        // reports offline in every state.
        if (AppController.getInstance().getPrefManager().getPullFlag().equals("false") && AppController.getInstance().getPrefManager().getSyncState().equals("Refreshcontact")) {
            ChatHelper.sayOnlineStatus("Online");
        }
        Log.e("MyTimeline", "onResume pull= " + AppController.getInstance().getPrefManager().getPullFlag() + "Refreshcontact= " + AppController.getInstance().getPrefManager().getSyncState());
    }




    @Override
    protected void onPause() {
        Log.e("MyTimeline", "onPause");
        // The receiver is unregistered in onPause to pair with its registration in onResume, so
        // broadcasts reach it only while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        ChatHelper.sayOnlineStatus("Offline");
        super.onPause();
    }

}
