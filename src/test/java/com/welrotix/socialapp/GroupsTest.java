/*
 * Drives the app's group and contact features end to end under Robolectric, with Asha on this
 * device and Bala's and Devi's actions sent straight to the backend. signUp must run first: it
 * stores the Device and the users in fields that every helper reads. Helpers such as chatList,
 * open, newGroup, details, longPress and received walk the screens the way a user would. The tests
 * then check the backend's rooms and queued pushes, the local chat database, ChatListCache, and
 * the topic subscriptions recorded by GoogleEdge.Topics.
 */
package com.welrotix.socialapp;

import static com.welrotix.socialapp.ChatTest.list;
import static com.welrotix.socialapp.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.main_package.timeline.chat.ChatActivity;
import com.welrotix.socialapp.imagepickerhelper.BSImagePicker;
import com.welrotix.socialapp.main_package.timeline.chat.ChatListCache;
import com.welrotix.socialapp.main_package.timeline.chat.PersonalizeChatroom;
import com.welrotix.socialapp.main_package.timeline.invite.InvitePeople;
import com.welrotix.socialapp.main_package.timeline.chat.Chat_HomeActivity;
import com.welrotix.socialapp.main_package.timeline.chat.group.NewGroup_Activity;
import com.welrotix.socialapp.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.chat.database.ChatDatabaseHelper;
import backend.Backend;

/**
 * Groups: Asha (this device) with Bala and Devi, whose sides are played through the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Set by signUp and read by every helper, so no helper works before signUp has run in the
     * test.
     */
    Device device;
    Backend.User asha, bala, devi;
    MyTimeline timeline;
    ChatDatabaseHelper store;

    /** Asha signs up with Bala, Devi and Ravi (not on the app) in her contacts; the contact sync runs. */
    void signUp(Device device) throws Exception {
        this.device = device;
        // Bala and Devi exist on the backend before Asha signs up, so the contact sync finds them;
        // Ravi is only in the phone book, which makes him the one contact to invite.
        bala = device.user("9000000002", "Bala");
        devi = device.user("9000000004", "Devi");
        // Phone-book names differ from the names on the app, so lists that show contacts read
        // "Bala K" rather than "Bala", as in "9000000002 - Bala K".
        PhoneBook.add("Bala K", "9000000002");
        PhoneBook.add("Devi R", "9000000004");
        PhoneBook.add("Ravi", "9000000009");
        timeline = (MyTimeline) device.signUp("9000000001", "Asha");
        device.runServices();
        // Other helpers rely on the synced contacts, so this waits until the sync state preference
        // reads "Refreshcontact".
        device.waitFor("the contact sync", () -> AppController.getInstance().getPrefManager().getSyncState().equals("Refreshcontact"));
        // Asha's backend record is looked up only after sign-up has created it.
        asha = device.backend.userByMobile("9000000001");
        // Opened on the application context, so it reads the database the app writes to.
        store = new ChatDatabaseHelper(RuntimeEnvironment.getApplication());
    }
    Chat_HomeActivity chatList() {
        device.tap(timeline, R.id.chat_btn);
        return device.next(Chat_HomeActivity.class);
    }

    /** Opens the room of the chat list row with the name. */
    ChatActivity open(String name) {
        RecyclerView rooms = list(chatList(), R.id.recycler_view_vertical);
        int row = 0;
        // Has no upper bound: a name not in the list runs past the end and fails instead of
        // returning a row.
        while (!text(rooms, row, R.id.text_list_topic).equals(name)) {
            row++;
        }
        rooms.findViewHolderForAdapterPosition(row).itemView.performClick();
        return device.next(ChatActivity.class);
    }

    /**
     * Fires the toolbar's menu item as a tap on it would, with no flags.
     */
    static void menu(Activity activity, int toolbar, int item) {
        ((Toolbar) activity.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    /** Ticks the rows of the list whose name shows the text. */
    static void tick(RecyclerView rows, String... names) {
        // Every row is tested against every name with contains, so "Sam" ticks each Sam row, and a
        // row matching two names is clicked twice, which leaves it unticked.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            for (String name : names) {
                if (text(rows, i, R.id.cont_name).contains(name)) {
                    ((CheckBox) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.chk_state)).performClick();
                }
            }
        }
    }

    /** New group from the chat list's menu: members ticked, name typed, picture picked, created. */
    Backend.Room newGroup(String name, String... members) throws Exception {
        Chat_HomeActivity home = chatList();
        shadowOf(home).clickMenuItem(R.id.action_group_new);
        NewGroup_Activity screen = device.next(NewGroup_Activity.class);
        // Next is tapped with nobody ticked first, so the "Select any one contact" toast is
        // checked before members are picked.
        menu(screen, R.id.newgrouptoolbar, R.id.cgroup_next);
        assertEquals("Select any one contact", ShadowToast.getTextOfLatestToast());
        tick(list(screen, R.id.all_contacts), members);
        menu(screen, R.id.newgrouptoolbar, R.id.cgroup_next);
        // Lets the screen move on to the naming step before its fab is tapped.
        device.idle();
        // The fab is tapped before each missing field is filled: no name gives one snackbar, then
        // no picture gives another, so the steps run name, picture, create.
        device.tap(screen, R.id.fab_nextsetup);
        assertEquals("Set group name ", Device.snackbar(screen));
        Device.type(screen, R.id.group_status, name);
        device.tap(screen, R.id.fab_nextsetup);
        assertEquals("Set image for group ", Device.snackbar(screen));
        device.tap(screen, R.id.group_pic);
        Intent pick = device.nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick intent as the gallery would, with the content Uri of a freshly added
        // green image.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Gallery.addImage(RuntimeEnvironment.getApplication().getCacheDir(), "group.jpg", 0xff2e7d32)));
        device.tap(screen, R.id.fab_nextsetup);
        // The screen finishing marks the group as made; runServices then runs the app's background
        // work.
        device.waitFor("the group made", screen::isFinishing);
        device.runServices();
        // Returns the first backend room with the name; with none, the AssertionError ends the
        // test.
        for (Backend.Room room : device.backend.rooms.values()) {
            if (room.name.equals(name)) {
                return room;
            }
        }
        throw new AssertionError("no group " + name);
    }

    @Test
    public void newGroupIsOnTheServerStoredAtTheTopOfTheChatListSubscribedAndSentToItsMembers() throws Exception {
        try (Device device = new Device()) {
            signUp(device);
            Backend.Room group = newGroup("Trip", "Bala");
            assertEquals("group", group.type);
            // Members are listed creator first, then each ticked contact.
            assertEquals(java.util.Arrays.asList(asha.id, bala.id), group.members);
            assertEquals(java.util.Collections.singleton(asha.id), group.admins);
            assertTrue(device.backend.files.containsKey(group.photo));
            assertEquals(1, store.getRegisteredGroups().getCount());
            assertEquals(group.id, ChatListCache.chatList.get(0).getChatRoomId());
            assertEquals("Trip", text(list(chatList(), R.id.recycler_view_vertical), 0, R.id.text_list_topic));
            // A group's topic is "aicictopic_" followed by its room id.
            assertTrue(GoogleEdge.Topics.subscribed.contains("aicictopic_" + group.id));
            String toBala = device.backend.pushes.get(bala.id).toString();
            // The push to Bala names the group event and carries the new member as "mobile,name".
            assertTrue(toBala.contains("NewUserInGroup") && toBala.contains("9000000002,Bala"));
        }
    }

    /** The group's details, from its room's title as the user opens them; the members loaded. */
    NewGroup_Activity details(String group, int members) {
        ChatActivity chat = open(group);
        device.tap(chat, R.id.chatroom_title);
        // Pauses the most recently started activity, the room, as the system would when details
        // open over it.
        device.started.get(device.started.size() - 1).pause();
        NewGroup_Activity screen = device.next(NewGroup_Activity.class);
        // Waits until the members list holds the expected count; 0 is used when the members can't
        // load.
        device.waitFor("the members", () -> list(screen, R.id.group_contacts).getAdapter().getItemCount() == members);
        return screen;
    }

    /** Long-presses a member's row and picks the dialog's option, if a dialog opens. */
    boolean longPress(NewGroup_Activity screen, int row, int option) {
        // The latest dialog is kept by identity: if it is still the same object after the long
        // press, no dialog opened.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        list(screen, R.id.group_contacts).findViewHolderForAdapterPosition(row).itemView.performLongClick();
        if (ShadowDialog.getLatestDialog() == before) {
            return false;
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        return true;
    }

    @Test
    public void adminAddsAMemberMakesAnAdminRemovesAMemberAndDeletesTheGroup() throws Exception {
        try (Device device = new Device()) {
            signUp(device);
            Backend.Room group = newGroup("Trip", "Bala");
            NewGroup_Activity screen = details("Trip", 2);
            RecyclerView members = list(screen, R.id.group_contacts);
            assertEquals("Admin", text(members, 0, R.id.user_type));
            assertEquals("9000000002 - Bala K", text(members, 1, R.id.person_name));

            // add Devi: Bala is shown as a member already, only Devi can be ticked
            device.tap(screen, R.id.add_participants);
            assertTrue(screen.getSupportActionBar().isShowing());
            RecyclerView contacts = list(screen, R.id.gm_recycler_view);
            // Two contacts are on the app, Bala and Devi; Ravi isn't, so he isn't offered.
            assertEquals(2, contacts.getAdapter().getItemCount());
            // Bala's checkbox is hidden because he is already a member.
            assertEquals(android.view.View.GONE, contacts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chk_state).getVisibility());
            tick(contacts, "Devi");
            // back without adding: a new opening starts with nobody picked
            screen.onBackPressed();
            device.idle();
            device.tap(screen, R.id.add_participants);
            menu(screen, R.id.newgrouptoolbar, R.id.cgroup_next);
            device.idle();
            assertEquals("Select any one contact !", Device.snackbar(screen));
            contacts = list(screen, R.id.gm_recycler_view);
            tick(contacts, "Devi");
            menu(screen, R.id.newgrouptoolbar, R.id.cgroup_next);
            device.waitFor("the member added", screen::isFinishing);
            // The added member is appended after the existing ones.
            assertEquals(java.util.Arrays.asList(asha.id, bala.id, devi.id), group.members);
            assertTrue(device.backend.pushes.get(devi.id).toString().contains("9000000004,Devi"));

            // Bala made an admin; an admin's row offers nothing
            screen = details("Trip", 3);
            // Row 1 is Bala; option 1 makes him an admin, and the screen finishing marks it done.
            assertTrue(longPress(screen, 1, 1));
            device.waitFor("the admin made", screen::isFinishing);
            assertTrue(group.admins.contains(bala.id));
            assertTrue(device.backend.pushes.get(devi.id).toString().contains("NewAdminInGroup"));
            screen = details("Trip", 3);
            // Bala is an admin now, so a long press on his row opens no dialog.
            assertTrue(!longPress(screen, 1, 0));

            // Devi removed, then the group deleted by its creator leaving it
            assertTrue(longPress(screen, 2, 0));
            // screen is reassigned later, so the lambda needs this final copy.
            NewGroup_Activity shown = screen;
            device.waitFor("the member removed", () -> list(shown, R.id.group_contacts).getAdapter().getItemCount() == 2);
            assertEquals(java.util.Arrays.asList(asha.id, bala.id), group.members);
            assertTrue(device.backend.pushes.get(devi.id).toString().contains("RemoveUserInGroup"));
            // The creator exits; the group counts as deleted once the backend's member list is
            // empty.
            device.tap(screen, R.id.exit_layout);
            device.waitFor("the group deleted", group.members::isEmpty);
            assertEquals("Removed successfully", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Delivers Asha's pushes and waits until the chat list's first row shows the text. */
    void received(Chat_HomeActivity home, String lastMessage) throws Exception {
        // Hands Asha's queued pushes to the app, waits for the list, then runs the services the
        // pushes start.
        device.deliverPushes(asha.id);
        // The row count is checked first, so row 0 is read only once the list has a row.
        device.waitFor(lastMessage, () -> list(home, R.id.recycler_view_vertical).getAdapter().getItemCount() > 0
                && lastMessage.equals(text(list(home, R.id.recycler_view_vertical), 0, R.id.text_list_message)));
        device.runServices();
    }

    @Test
    public void memberReceivesTheGroupAndItsEventsAndLeavesIt() throws Exception {
        try (Device device = new Device()) {
            signUp(device);
            Chat_HomeActivity home = chatList();
            // Bala messages Asha first, so the chat list already has a row when the group events
            // arrive.
            ChatTest.call("chat_rooms/" + device.backend.chat.individualRoom(asha, bala).id + "/message", "user_id=" + bala.id
                    + "&message=hi&messageType=text&msg_type=0&reply_msg_id=0&basic_msg_id=0");
            received(home, "hi");
            // Bala creates the group over the API with two members and a small base64 photo; the
            // response's group gid is kept for the later calls.
            String gid = ChatTest.call("add_group", "g_detail=9000000001,1/9000000002,2&g_name=Friends&created_by=" + bala.id
                    + "&g_photo=YWJj").getJSONObject("group").getString("gid");
            Backend.Room group = device.backend.groups.group(gid);
            received(home, "added you");
            assertEquals("Friends", text(list(home, R.id.recycler_view_vertical), 0, R.id.text_list_topic));
            assertTrue(GoogleEdge.Topics.subscribed.contains("aicictopic_" + group.id));

            // The parameters go in the path's query string, so no body is sent.
            ChatTest.call("add_participants_asuser?g_id=" + gid + "&g_detail=" + devi.id + ",1&chatroomid=" + group.id + "&userId=" + bala.id, null);
            received(home, "added 9000000004 ( Devi)");
            ChatTest.call("edit_group", "g_id=" + gid + "&g_name=Friends%20forever&chatroomid=" + group.id + "&userId=" + bala.id + "&image=No");
            received(home, "changes by 9000000002 ( Bala) ");
            // the app started again: the list comes from the stored rooms and messages
            ChatListCache.chatList.clear();
            RecyclerView rooms = list(chatList(), R.id.recycler_view_vertical);
            // Bala's chat and the group may come in either order, so the row is picked by its
            // title.
            int row = text(rooms, 0, R.id.text_list_topic).equals("Friends") ? 0 : 1;
            assertEquals("changes by 9000000002 ( Bala) ", text(rooms, row, R.id.text_list_message));

            // a member leaves: a member's row offers nothing to a member
            NewGroup_Activity screen = details("Friends", 3);
            // Bala is row 1 and is shown as a plain user, not an admin.
            assertEquals("User", text(list(screen, R.id.group_contacts), 1, R.id.user_type));
            // Asha is not an admin here, so long-pressing Devi's row opens no dialog.
            assertTrue(!longPress(screen, 2, 0));
            device.tap(screen, R.id.exit_layout);
            // Waits for the backend to drop Asha; runServices then lets the app unsubscribe from
            // the topic.
            device.waitFor("Asha gone", () -> !group.members.contains(asha.id));
            device.runServices();
            assertTrue(!GoogleEdge.Topics.subscribed.contains("aicictopic_" + group.id));
            // Bala's push carries the leaving member as "mobile,name".
            assertTrue(device.backend.pushes.get(bala.id).toString().contains("9000000001,Asha"));

            // added again by Bala
            ChatTest.call("add_participants_asuser?g_id=" + gid + "&g_detail=" + asha.id + ",1&chatroomid=" + group.id + "&userId=" + bala.id, null);
            received(home, "added you");
            assertTrue(GoogleEdge.Topics.subscribed.contains("aicictopic_" + group.id));

            // a second group from Bala is stored and subscribed as well
            String club = ChatTest.call("add_group", "g_detail=9000000001,1/9000000002,2&g_name=Book%20club&created_by=" + bala.id
                    + "&g_photo=YWJj").getString("chatroom_id");
            device.deliverPushes(asha.id);
            device.waitFor("Book club", () -> "Book club".equals(text(list(home, R.id.recycler_view_vertical), 0, R.id.text_list_topic)));
            device.runServices();
            assertTrue(GoogleEdge.Topics.subscribed.contains("aicictopic_" + club));
            // Both groups are now stored locally.
            assertEquals(2, store.getRegisteredGroups().getCount());

            // its details opened while offline: back online, Asha leaves it
            android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo online = network.getActiveNetworkInfo();
            // With no active network the details screen loads no members, hence the 0; the network
            // is restored before Asha exits.
            shadowOf(network).setActiveNetworkInfo(null);
            screen = details("Book club", 0);
            shadowOf(network).setActiveNetworkInfo(online);
            // Leaving ends in the same toast text shown before, so the wait is for a new toast
            // rather than for a text.
            int toasts = ShadowToast.shownToastCount();
            device.tap(screen, R.id.exit_layout);
            device.waitFor("Asha gone from Book club", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Removed successfully", ShadowToast.getTextOfLatestToast());
            assertTrue(!device.backend.rooms.get(club).members.contains(asha.id));
        }
    }

    @Test
    public void untickingOneOfTwoContactsOfTheSameNameAddsTheOtherToTheGroup() throws Exception {
        try (Device device = new Device()) {
            // Two app users share the name Sam and both sit in the phone book under "Sam"; only
            // the first, 9000000005, is kept to check the result.
            Backend.User sam = device.user("9000000005", "Sam");
            device.user("9000000006", "Sam");
            PhoneBook.add("Sam", "9000000005");
            PhoneBook.add("Sam", "9000000006");
            signUp(device);
            Backend.Room group = newGroup("Trip", "Bala");
            NewGroup_Activity screen = details("Trip", 2);
            device.tap(screen, R.id.add_participants);
            RecyclerView contacts = list(screen, R.id.gm_recycler_view);
            // Ticks both Sam rows; the loop below then finds the last Sam row and unticks it, so
            // only the other Sam, 9000000005, should be added.
            tick(contacts, "Sam");
            int second = contacts.getAdapter().getItemCount() - 1;
            while (!text(contacts, second, R.id.cont_name).contains("Sam")) {
                second--;
            }
            ((CheckBox) contacts.findViewHolderForAdapterPosition(second).itemView.findViewById(R.id.chk_state)).performClick();
            menu(screen, R.id.newgrouptoolbar, R.id.cgroup_next);
            device.waitFor("the member added", screen::isFinishing);
            assertEquals(java.util.Arrays.asList(asha.id, bala.id, sam.id), group.members);
        }
    }

    /** Bala sends Asha a text and it reaches her device. */
    void balaSays(Chat_HomeActivity home, String text) throws Exception {
        ChatTest.call("chat_rooms/" + device.backend.chat.individualRoom(asha, bala).id + "/message", "user_id=" + bala.id
                + "&message=" + text + "&messageType=text&msg_type=0&reply_msg_id=0&basic_msg_id=0");
        received(home, text);
    }

    /** The group's edit screen, from its details (which the system pauses). */
    PersonalizeChatroom editGroup(NewGroup_Activity details) {
        // Pauses the most recently started activity, the details screen, as the system would when
        // the edit screen opens.
        device.started.get(device.started.size() - 1).pause();
        device.tap(details, R.id.group_edit);
        return device.next(PersonalizeChatroom.class);
    }

    @Test
    public void personalisesAContactHereAndAGroupOnTheServer() throws Exception {
        try (Device device = new Device()) {
            signUp(device);
            balaSays(chatList(), "hi");
            ChatActivity chat = open("Bala K");
            menu(chat, R.id.toolbarchat, R.id.set_personalizehim);
            PersonalizeChatroom alias = device.next(PersonalizeChatroom.class);
            // The alias screen starts with the phone-book name.
            assertEquals("Bala K", ((TextView) alias.findViewById(R.id.full_name_edit)).getText().toString());
            Device.type(alias, R.id.full_name_edit, "Bala (work)");
            device.tap(alias, R.id._changebutton);
            // Checked straight after the tap with no wait, so the alias is kept without a server
            // round trip.
            assertTrue(alias.isFinishing());
            assertEquals("Bala (work)", text(list(chatList(), R.id.recycler_view_vertical), 0, R.id.text_list_topic));

            // the group's picture, its name left as it is
            Backend.Room group = newGroup("Trip", "Bala");
            NewGroup_Activity details = details("Trip", 2);
            PersonalizeChatroom edit = editGroup(details);
            // An empty name is refused with a snackbar and the screen stays open.
            Device.type(edit, R.id.full_name_edit, "");
            device.tap(edit, R.id._changebutton);
            assertEquals("Enter Full Name !", Device.snackbar(edit));
            Device.type(edit, R.id.full_name_edit, "Trip");
            // The new image is added last, so Gallery's query lists it first, ahead of group.jpg.
            Gallery.addImage(RuntimeEnvironment.getApplication().getCacheDir(), "new.jpg", 0xffef6c00);
            device.tap(edit, R.id.ic_changeImage);
            RecyclerView pictures = ((BSImagePicker) edit.getSupportFragmentManager().findFragmentByTag("picker")).getView()
                    .findViewById(R.id.bsimagepicker_grid);
            // Without a measure and layout the grid creates no view holders, and the lookup below
            // returns null.
            pictures.measure(0, 0);
            pictures.layout(0, 0, 720, 1280);
            pictures.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The old photo key is kept to show that the upload replaced it.
            String before = group.photo;
            device.tap(edit, R.id._changebutton);
            device.waitFor("the picture changed", edit::isFinishing);
            assertTrue(!group.photo.equals(before) && device.backend.files.containsKey(group.photo));
            assertTrue(device.backend.pushes.get(bala.id).toString().contains("ChangeInGroup"));
            java.util.List<String> loaded = new java.util.ArrayList<>();
            // Records the URL of each finished request, so the member reload after resume can be
            // detected.
            AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> loaded.add(request.getUrl()));
            // The edit screen is the latest entry and the details screen the one before it;
            // resuming details should reload its members.
            device.started.get(device.started.size() - 2).resume();
            device.waitFor("the members again", () -> loaded.toString().contains("get_groupAllUserDetail"));
            assertEquals(2, list(details, R.id.group_contacts).getAdapter().getItemCount());
            assertEquals("Trip", ((TextView) details.findViewById(R.id.group_name)).getText().toString());

            edit = editGroup(details);
            // Only the name changes this time, and the backend room must carry it.
            Device.type(edit, R.id.full_name_edit, "Trip 2026");
            device.tap(edit, R.id._changebutton);
            device.waitFor("the name changed", edit::isFinishing);
            assertEquals("Trip 2026", group.name);
        }
    }

    @Test
    public void inviteListsContactsNotOnTheAppToCallTextOrShareTheAppWith() throws Exception {
        try (Device device = new Device()) {
            signUp(device);
            // The chat list's fab opens the invite screen.
            device.tap(chatList(), R.id.fab);
            InvitePeople invite = device.next(InvitePeople.class);
            RecyclerView others = list(invite, R.id.invite_list);
            // Only Ravi is off the app, so he is the single row to invite; the two contacts on the
            // app appear in the other list.
            assertEquals(1, others.getAdapter().getItemCount());
            assertEquals("Ravi", text(others, 0, R.id.invite_name));
            assertEquals(2, list(invite, R.id.contact_list).getAdapter().getItemCount());

            android.view.View row = others.findViewHolderForAdapterPosition(0).itemView;
            row.findViewById(R.id.invite_call).performClick();
            Intent call = device.nextIntent();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:9000000009", call.getDataString());
            row.findViewById(R.id.invite_friends).performClick();
            // The share intent is wrapped in a chooser, and the inner send intent is read from
            // EXTRA_INTENT.
            Intent share = device.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.welrotix.socialapp"));
            // Tapping the row itself, not a button, opens an SMS to the contact with the install
            // text.
            row.performClick();
            Intent sms = device.nextIntent();
            assertEquals("smsto:9000000009", sms.getDataString());
            assertTrue(sms.getStringExtra("sms_body").startsWith("Install this app"));
        }
    }
}
