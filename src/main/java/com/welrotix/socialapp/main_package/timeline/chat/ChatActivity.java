/*
 * Runs one chat conversation screen. It finds the chat room from the launching intent and shows
 * its history from the local ChatDatabaseHelper. Text is sent with Volley; images and videos are
 * sent through UploadMediaTask's multipart POST. Most state is static (messageList, chatAdapter,
 * messageRecycler, chatRoomId, the reply fields, chatDatabase, appContext) so the nested task can
 * reach the live list, while ClientHolder.client holds the open contact and ChatListCache.chatList
 * the chat list. A new message appears at once under a temporary id and is given the server id
 * when the response arrives. initViews must run before anything touches messageList, because it
 * creates the list and the adapter.
 */
package com.welrotix.socialapp.main_package.timeline.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.database.ChatDatabaseHelper;

import app.chat.model.ChatMessage;
import app.chat.model.DeliveryStatus;
import app.chat.model.MessageOrigin;
import core.app.common.permission.PermissionHelper;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.autoPlayVideo.PrefsStore;
import com.welrotix.socialapp.emoji.EmojiPopup;
import com.welrotix.socialapp.emoji.EmojiconEditText;
import com.welrotix.socialapp.emoji.EmojiconTextView;
import com.welrotix.socialapp.imagepickerhelper.BSImagePicker;
import com.welrotix.socialapp.main_package.timeline.add_post.AddNew_updates;
import com.welrotix.socialapp.main_package.timeline.adapter.ChatMessageAdapter;
import com.welrotix.socialapp.main_package.timeline.chat.group.NewGroup_Activity;
import com.welrotix.socialapp.main_package.timeline.profile.FriendProfileActivity;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.receiver.FcmIntentService;
import com.welrotix.socialapp.receiver.NotificationHelper;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.ImageUtils;
import com.welrotix.socialapp.utils.ProfilePhotoPopup;
import com.welrotix.socialapp.utils.ProgressRequestBody;
import com.welrotix.socialapp.utils.ResponseBodyReader;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity manages the screen for each chat conversation.
 */
public class ChatActivity extends AppCompatActivity
        implements BSImagePicker.OnSingleImageSelectedListener, BSImagePicker.OnMultiImageSelectedListener {

    /**
     * Shared by every UploadMediaTask: each onPreExecute replaces it, onProgressUpdate shows it
     * and onPostExecute dismisses it.
     */
    private static ProgressDialog progressDialog;
    /**
     * Static so the static nested UploadMediaTask can update rows. A new instance is created in
     * each onCreate, with this activity as context.
     */
    private static ChatDatabaseHelper chatDatabase;
    // State variables
    private static EmojiconEditText messageInput;
    /**
     * Static so UploadMediaTask.onPostExecute can scroll it after it swaps a media message's id.
     */
    static RecyclerView messageRecycler;
    /**
     * Sent as the message_id extra when the forward screen is opened.
     */
    public static String messageId;
    /**
     * Root layout. It is the anchor view for every Snackbar on this screen and for the emoji
     * popup.
     */
    @SuppressLint("StaticFieldLeak")
    protected static RelativeLayout chatRoomLayout;
    /**
     * Adapter over messageList. Each change to the list is followed by notifyDataSetChanged or
     * refresh on this adapter.
     */
    @SuppressLint("StaticFieldLeak")
    protected static ChatMessageAdapter chatAdapter;
    /**
     * The list the adapter shows. New messages are appended at the end, which the stack-from-end
     * layout shows at the bottom. It is recreated in initViews.
     */
    public static ArrayList<ChatMessage> messageList;
    /**
     * Set to this activity in onCreate. The nested task uses it for the progress dialog,
     * PrefsStore and Glide.
     */
    @SuppressLint("StaticFieldLeak")
    protected static Context appContext;
    /**
     * Local receiver for the get_message action, created only for not-registered contacts. It is
     * null until registerMessageReceiver runs, which is why onPause checks it before
     * unregistering.
     */
    BroadcastReceiver messageReceiver;
    private static String logTag = ChatActivity.class.getSimpleName();
    /**
     * Static room id from the chat_room_id extra, which UploadMediaTask reads to build its upload
     * URL. messageText holds the trimmed text of the latest send.
     */
    private static String chatRoomId, // The ID of the chat room
            messageText;
    /**
     * Path of the last image picked as wallpaper; it stays NONE until a request-22 result arrives.
     */
    static String lastPickedPath = "NONE";
    // Reply Message Section
    private static int replyMessageId;// The ID of the message being replied to

    /**
     * The four reply fields are cleared together by clearReplyState, handleSendResponse and
     * UploadMediaTask.onPostExecute, so a reply applies to one send.
     */
    private static String replyMessageType;// The type of the message being replied to
    private static String replyUserId;// Sender of the message being replied to

    private static String replyMessageBody;// Text content of the message being replied to
    // View References
    private LinearLayout replyBorderLayout; // Colored border for reply UI
    private LinearLayout replyLayout; // Container for reply information
    private EmojiconTextView replyMessageView; // Shows the replied message text
    private TextView replyUserView; // Shows who sent the replied message
    private ImageView replyImageView; // Thumbnail preview of image in reply
    /**
     * Read when the activity object is built, before onCreate runs, from the user saved in the
     * pref manager.
     */
    private final String myUserId = AppController.getInstance().getPrefManager().getUser().getId(); // Stored user session info
    private ProfilePhotoPopup popupPhoto; // Reference to profile photo popup

    // Views
    private EmojiPopup emojiPopup; // Handles emoji UI and logic
    private FloatingActionButton sendFab; // Send button (Floating)
    private ImageView emojiButton; // Emoji toggle icon

    // Long Press Selection Toolbar
    private Toolbar chatToolbar;
    /**
     * Shown instead of chatToolbar while messages are selected; every place in this class that
     * changes one also sets the other to the opposite visibility.
     */
    private Toolbar selectionToolbar;
    /**
     * Shows the count from chatAdapter.countSelected while in selection mode.
     */
    private TextView selectedCountView;
    /**
     * Visible only when exactly one message is selected, as set by updateSelectionUi.
     */
    private ImageView replyButton;
    private ImageView forwardButton;
    /**
     * Kept from onCreateOptionsMenu so the block and unblock responses can switch the opposite
     * menu item.
     */
    private Menu optionsMenu;
    /**
     * Filled by onOnlineStatusResponse with online or a formatted last-seen time.
     */
    private TextView onlineStatusView;
    private EmojiconTextView chatTitleView;// Chat title display
    private ImageView userIconView;// Avatar or icon for chat room

    public TextView unlockMessageView;// Message shown if chat is locked

    private BroadcastReceiver pushReceiver;// Receives push notifications for chat updates
    /**
     * Each loadRegisteredChatHistory call adds the size of the page it read, so two full pages of
     * 30 give 60.
     */
    private long loadedCount = 0; // Number of messages loaded from the local database
    private boolean chatFound = false; // Flag to check if chat exists in cache
    /**
     * Prefs file permissionStatus. requestMediaPermissions reads a boolean keyed by the storage
     * permission name to decide whether to send the user to app settings.
     */
    private SharedPreferences permissionPrefs;
    private ImageView wallpaperView; // Custom wallpaper background
    /**
     * Set by a successful send and by any push. onBackPressed then moves this contact to the front
     * of the cached chat list.
     */
    private boolean needsRefresh = false; // Flag for refreshing chat list UI
    /**
     * Index 0 (storage) and index 1 (phone) are checked one by one in requestMediaPermissions and
     * onRequestPermissionsResult, so the order matters.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, // Request permissions for storage and calling
            Manifest.permission.CALL_PHONE};
    /**
     * Set by upload before the request is sent; reportProgress divides by it to get a percentage.
     */
    static long uploadTotalBytes = 0; // Total bytes of current upload
    /**
     * Set to SetWallpaper before the gallery pick. onActivityResult applies the picked image only
     * for that value.
     */
    private String pendingAction = "NONE"; // Action waiting for the gallery pick result
    /**
     * Set to text by sendTextMessage. It is read later by getParams and by handleSendResponse,
     * after the request returns.
     */
    private String messageType; // Type of new message (text/image/etc.)
    /**
     * Value 1, used as the request code for the attachment screen and matched in onActivityResult.
     */
    private int replyMessageCount = 1; // Request code for the attachment picker
    /**
     * UploadMediaTask stores this value against the server URL of each uploaded message.
     */
    public static String videoCachePath = null;

    /**
     * Builds the screen in a fixed order: view lookups and handlers, the static database, the
     * contact lookup from the intent, initViews, then the history load that fits the contact.
     * resetUnreadCount and both history loaders need chatDatabase and chatRoomId to be set first.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle state) {
        // Call the super class's implementation of onCreate()
        super.onCreate(state);
        setContentView(R.layout.activity_chat);

        chatToolbar = (Toolbar) findViewById(R.id.toolbarchat);
        selectionToolbar = (Toolbar) findViewById(R.id.wld_toolbar);

        replyButton = (ImageView) findViewById(R.id.replybtn);
        forwardButton = (ImageView) findViewById(R.id.forwardbtn);

        replyLayout = (LinearLayout) findViewById(R.id.lyReplied);
        replyBorderLayout = (LinearLayout) findViewById(R.id.lyReply_border);
        replyMessageView = (EmojiconTextView) findViewById(R.id.reply_message);
        replyImageView = (ImageView) findViewById(R.id.img_reply_image);
        ImageView replyCloseButton = (ImageView) findViewById(R.id.img_reply_close);
        replyUserView = (TextView) findViewById(R.id.txt_reply_userid);
        ImageView backButton = (ImageView) findViewById(R.id.backbtn);
        ImageView deleteButton = (ImageView) findViewById(R.id.deletebtn);

        selectedCountView = (TextView) findViewById(R.id.selectedMsgCount);

        //assign XML UI and onclick event functionality section
        setSupportActionBar(chatToolbar);
        // Selection toolbar actions: reply, forward, delete and back act on the messages the
        // adapter marks as selected.
        replyButton.setOnClickListener(this::showReplyPreview);
        forwardButton.setOnClickListener(this::forwardSelectedMessages);
        deleteButton.setOnClickListener(this::confirmDeleteMessages);
        backButton.setOnClickListener(this::closeSelectionMode);
        replyCloseButton.setOnClickListener(this::clearReplyState);

        // Assigned before the database helper is built and before initViews, both of which use it.
        appContext = this;
        // Initialize Local database for chat
        chatDatabase = new ChatDatabaseHelper(appContext);
        // Starts with no reply pending. A replyMessageId of 0 makes later sends use msg_type 0
        // instead of 2.
        replyMessageId = 0;
        replyLayout.setVisibility(View.GONE);

        permissionPrefs = getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
        chatRoomLayout = (RelativeLayout) findViewById(R.id.rl_chroom);

        //if check the chat_room_id exist
        if (getIntent() != null) {
            chatRoomId = getIntent().getStringExtra("chat_room_id");

            if (chatRoomId != null) {// Find if this chat is already in cache
                // A match marks the cached entry as read and makes that same object the active
                // contact, so later changes to ClientHolder.client also change the cached entry.
                int size = ChatListCache.chatList.size();
                for (int i = 0; i < size; i++) {
                    if (ChatListCache.chatList.get(i).getChatRoomId().equals(chatRoomId)) {
                        chatFound = true;
                        ChatListCache.chatList.get(i).setHasNewMessage(false);
                        ClientHolder.client = ChatListCache.chatList.get(i);
                        break;
                    }
                } // Not cached: reset the last message id and flag of the current contact
                if (!chatFound) {
                    ClientHolder.client.setLastMessageId(null);
                    ClientHolder.client.setHasNewMessage(false);
                }
                resetUnreadCount();
            } else {
                Toast.makeText(getApplicationContext(), "Chat room not found!", Toast.LENGTH_SHORT).show();
                finish();
            }
            // Records this room as the current screen. onResume sets it again, and onPause and
            // onBackPressed set it back to Chat_HomeActivity.
            AppController.getInstance().getPrefManager().setCurrentScreen(chatRoomId);
        }
        // Receives push notifications for this chat room
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the pushNotification action is handled, matching the filter that onResume
                // registers.
                if (Objects.equals(intent.getAction(), "pushNotification")) {
                    handlePushMessage(intent);// Handle received intent
                }
            }
        };
        // Must run before any history load, since it creates messageList, chatAdapter and
        // messageRecycler.
        initViews();
        // Emoji + media + permission
        setupEmojiPopup();
        // May show a dialog or the system prompt. When both permissions are granted,
        // onRequestPermissionsResult loads the history again.
        requestMediaPermissions();


        //Check contact is registered or not
        if (ClientHolder.client.getRegistrationStatus().equalsIgnoreCase("not_registered")) {
            // Register receiver and load local messages
            registerMessageReceiver();
            // Not-registered contacts read carrier messages by phone number instead of by chat
            // room.
            loadNotRegisteredChat();
        } else {
            // Locked chats show the unlock prompt instead of the history
            Log.e(logTag, "ActiveChatContact.myContact.get_password()");
            // A password other than No means the chat is locked. The history stays hidden until
            // onResume finds the contact unlocked.
            if (!ClientHolder.client.getPassword().equals("No")) {
                unlockMessageView.setVisibility(View.VISIBLE);
            } else {// Load old messages from cache/db
                loadRegisteredChatHistory();
            }
            // Check online status
            fetchOnlineStatus(ClientHolder.client.getChatRoomId(), myUserId);
        }
    }
    /*--  Android method called when the instance of menu item is being created.  --*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the items that apply are made visible below; nothing here hides an item.
        getMenuInflater().inflate(R.menu.chat_screenmenu, menu);
        optionsMenu = menu;
        // Block controls and personalization apply only to registered individual chats. Unblock is
        // offered only when this user made the block, so a user blocked by the other side sees
        // neither block item.
        if (ClientHolder.client.getRegistrationStatus().equalsIgnoreCase("registered")) {
            if (ClientHolder.client.getChatType().equalsIgnoreCase("individual") && ClientHolder.client.getBlockStatus().equals("No")) {
                menu.findItem(R.id.block).setVisible(true);
            } else if (ClientHolder.client.getChatType().equalsIgnoreCase("individual") && ClientHolder.client.getBlockStatus().equals("Yes") && ClientHolder.client.getBlockedBy().equals(myUserId)) {
                menu.findItem(R.id.unblock).setVisible(true);
            }
            if (ClientHolder.client.getPersonalized().equalsIgnoreCase("No") && ClientHolder.client.getChatType().equalsIgnoreCase("individual")) {
                menu.findItem(R.id.set_personalizehim).setVisible(true);
            } else if (ClientHolder.client.getPersonalized().equalsIgnoreCase("Yes") && ClientHolder.client.getChatType().equalsIgnoreCase("individual")) {
                menu.findItem(R.id.set_remove_personalize).setVisible(true);
            }
        }

        // The comparison ignores case, so both NotSet and Notset leave the remove item as it is.
        if (!AppController.getInstance().getPrefManager().getWallpaper().equalsIgnoreCase("Notset")) {
            menu.findItem(R.id.remove_wallpaper).setVisible(true);
        }

        // Exactly one of the two lock items is turned on: new lock when the password is No, reset
        // lock otherwise.
        if (ClientHolder.client.getPassword().equals("No")) {
            menu.findItem(R.id.action_newlock).setVisible(true);
        } else {
            menu.findItem(R.id.action_resetlock).setVisible(true);
        }
        return true;
    }

    /*--  Android method called when the list View items are being clicked.  --*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; unknown ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.unblock:
                if (!ConnectivityReceiver.isNetworkConnected()) {
                    Snackbar.make(chatRoomLayout, "No Internet Connection!", Snackbar.LENGTH_LONG).show();
                } else {// Send unblock request
                    // The same GET is used for both actions, with data=UnBlock or data=Block. The
                    // response handler receives the clicked item so it can hide it.
                    StringRequest strReq = new StringRequest(Request.Method.GET,
                            "https://api.chat-service.example/fcm/fcm_chat/v1/block_rooms?" +
                                    "chatroom_id=" + chatRoomId + "&my_id=" + myUserId + "&data=UnBlock",
                            (String response) -> onUnblockResponse(item, response),
                            error -> { // Handle error
                                // networkResponse is null when no response arrived, as on a
                                // timeout; the log then shows null.
                                NetworkResponse networkResponse = error.networkResponse;
                                Log.e(logTag, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                            });
                    AppController.getInstance().addToRequestQueue(strReq);
                }
                return true;

            case R.id.block:
                if (!ConnectivityReceiver.isNetworkConnected()) {
                    Snackbar.make(chatRoomLayout, "No Internet Connection!", Snackbar.LENGTH_LONG).show();
                } else {// Send block request
                    StringRequest strReq = new StringRequest(Request.Method.GET,
                            "https://api.chat-service.example/fcm/fcm_chat/v1/block_rooms?" +
                                    "chatroom_id=" + chatRoomId + "&my_id=" + myUserId + "&data=Block",
                            (String response) -> onBlockResponse(item, response),
                            error -> { // Handle error
                                NetworkResponse networkResponse = error.networkResponse;
                                Log.e(logTag, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                            });
                    AppController.getInstance().addToRequestQueue(strReq);
                }
                return true;
            case R.id.clear_chat:
                // Registered chats are cleared on the server through ChatHelper.deleteChats, whose
                // callback gets the number of cleared messages. Not-registered chats are cleared
                // only in the local database, by phone.
                if (ClientHolder.client.getRegistrationStatus().equalsIgnoreCase("registered")) {
                    if (ConnectivityReceiver.isNetworkConnected()) {
                        ChatHelper.deleteChats(appContext, chatRoomId, myUserId, "Multiple", "null", clearedCount -> {
                            // The list is emptied only when something was deleted, once the server
                            // has answered. With a count of 0 it is left as it is and scrolled to the end.
                            if (clearedCount > 0) {// Clear local messages
                                messageList.clear();
                            }

                            if (messageList.size() > 0) {
                                messageRecycler.smoothScrollToPosition(messageList.size() - 1);
                            }
                            chatAdapter.notifyDataSetChanged();
                        });
                    } else {
                        Snackbar.make(chatRoomLayout, "No Internet Connection!", Snackbar.LENGTH_LONG).show();
                        // Returns early so the adapter is not refreshed when nothing was
                        // attempted.
                        return true;
                    }
                } else {// Clear local chat (not synced)
                    // deleteCarrierMessages returns how many rows it removed; 0 leaves the list
                    // untouched.
                    int clearedCount = chatDatabase.deleteCarrierMessages(ClientHolder.client.getPhone());
                    if (clearedCount > 0) {// Clear local messages
                        messageList.clear();
                    }
                    if (messageList.size() > 0) {
                        messageRecycler.smoothScrollToPosition(messageList.size() - 1);
                    }
                }// Refresh adapter
                // For registered chats this runs at once, before the server callback, which
                // refreshes the adapter again.
                chatAdapter.notifyDataSetChanged();
                return true;
            case R.id.set_personalizehim:
                startActivity(new Intent(appContext, PersonalizeChatroom.class));
                return true;
            case R.id.set_wallpaper:
                pendingAction = "SetWallpaper";
                Intent galleryPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 22 routes the result to the wallpaper branch of onActivityResult.
                startActivityForResult(galleryPick, 22);
            // set_wallpaper has no break or return, so control falls through to here and returns
            // true.
            case R.id.set_remove_personalize:
                return true;
            case R.id.remove_wallpaper:
                // Set wallpaper to default
                AppController.getInstance().getPrefManager().setWallpaper("NotSet");
                wallpaperView.setImageResource(R.drawable.chat_backg);

                return true;
            case R.id.action_newlock:
                openLockSettings("NewSetup");
                return true;
            case R.id.action_resetlock:
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Binds the views that later code uses and decides, per registration status, what the header,
     * the attach button and the scroll listener do. It also creates messageList and chatAdapter,
     * so it must run before any history load.
     */
    private void initViews() {// Online status view
        onlineStatusView = (TextView) findViewById(R.id.onlineoffline);
        // Disable scrolling for main chat layout section
        ((ScrollView) findViewById(R.id.scroll)).setEnabled(false);

        AppController.getInstance().getPrefManager().getDefaultWallpaper();
        // Load saved chat wallpaper
        wallpaperView = (ImageView) findViewById(R.id.activity_wallpaper);
        String wallpaperFile = AppController.getInstance().getPrefManager().getWallpaper();
        // The saved value is a file path, and NotSet keeps the layout's default background.
        // decodeFile returns null for a missing file, which leaves the view empty.
        if (!wallpaperFile.equals("NotSet")) {
            wallpaperView.setImageBitmap(BitmapFactory.decodeFile(wallpaperFile));
        } // Initialize user icon and chat title views
        userIconView = (ImageView) findViewById(R.id.user_icon);
        chatTitleView = (EmojiconTextView) findViewById(R.id.chatroom_title);

        // Not-registered contacts get no avatar and no profile or photo tap, only their name.
        if (ClientHolder.client.getRegistrationStatus().equalsIgnoreCase("not_registered")) {
            userIconView.setVisibility(View.GONE);
            chatTitleView.setText(ClientHolder.client.getName());
        } else { // Allow user to view profile photo on tap
            userIconView.setOnClickListener(this::showProfilePhoto);// Allow clicking to open chat profile
            chatTitleView.setOnClickListener(this::openChatProfile);// Avatar and personalized info

            if (ClientHolder.client.getPersonalized().equals("No")) {
                ImageUtils.loadImage(appContext,
                        "https://api.chat-service.example/fcm/fcm_chat/v1/"
                                + ClientHolder.client.getPhoto()
                        , userIconView);
                chatTitleView.setText(ClientHolder.client.getName());
            } else {// Personalized contact
                // PersonalizeInfo is a comma pair: index 0 is a custom name and index 1 a custom
                // photo, each No when unset. For No,No both fall back to the contact's own name
                // and server photo.
                String[] names = ClientHolder.client.getPersonalizeInfo().split(",");
                if (!names[0].equalsIgnoreCase("No")) {
                    chatTitleView.setText(names[0]);
                } else {
                    chatTitleView.setText(ClientHolder.client.getName());
                }
                if (!names[1].equalsIgnoreCase("No")) {
                    ImageUtils.loadImage(appContext, names[1], userIconView);
                } else {
                    ImageUtils.loadImage(appContext,
                            "https://api.chat-service.example/fcm/fcm_chat/v1/"
                                    + ClientHolder.client.getPhoto()
                            , userIconView);
                }
            } }
        // Call contact button
        ImageView callBtn = (ImageView) findViewById(R.id.call_him);
        callBtn.setOnClickListener(this::callContact);
        // Video call button
        ImageView videoCallBtn = (ImageView) findViewById(R.id.vediocall_him);
        videoCallBtn.setOnClickListener(this::startVideoCall);
        // Message input field
        messageInput = (EmojiconEditText) findViewById(R.id.message12);
        messageInput.setOnClickListener(this::focusMessageInput);

        // Attach file button ---
        ImageView attachBtn = (ImageView) findViewById(R.id.attachfileiv);
        // Attachments are offered only to registered contacts; for others the button is hidden.
        if (ClientHolder.client.getRegistrationStatus().equalsIgnoreCase("registered")) {
            attachBtn.setOnClickListener(this::openAttachmentPicker);
        } else {
            attachBtn.setVisibility(View.GONE);
        }
        // Emoji button
        emojiButton = (ImageView) findViewById(R.id.emojiButton);
        emojiButton.setOnClickListener(this::toggleEmojiPanel);
        // Floating send button
        sendFab = (FloatingActionButton) findViewById(R.id.msg_send_fab);
        sendFab.setOnClickListener(this::onSendClicked);

        // Messages setup section
        messageList = new ArrayList<>();
        // The adapter keeps this list object, so after this point code changes messageList in
        // place with clear and add.
        chatAdapter = new ChatMessageAdapter(this, messageList);

        messageRecycler = (RecyclerView) findViewById(R.id.chat_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        // Stack-from-end keeps the newest message, the one at the end of messageList, at the
        // bottom of the screen.
        layoutManager.setStackFromEnd(true);
        messageRecycler.setLayoutManager(layoutManager);
        messageRecycler.setAdapter(chatAdapter);
        // Scroll listener for updating message read status for registered chat
        if (ClientHolder.client.getRegistrationStatus().equalsIgnoreCase("registered")) {
            // Each scroll marks only the last visible message as read, in memory, in the database
            // and on the server; messages above it are left as they are. Messages already read are
            // skipped, so repeated scrolls send no extra requests.
            messageRecycler.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> {// Mark the message at the scrolled position as read
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) messageRecycler.getLayoutManager();
                Log.e(logTag, "Scrolling Down >>" + mLayoutManager.findLastVisibleItemPosition());
                // a list just emptied (clear chat) has no message in view
                if (mLayoutManager.findLastVisibleItemPosition() < 0) return;
                ChatMessage chatMessage = messageList.get(mLayoutManager.findLastVisibleItemPosition());

                if (chatMessage.getStatus() != DeliveryStatus.READ) {
                    chatMessage.setStatus(DeliveryStatus.READ);// Update message seen
                    chatDatabase.markMessagesRead(chatMessage.getId()); // Notify server the message was seen
                    ChatHelper.sayMsgRead(chatMessage.getId(), chatRoomId);
                }
            });
        }
        // If chat is locked, show "unlock" message
        unlockMessageView = (TextView) findViewById(R.id.unlock_message);
        // Opens the lock screen; onResume reloads the history once ClientHolder.client reports
        // unlocked.
        unlockMessageView.setOnClickListener(view -> {
            Intent unlockScreen = new Intent(appContext, Screen_LockSetting.class);
            unlockScreen.putExtra("Action", "lockscreen");
            appContext.startActivity(unlockScreen);
        });
    }

    /**
     * Passes the active contact as an extra; the menu calls it with NewSetup.
     */
    private void openLockSettings(String action) { // Open lock settings screen
        Intent intent = new Intent(this, Screen_LockSetting.class);
        intent.putExtra("Action", action);
        intent.putExtra("SelectedContact", ClientHolder.client);
        startActivity(intent);
    }

    private void resetUnreadCount() { // Reset unread message count
        ClientHolder.client.setUnreadCount(0); // Mark all messages as read in local database
        chatDatabase.markMessagesSeen(chatRoomId);
    }

    /**
     * Does not clear messageList first; onResume clears it before calling so the load does not
     * duplicate entries.
     */
    private void loadNotRegisteredChat() { // Refresh chat adapter and load local messages
        chatAdapter.refresh();
        messageList.addAll(chatDatabase.getCarrierMessages(ClientHolder.client.getPhone()));

        if (messageList.size() > 0) {
            messageRecycler.smoothScrollToPosition(messageList.size() - 1);
        }

        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the static comment state ProfilePhotoPopup keeps between popups and drops the
     * reference, so the next tap builds a fresh popup.
     */
    private void clearPopupState() { // Reset profile popup and pending comments
        Log.e("test", "test");
        ProfilePhotoPopup.totalCommentUpdated = "0";
        ProfilePhotoPopup.recentCommentsUpdated = new ArrayList<>();
        popupPhoto = null;
    }
    /*--  Dismissal showing Profile PopUp window.  --*/

    private void resetPopupStateAfterDismiss() { // Same as above, used for the fallback photo popup
        Log.e("test", "test");
        ProfilePhotoPopup.totalCommentUpdated = "0";
        ProfilePhotoPopup.recentCommentsUpdated = new ArrayList<>();
        popupPhoto = null;
    }

    /**
     * Reads up to 30 messages at offset 0 for this user and room; the limit and offset are passed
     * as strings. Each loaded message after the first one is inserted at index 0, so the order is
     * reversed: rows A, B, C into an empty list give C, B, A. The adapter is notified and scrolled
     * once per message, then scrolled once more at the end.
     */
    private void loadRegisteredChatHistory() { // Load chat messages from local cache/database
        ArrayList<ChatMessage> loadedMessages =
                chatDatabase.getChatMessages(myUserId, chatRoomId, "30", "0"); // Limit Messages in UI

        int messagesSize = loadedMessages.size();
        // Added before the loop, so it counts rows read, not rows shown.
        loadedCount += messagesSize;

        if (messagesSize > 0) {
            for (int i = 0; i < messagesSize; i++) {
                if (messageList.size() > 0) {
                    messageList.add(0, loadedMessages.get(i));
                } else {
                    messageList.add(loadedMessages.get(i));
                }

                if (messageList.size() > 0) {
                    messageRecycler.smoothScrollToPosition(messageList.size() - 1);
                }

                chatAdapter.notifyDataSetChanged();
            }
        }
        if (messageList.size() > 0) {
            messageRecycler.smoothScrollToPosition(messageList.size() - 1);
        }
    }

    /**
     * Used by the back arrow on the selection toolbar.
     */
    private void closeSelectionMode(View view) { // Exit selection mode and show normal toolbar
        chatAdapter.unselectAll();
        selectionToolbar.setVisibility(View.GONE);
        chatToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Deletion happens only on OK, through deleteSelectedMessages; Cancel just closes the dialog.
     */
    private void confirmDeleteMessages(View view) { // Show confirmation dialog before deleting selected messages
        new AlertDialog.Builder(this).setTitle("Delete Chat Message")
                .setMessage("Do you want to delete selected chat message/s")
                .setPositiveButton("OK", (dialog, which) -> deleteSelectedMessages(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * Request code 15 makes onActivityResult forward the selection to each chat id returned in
     * selectedChatIds.
     */
    private void forwardSelectedMessages(View view) { // Launch screen to forward selected messages
        Intent intent = new Intent(this, FwdChatListActivity.class);
        intent.putExtra("chat_room_id", chatRoomId);
        intent.putExtra("message_id", messageId);
        startActivityForResult(intent, 15);
    }

    /**
     * Does nothing for locked chats, whose password is not No. Groups open the group screen with
     * groupObject set to detail; individual chats open the friend profile by friend id.
     */
    private void openChatProfile(View view) { // Open profile of the other participant
        if (ClientHolder.client.getPassword().equals("No")) {
            Intent profileScreen;
            if (ClientHolder.client.getChatType().equalsIgnoreCase("group")) {
                profileScreen = new Intent(this, NewGroup_Activity.class);
                profileScreen.putExtra("groupObject", "detail");
            } else {
                profileScreen = new Intent(this, FriendProfileActivity.class);
                profileScreen.putExtra("FriendId", ClientHolder.client.getFriendId());
            }
            startActivity(profileScreen);
        }
    }

    /**
     * toggleSoftInput with SHOW_FORCED shows the keyboard if it is hidden and hides it if it is
     * already shown.
     */
    private void focusMessageInput(View view) { // Request focus on the message input field
        messageInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Opens the attachment screen with an empty message. Its result carries image_path or
     * video_path, with several paths joined by @@@.
     */
    private void openAttachmentPicker(View view) { // Launch screen to pick attachments
        Intent intent = new Intent(appContext, AddNew_updates.class);
        intent.putExtra("MESSAGE", "");
        intent.putExtra("chat_room_id", ChatActivity.chatRoomId);
        startActivityForResult(intent, replyMessageCount);
    }

    /**
     * If the soft keyboard is open, the emoji panel replaces it at once. Otherwise the input is
     * focused, the panel is queued with showAtBottomPending and the keyboard is asked to show. The
     * icon switches to a keyboard, and resetEmojiButtonIcon restores it when the panel is
     * dismissed.
     */
    private void toggleEmojiPanel(View view) { // Show or hide the emoji keyboard
        if (!emojiPopup.isShowing()) {
            if (emojiPopup.isKeyBoardOpen()) {
                emojiPopup.showAtBottom();
            } else {
                ChatActivity.messageInput.setFocusableInTouchMode(true);
                ChatActivity.messageInput.requestFocus();
                emojiPopup.showAtBottomPending();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(ChatActivity.messageInput, InputMethodManager.SHOW_IMPLICIT);
            }
            setIconResource(emojiButton, R.drawable.ic_action_keyboard);
        } else {
            emojiPopup.dismiss();
        }
    }

    /**
     * Any registration status other than not_registered counts as registered here and sends only
     * when the room is not blocked and the network is up. For not-registered contacts a tap only
     * requests PermissionHelper's permission, on API 23 and above.
     */
    private void onSendClicked(View view) { // Handle send button click
        if (view == sendFab) {
            selectionToolbar.setVisibility(View.GONE);
            chatToolbar.setVisibility(View.VISIBLE);

            if (!ClientHolder.client.getRegistrationStatus().equalsIgnoreCase("not_registered")) {
                if (ClientHolder.client.getBlockStatus()
                        .equals("No")) {// If channel is not blocked
                    if (ConnectivityReceiver.isNetworkConnected()) { // Check for internet
                        sendTextMessage();// Send text message
                        replyLayout.setVisibility(View.GONE);
                        // Clear selection state of reply
                        for (int i = 0; i < messageList.size(); i++) {
                            if (messageList.get(i).isSelected()) {
                                messageList.get(i).setSelected(false);
                            }
                        }
                    } else {
                        Snackbar.make(chatRoomLayout, "No Internet Connection!", Snackbar.LENGTH_LONG).show();
                    }
                } else { // If blocked
                    Snackbar.make(chatRoomLayout, "This channel is blocked !", Snackbar.LENGTH_LONG).show();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// Marshmallow+
                    PermissionHelper permissionHelper = new PermissionHelper(this);
                    if (!permissionHelper.hasPermission()) {
                        permissionHelper.requestPermission();
                    }
                }
            }
        }
    }


    /**
     * The popup is anchored to the root layout and sized from the soft keyboard. Closing the
     * keyboard while the popup shows dismisses it, which runs the dismiss listener that restores
     * the emoji icon.
     */
    private void setupEmojiPopup() { // Create emoji popup UI
        emojiPopup = new EmojiPopup(chatRoomLayout, ChatActivity.this);
        emojiPopup.setSizeForSoftKeyboard();
        // When emoji popup is dismissed, update the icon back
        emojiPopup.setOnDismissListener(this::resetEmojiButtonIcon);
        // When emoji keyboard opens or closes
        emojiPopup.setOnSoftKeyboardOpenCloseListener(new EmojiPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
            }

            @Override
            public void onKeyboardClose() { // If the keyboard closes while the emoji popup is open, dismiss it
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
            }
        });
        // This section handles the insertion of emoji into the message input field
        emojiPopup.setOnEmojiconClickedListener(emojicon -> {
            // Replaces the current selection, or inserts at the caret when start equals end. min
            // and max make a backwards selection work: start 5 and end 2 replace characters 2 to
            // 5. A negative start means there is no cursor, so the emoji is appended.
            if (messageInput != null && null != emojicon) {
                int start = messageInput.getSelectionStart();
                int end = messageInput.getSelectionEnd();
                if (start < 0) {
                    messageInput.append(emojicon.getEmoji());
                } else {
                    Editable editable = messageInput.getText();
                    Objects.requireNonNull(editable).replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });
        // Backspace in the emoji panel deletes from the input field
        emojiPopup.setOnEmojiconBackspaceClickedListener(view -> {
            // Dispatching a DEL key event makes the field delete as if its own backspace key was
            // pressed, instead of editing the text here.
            KeyEvent deleteKey = new KeyEvent(0, 0, 0,
                    KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
            messageInput.dispatchKeyEvent(deleteKey);
        });
    }

    /**
     * A personalized contact with a custom photo (index 1 of PersonalizeInfo not No) gets a popup
     * from that photo, with no dismiss listener and no stored reference. Every other case stores
     * the popup in popupPhoto and clears it on dismiss.
     */
    private void showProfilePhoto(View view) { // If the contact is not personalized
        ProfilePhotoPopup popup;
        if (ClientHolder.client.getPersonalized().equals("No")) {// Show popup with default profile photo
            popup = new ProfilePhotoPopup(appContext, R.layout.popup_profile_photo_full, view,
                    "https://api.chat-service.example/fcm/fcm_chat/v1/"
                            + ClientHolder.client.getPhoto(), null);
            popupPhoto = popup;
            popup.setOnDismissListener(this::clearPopupState);
        } else {// If contact is personalized with custom photo
            String[] names = ClientHolder.client.getPersonalizeInfo().split(",");
            if (!names[1].equalsIgnoreCase("No")) {// Show popup with custom photo
                new ProfilePhotoPopup(appContext, R.layout.popup_photo_full, view,
                        names[1], null);
            } else {// If custom photo not set, fallback to default
                popup = new ProfilePhotoPopup(appContext, R.layout.popup_profile_photo_full, view,
                        "https://api.chat-service.example/fcm/fcm_chat/v1/"
                                + ClientHolder.client.getPhoto(), null);
                popupPhoto = popup;
                popup.setOnDismissListener(this::resetPopupStateAfterDismiss);
            }
        }
    }

    /**
     * Places a call only for individual chats; a tap in a group does nothing.
     */
    private void callContact(View view) { // Call the contact if it's an individual chat
        if (ClientHolder.client.getChatType().equals("individual")) {
            ChatHelper.callNumber(ClientHolder.client.getPhone(), this);
        }
    }

    /**
     * The video screen gets the room id under the extra name chat_room, not chat_room_id.
     */
    private void startVideoCall(View view) { // Launches video call screen with the chat room ID
        Intent videoCall = new Intent(this, VideoChatViewActivity.class);
        videoCall.putExtra("chat_room", chatRoomId);
        startActivity(videoCall);
    }
    private void setIconResource(ImageView iconView, int drawableRes) {// Updates the icon of an ImageView resource explicitly for Emoji keyboard
        iconView.setImageResource(drawableRes);
    }

    private void resetEmojiButtonIcon() {// Resets the emoji icon with a default emoji input image resource
        setIconResource(emojiButton, R.drawable.input_emoji);
    }

    /**
     * Uploads one picked image or video as a multipart POST, then swaps the message's temporary
     * UUID id for the server id in the database, the list and the file name. It reaches the screen
     * only through the static fields. When the result is not JSON, as with the error text from
     * upload, the parse throws and a parse-error toast is shown.
     */
    protected static class UploadMediaTask extends AsyncTask<Void, Integer, String> {

        /**
         * localId names the copied file (localId.jpg or localId.mp4) and the pending list entry;
         * filePath is the picked source file that is actually sent.
         */
        String localId, filePath, mediaType;

        UploadMediaTask(String id, String path, String type) { // Task that uploads one media file
            localId = id;
            filePath = path;
            mediaType = type;
        }

        /**
         * Progress as a whole percent of uploadTotalBytes: 512 of 2048 bytes gives 0.25 times 100,
         * so 25. The float cast stops the division from truncating to 0 before the multiply.
         */
        private void reportProgress(long transferredBytes) { // Upload Progress: Publish progress to update UI
            publishProgress((int) (transferredBytes / ((float) uploadTotalBytes) * 100));
        }

        @Override
        protected void onPreExecute() {// Initializes the progress dialog before uploading begins
            // Created here but shown only when the first progress update arrives. It is not
            // cancelable, so the user waits for the upload.
            progressDialog = new ProgressDialog(appContext);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {// Upload the file in the background
            return upload(filePath);
        }

        @Override
        protected void onPostExecute(String result) { // On successful upload: Update database, move file, and refresh chat
            Log.e(logTag, "Response from server: " + result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            try {
                JSONObject jObj = new JSONObject(result);// Parse server response
                Log.e(logTag, "videoresult22>> " + result);
                boolean error = jObj.getBoolean("error");
                if (!error) {
                    JSONObject messageObj = jObj.getJSONObject("message");
                    String messageId = messageObj.getString("message_id");
                    // Stores the server URL of the uploaded message together with videoCachePath.
                    PrefsStore.store(appContext, "https://api.chat-service.example/fcm/fcm_chat/v1/"
                            + messageObj.getString("message_url"), videoCachePath);

                    // Only a database update that returns 1 goes on to rename the file and update
                    // the list; any other value leaves the pending entry as it was.
                    if (chatDatabase.updateChatScreen(ChatActivity.chatRoomId, "yes",
                            messageObj.getString("message_id"), messageObj.getString("created_at")) == 1) {

                            String destinationPath = Environment.getExternalStoragePublicDirectory(Environment
                                    .DIRECTORY_DCIM).getAbsolutePath();// Determine media type: video or image
                        String imgDir, originalFile, newFile;

                        // The copy made in onActivityResult sits in AICIC_VIDEO/CHAT or
                        // AICIC_IMAGE/CHAT under DCIM, named localId plus the extension. It is
                        // renamed to the server message id.
                        if (mediaType.equalsIgnoreCase("video")) {
                            imgDir = destinationPath + "/AICIC_VIDEO/CHAT/";
                            originalFile = localId + ".mp4";
                            newFile = messageId + ".mp4";
                        } else {
                            imgDir = destinationPath + "/AICIC_IMAGE/CHAT/";
                            originalFile = localId + ".jpg";
                            newFile = messageId + ".jpg";
                        }// Rename the media file to the server message ID
                        File sentFile = new File(imgDir + originalFile);
                        sentFile.renameTo(new File(imgDir + newFile));

                        // The database row and the list entry are both rewritten from localId to
                        // the server id, so later lookups by server id find them.
                        chatDatabase.updateMessageServerId(localId, messageId);
                        chatDatabase.markUploaded(localId);
                        // Each list entry with the old id gets the server id and shows as
                        // delivered.
                        int count = ChatActivity.messageList.size();// Mark the message as delivered in the list
                        for (int i = 0; i < count; i++) {
                            if (ChatActivity.messageList.get(i).id.equals(localId)) {
                                ChatActivity.messageList.get(i).id = messageId;
                                ChatActivity.messageList.get(i).status = DeliveryStatus.DELIVERED;
                            }
                        }

                        if (ChatActivity.messageList.size() > 0) {
                            ChatActivity.messageRecycler.smoothScrollToPosition(ChatActivity.messageList.size() - 1);
                        }

                        ChatActivity.chatAdapter.notifyDataSetChanged();
                        // Download the thumbnail from the server and save it locally
                        Glide.with(appContext)
                                .asBitmap()
                                .load("https://api.chat-service.example/fcm/fcm_chat/v1//message/thumbs/"
                                        + localId + ".jpg")
                                .into(new Target<Bitmap>() {
                                    @Override
                                    public void getSize(SizeReadyCallback cb) {}

                                    @Override
                                    public void onDestroy() {}

                                    // Only this callback acts: the bitmap is saved under localId
                                    // in the message folder. The other callbacks are empty.
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        ImageUtils.saveBitmap(resource, localId, "message");
                                    }

                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {}

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {}

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {}

                                    @Override
                                    public void removeCallback(SizeReadyCallback cb) {}

                                    @Override
                                    public void setRequest(com.bumptech.glide.request.Request request) {}

                                    @Override
                                    public void onStart() {}

                                    @Override
                                    public void onStop() {}

                                    @Override
                                    public com.bumptech.glide.request.Request getRequest() {
                                        return null;
                                    }
                                });
                    }
                } else {
                    // An error response with channelis set to blocked records who blocked the room
                    // and marks the contact blocked, so the next text or image send is refused on
                    // the device.
                    String blockStatus = jObj.getString("channelis");
                    if (blockStatus.equals("blocked")) {
                        ClientHolder.client.setBlockedBy(jObj.getString("block_by"));
                        ClientHolder.client.setBlockStatus("Yes");
                        Snackbar.make(chatRoomLayout, "This channel is blocked !", Snackbar.LENGTH_LONG)
                                .show();
                    }
                }
            } catch (JSONException e) {
                Log.e(logTag, "json parsing error: " + e.getMessage());
                Toast.makeText(appContext, "json parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            // Reply state is cleared after every upload, success or failure, as handleSendResponse
            // does for text.
            replyMessageId = 0;
            replyMessageType = "";
            replyUserId = "";
            replyMessageBody = "";

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progres) {
            // show is called again on every update. The message carries the percent, so 25 gives
            // 25% uploaded.
            progressDialog.show();
            progressDialog.setMessage(progres[0] + "% uploaded");
        }

        /**
         * Builds the room URL by replacing _ID_ in the path with chatRoomId. The parts are the
         * file, the reply and basic ids, messageType (video or image), msg_type (2 for a reply, 0
         * otherwise), the caption from the input field at upload time (NOIMAGETEXT when empty) and
         * the user id. Returns the body on status 200, an error text on other statuses, or the
         * exception text on IOException. The client is shut down in each case.
         */
        private String upload(String filePath) { // Actual file upload method using HTTP POST with progress support
            String url = "https://api.chat-service.example/fcm/fcm_chat/v1/chat_rooms/"
                    + "_ID_/message".replace("_ID_", chatRoomId);
            Log.e(logTag, "endPoint>> " + url);

            String responseString;// Create HTTP client and POST request
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);

            try {// Wrap the file and other params in a custom ProgressRequestBody
                // The listener runs on the upload thread as bytes are written; publishProgress
                // hands the value to onProgressUpdate on the UI thread.
                MultipartEntity requestBody = new ProgressRequestBody((transferedBytes) -> {
                    reportProgress(transferedBytes);// Update progress
                });
                // Attach the file
                File localFile = new File(filePath);
                requestBody.addPart("userFiles", new FileBody(localFile));// file part
                requestBody.addPart("reply_msg_id", new StringBody(String.valueOf(replyMessageId)));// reply_msg_id
                requestBody.addPart("basic_msg_id", new StringBody(String.valueOf(0)));// basic_msg_id
                // Attach message metadata
                requestBody.addPart("messageType", mediaType.equals("video") ? new StringBody("video") : new StringBody("image"));
                requestBody.addPart("msg_type", new StringBody(replyMessageId > 0 ? "2" : "0"));// msg_type = "2" means reply
                // Add optional text message
                String caption = "NOIMAGETEXT";
                if (ChatActivity.messageInput.getText() != null) {
                    caption = ChatActivity.messageInput.getText().toString();
                    if (caption.isEmpty()) {
                        caption = "NOIMAGETEXT";
                    }
                }

                requestBody.addPart("message", new StringBody(caption));
                requestBody.addPart("user_id", new StringBody(AppController.getInstance().getPrefManager().getUser().getId()));
                // Read after all parts are added, so it covers the whole body; reportProgress
                // divides by this value.
                uploadTotalBytes = requestBody.getContentLength();// Set content length and send request

                httppost.setEntity(requestBody);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();// Handle the HTTP response
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(resEntity);
                } else {
                    Log.e("response from server", ResponseBodyReader.getResponseBody(response));
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (IOException exception) {
                responseString = exception.toString();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            // Return the result from the server
            return responseString;
        }

    }

    /**
     * Shows the message at once under the temporary id recent with status SENT, clears the input
     * and posts the text with Volley. handleSendResponse later finds the newest recent entry and
     * fills in the server values. Empty or whitespace-only input returns before anything is added
     * or sent.
     */
    private void sendTextMessage() { // Handle sending a new text message and update the UI
        replyLayout.setVisibility(View.GONE); // Hide reply UI after being sent

        // Computed from replyMessageId as it is now: msg_type 2 marks a reply, 0 a plain message.
        String replyType = (replyMessageId > 0) ? "2" : "0"; // Handle reply type if replying to a message
        Editable editable = messageInput.getText();
        Objects.requireNonNull(editable);
        messageText = editable.toString().trim();
        if (TextUtils.isEmpty(ChatActivity.messageText)) {
            return;
        }
        messageType = "text";
        Log.e(logTag, "2 text");// Optimistically add the message to the UI
        ClientHolder.client.setLastMessage(ChatActivity.messageText);
        if (messageType.equals("text")) {
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from 0, hence the +1. No field is zero-padded: a month index
            // of 2 becomes 3, and a minute of 7 is written as 7, not 07.
            int month = cal.get(Calendar.MONTH) + 1;
            String createdAt =
                    cal.get(Calendar.YEAR) + "-" + month + "-" + cal.get(Calendar.DATE) +
                            " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
            Log.e(logTag, createdAt);

            // The sender id, name and photo come from the saved user; the reply fields come from
            // the pending reply state.
            ChatMessage chatMessage = new ChatMessage("recent", ChatActivity.messageText, messageType,
                    "Pass url here", "Yes", createdAt, DeliveryStatus.SENT, MessageOrigin.SELF, AppController.getInstance().getPrefManager().getUser().getId()
                    , AppController.getInstance().getPrefManager().getUser().getName(), AppController.getInstance().getPrefManager().getUser().getPhoto(), "enable", replyType, "0",
                    String.valueOf(replyMessageId), replyMessageBody, replyUserId, "", replyMessageType
            );
            messageList.add(chatMessage);// Add new message to list
            if (messageList.size() > 0) {
                messageRecycler.smoothScrollToPosition(messageList.size() - 1);
            }

            chatAdapter.notifyDataSetChanged();
        } // Message endpoint for this chat room
        String endPoint = "https://api.chat-service.example/fcm/fcm_chat/v1/chat_rooms/"
                + "_ID_/message".replace("_ID_", chatRoomId);
        // getParams posts the text captured when this request is created.
        final String postedText = ChatActivity.messageText;
        messageInput.setText("");// Create a POST request with message payload
        // Volley delivers both the response and the error callbacks on the main thread, so they
        // may touch views directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, endPoint,
                this::handleSendResponse, this::onSendError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", AppController.getInstance().getPrefManager().getUser().getId());
                params.put("message", postedText);
                params.put("messageType", ChatActivity.this.messageType);
                params.put("userFiles", "");
                params.put("msg_type", replyType);
                params.put("reply_msg_id", String.valueOf(replyMessageId));
                params.put("basic_msg_id", String.valueOf(0));
                Log.e(logTag, "Posting params: " + params.toString());
                return params;
            }
        };
        // Send request once, with a 60-second timeout
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Clears the reply state first, whatever the outcome. On success for a text send it walks
     * messageList from the end and updates only the newest recent entry, then returns. The
     * chat-list preview follows message_type: text keeps the message, and anything containing
     * image or video becomes Image or Video.
     */
    private void handleSendResponse(String response) { // Handle the server's response after sending a message
        Log.e(logTag, "msg response: " + response);// Clear reply state after message is sent
        replyMessageId = 0;
        replyMessageType = "";
        replyUserId = "";
        replyMessageBody = "";

        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                JSONObject messageObj = jObj.getJSONObject("message");
                JSONObject userObj = jObj.getJSONObject("user");

                if (messageType.equals("text")) {// Update temporary message ("recent") with final message details from server
                    for (int i = messageList.size() - 1; i >= 0; i--) {
                        if (messageList.get(i).getId().equals("recent")) {
                            // When updateChatScreen does not return 1, the entry keeps the id
                            // recent and status SENT, and the method still returns.
                            if (chatDatabase.updateChatScreen(chatRoomId, "yes", messageObj.getString("message_id")
                                    , messageObj.getString("created_at")) == 1) {
                                needsRefresh = true;
                                // Stores the server copy of the message with status seen,
                                // including its reply and forward fields.
                                chatDatabase.insertMessageFields(messageObj.getString("message_id"), messageObj.getString("message"),
                                        messageObj.getString("message_type"), messageObj.getString("message_url"),
                                        messageObj.getString("created_at"), "seen", userObj.getString("user_id")
                                        , userObj.getString("name"), userObj.getString("photo"), chatRoomId
                                        , messageObj.getString("active_status"), messageObj.getString("msg_type")
                                        , messageObj.getString("basic_msg_id"),
                                        messageObj.getString("reply_msg_id"), messageObj.getString("reply_message"),
                                        messageObj.getString("reply_username"), messageObj.getString("forward_username"),
                                        messageObj.getString("reply_msgtype"));
                                ClientHolder.client.setLastMessageTime(messageObj.getString("created_at"));
                                ClientHolder.client.setLastMessageId(messageObj.getString("message_id"));

                                String messageType = messageObj.getString("message_type").toLowerCase();
                                // Update preview text for chat room
                                if (messageType.equalsIgnoreCase("text")) {
                                    ClientHolder.client.setLastMessage(messageObj.getString("message"));
                                } else if (messageType.contains("image")) {
                                    ClientHolder.client.setLastMessage("Image");
                                } else if (messageType.contains("video")) {
                                    ClientHolder.client.setLastMessage("Video");
                                }
                                // Update current message in list
                                messageList.get(i).setStatus(DeliveryStatus.DELIVERED);
                                messageList.get(i).setId(messageObj.getString("message_id"));
                                messageList.get(i).setCreatedAt(messageObj.getString("created_at"));
                                messageList.get(i).setUserId(userObj.getString("user_id"));
                                messageList.get(i).setUserName(userObj.getString("name"));
                                messageList.get(i).setUserPhoto(userObj.getString("photo"));
                                messageList.get(i).setActiveStatus(messageObj.getString("active_status"));
                                messageList.get(i).setMsgType(messageObj.getString("msg_type"));
                                messageList.get(i).setReplyMessageId(messageObj.getString("reply_msg_id"));
                                messageList.get(i).setBasicMessageId(messageObj.getString("basic_msg_id"));
                                messageList.get(i).setReplyMessage(messageObj.getString("reply_message"));
                                messageList.get(i).setReplyUserName(messageObj.getString("reply_username"));
                                messageList.get(i).setReplyMessageType(messageObj.getString("reply_msgtype"));
                                messageList.get(i).setForwardUserName(messageObj.getString("forward_username"));
                                if (messageList.size() > 0) {
                                    messageRecycler.smoothScrollToPosition(messageList.size() - 1);
                                }
                                chatAdapter.notifyDataSetChanged();
                            }
                            return;
                        }
                    }
                    return;
                } else {// For media messages (images)
                    // Taken for any messageType other than text.
                    if (chatDatabase.updateChatScreen(chatRoomId, "yes", messageObj.getString("message_id")
                            , messageObj.getString("created_at")) == 1) {
                        String messageId = messageObj.getString("message_id");
                        String localPath = Environment.getExternalStoragePublicDirectory
                                (Environment.DIRECTORY_DCIM).getAbsolutePath() + "/AICIC_IMAGE/CHAT/SENT/";
                        // Rename local thumbnail to message ID
                        new File(localPath + ".jpg").renameTo(new File(localPath + messageId + ".jpg"));

                        needsRefresh = true;
                        ClientHolder.client.setLastMessageTime(messageObj.getString("created_at"));
                        ClientHolder.client.setLastMessageId(messageObj.getString("message_id"));
                        String messageType = messageObj.getString("message_type").toLowerCase();
                        // Display appropriate message preview in chat
                        if (messageType.equalsIgnoreCase("text")) {
                            ClientHolder.client.setLastMessage(messageObj.getString("message"));
                        } else if (messageType.contains("image")) {
                            ClientHolder.client.setLastMessage("Image");
                        } else if (messageType.contains("video")) {
                            ClientHolder.client.setLastMessage("Video");
                        }
                    }
                }
                // Refresh chat adapter to reflect changes
                if (messageList.size() > 0) {
                    messageRecycler.smoothScrollToPosition(messageList.size() - 1);
                }

                chatAdapter.notifyDataSetChanged();
            } else {// If the channel is blocked
                // A blocked response hides both block menu items and turns the newest recent entry
                // into id Blocked, so later searches for recent no longer match it.
                if (jObj.getString("channelis").equals("blocked")) {
                    optionsMenu.findItem(R.id.block).setVisible(false);
                    optionsMenu.findItem(R.id.unblock).setVisible(false);

                    String message = "recent";
                    for (int i = messageList.size() - 1; i >= 0; i--) {
                        if (messageList.get(i).getId().equals(message)) {// Mark the message as blocked and update status
                            ClientHolder.client.setBlockedBy(jObj.getString("block_by"));
                            ClientHolder.client.setBlockStatus("Yes");
                            messageList.get(i).setStatus(DeliveryStatus.SENT);
                            messageList.get(i).setId("Blocked");

                            if (messageList.size() > 0) {
                                messageRecycler.smoothScrollToPosition(messageList.size() - 1);
                            }

                            chatAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {// Log and show parsing error
            Log.e(logTag, "json parsing error: " + e.getMessage());
            Toast.makeText(getApplicationContext(), "json parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No retry is made; the message stays in the list with its temporary id.
     */
    private void onSendError(VolleyError error) {// Called when the send request fails
        Log.e(logTag, "Error: " + error.getMessage());
        Toast.makeText(getApplicationContext(),
                "Slow internet !", Toast.LENGTH_SHORT).show();
    }

    /**
     * Unregistered in onPause. onResume does not register it again. A receiver registered before
     * is unregistered first, so only one is ever registered.
     */
    private void registerMessageReceiver() {// Register a receiver to get messages for non-registered chat
        if (messageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        }
        // Each get_message broadcast replaces the whole list with the carrier messages stored for
        // the contact's phone.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messageList.clear();
                messageList.addAll(chatDatabase.getCarrierMessages(ClientHolder.client.getPhone()));
                if (messageList.size() > 0) {
                    // Scroll to the end of the list
                    messageRecycler.smoothScrollToPosition(messageList.size() - 1);
                }
                chatAdapter.notifyDataSetChanged();
            }
        };
        // Set filter for intent action
        IntentFilter intentFilter = new IntentFilter();
        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager in
        // this process arrive.
        intentFilter.addAction("get_message");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, intentFilter);
    }

    /**
     * Callers pass the active contact's room id and this user's id.
     */
    private void fetchOnlineStatus(String senderChatRoomId, String senderUserId) { // Fetch online status from backend
        if (!ConnectivityReceiver.isNetworkConnected()) {
            Snackbar.make(chatRoomLayout, "No Internet Connection!", Snackbar.LENGTH_LONG).show();
        } else {// Volley GET request to check user online status
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    "https://api.chat-service.example/fcm/fcm_chat/v1/"
                            + "getOnlineStatus?mychatid=" + senderChatRoomId + "&userID=" + senderUserId,
                    (String response) -> onOnlineStatusResponse(response),
                    error -> {
                        // Log the error
                        NetworkResponse networkResponse = error.networkResponse;
                        Log.e(logTag, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                    });
            AppController.getInstance().addToRequestQueue(strReq);
        }
    }

    /**
     * Groups show the last-seen text from FcmIntentService.formatLastSeen whatever the status;
     * individuals show online unless the status is offline. A response with error true, or one
     * that fails to parse, leaves the view unchanged.
     */
    private void onOnlineStatusResponse(String response) {
        // Parse the response to check user's last seen status
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");

            if (!error) {
                JSONObject statusObj = jObj.getJSONObject("users");

                String status = statusObj.getString("online_offline");

                if (ClientHolder.client.getChatType().equalsIgnoreCase("group")
                        || status.equals("offline")) {
                    onlineStatusView.setText(FcmIntentService.formatLastSeen(statusObj.getString("last_modi_date")));
                } else {
                    onlineStatusView.setText("online");
                }
            }
        } catch (JSONException e) {
            Log.e(logTag, "json parsing error: " + e.getMessage());
        }
    }

    /**
     * Called with the clicked block item. On success it records this user as the blocker, hides
     * that item and shows unblock; a response with error true changes nothing.
     */
    private void onBlockResponse(MenuItem unblockMenuItem, String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                ClientHolder.client.setBlockStatus("Yes");
                ClientHolder.client.setBlockedBy(myUserId);
                unblockMenuItem.setVisible(false);
                optionsMenu.findItem(R.id.unblock).setVisible(true);
                Snackbar.make(chatRoomLayout, jObj.getString("message"), Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Log.e(logTag, "json parsing error: " + e.getMessage());
        }
    }

    /**
     * Mirror of onBlockResponse: it sets the status to No and the blocker to None, hides the
     * clicked unblock item and shows block.
     */
    private void onUnblockResponse(MenuItem blockMenuItem, String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                ClientHolder.client.setBlockStatus("No");
                ClientHolder.client.setBlockedBy("None");
                blockMenuItem.setVisible(false);
                optionsMenu.findItem(R.id.block).setVisible(true);
                Snackbar.make(chatRoomLayout, jObj.getString("message"), Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Log.e(logTag, "json parsing error: " + e.getMessage());
        }
    }

    /**
     * Acts on type 1 broadcasts; any push sets needsRefresh and ends with a scroll to the end. It
     * first derives the chat-list preview from the message type, including group events whose text
     * is a comma pair, then places the message in the list.
     */
    private void handlePushMessage(Intent intent) { // Handle incoming push message and update the chat UI
        needsRefresh = true;
        // A missing type extra reads as -1, which skips all handling except the final scroll.
        int type = intent.getIntExtra("type", -1);

        if (type == 1) {
            ChatMessage message = (ChatMessage) intent.getSerializableExtra("message");
            // This local chatRoomId hides the static field; the database updates and topic names
            // below use the value from the push.
            String chatRoomId = intent.getStringExtra("chat_room_id");
            // Taken before any add, so the search for an own delivered message covers only entries
            // that were already listed.
            int initialMessageCount = ChatActivity.messageList.size();

            String messageType = message.getMessageType().toLowerCase();
            // Determine the preview text for the chat room
            if (messageType.equalsIgnoreCase("text")) {
                ClientHolder.client.setLastMessage(message.getMessage());
            } else if (messageType.contains("image")) {
                ClientHolder.client.setLastMessage("Image");
            } else if (messageType.contains("video")) {
                ClientHolder.client.setLastMessage("Video");
            } else if (messageType.equalsIgnoreCase("RemoveUserInGroup")) {// Handle specific system events like user removal, addition etc.
                // The event text is split on commas: field 0 is compared with this user's phone,
                // and field 1 is shown in brackets. For text X,Y where X is another phone, the
                // preview becomes removed X ( Y).
                String message1[] = message.getMessage().split(",");
                String userName = message1[0];
                // Mark local chat room as blocked when this user was removed

                if (userName.equals(AppController.getInstance().getPrefManager().getUser().getPhone())) {
                    ClientHolder.client.setBlockStatus("Yes");
                    ClientHolder.client.setLastMessage("removed you");
                    // When updateBlockStatus returns 1, FcmIntentService is started to unsubscribe
                    // from the room's topic.
                    int unreadCount = chatDatabase.updateBlockStatus(chatRoomId, "Yes", "No", message.getCreatedAt());

                    if (unreadCount == 1) {
                        Intent subscribeIntent = new Intent(appContext, FcmIntentService.class);
                        subscribeIntent.putExtra("key", "unsubscribe");
                        subscribeIntent.putExtra("topic", "aicictopic_" + chatRoomId);
                        startService(subscribeIntent);
                    }
                } else {
                    ClientHolder.client.setLastMessage("removed " + userName + " ( " + message1[1] + ")");
                }

            } else if (messageType.equalsIgnoreCase("NewUserInGroup")) {
                String message1[] = message.getMessage().split(",");
                String userName = message1[0];
                if (userName.equals(AppController.getInstance().getPrefManager().getUser().getPhone())) {// Handle new user being added to group, unblock chat for that user
                    ClientHolder.client.setBlockStatus("No");
                    ClientHolder.client.setLastMessage("added you");
                    // Same pattern for being added: a return of 1 starts FcmIntentService to
                    // subscribe to the room's topic again.
                    int result = chatDatabase.updateBlockStatus(chatRoomId, "No", "No", message.getCreatedAt());
                    if (result == 1) {
                        Intent intenta = new Intent(getApplicationContext(), FcmIntentService.class);
                        intenta.putExtra("key", "subscribe");
                        intenta.putExtra("topic", "aicictopic_" + chatRoomId);
                        startService(intenta);
                    }
                } else {
                    ClientHolder.client.setLastMessage("added " + userName + " ( " + message1[1] + ")");
                }
            } else if (messageType.equalsIgnoreCase("NewAdminInGroup")) {
                String message1[] = message.getMessage().split(",");
                String userName = message1[0];
                if (!userName.equals(AppController.getInstance().getPrefManager().getUser().getPhone())) {
                    ClientHolder.client.setLastMessage("added " + userName + " ( " + message1[1] + ") as admin");
                } else {
                    ClientHolder.client.setLastMessage("added you as admin");
                }
            } else if (messageType.equalsIgnoreCase("ChangeInGroup")) {
                String message1[] = message.getMessage().split(",");
                String userName = message1[0];
                if (!userName.equals(AppController.getInstance().getPrefManager().getUser().getPhone())) {
                    ClientHolder.client.setLastMessage("changes by " + userName + " ( " + message1[1] + ") ");
                } else {
                    ClientHolder.client.setLastMessage("changes by you ");
                }
            }

            // Each type 1 push updates the contact's last message id and time, whatever its kind.
            ClientHolder.client.setLastMessageId(message.getMessageId());
            ClientHolder.client.setLastMessageTime(message.getCreatedAt());

            // A push without chat_room_id updates the preview only and adds nothing to the list.
            if (chatRoomId != null) {
                int index = -1;
                // In individual chats, an own message only confirms delivery of an entry already
                // listed under the same id, and a message from the other side is appended. In
                // groups only messages from others are appended, so own messages change nothing.
                if (ClientHolder.client.getChatType().equalsIgnoreCase("individual")) {
                    if (message.getOrigin()
                            .equals(MessageOrigin.SELF)) {
                        for (int i = initialMessageCount - 1; i >= 0; i--) {// Mark own sent message as delivered
                            if (ChatActivity.messageList.get(i).getId().equals(message.getId())) {
                                index = i;

                                ChatActivity.messageList.get(index).setStatus(DeliveryStatus.DELIVERED);
                                break;
                            }
                        }
                        // The adapter is refreshed only when a matching entry was found.
                        if (index > -1) {
                            if (ChatActivity.messageList.size() > 0) {
                                messageRecycler.smoothScrollToPosition(messageList.size() - 1);
                            }
                            chatAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ChatActivity.messageList.add(message);
                        if (ChatActivity.messageList.size() > 0) {
                            ChatActivity.messageRecycler.smoothScrollToPosition(ChatActivity.messageList.size() - 1);
                        }
                        chatAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (message.getOrigin()
                            .equals(MessageOrigin.OTHER)) {
                        ChatActivity.messageList.add(message);
                        if (ChatActivity.messageList.size() > 0) {
                            ChatActivity.messageRecycler.smoothScrollToPosition(ChatActivity.messageList.size() - 1);
                        }
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        if (messageList.size() > 0) {
            messageRecycler.smoothScrollToPosition(messageList.size() - 1);
        }
    }

    /**
     * Updates the selection toolbar UI based on the number of selected messages.
     */
    public void updateSelectionUi(boolean isSelected) {
        // Called with true when a message becomes selected. With exactly one selected and
        // isSelected true, its id becomes the pending reply id; two or more selected hide the
        // reply button.
        int selectedCount = chatAdapter.countSelected();

        if (selectedCount == 0) {
            // No messages selected, switch back to normal chat toolbar
            selectionToolbar.setVisibility(View.GONE);
            chatToolbar.setVisibility(View.VISIBLE);
        } else {// Selected messages exist, show selection action bar
            selectionToolbar.setVisibility(View.VISIBLE);
            chatToolbar.setVisibility(View.GONE);
            selectedCountView.setText(String.valueOf(selectedCount));
        }// Enable or disable reply option depending on single selection
        if (selectedCount == 1) {
            if (isSelected) {
                replyButton.setVisibility(View.VISIBLE);
                replyMessageId = chatAdapter.getLastSelectedId();
            }
        } else {
            replyButton.setVisibility(View.GONE);
        }// Forward is always available for any selection
        forwardButton.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the reply bar from the selected message. Its id must parse as an int, so pending ids
     * such as "recent" or a UUID are skipped.
     */
    private void showReplyPreview(View view) {// Load and bind reply section info from selected messages
        selectionToolbar.setVisibility(View.GONE);
        chatToolbar.setVisibility(View.VISIBLE);

        int count = messageList.size();

        for (int i = 0; i < count; i++) {
            if (messageList.get(i).isSelected()) {
                chatAdapter.unselectAll();

                // Each reply gets a random opaque color, alpha 255 with red, green and blue each
                // from 0 to 255, shared by the border and the sender name.
                Random rnd = new Random();// Generate random color for reply message text
                int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                replyBorderLayout.setBackgroundColor(color);

                replyUserView.setTextColor(color);
                try {
                    replyMessageId = Integer.parseInt(messageList.get(i).getId());
                } catch (NumberFormatException e) {
                    continue;
                }
                replyLayout.setVisibility(View.VISIBLE);
                replyMessageView.setText(messageList.get(i).getMessage());
                replyMessageBody = messageList.get(i).getMessage();
                replyUserId = messageList.get(i).getUserName();
                replyMessageType = messageList.get(i).getMessageType();
                replyUserView.setText(messageList.get(i).getUserName());

                // Show thumbnail if the original message was an image or video
                if (messageList.get(i).getMessageType().equalsIgnoreCase
                        ("image") || messageList.get(i).getMessageType().equalsIgnoreCase
                        ("video")) {

                    String imgPath = Environment.getExternalStoragePublicDirectory(Environment
                            .DIRECTORY_DCIM).getAbsolutePath();

                    // Thumbnails are looked up by message id under DCIM/AICIC_IMAGE/CHAT/THUMB for
                    // both images and videos. decodeFile returns null when the file is missing,
                    // which leaves the image view empty but visible.
                    File imgFile = new File(imgPath + "/AICIC_IMAGE/CHAT/THUMB/"
                            + messageList.get(i).getId() + ".jpg");

                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    replyImageView.setImageBitmap(myBitmap);
                    replyImageView.setVisibility(View.VISIBLE);

                    // Media with no caption shows Photo or Video as the quoted text.
                    if (messageList.get(i).getMessage().trim().isEmpty()) {
                        if (messageList.get(i).getMessageType().equalsIgnoreCase("image")) {
                            replyMessageView.setText("Photo");
                        } else {
                            replyMessageView.setText("Video");
                        }
                    }
                } else {
                    replyImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Resets every reply field as the send paths do, and clears the selection flag on each list
     * entry.
     */
    private void clearReplyState(View view) {// Cancel the pending reply
        replyMessageId = 0;
        replyMessageType = "";
        replyUserId = "";
        replyMessageBody = "";
        replyLayout.setVisibility(View.GONE);

        int count = messageList.size();
        for (int i = 0; i < count; i++) {
            if (messageList.get(i).isSelected()) {// Reset selection flag
                messageList.get(i).setSelected(false);
            }
        }
    }

    /**
     * The adapter removes the selected messages itself; this method restores the normal toolbar
     * and closes the dialog.
     */
    private void deleteSelectedMessages(DialogInterface dialog, int which) {
        selectionToolbar.setVisibility(View.GONE);// Hide selection toolbar after delete action
        chatToolbar.setVisibility(View.VISIBLE);

        dialog.cancel();
        chatAdapter.deleteSelected();
    }

    /**
     * Required by the picker interfaces; chat attachments come back through onActivityResult
     * instead.
     */
    @Override
    public void onMultiImageSelected(List<Uri> list) {
    }

    @Override
    public void onSingleImageSelected(Uri uri) {
    }

    /**
     * Routes results by request code: 15 brings forward targets and 22 a wallpaper image, both
     * only on RESULT_OK. replyMessageCount (1) brings picked media, which is handled whatever the
     * result code, as long as data is present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { // Handle activity result after picking a file or image
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) { // Operation successful
            Log.e("RESULT_OK", "");
            if (requestCode == 15 && data != null) {// If result is from forwarding messages
                // Each chat id from the forward screen is passed to the adapter, which forwards
                // the selected messages to it.
                for (int i : data.getExtras().getIntegerArrayList("selectedChatIds")) {// Forward selected messages to each chosen chat
                    chatAdapter.forwardSelected(i);
                }
            }
            if (requestCode == 22 && data != null) {// If returning a picked wallpaper image
                Uri selectedImageUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // The MediaStore DATA column gives a file path that BitmapFactory and the
                // wallpaper pref can use; an empty or null cursor leaves the wallpaper unchanged.
                Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    lastPickedPath = cursor.getString(columnIndex);
                    cursor.close();
                    try {// Apply the picked image as wallpaper
                        if (!pendingAction.equals("NONE")) {
                            if (pendingAction.equals("SetWallpaper")) {
                                Bitmap myBitmap = BitmapFactory.decodeFile(lastPickedPath);
                                wallpaperView.setImageBitmap(myBitmap);
                                // The path is saved, so initViews decodes it again on the next
                                // start.
                                AppController.getInstance().getPrefManager().setWallpaper(lastPickedPath);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (requestCode == replyMessageCount) {// Check if request code matches the expected request code used when launching the file/image picker.
            if (data != null) {
                if (data.hasExtra("image_path")) {// Retrieve image file paths passed from the picker intent.
                    // Block status and connectivity are checked once for the whole batch, before
                    // any path is processed.
                    if (ClientHolder.client.getBlockStatus().equals("No")) {
                        if (ConnectivityReceiver.isNetworkConnected()) {// Check if internet connection is available before proceeding with upload
                            // Several picked paths arrive in one string joined by @@@; each one
                            // becomes its own message and upload.
                            String[] randomfoldername = data.getStringExtra("image_path").split("@@@");
                            for (String path : randomfoldername) {// Store and show each image, then upload it in the background
                                // A random UUID is the temporary id for the list entry, the
                                // database row and the copied file until the upload returns the
                                // server id.
                                String localId = UUID.randomUUID().toString();

                                String destinationPath = Environment.getExternalStoragePublicDirectory
                                        (Environment.DIRECTORY_DCIM).getAbsolutePath();
                                // Copy the selected image into the chat media folder, named by its local ID
                                ImageUtils.copyFile(path, destinationPath
                                        + "/AICIC_IMAGE/CHAT/", localId + ".jpg");
                                String userId = AppController.getInstance().getPrefManager().getUser().getId();
                                // Store the message details in the local SQLite database
                                chatDatabase.insertMessageFields(localId, "", "image", "",
                                        String.valueOf(new Date()), "seen", userId, "Me", "",
                                        chatRoomId, "active", "0", "0", String.valueOf(replyMessageId),
                                        replyMessageBody, replyUserId, "", replyMessageType);
                                // Show the pending message in the chat list
                                ChatMessage chatMessage = new ChatMessage(localId, "", "image", "", "Yes",
                                        "", DeliveryStatus.SENT, MessageOrigin.SELF, userId, "Me", "", "1",
                                        "0", "0", String.valueOf(replyMessageId), replyMessageBody, replyUserId
                                        , "", replyMessageType
                                );
                                messageList.add(chatMessage);

                                chatAdapter.refresh();

                                // Each task gets the picked path to send and the localId to find
                                // the copy and the entry afterwards. AsyncTask.execute runs tasks
                                // one after another on a shared background thread, so a batch
                                // uploads in order.
                                new UploadMediaTask(localId, path, "image").execute();
                                // Hide the reply section after sending the media

                                replyLayout.setVisibility(View.GONE);
                                // Deselect any selected messages in the chat list
                                for (int i = 0; i < messageList.size(); i++) {
                                    if (messageList.get(i).isSelected()) {
                                        messageList.get(i).setSelected(false);
                                    }
                                }
                            }
                        } else {
                            Snackbar.make(chatRoomLayout, "No Internet Connection!", Snackbar.LENGTH_LONG).show();
                        }
                    } else {// If the chat is blocked, show an alert to the user
                        Snackbar.make(chatRoomLayout, "This channel is blocked !", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // Videos follow the image steps, except that the list entry carries reply id 0
                    // and the database row gets empty reply text, and the reply bar and selection
                    // are left as they are.
                    if (data.hasExtra("video_path")) {// VIDEO Upload
                        Log.e("video_path", data.getStringExtra("video_path"));
                        if (ClientHolder.client.getBlockStatus().equals("No")) {
                            if (ConnectivityReceiver.isNetworkConnected()) {
                                String[] vd = data.getStringExtra("video_path").split("@@@");// Extract file paths
                                for (String video_path: vd) {// VIDEO Part
                                    String localId = UUID.randomUUID().toString();
                                    String destinationPath =
                                            Environment.getExternalStoragePublicDirectory
                                                    (Environment.DIRECTORY_DCIM).getAbsolutePath();
                                    // Save video locally using ID as filename
                                    ImageUtils.copyFile(video_path, destinationPath
                                            + "/AICIC_VIDEO/CHAT/", localId + ".mp4");
                                    // This local myUserId hides the field of the same name.
                                    String myUserId = AppController.getInstance().getPrefManager().getUser().getId();
                                    // Store the message details in the local SQLite database
                                    chatDatabase.insertMessageFields(localId, "", "video", "", String.valueOf(new Date())
                                            , "seen", myUserId, "Me", "", chatRoomId, "active",
                                            "0", "0", String.valueOf(replyMessageId),
                                            "", "", "", "");
                                    ChatMessage chatMessage = new ChatMessage(localId, "", "video", "",
                                            "Yes", "", DeliveryStatus.SENT, MessageOrigin.SELF, myUserId,
                                            "Me", "", "1", "0", "0", "0", "", "", "", "");
                                    messageList.add(chatMessage);
                                    chatAdapter.refresh();

                                    new UploadMediaTask(localId, video_path, "video").execute();
                                }
                            } else {
                                Snackbar.make(chatRoomLayout, "No Internet Connection!", Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Snackbar.make(chatRoomLayout, "This channel is blocked !", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the current screen back to Chat_HomeActivity before finishing.
        AppController.getInstance().getPrefManager().setCurrentScreen("Chat_HomeActivity");
        // When something changed, the contact is moved to the front of ChatListCache.chatList:
        // with A, B, C cached and C open, the list becomes C, A, B. If the room is not cached, the
        // contact is inserted at index 0.
        if (needsRefresh) {
            boolean pos = false;
            ClientHolder.client.setHasNewMessage(false);
            int size = ChatListCache.chatList.size();
            if (size > 0) { // Replace existing entry with updated contact info
                for (int i = 0; i < size; i++) {
                    if (ChatListCache.chatList.get(i).getChatRoomId().equals(chatRoomId)) {
                        // The loop breaks right after the remove and the insert, so the shifted
                        // indices are never visited.
                        ChatListCache.chatList.remove(i);
                        ChatListCache.chatList.add(0, ClientHolder.client);
                        pos = true;
                        break;
                    }
                }
            } // If not found in cache, add as a new entry
            if (!pos) {
                ChatListCache.chatList.add(0, ClientHolder.client);
            }
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Acts only when the storage or the phone permission is missing. If neither has a rationale to
     * show, a stored true flag for the storage permission leads to a dialog that opens app
     * settings; otherwise the system prompt appears directly. If a rationale is due, a dialog asks
     * first and then prompts again. Each prompt uses request code 100.
     */
    private void requestMediaPermissions() { // Checks for required permissions and requests them if not granted
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                if (permissionPrefs.getBoolean(permissions[0], false)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Need Multiple Permissions");
                    alertDialogBuilder.setMessage("This app needs Gallery and Call permissions.");
                    alertDialogBuilder.setPositiveButton("Grant", (dialog, which) -> {
                        // Open app settings to let the user manually enable permissions
                        openAppSettings(dialog, which);
                    });
                    alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.cancel();
                    });
                    alertDialogBuilder.show();
                } else {
                    ActivityCompat.requestPermissions(this, permissions, 100);
                }
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Need Multiple Permissions");
                alertDialogBuilder.setMessage("This app needs Gallery and Call permissions.");
                alertDialogBuilder.setPositiveButton("Grant", (dialog, which) -> {
                    // Request permissions again from within the app
                    requestPermissionsFromDialog(dialog, which);
                });
                alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> {
                    // Close the dialog without taking action
                    dialog.cancel();
                });
                alertDialogBuilder.show();
            }
        }
    }

    /**
     * Closes the dialog and requests again with code 100. It is used from the rationale dialog in
     * requestMediaPermissions.
     */
    private void requestPermissionsFromDialog(DialogInterface dialog, int which) {
        dialog.cancel();
        ActivityCompat.requestPermissions(ChatActivity.this, permissions, 100);
    }

    /**
     * Same steps as requestPermissionsFromDialog, used from the denial path in
     * onRequestPermissionsResult.
     */
    private void retryPermissionsFromDialog(DialogInterface dialog, int which) {
        dialog.cancel();
        ActivityCompat.requestPermissions(ChatActivity.this, permissions, 100);
    }

    /**
     * Opens this app's system settings page through a package URI. Request code 101 has no branch
     * in onActivityResult, so coming back from it runs none of the result handling.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
        Toast.makeText(getBaseContext(), "Go to Permissions to Grant  Gallery and Call",
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] grantResults) { // Handle the result of permission requests
        super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);
        if (requestCode == 100) {
            // Starts false, so an empty grantResults, as when the request is interrupted, counts
            // as denied. Any denied entry stops the loop: granted then denied gives false.
            boolean isAllPermissionAllowed = false;
            // Check if all granted
            for (int permissionr : grantResults) {
                if (permissionr == PackageManager.PERMISSION_GRANTED) {
                    isAllPermissionAllowed = true;
                } else {
                    isAllPermissionAllowed = false;
                    break;
                }
            }
            if (isAllPermissionAllowed) { // Granted
                // On grant, the history loads again the same way onCreate loads it, but
                // messageList is cleared first so the earlier load is not duplicated.
                if (ClientHolder.client.getRegistrationStatus().equalsIgnoreCase("not_registered")) {
                    registerMessageReceiver();
                    chatAdapter.refresh();

                    messageList.clear();
                    messageList.addAll(chatDatabase.getCarrierMessages(ClientHolder.client.getPhone()));
                    if (messageList.size() > 0) {
                        messageRecycler.smoothScrollToPosition(messageList.size() - 1);
                    }
                    chatAdapter.notifyDataSetChanged();
                } else {// Locked chats show the unlock prompt instead of the history
                    Log.e(logTag, "ActiveChatContact.myContact.get_password()");
                    if (!ClientHolder.client.getPassword().equals("No")) {
                        unlockMessageView.setVisibility(View.VISIBLE);                    // If locked, show unlock button
                    } else {// Load old messages from cache/db
                        messageList.clear();
                        loadRegisteredChatHistory();
                    } // Check user online status
                    fetchOnlineStatus(ClientHolder.client.getChatRoomId(), myUserId);
                }
            } else {
                // If either permission may still show a rationale, the user is asked again;
                // otherwise the toast says the permission cannot be had.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Need Multiple Permissions");
                    alertDialogBuilder.setMessage("This app needs Gallery and Call  permissions.");
                    alertDialogBuilder.setPositiveButton("Grant", (dialog, which) -> {
                        retryPermissionsFromDialog(dialog, which);
                    });
                    alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.cancel();
                    });
                    alertDialogBuilder.show();
                } else {// User checked "Never ask again"
                    Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Registers pushReceiver, marks this room as the current screen and clears notifications;
     * onPause removes the registration, so pushes are handled only while the screen is in front.
     * It also rebuilds the title and avatar from ClientHolder.client and reloads the history when
     * a locked chat is now unlocked.
     */
    @Override
    protected void onResume() { // Called when the activity resumes from background
        super.onResume();
        Log.e(logTag, " onResume");

        if (messageList.size() > 0) {
            messageRecycler.smoothScrollToPosition(messageList.size() - 1);
        }
        chatAdapter.notifyDataSetChanged();

        // Set the current screen in app controller
        AppController.getInstance().getPrefManager().setCurrentScreen(chatRoomId);
        // Register for push notifications intent
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
        // Clear all active notifications
        NotificationHelper.cancelAllNotifications();

        // Same title and avatar rules as initViews, applied here to not-registered contacts as
        // well.
        if (ClientHolder.client.getPersonalized().equals("No")) {
            ImageUtils.loadImage(appContext,
                    "https://api.chat-service.example/fcm/fcm_chat/v1/"
                            + ClientHolder.client.getPhoto()
                    , userIconView);
            chatTitleView.setText(ClientHolder.client.getName());
        } else {
            String[] names = ClientHolder.client.getPersonalizeInfo().split(",");
            if (!names[0].equalsIgnoreCase("No")) {
                chatTitleView.setText(names[0]);
            } else {
                chatTitleView.setText(ClientHolder.client.getName());
            }
            if (!names[1].equalsIgnoreCase("No")) {
                ImageUtils.loadImage(appContext, names[1], userIconView);
            } else {
                ImageUtils.loadImage(appContext,
                        "https://api.chat-service.example/fcm/fcm_chat/v1/"
                                + ClientHolder.client.getPhoto()
                        , userIconView);
            }
        }
        // A locked contact that reports isUnlocked has its list cleared and reloaded, by room for
        // registered contacts and by phone for not-registered ones. Contacts whose password is No
        // are not reloaded here.
        if (!ClientHolder.client.getPassword().equals("No")
                && ClientHolder.client.isUnlocked()
                && ClientHolder.client.getRegistrationStatus().equalsIgnoreCase("registered")) {
            messageList.clear();
            loadRegisteredChatHistory();
        } else if (!ClientHolder.client.getPassword().equals("No")
                && ClientHolder.client.isUnlocked()
                && ClientHolder.client.getRegistrationStatus().equalsIgnoreCase("not_registered")) {
            messageList.clear();
            loadNotRegisteredChat();
        }
    }

    @Override
    protected void onPause() { // Called when the activity is paused (moves to background)
        Log.e(logTag, " onPause");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        AppController.getInstance().getPrefManager().setCurrentScreen("Chat_HomeActivity");
        if (messageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        }
        super.onPause();
    }
}
