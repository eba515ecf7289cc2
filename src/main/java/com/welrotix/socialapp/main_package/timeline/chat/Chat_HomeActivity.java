/*
 * Shows the user's chat rooms as a searchable list, drawing rows from the shared
 * ChatListCache.chatList and falling back to a database lookup when that list is empty. loadChats
 * chooses between the list and a " No History " message and builds the adapter. onResume, and push
 * broadcasts of type 5, either redraw that adapter or call loadChats when none exists yet. The
 * push receiver is registered in onResume and removed in onPause, and the current-screen
 * preference holds "Chat_HomeActivity" only between those calls. The search box feeds the
 * adapter's filter, and the menu opens the group, invite, refresh and profile views, likes and
 * comments screens.
 */
package com.welrotix.socialapp.main_package.timeline.chat;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.database.ChatDatabaseHelper;

import app.chat.data.model.ChatRoom;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.BottomDialog_viewallLike;
import com.welrotix.socialapp.main_package.timeline.BottomDialog_viewallViews;
import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.main_package.timeline.adapter.ChatListAdapter;
import com.welrotix.socialapp.main_package.timeline.chat.group.NewGroup_Activity;
import com.welrotix.socialapp.main_package.timeline.comment.ViewAddComment_Activity;
import com.welrotix.socialapp.main_package.timeline.invite.InvitePeople;
import com.welrotix.socialapp.receiver.NotificationHelper;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.DividerItemDecoration;
import com.welrotix.socialapp.utils.ProfilePhotoPopup;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class Chat_HomeActivity extends AppCompatActivity {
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
     * Non-null only while the full-size photo popup is open; onResume refreshes its comments, and
     * its dismiss listener sets it back to null.
     */
    ProfilePhotoPopup imagePopup=null;
    private String tag = Chat_HomeActivity.class.getSimpleName();

    /**
     * Reacts only to pushes whose type extra is 5; a missing extra reads as -1 and is ignored.
     * With no adapter yet, loadChats builds one and shows the list; otherwise the existing adapter
     * is told to redraw its rows.
     */
    private void handlePushNotification(Intent intent) {
        Log.e(tag, "PUSH_NOTIFICATION >>>");
        int type = intent.getIntExtra("type", -1);
        if (type == 5) {
            if (adapter == null) {
                loadChats();
                return;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * When the shared cache has entries, a new adapter over it is attached. When the cache is
     * empty, the database helper is queried, and a non-empty result also shows the list, with the
     * adapter again built over the shared cache and not over the returned list. With nothing in
     * either, the list is hidden and " No History " is shown. The adapter gets false as its third
     * argument, where the forwarding screen passes true.
     */
    private void loadChats() {
        if (ChatListCache.chatList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.GONE);

            adapter = new ChatListAdapter(context, ChatListCache.chatList,false);
            recyclerView.setAdapter(adapter);
        } else {
            if (ChatHelper.getChatList(chatHelper).size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.GONE);
                adapter = new ChatListAdapter(context, ChatListCache.chatList,false);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                messageLayout.setVisibility(View.VISIBLE);
                messageText.setText(" No History ");
            }
            // Only on the empty-cache path, the timeline's chat badge is set to the unread count,
            // and only when that count is non-zero and the badge view exists; with a count of zero
            // the badge keeps its old text.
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
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        } else{
            finish();
            AppController.getInstance().getPrefManager().setCurrentScreen("NONE");
           startActivity(new Intent(this, MyTimeline.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_home);
        AppController.getInstance().getPrefManager().setCurrentScreen("Chat_HomeActivity");
        context = this;
        chatHelper = new ChatDatabaseHelper(context);
        Toolbar mToolbar = findViewById(R.id.chat_screentoolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.chattoolbar_title);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Chat_HomeActivity.this, InvitePeople.class));
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_vertical);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 36));
        messageLayout = (LinearLayout) findViewById(R.id.messageVisibility);
        messageText = findViewById(R.id.message_);
        // onResume registers this receiver with a "pushNotification" filter, and the action check
        // passes such broadcasts on to handlePushNotification.
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {
                    handlePushNotification(intent);
                }
            }
        };
        loadChats();
        ChatHelper.loadCurrentUserChatRooms(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_homemenu, menu);

        //SearchManager is to manage Search View

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.chataction_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        //set OnQueryTextListener for Search
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.chataction_search) {
            return true;
        } else if (id == R.id.action_group_new) {

            Intent createGroup = new Intent(context, NewGroup_Activity.class);
            createGroup.putExtra("groupObject","lll");
           startActivity(createGroup);
            return true;

        } else if (id == R.id.invite_friends) {
            startActivity(new Intent(this, InvitePeople.class));
            return true;
        } else if (id == R.id.action_refresh) {
            // Only the contact pull is started here, and the list is not reloaded; it is redrawn
            // on a later type-5 push or the next onResume.
            ChatHelper.pullAllContacts(getApplicationContext());
            return true;
        } else if (id == R.id.profile_view) {
            // The current user's id fills both postId and USERID, so the views sheet opens with
            // the user's own id.
            Bundle args = new Bundle();
            String id1= AppController.getInstance().getPrefManager().getUser().getId();
            args.putString("postId", id1);
            args.putString("totalViews", "Views");
            args.putString("USERID", id1);
            args.putString("PROFILE", "");
            FragmentManager ft = getSupportFragmentManager();
            BottomSheetDialogFragment dialogFragment = new BottomDialog_viewallViews();
            dialogFragment.setArguments(args);
            dialogFragment.show(ft, dialogFragment.getTag());

        } else if (id == R.id.profile_likes) {

            // Built the same way as the views sheet, but the count label goes under the
            // "totallike" key.
            Bundle args = new Bundle();
            String id1= AppController.getInstance().getPrefManager().getUser().getId();
            args.putString("postId", id1);
            args.putString("totallike", "Views");
            args.putString("USERID", id1);
            args.putString("PROFILE", "");
            FragmentManager ft = getSupportFragmentManager();
            BottomSheetDialogFragment dialogFragment = new BottomDialog_viewallLike();
            dialogFragment.setArguments(args);
            dialogFragment.show(ft, dialogFragment.getTag());
        } else if (id == R.id.profile_comments) {
            String id1= AppController.getInstance().getPrefManager().getUser().getId();
            Intent i = new Intent(this, ViewAddComment_Activity.class);
            i.putExtra("postID", id1);
            i.putExtra(   "PROFILE_COMMENT", "");
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);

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

        AppController.getInstance().getPrefManager().setCurrentScreen("Chat_HomeActivity");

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
     * Opens the full-size photo popup. The image address is a fixed base plus
     * ClientHolder.client's image name, so ClientHolder.client must hold the chosen room before
     * this is called.
     */
    public void showImageFullView(View view){

        imagePopup = new ProfilePhotoPopup(this, R.layout.popup_profile_photo_full, view, "https://chatapp.example/fcm/fcm_chat/v1/"+ ClientHolder.client.getImageName(), null);
        imagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal resets the shared popup state: ClientHolder.client becomes an empty
                // ChatRoom, the static comment count returns to "0" with an empty recent-comments
                // list, and imagePopup is cleared so onResume stops refreshing it.
                Log.e("test","test");
                ClientHolder.client =new ChatRoom();
                ProfilePhotoPopup.totalCommentUpdated="0";
                ProfilePhotoPopup.recentCommentsUpdated= new ArrayList<>();
                imagePopup=null;
            }
        });

    }
}
