/*
 * Tests the chat feature end to end under Robolectric. Asha signs up on this device, while Bala,
 * and in some tests Devi, act only through backend calls made with call(), pushes queued for Asha,
 * or direct changes to the backend's rooms. Each test opens a Device in try-with-resources and
 * stores it in the device field, which the helpers use. signUp must run before says, send or seen,
 * because they need asha, room and store. Screens are read by laying out their lists with list()
 * and taking rows by adapter position.
 */
package com.welrotix.socialapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.main_package.timeline.adapter.ChatListAdapter;
import com.welrotix.socialapp.main_package.timeline.add_post.AddNew_updates;
import com.welrotix.socialapp.main_package.timeline.chat.ChatActivity;
import com.welrotix.socialapp.main_package.timeline.chat.Chat_HomeActivity;
import com.welrotix.socialapp.main_package.timeline.chat.FwdChatListActivity;
import com.welrotix.socialapp.main_package.timeline.chat.PersonalizeChatroom;
import com.welrotix.socialapp.main_package.timeline.chat.Screen_LockSetting;
import com.welrotix.socialapp.main_package.timeline.chat.VideoChatViewActivity;
import com.welrotix.socialapp.main_package.timeline.chat.VideoPlayActivity;
import com.welrotix.socialapp.main_package.timeline.profile.FriendProfileActivity;
import com.welrotix.socialapp.utils.AppController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.chat.database.ChatDatabaseHelper;
import backend.Backend;

/**
 * Chat between Asha (this device) and Bala, whose side is played through the backend's endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Each test sets this at its start. Every helper reads it, so a helper called before that
     * assignment fails with a null.
     */
    Device device;
    /**
     * asha is the user signed up on this device; bala is the friend whose side is played from the
     * test.
     */
    Backend.User asha, bala;
    /**
     * The id of the individual room between asha and bala. signUp sets it, and send, seen and the
     * backend checks use it.
     */
    String room;
    MyTimeline timeline;
    /**
     * Only openRoom sets home; the receipts test uses it to reopen the room after going back.
     */
    Chat_HomeActivity home;
    /**
     * The app's chat database, opened on the test application once the contact sync is done, for
     * checking what the device stored.
     */
    ChatDatabaseHelper store;

    /** Asha signs up with Bala in her phone's contacts; the contact sync runs. */
    void signUp() throws Exception {
        // Bala is registered before Asha signs up, so the contact sync finds him as a registered
        // friend.
        bala = device.user("9000000002", "Bala");
        // The phone-book entry has a space in the number and a different name than the backend
        // record, and the tests expect it to match Bala. His rows then show the phone-book name
        // "Bala K".
        PhoneBook.add("Bala K", "90000 00002");
        timeline = (MyTimeline) device.signUp("9000000001", "Asha");
        device.runServices();
        // The sync state becomes "Refreshcontact" only after the first contact sync, so waiting
        // for it means friends and rooms are stored.
        device.waitFor("the contact sync", () -> AppController.getInstance().getPrefManager().getSyncState().equals("Refreshcontact"));
        // Asha's backend record, with the id she was given at sign-up, is looked up by her number.
        asha = device.backend.userByMobile("9000000001");
        room = device.backend.chat.individualRoom(asha, bala).id;
        store = new ChatDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** A friend sends a text to Asha, and it reaches her device. */
    void says(Backend.User from, String text) throws Exception {
        Backend.Room to = device.backend.chat.individualRoom(asha, from);
        // Posts the message as the sender through the room's message endpoint. The text goes into
        // the form body unencoded, so callers pass plain words.
        call("chat_rooms/" + to.id + "/message", "user_id=" + from.id + "&message=" + text + "&messageType=text&msg_type=0&reply_msg_id=0&basic_msg_id=0");
        // The message reaches Asha only through the pushes queued for her, which deliverPushes
        // hands to the device.
        device.deliverPushes(asha.id);
        // The new message is the last one in the server's room. Waiting for its id in the local
        // store means says returns only after the device has stored it.
        String id = to.messages.get(to.messages.size() - 1).id;
        device.waitFor("the message stored", () -> store.getMessageByServerId(to.id, id) != null);
    }

    Chat_HomeActivity chatList() {
        device.tap(timeline, R.id.chat_btn);
        return device.next(Chat_HomeActivity.class);
    }

    ChatActivity openRoom() throws Exception {
        signUp();
        says(bala, "hello");
        // Bala reports himself online through the endpoint his device would call; the room's
        // presence line is later expected to show this.
        call("request_todeliversentmsg_onOffline?onlineStatus=Online&myUserId=" + bala.id, null);
        home = chatList();
        // After says, Bala's room is the only row, so position 0 opens it.
        return open(home, 0);
    }

    ChatActivity open(Chat_HomeActivity home, int position) {
        // list() lays the list out first, because a RecyclerView binds no view holders before
        // layout and the lookup would return null.
        list(home, R.id.recycler_view_vertical).findViewHolderForAdapterPosition(position).itemView.performClick();
        return device.next(ChatActivity.class);
    }

    ChatActivity send(ChatActivity chat, String text) {
        Backend.Room server = device.backend.rooms.get(room);
        // The count before sending marks where the new message will land in the server's list.
        int sent = server.messages.size();
        Device.type(chat, R.id.message12, text);
        device.tap(chat, R.id.msg_send_fab);
        // The first wait is for the server to receive the text, and the second is for the device
        // to store it under its server id, so the chat is settled before the caller checks it.
        device.waitFor("the text sent", () -> server.messages.size() > sent);
        device.waitFor("the answer", () -> store.getMessageByServerId(room, server.messages.get(sent).id) != null);
        return chat;
    }
    /** Calls an endpoint of the backend as another user's device does (GET, or POST of a form). */
    static JSONObject call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://chatserver.example" + Backend.PREFIX + path).openConnection();
        // A form turns the request into a POST through setDoOutput; without one it stays a GET.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The answer must be a JSON object; any other body throws JSONException and fails the
        // test.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static RecyclerView list(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // Measures and lays out the list at phone size so its visible rows are bound. Callers call
        // list() again after each change to see the new rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv;
    }

    /** The view with the id on the screen itself, outside its lists' rows. */
    static View screen(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        // The search never enters a RecyclerView, so an id inside a list row is not returned. The
        // first match in depth-first order wins, and null means the screen has no such view.
        for (int i = 0; view instanceof android.view.ViewGroup && !(view instanceof RecyclerView) && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = screen(((android.view.ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(RecyclerView rv, int position, int id) {
        // The row must already be bound by list(); otherwise findViewHolderForAdapterPosition
        // returns null and this throws.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    Backend.Room group(String name) {
        // Builds a group room directly in the backend's room map, created by Bala, with both users
        // as members and dated now.
        Backend.Room group = new Backend.Room();
        group.id = device.backend.newId();
        group.type = "group";
        group.name = name;
        group.createdBy = bala.id;
        group.createdDate = Backend.now();
        group.members.add(bala.id);
        group.members.add(asha.id);
        device.backend.rooms.put(group.id, group);
        return group;
    }

    @Test
    public void contactSyncStoresFriendsAndGroupsAndTheChatListAddsTheServersRooms() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            bala = device.user("9000000002", "Bala");
            PhoneBook.add("Bala K", "90000 00002");
            // Chitra is not registered on the backend, so the sync stores her as a non-registered
            // contact.
            PhoneBook.add("Chitra", "+919000000003");
            timeline = (MyTimeline) device.signUp("9000000001", "Asha");
            asha = device.backend.userByMobile("9000000001");
            // The group exists before the sync, so it is stored as a registered group.
            group("Friends");
            device.runServices();
            device.waitFor("the contact sync", () -> AppController.getInstance().getPrefManager().getSyncState().equals("Refreshcontact"));
            store = new ChatDatabaseHelper(RuntimeEnvironment.getApplication());
            Cursor registered = store.getRegisteredContacts();
            assertEquals(1, registered.getCount());
            registered.moveToFirst();
            // The one registered contact, Bala, carries the id of his individual room with Asha.
            assertEquals(device.backend.chat.individualRoom(asha, bala).id, registered.getString(registered.getColumnIndex("_chatrid")));
            assertEquals(1, store.getNonRegisteredContacts().getCount());
            assertEquals(1, store.getRegisteredGroups().getCount());
            // The pull flag becomes "false" once the contacts are synced.
            assertEquals("false", AppController.getInstance().getPrefManager().getPullFlag());

            // a group not stored yet is found among the user's rooms on the server; made a year ago to the day, it shows its date
            group("Trip").createdDate = java.time.LocalDateTime.now().minusYears(1).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            Chat_HomeActivity home = chatList();
            // The list starts with the stored rooms and then adds rooms fetched from the server.
            // Two rows means Trip has been added after Friends.
            device.waitFor("the server's rooms", () -> list(home, R.id.recycler_view_vertical).getAdapter().getItemCount() == 2);
            RecyclerView rooms = list(home, R.id.recycler_view_vertical);
            assertEquals("Friends", text(rooms, 0, R.id.text_list_topic));
            assertEquals("Trip", text(rooms, 1, R.id.text_list_topic));
            // A row from an earlier day shows the day number, the month name and the 12-hour time.
            // A row from today shows only the time.
            assertTrue(text(rooms, 1, R.id.text_list_date).matches("\\d\\d \\S+, \\d\\d:\\d\\d [AP]M"));
            assertEquals("Trip", ((TextView) open(home, 1).findViewById(R.id.chatroom_title)).getText().toString());
        }
    }

    @Test
    public void chatListRowsShowUnreadSearchOpenBlockDeleteAndPhoto() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            // Devi is registered and in the phone book, so she becomes a second friend with her
            // own room.
            Backend.User devi = device.user("9000000004", "Devi");
            PhoneBook.add("Devi R", "9000000004");
            signUp();
            says(bala, "hello");
            // Devi writes last, so her row is second. It shows her last text, one unread message,
            // and only the time because the message is from today.
            says(devi, "hi there");
            Chat_HomeActivity home = chatList();
            RecyclerView rooms = list(home, R.id.recycler_view_vertical);
            assertEquals(2, rooms.getAdapter().getItemCount());
            assertEquals("Devi R", text(rooms, 1, R.id.text_list_topic));
            assertEquals("hi there", text(rooms, 1, R.id.text_list_message));
            assertEquals("1", text(rooms, 1, R.id.text_unread_count));
            assertTrue(text(rooms, 1, R.id.text_list_date).matches("\\d\\d:\\d\\d [AP]M"));

            ((ChatListAdapter) rooms.getAdapter()).getFilter().filter("bala");
            // The filter publishes its result through the main looper, so the single "Bala K" row
            // shows only after the device idles and the list is laid out again.
            device.idle();
            rooms = list(home, R.id.recycler_view_vertical);
            assertEquals(1, rooms.getAdapter().getItemCount());
            assertEquals("Bala K", text(rooms, 0, R.id.text_list_topic));
            rooms.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent open = device.nextIntent();
            assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
            // Tapping a row opens the chat with the room id in "chat_room_id".
            assertEquals(room, open.getStringExtra("chat_room_id"));

            // long press: block Bala on the server
            rooms.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            // The first item of the long-press dialog blocks the chat on the server, with Asha
            // recorded as the one who blocked it.
            device.waitFor("the block", () -> "Yes".equals(device.backend.rooms.get(room).extra.get("block_status")));
            device.waitFor("the answer", () -> "Chat blocked".equals(Device.snackbar(home)));
            assertEquals(asha.id, device.backend.rooms.get(room).extra.get("block_by"));

            ((ChatListAdapter) rooms.getAdapter()).getFilter().filter("");
            // Clearing the filter brings both rows back, with Devi's at position 1.
            device.idle();
            rooms = list(home, R.id.recycler_view_vertical);
            rooms.findViewHolderForAdapterPosition(1).itemView.performLongClick();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
            // The second long-press item removes Devi's room from the list, leaving only Bala's.
            device.idle();
            rooms = list(home, R.id.recycler_view_vertical);
            assertEquals(1, rooms.getAdapter().getItemCount());
            assertEquals("Bala K", text(rooms, 0, R.id.text_list_topic));

            // Tapping a row's photo opens a popup window.
            rooms.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_cover).performClick();
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        }
    }

    @Test
    public void roomShowsHistoryAndPresenceSendsTextAndReplyAndReceives() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            // the room asks for storage and calls on its first opening; once they are allowed, the history shows once
            String[] asked = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CALL_PHONE};
            // The grant is delivered by hand with request code 100, the code the room's permission
            // result is expected to carry.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
            ChatActivity chat = openRoom();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            chat.onRequestPermissionsResult(100, asked, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_GRANTED});
            RecyclerView messages = list(chat, R.id.chat_list_view);
            assertEquals(1, messages.getAdapter().getItemCount());
            assertEquals("hello", text(messages, 0, R.id.message));
            assertEquals("Bala K", ((TextView) chat.findViewById(R.id.chatroom_title)).getText().toString());
            // Presence is fetched after the room opens, so the test waits for it.
            device.waitFor("the presence", () -> "online".contentEquals(((TextView) chat.findViewById(R.id.onlineoffline)).getText()));
            device.tap(chat, R.id.chatroom_title);
            Intent profile = device.nextIntent();
            assertEquals(FriendProfileActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals(bala.id, profile.getStringExtra("FriendId"));

            send(chat, "hi Bala");
            Backend.Room server = device.backend.rooms.get(room);
            messages = list(chat, R.id.chat_list_view);
            // Asha's own messages use the textview_message view, while Bala's use the message
            // view.
            assertEquals("hi Bala", text(messages, 1, R.id.textview_message));
            // Bala is sent a push carrying the text.
            assertTrue(device.backend.pushes.get(bala.id).toString().contains("\"message\":\"hi Bala\""));

            // reply to Bala's message: long press selects it, the reply button fills the reply bar
            messages.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            // The reply bar lies outside the message list, so screen() finds it without matching a
            // view inside a row.
            device.tap(chat, R.id.replybtn);
            assertEquals("hello", ((TextView) screen(chat.getWindow().getDecorView(), R.id.reply_message)).getText().toString());
            Device.type(chat, R.id.message12, "yes?");
            device.tap(chat, R.id.msg_send_fab);
            device.waitFor("the reply sent", () -> server.messages.size() == 3);
            Backend.Message reply = server.messages.get(2);
            // A reply is sent with type "2" and carries the server id and text of the message it
            // answers.
            assertEquals("2", reply.msgType);
            assertEquals(server.messages.get(0).id, reply.replyId);
            assertEquals("hello", reply.replyText);

            says(bala, "fine");
            messages = list(chat, R.id.chat_list_view);
            assertEquals(4, messages.getAdapter().getItemCount());
            // Bala's "fine" comes fourth, after hello, hi Bala and the reply.
            assertEquals("fine", text(messages, 3, R.id.message));
        }
    }

    /** Picks a file through the poster screen, as AddNew_updates answers ChatActivity, and waits for its upload. */
    Backend.Message attach(ChatActivity chat, String extra, File file) {
        device.tap(chat, R.id.attachfileiv);
        Intent pick = device.nextIntent();
        assertEquals(AddNew_updates.class.getName(), pick.getComponent().getClassName());
        Backend.Room server = device.backend.rooms.get(room);
        int sent = server.messages.size();
        // The pick result goes straight to the chat, with the file path under the given extra, in
        // the form the poster screen returns it.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(extra, file.getAbsolutePath()));
        device.waitFor("the upload", () -> server.messages.size() > sent);
        Backend.Message message = server.messages.get(sent);
        // The upload counts as done when the chat's own message list holds the server's id at the
        // same position. The backend must also hold the file and a PNG thumbnail named after the
        // message id.
        device.waitFor("the answer", () -> ChatActivity.messageList.get(sent).getId().equals(message.id));
        assertTrue(device.backend.files.containsKey(message.url) && device.backend.files.containsKey("message/thumbs/" + message.id + ".png"));
        return message;
    }

    @Test
    public void sendsAPictureAndAVideoAndPlaysTheVideo() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            ChatActivity chat = openRoom();
            File dir = RuntimeEnvironment.getApplication().getCacheDir();
            Gallery.addImage(dir, "pic.jpg", 0xffcc3333);
            Backend.Message picture = attach(chat, "image_path", new File(dir, "pic.jpg"));
            assertEquals("image", picture.type);
            // A progress dialog is shown for the upload.
            assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
            RecyclerView messages = list(chat, R.id.chat_list_view);
            ImageView shown = messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivImage);
            assertEquals(View.VISIBLE, shown.getVisibility());
            // The picture is also saved in the public DCIM folder under AICIC_IMAGE/CHAT, named by
            // the message id.
            assertTrue(new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "AICIC_IMAGE/CHAT/" + picture.id + ".jpg").exists());

            // The video is a short file of only a few bytes.
            Gallery.addVideo(dir, "clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            Backend.Message video = attach(chat, "video_path", new File(dir, "clip.mp4"));
            assertEquals("video", video.type);
            messages = list(chat, R.id.chat_list_view);
            // Tapping the video area of the third row asks to play the local copy saved under
            // AICIC_VIDEO/CHAT, which must exist.
            messages.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rlVideo).performClick();
            Intent play = device.nextIntent();
            assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
            assertTrue(play.getStringExtra("URI").endsWith("AICIC_VIDEO/CHAT/" + video.id + ".mp4"));
            assertTrue(new File(play.getStringExtra("URI")).exists());
        }
    }

    @Test
    public void forwardsSelectedMessagesAndDeletesForEveryoneOrForMe() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            Backend.User devi = device.user("9000000004", "Devi");
            PhoneBook.add("Devi R", "9000000004");
            signUp();
            // Devi writes first and Bala second, so Bala's room is at position 1 of the list.
            says(devi, "hi there");
            says(bala, "hello");
            Chat_HomeActivity home = chatList();
            ChatActivity chat = send(open(home, 1), "oops");
            Backend.Room server = device.backend.rooms.get(room);
            Backend.Message hello = server.messages.get(0), oops = server.messages.get(1);

            // forward Bala's message to Devi: the picker returns the checked room
            list(chat, R.id.chat_list_view).findViewHolderForAdapterPosition(0).itemView.performLongClick();
            // The long press above selects Bala's "hello", and the forward button asks for a
            // target room.
            device.tap(chat, R.id.forwardbtn);
            Intent pick = device.nextIntent();
            // The picker is started from the captured intent and lists both rooms. It returns the
            // checked room through its result, which is then handed to the chat.
            FwdChatListActivity picker = device.start(FwdChatListActivity.class, pick);
            RecyclerView targets = list(picker, R.id.recycler_view_vertical);
            assertEquals(2, targets.getAdapter().getItemCount());
            targets.findViewHolderForAdapterPosition(0).itemView.performClick();
            device.tap(picker, R.id.fab);
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            Backend.Room deviRoom = device.backend.chat.individualRoom(asha, devi);
            device.waitFor("the forward", () -> deviRoom.messages.size() == 2);
            Backend.Message forwarded = deviRoom.messages.get(1);
            assertEquals("hello", forwarded.text);
            // A forwarded message has type "1" and names Bala as its writer; Bala's own room keeps
            // its two messages.
            assertEquals("1", forwarded.msgType);
            assertEquals("Bala", forwarded.forwardUser);
            assertEquals(2, server.messages.size());
            device.waitFor("the forward stored", () -> store.getMessageByServerId(deviRoom.id, forwarded.id) != null);
            // The back button ends the selection before the next long press.
            device.tap(chat, R.id.backbtn);

            // Bala's message: deleted here only; own message: deleted for everyone
            list(chat, R.id.chat_list_view).findViewHolderForAdapterPosition(0).itemView.performLongClick();
            device.tap(chat, R.id.deletebtn);
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            device.idle();
            // Deleting Bala's message removes it only from the local store; the server copy stays,
            // as the later hello.deleted check shows.
            assertTrue(store.getMessageByServerId(room, hello.id) == null);
            // With "hello" gone, Asha's "oops" is now at position 0. Deleting her own message
            // marks it deleted on the server, pushes MSGDeleted to Bala, and leaves a "deleted"
            // row.
            list(chat, R.id.chat_list_view).findViewHolderForAdapterPosition(0).itemView.performLongClick();
            device.tap(chat, R.id.deletebtn);
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            device.waitFor("the delete", () -> oops.deleted);
            assertTrue(!hello.deleted);
            assertTrue(device.backend.pushes.get(bala.id).toString().contains("MSGDeleted"));
            assertEquals("deleted", text(list(chat, R.id.chat_list_view), 0, R.id.textview_message));

            chat.onBackPressed();
            // Reopening the room from the list shows no rows.
            assertEquals(0, list(open(home, 1), R.id.chat_list_view).getAdapter().getItemCount());
        }
    }

    String seen(String messageId) {
        // The message must be in the store; on an empty cursor moveToFirst fails and getString
        // throws.
        Cursor row = store.getMessageByServerId(room, messageId);
        row.moveToFirst();
        return row.getString(row.getColumnIndex("_msgseen"));
    }

    @Test
    public void receiptsAndDeletesReachTheSenderAsStatusPushes() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            ChatActivity chat = openRoom();
            Backend.Room server = device.backend.rooms.get(room);
            Backend.Message hello = server.messages.get(0);
            // Asha's device told that Bala's message arrived, and that she read it on opening the room
            device.waitFor("the read receipt", () -> hello.readBy.contains(asha.id));
            assertTrue(hello.deliveredTo.contains(asha.id));
            String toBala = device.backend.pushes.get(bala.id).toString();
            assertTrue(toBala.contains("MSGDelivered") && toBala.contains("MSGRead"));

            send(chat, "hi");
            Backend.Message hi = server.messages.get(1);
            // Right after sending, Asha's own message is stored with the status "seen". When
            // Bala's device reports delivery and then reading, each push moves it on to DELIVERED
            // and then READ.
            assertEquals("seen", seen(hi.id));
            call("update_msg_delivered?messageId=" + hi.id, null);
            device.deliverPushes(asha.id);
            assertEquals("DELIVERED", seen(hi.id));
            call("update_msg_read?messageId=" + hi.id, null);
            device.deliverPushes(asha.id);
            assertEquals("READ", seen(hi.id));

            // Bala deletes his message for everyone: it shows as deleted when the room is opened again
            call("deleteChats?chatroom_id=" + room + "&user_id=" + bala.id + "&type=Single&messageid=" + hello.id, null);
            // Bala's delete of type Single reaches Asha as a push. Reopening then shows the row in
            // its deleted form, with the changes_display text and no message view.
            device.deliverPushes(asha.id);
            chat.onBackPressed();
            RecyclerView messages = list(open(home, 0), R.id.chat_list_view);
            assertEquals(2, messages.getAdapter().getItemCount());
            assertTrue(messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message) == null);
            assertEquals("deleted", text(messages, 0, R.id.changes_display));
            assertEquals("hi", text(messages, 1, R.id.textview_message));
        }
    }

    @Test
    public void roomMenuBlocksClearsSetsWallpaperPersonalisesLocksAndCalls() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            ChatActivity chat = openRoom();
            android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) chat.findViewById(R.id.toolbarchat)).getMenu();
            // The block item is visible while the chat is unblocked; blocking swaps it for
            // unblock.
            assertTrue(menu.findItem(R.id.block).isVisible());
            menu.performIdentifierAction(R.id.block, 0);
            device.waitFor("the block", () -> "Chat blocked".equals(Device.snackbar(chat)));
            assertEquals("Yes", device.backend.rooms.get(room).extra.get("block_status"));
            assertTrue(menu.findItem(R.id.unblock).isVisible() && !menu.findItem(R.id.block).isVisible());
            Device.type(chat, R.id.message12, "still there?");
            device.tap(chat, R.id.msg_send_fab);
            // While the chat is blocked, sending shows the snackbar at once, without waiting on
            // the server.
            assertEquals("This channel is blocked !", Device.snackbar(chat));
            menu.performIdentifierAction(R.id.unblock, 0);
            device.waitFor("the unblock", () -> "No".equals(device.backend.rooms.get(room).extra.get("block_status")));

            menu.performIdentifierAction(R.id.clear_chat, 0);
            // Clearing the chat empties the local messages and marks the server's message as
            // cleared by Asha.
            device.waitFor("the chat cleared", () -> store.getChatMessages(asha.id, room, "30", "0").isEmpty());
            assertEquals(0, list(chat, R.id.chat_list_view).getAdapter().getItemCount());
            assertTrue(device.backend.rooms.get(room).messages.get(0).clearedBy.contains(asha.id));

            android.net.Uri picture = Gallery.addImage(RuntimeEnvironment.getApplication().getCacheDir(), "wall.jpg", 0xff336699);
            menu.performIdentifierAction(R.id.set_wallpaper, 0);
            Intent pick = device.nextIntent();
            // Setting a wallpaper opens ACTION_PICK; the picked image's path is stored as the
            // wallpaper and drawn behind the chat.
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
            assertTrue(AppController.getInstance().getPrefManager().getWallpaper().endsWith("wall.jpg"));
            assertTrue(((ImageView) chat.findViewById(R.id.activity_wallpaper)).getDrawable() != null);

            menu.performIdentifierAction(R.id.set_personalizehim, 0);
            assertEquals(PersonalizeChatroom.class.getName(), device.nextIntent().getComponent().getClassName());
            menu.performIdentifierAction(R.id.action_newlock, 0);
            Intent lock = device.nextIntent();
            assertEquals(Screen_LockSetting.class.getName(), lock.getComponent().getClassName());
            assertEquals("NewSetup", lock.getStringExtra("Action"));
            // The lock screen opens for a new setup, with this room passed as the selected
            // contact.
            assertEquals(room, ((app.chat.data.model.ChatRoom) lock.getSerializableExtra("SelectedContact")).getChatRoomId());

            device.tap(chat, R.id.call_him);
            Intent dial = device.nextIntent();
            assertEquals(Intent.ACTION_CALL, dial.getAction());
            // The call button dials Bala's mobile number directly with ACTION_CALL.
            assertEquals("tel:9000000002", dial.getDataString());
            device.tap(chat, R.id.vediocall_him);
            VideoChatViewActivity call = device.next(VideoChatViewActivity.class);
            assertEquals("Bala K", ((TextView) call.findViewById(R.id.video_call_peer)).getText().toString());
        }
    }

    @Test
    public void userMessagePushesGoToTheTrayAndVideoCallPushesOpenTheCallScreen() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            signUp();
            android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), 1, new String[]{RuntimeEnvironment.getApplication().getPackageName()});
            // The app's process is marked as cached so the device counts it as in the background,
            // where a message push goes to the notification tray.
            process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                    .setProcesses(java.util.Collections.singletonList(process));
            JSONObject message = new JSONObject().put("chat_room_id", room).put("message_id", "90").put("message", "are you free?")
                    .put("created_at", Backend.now()).put("basic_msg_id", "0").put("reply_msg_id", "0").put("msg_type", "0")
                    .put("reply_username", "").put("reply_message", "").put("forward_username", "").put("reply_msgtype", "");
            JSONObject user = new JSONObject().put("user_id", bala.id).put("name", "Bala");
            // A flag "2" push carries a user message from Bala, with the sender under user and the
            // message fields under message.
            device.backend.queuePush(asha.id, new JSONObject().put("data", new JSONObject().put("title", "Bala").put("is_background", "false").put("flag", "2")
                    .put("message", new JSONObject().put("image", "").put("message", new JSONObject().put("user", user).put("message", message)))));
            device.deliverPushes(asha.id);
            android.app.Notification shown = null;
            // The loop keeps the last notification whose text reads "Bala : are you free?". If
            // none matches, shown stays null and the next line fails.
            for (android.app.Notification n : shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                if (String.valueOf(n.extras.get(android.app.Notification.EXTRA_TEXT)).contains("Bala : are you free?")) {
                    shown = n;
                }
            }
            assertEquals(Chat_HomeActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

            // A flag "3" push with response "1" opens the video call screen and passes along the
            // room and the call token.
            device.backend.queuePush(asha.id, new JSONObject().put("data", new JSONObject().put("title", "Bala").put("is_background", "false").put("flag", "3")
                    .put("message", new JSONObject().put("message", new JSONObject().put("response", "1").put("token", "call-1").put("chat_room", room)))));
            device.deliverPushes(asha.id);
            Intent call = device.nextIntent();
            assertEquals(VideoChatViewActivity.class.getName(), call.getComponent().getClassName());
            assertEquals(room, call.getStringExtra("chat_room"));
            assertEquals("call-1", call.getStringExtra("token"));
        }
    }
}
