/*
 * Lets the user pick chats to forward a message to, then returns the ids of the picked rooms to
 * the screen that started it. The incoming chat_room_id and message_id extras are kept and sent
 * back unchanged with the selection when the floating button is pressed. loadChats fills the list
 * from the shared ChatListCache.chatList, or consults the database when that list is empty, and
 * builds the adapter with its flag set to true. forwardSelected later reads each entry's
 * isSelected. A push receiver, active only between onResume and onPause, reloads the list on each
 * broadcast.
 */
package com.welrotix.socialapp.main_package.timeline.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.database.ChatDatabaseHelper;

import app.chat.data.model.ChatRoom;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.main_package.timeline.adapter.ChatListAdapter;
import com.welrotix.socialapp.receiver.NotificationHelper;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.DividerItemDecoration;
import com.welrotix.socialapp.utils.ProfilePhotoPopup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class FwdChatListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private SearchView searchView;
    private FloatingActionButton fab;
    private ChatListAdapter adapter;
    private LinearLayout messageLayout;
    private TextView messageText;
    private BroadcastReceiver pushReceiver;
    private Context context;
    private ChatDatabaseHelper chatHelper;
    /**
     * Recreated on each forward, so ids from an earlier press never carry over.
     */
    private ArrayList<Integer> selectedChatIds;
    private String chatRoomId;
    private String messageId;
    ProfilePhotoPopup imagePopup=null;
    private String tag = FwdChatListActivity.class.getSimpleName();

    /**
     * Sends back the ids of the checked chats in the shared cache, together with the room and
     * message ids this screen was started with. It then finishes with RESULT_OK.
     */
    private void forwardSelected(View view) {

        selectedChatIds = new ArrayList<>();
        for (int i = 0; i < ChatListCache.chatList.size(); i++) {
            if (ChatListCache.chatList.get(i).isSelected())
            selectedChatIds.add(Integer.valueOf(ChatListCache.chatList.get(i).getChatRoomId()));
        }
        Intent resultIntent = new Intent();
        // The ArrayList is passed through the Serializable overload. With nothing selected it is
        // empty, and the result is still RESULT_OK.
        resultIntent.putExtra("selectedChatIds", selectedChatIds);
        // These are null when the starting intent lacked them, and they are returned exactly as
        // received.
        resultIntent.putExtra("chat_room_id", chatRoomId);
        resultIntent.putExtra("message_id", messageId);
        setResult(RESULT_OK, resultIntent);
        finish();

    }

    /**
     * Makes the same choice as the chat home screen between the cached list, a database lookup and
     * the " No History " message, but passes true as the adapter's third argument.
     */
    private void loadChats() {
        if (ChatListCache.chatList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.GONE);
            adapter = new ChatListAdapter(context, ChatListCache.chatList,true);
            recyclerView.setAdapter(adapter);
        } else {
            if (ChatHelper.getChatList(chatHelper).size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.GONE);
                adapter = new ChatListAdapter(context, ChatListCache.chatList,true);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                messageLayout.setVisibility(View.VISIBLE);
                messageText.setText(" No History ");
            }
            if (MyTimeline.unreadCount != 0) {
                if (MyTimeline.chatBadge != null) {
                    MyTimeline.chatBadge.setText(String.valueOf(MyTimeline.unreadCount));
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
    @Override
    public void onBackPressed() {
        // this screen inflates no search menu, so the search view may never be set
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
        } else{
            // Leaving this way sets no result, so the caller receives RESULT_CANCELED and no ids.
            // No other screen is started, and onPause resets the current-screen marker.
            finish();
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fwd_chat_list);
        context = this;
        chatHelper = new ChatDatabaseHelper(context);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Forward...");
        // The room and message ids are read before the button is wired, because forwardSelected
        // sends them back.
        Intent intent = getIntent();
        chatRoomId = intent.getStringExtra("chat_room_id");
        messageId = intent.getStringExtra("message_id");
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(v -> {

            forwardSelected(v);
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_vertical);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 36));
        messageLayout = (LinearLayout) findViewById(R.id.messageVisibility);
        messageText = findViewById(R.id.message_);

        // rooms synced or pushed while this screen is open are shown
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast that matches the filter rebuilds a fresh adapter through
                // loadChats; unlike the chat home screen, no type extra is checked.
                loadChats();
            }
        };
        loadChats();
        ChatHelper.loadCurrentUserChatRooms(context);
    }



    @Override
    protected void onPause() {
        Log.e(tag, "onPause");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        AppController.getInstance().getPrefManager().setCurrentScreen("NONE");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (imagePopup!=null) {
            imagePopup.refreshComments();
        }

        AppController.getInstance().getPrefManager().setCurrentScreen("FwdChatListActivity");

        if (ChatListCache.chatList.size() >= 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                loadChats();
            }
        }
        // register pushReceiver to receiver chat push notifications
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("pushNotification"));
        // clear the notification area when the app is opened
        NotificationHelper.cancelAllNotifications();
    }
    /**
     * Like the chat home screen, this builds the image address from ClientHolder.client, and
     * dismissing the popup resets the shared room and the comment state.
     */
    public void showImageFullView(View view){

        imagePopup = new ProfilePhotoPopup(this, R.layout.popup_profile_photo_full, view, "https://chatapp.example/fcm/fcm_chat/v1/"+ ClientHolder.client.getImageName(), null);
        imagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.e("test","test");
                ClientHolder.client =new ChatRoom();
                ProfilePhotoPopup.totalCommentUpdated="0";
                ProfilePhotoPopup.recentCommentsUpdated= new ArrayList<>();
                imagePopup=null;
            }
        });


    }
}
