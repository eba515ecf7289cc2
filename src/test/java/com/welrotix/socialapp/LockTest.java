/*
 * Drives the chat lock screen and the personalised-profiles settings list on a Robolectric
 * `Device`, reusing the users, store and navigation helpers of a `GroupsTest` instance. Each test
 * first stores its open `Device` in the `device` field, which the `pin`, `save` and `option`
 * helpers tap through. `lock` reads the saved PIN and hint straight from the `MY_ALLCONTACT`
 * table, so every screen action can be checked against what was actually stored. The first test
 * sets a room PIN, is asked for it when the room opens, and recovers with the hint; the second
 * removes an alias, resets a lock and then removes it.
 */
package com.welrotix.socialapp;

import static com.welrotix.socialapp.ChatTest.list;
import static com.welrotix.socialapp.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.main_package.timeline.TSettingFragment;
import com.welrotix.socialapp.main_package.timeline.chat.ChatActivity;
import com.welrotix.socialapp.main_package.timeline.chat.Screen_LockSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat locks and the personalised-profiles list, on Asha's device (GroupsTest's people).
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * Supplies `signUp`, `open`, `store` and the test users. JUnit 4 builds a new `LockTest` for
     * each test method, so each test gets a fresh `GroupsTest` and nothing leaks between tests.
     */
    final GroupsTest app = new GroupsTest();
    /**
     * Set at the start of each test inside its try-with-resources block. The helpers below read
     * it, so they may only be called after that assignment.
     */
    Device device;

    /** Types a PIN on the lock screen's pad. */
    void pin(Screen_LockSetting lock, String digits) {
        // Indexed by digit value: `digit - '0'` maps '0'..'9' to 0..9, so '7' taps `btn7`. Any
        // other character gives an index outside 0..9 and throws `ArrayIndexOutOfBoundsException`.
        int[] buttons = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (char digit : digits.toCharArray()) {
            device.tap(lock, buttons[digit - '0']);
        }
    }

    /** Fills the new-PIN form (old PIN only when given) and saves it. */
    void save(Screen_LockSetting lock, String old, String pin, String confirm, String hint) {
        // A null `old` leaves the old-password field untouched. This is the path for a first PIN
        // and for a PIN set after hint recovery; a reset passes the current PIN here.
        if (old != null) {
            Device.type(lock, R.id.old_password, old);
        }
        Device.type(lock, R.id.new_password, pin);
        Device.type(lock, R.id.confirm_password, confirm);
        Device.type(lock, R.id.recovery_text, hint);
        // All four fields are typed before the tap, because the save button reads them when it is
        // pressed.
        device.tap(lock, R.id.save_password);
    }

    /** The stored lock of a room: "PIN,hint". */
    String lock(String roomId) {
        // Looks the room up by `_chatrid` and joins the two columns with a comma, so PIN "1234"
        // and hint "blue" give "1234,blue". Once a lock is removed, both columns read "No", giving
        // "No,No". The try-with-resources closes the cursor.
        try (Cursor row = app.store.getReadableDatabase().query("MY_ALLCONTACT", new String[]{"_password", "_recovertext"},
                "_chatrid = ?", new String[]{roomId}, null, null, null)) {
            // Assumes the room has a row. With no row, `moveToFirst` returns false and `getString`
            // throws.
            row.moveToFirst();
            return row.getString(0) + "," + row.getString(1);
        }
    }

    @Test
    public void pinSetOnARoomIsAskedWhenItOpensAndAHintLetsANewOneBeSet() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            app.signUp(device);
            // A message from the other user makes the room exist and gives the chat list a row to
            // open.
            app.balaSays(app.chatList(), "hi");
            String room = device.backend.chat.individualRoom(app.asha, app.bala).id;
            ChatActivity chat = app.open("Bala K");
            GroupsTest.menu(chat, R.id.toolbarchat, R.id.action_newlock);
            Screen_LockSetting lock = device.next(Screen_LockSetting.class);
            // The confirmation differs from the PIN ("1234" vs "1243"), so the screen only shows a
            // snackbar and stays open for the second try.
            save(lock, null, "1234", "1243", "blue");
            assertEquals("Confirm password not matched !", Device.snackbar(lock));
            save(lock, null, "1234", "1234", "blue");
            assertEquals("New password set successfully!", ShadowToast.getTextOfLatestToast());
            assertTrue(lock.isFinishing());
            assertEquals("1234,blue", lock(room));

            // opening the room asks for the PIN: a wrong one is refused, the right one opens it
            chat.onBackPressed();
            chat = app.open("Bala K");
            // While locked, the room shows the unlock prompt and its message list stays empty
            // until the PIN is entered.
            assertEquals(View.VISIBLE, chat.findViewById(R.id.unlock_message).getVisibility());
            assertEquals(0, list(chat, R.id.chat_list_view).getAdapter().getItemCount());
            device.tap(chat, R.id.unlock_message);
            lock = device.next(Screen_LockSetting.class);
            // A wrong PIN leaves the pad open; only the right one finishes the screen.
            pin(lock, "1111");
            assertTrue(!lock.isFinishing());
            pin(lock, "1234");
            assertTrue(lock.isFinishing());
            // The lock screen is the last started entry, so the one before it is the chat. Pausing
            // and resuming that chat lets it load its messages after the unlock.
            device.started.get(device.started.size() - 2).pause().resume();
            assertEquals("hi", text(list(chat, R.id.chat_list_view), 0, R.id.message));

            // forgot the PIN: a wrong hint is refused, back returns to the pad, the hint allows a new PIN
            device.tap(chat, R.id.unlock_message);
            lock = device.next(Screen_LockSetting.class);
            device.tap(lock, R.id.btnforgot);
            Device.type(lock, R.id.recover_et, "red");
            device.tap(lock, R.id.recover_btn);
            assertEquals("Invalid Hint !", Device.snackbar(lock));
            // Back from the hint form returns to the digit pad rather than closing the screen,
            // which the `btn1` lookup confirms.
            lock.onBackPressed();
            device.idle();
            assertTrue(!lock.isFinishing() && lock.findViewById(R.id.btn1) != null);
            device.tap(lock, R.id.btnforgot);
            Device.type(lock, R.id.recover_et, "blue");
            device.tap(lock, R.id.recover_btn);
            // After the right hint, the same screen shows the new-PIN form with no old-PIN step,
            // hence `old` is null.
            save(lock, null, "5678", "5678", "green");
            assertEquals("5678,green", lock(room));
        }
    }

    /** Chooses an option of the row's personalisation dialog (its remove or reset icon). */
    void option(RecyclerView rows, int row, int icon, int option) {
        // Clicks the icon in the bound row at adapter position `row`, then picks item `option` of
        // the dialog it opens. `device.idle` lets the resulting store and list updates run before
        // the caller asserts.
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        device.idle();
    }

    @Test
    public void personalisedProfilesListRemovesAnAliasResetsAndRemovesALockAndShowsTheFullPhoto() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            app.signUp(device);
            String withBala = device.backend.chat.individualRoom(app.asha, app.bala).id;
            String withDevi = device.backend.chat.individualRoom(app.asha, app.devi).id;
            // Seeds an alias for one room and a lock for the other, so the personalised list has
            // exactly two rows of different kinds.
            app.store.updatePersonalizeData(withBala, "Yes", "Bala (work),No");
            app.store.updatePassword(withDevi, app.devi.id, "1234", "blue");
            // A server message from the locked contact makes that room appear in the chat list,
            // which `app.open` needs later.
            ChatTest.call("chat_rooms/" + withDevi + "/message", "user_id=" + app.devi.id + "&message=hi&messageType=text&msg_type=0&reply_msg_id=0&basic_msg_id=0");
            app.received(app.chatList(), "hi");
            // Settings, as the app opens them in its timeline, then "personalised profiles"
            app.timeline.getSupportFragmentManager().beginTransaction().replace(R.id.timeline_container, new TSettingFragment()).commitNow();
            device.tap(app.timeline, R.id.stng_personalizedprofile);
            RecyclerView rows = list(app.timeline, R.id.recycler_personalized_contact);
            assertEquals(2, rows.getAdapter().getItemCount());
            assertEquals("Bala (work)", text(rows, 0, R.id.fake_nametv));
            // Each row shows only the action that fits it: the aliased row hides reset, and the
            // locked row hides remove.
            assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reset_chat).getVisibility());
            assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.remove_personalize).getVisibility());

            // Tapping the photo cover opens a popup with the full photo.
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.original_image_cover).performClick();
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

            // Item 0 of the remove dialog drops the alias from the store. The list is then looked
            // up again instead of reusing the old reference.
            option(rows, 0, R.id.remove_personalize, 0);
            assertEquals(0, app.store.getPersonalizedContact(app.bala.id).getCount());
            rows = list(app.timeline, R.id.recycler_personalized_contact);
            assertEquals(1, rows.getAdapter().getItemCount());

            // reset Devi's lock: the old PIN is asked
            option(rows, 0, R.id.reset_chat, 1);
            Screen_LockSetting lock = device.next(Screen_LockSetting.class);
            save(lock, "1111", "4321", "4321", "sky");
            assertEquals("Incorrect old password !", Device.snackbar(lock));
            save(lock, "1234", "4321", "4321", "sky");
            assertEquals("Password reset successfully!", ShadowToast.getTextOfLatestToast());
            assertEquals("4321,sky", lock(withDevi));
            // the chat then opens with the new PIN
            ChatActivity chat = app.open("Devi R");
            device.tap(chat, R.id.unlock_message);
            lock = device.next(Screen_LockSetting.class);
            pin(lock, "4321");
            assertTrue(lock.isFinishing());

            // Item 0 removes the lock outright, so the row leaves the list and the stored values
            // become "No,No".
            option(rows, 0, R.id.reset_chat, 0);
            assertEquals("No,No", lock(withDevi));
            assertEquals(0, list(app.timeline, R.id.recycler_personalized_contact).getAdapter().getItemCount());
        }
    }
}
