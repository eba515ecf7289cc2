package com.welrotix.socialapp;

import static com.welrotix.socialapp.ChatTest.list;
import static com.welrotix.socialapp.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.main_package.timeline.chat.ChatListCache;
import com.welrotix.socialapp.main_package.timeline.chat.Chat_HomeActivity;
import com.welrotix.socialapp.main_package.timeline.chat.group.NewGroup_Activity;
import com.welrotix.socialapp.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.database.ChatDatabaseHelper;
import backend.Backend;

/**
 * Groups: Asha (this device) with Bala and Devi, whose sides are played through the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    Device device;
    Backend.User asha, bala, devi;
    MyTimeline timeline;
    ChatDatabaseHelper store;

    /** Asha signs up with Bala, Devi and Ravi (not on the app) in her contacts; the contact sync runs. */
    void signUp(Device device) throws Exception {
        this.device = device;
        bala = user("9000000002", "Bala");
        devi = user("9000000004", "Devi");
        PhoneBook.add("Bala K", "9000000002");
        PhoneBook.add("Devi R", "9000000004");
        PhoneBook.add("Ravi", "9000000009");
        timeline = (MyTimeline) device.signUp("9000000001", "Asha");
        device.runServices();
        device.waitFor("the contact sync", () -> AppController.getInstance().getPrefManager().getSyncState().equals("Refreshcontact"));
        asha = device.backend.userByMobile("9000000001");
        store = new ChatDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    Backend.User user(String mobile, String name) {
        Backend.User user = new Backend.User();
        user.id = device.backend.newId();
        user.mobile = mobile;
        user.name = name;
        user.chatTopic = "user_" + user.id;
        device.backend.users.put(user.id, user);
        return user;
    }

    Chat_HomeActivity chatList() {
        device.tap(timeline, R.id.chat_btn);
        return device.next(Chat_HomeActivity.class);
    }

    static void menu(Activity activity, int toolbar, int item) {
        ((Toolbar) activity.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    /** Ticks the rows of the list whose name shows the text. */
    static void tick(RecyclerView rows, String... names) {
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
        tick(list(screen, R.id.all_contacts), members);
        menu(screen, R.id.newgrouptoolbar, R.id.cgroup_next);
        device.idle();
        device.tap(screen, R.id.fab_nextsetup);
        assertEquals("Set group name ", Device.snackbar(screen));
        Device.type(screen, R.id.group_status, name);
        device.tap(screen, R.id.fab_nextsetup);
        assertEquals("Set image for group ", Device.snackbar(screen));
        device.tap(screen, R.id.group_pic);
        Intent pick = device.nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Gallery.addImage(RuntimeEnvironment.getApplication().getCacheDir(), "group.jpg", 0xff2e7d32)));
        device.tap(screen, R.id.fab_nextsetup);
        device.waitFor("the group made", screen::isFinishing);
        device.runServices();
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
            assertEquals(java.util.Arrays.asList(asha.id, bala.id), group.members);
            assertEquals(java.util.Collections.singleton(asha.id), group.admins);
            assertTrue(device.backend.files.containsKey(group.photo));
            assertEquals(1, store.getRegisteredGroups().getCount());
            assertEquals(group.id, ChatListCache.chatList.get(0).getChatRoomId());
            assertEquals("Trip", text(list(chatList(), R.id.recycler_view_vertical), 0, R.id.text_list_topic));
            assertTrue(GoogleEdge.Topics.subscribed.contains("aicictopic_" + group.id));
            String toBala = device.backend.pushes.get(bala.id).toString();
            assertTrue(toBala.contains("NewUserInGroup") && toBala.contains("9000000002,Bala"));
        }
    }
}
