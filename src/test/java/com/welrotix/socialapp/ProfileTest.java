/*
 * Robolectric tests of the user's profile, a friend's profile, the friends list, the profile
 * editor and the settings. Each test sets up the Device's backend directly, then checks what the
 * screens show and what they write back. Each test stores its Device in a field before calling
 * helpers, since the helpers read it. In the backend maps, following.get(a) containing b means a
 * follows b, and followRequests.get(x) containing y means y asked to follow x. Screens load their
 * data asynchronously, so checks go through device.waitFor or lists that wait for an exact row
 * count.
 */
package com.welrotix.socialapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welrotix.socialapp.imagepickerhelper.BSImagePicker;
import com.welrotix.socialapp.main_package.timeline.InstallationFragment;
import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.main_package.timeline.add_post.AddNew_updates;
import com.welrotix.socialapp.main_package.timeline.chat.ChatActivity;
import com.welrotix.socialapp.main_package.timeline.invite.InvitePeople;
import com.welrotix.socialapp.main_package.timeline.profile.EditMyProfileActivity;
import com.welrotix.socialapp.main_package.timeline.profile.FriendProfileActivity;
import com.welrotix.socialapp.main_package.timeline.profile.MyProfileFragment;
import com.welrotix.socialapp.main_package.timeline.profile.PrivacyFragment;
import com.welrotix.socialapp.signin_setup.GetNumber;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Assigned at the start of each test from its own try-with-resources Device. Helpers used
     * before that would hit null.
     */
    private Device device;

    /**
     * Seeds a post with only an id, owner and time straight into the backend. The profile's post
     * count and the home feed pick it up.
     */
    private void post(String uid) {
        Backend.Post post = new Backend.Post();
        post.id = device.backend.newId();
        post.uid = uid;
        post.time = Backend.now();
        device.backend.posts.put(post.id, post);
    }

    /**
     * The signed-up user, found by the mobile number signUp() uses.
     */
    private Backend.User me() {
        return device.backend.userByMobile("9876543210");
    }

    private MyTimeline signUp() throws Exception {
        return (MyTimeline) device.signUp("9876543210", "Asha");
    }

    /**
     * Whatever fragment the timeline container holds now. The bottom-bar buttons and the settings
     * rows replace it.
     */
    private static Fragment shown(MyTimeline home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.timeline_container);
    }

    /** The list of a screen, laid out, once it holds the given number of rows. */
    private RecyclerView list(View root, int rows) {
        return list(root, R.id.follwer_rcview, rows);
    }

    /**
     * The adapter is set and filled asynchronously, so the wait needs both a non-null adapter and
     * the exact count. The 720 by 1280 layout binds holders for the rows on screen, and the tests
     * read only the first two.
     */
    private RecyclerView list(View root, int id, int rows) {
        RecyclerView list = root.findViewById(id);
        device.waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static boolean shows(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tap(View view, int id) {
        view.findViewById(id).performClick();
        device.idle();
    }

    /**
     * The timeline toolbar's title, which the profile and settings screens set.
     */
    private static CharSequence title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.timeline_toolbar)).getTitle();
    }

    private MyProfileFragment myProfile(MyTimeline home) {
        device.tap(home, R.id.person_btn);
        MyProfileFragment profile = (MyProfileFragment) shown(home);
        // The title leaves its "My name" text only once the profile's reply has been applied, so
        // this waits for the load, not just the fragment.
        device.waitFor("the profile", () -> !"My name".contentEquals(title(home)));
        return profile;
    }

    @Test
    public void myProfileShowsCountsTabsAndFollowLists() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            Backend.User ravi = device.user("Ravi");
            Backend.User mala = device.user("Mala");
            Backend.User kiran = device.user("Kiran");
            MyTimeline home = signUp();
            String me = me().id;
            // The first user follows the signed-up user, the signed-up user follows the second,
            // and the third has only asked to follow. This gives counts of one post, one follower
            // and one following, since a request is not counted.
            Backend.setOf(device.backend.following, ravi.id).add(me);
            Backend.setOf(device.backend.following, me).add(mala.id);
            Backend.setOf(device.backend.followRequests, me).add(kiran.id);
            post(me);

            View profile = myProfile(home).getView();
            assertEquals("Asha", title(home));
            assertEquals("1", text(profile, R.id.tvPosts));
            assertEquals("1", text(profile, R.id.tvFollowers));
            assertEquals("1", text(profile, R.id.tvFollowing));
            ViewPager tabs = profile.findViewById(R.id.myprofile_viewpager);
            assertEquals("POST", tabs.getAdapter().getPageTitle(0));
            assertEquals("BOOKMARKED", tabs.getAdapter().getPageTitle(2));

            tap(profile, R.id.lyFollowers);
            RecyclerView followers = list(profile, 2);
            assertEquals("Ravi", text(row(followers, 0), R.id.user_name));
            // Pending requests appear in the followers list after the followers, so row 1 is the
            // requester with an allow button.
            assertEquals("FOLLOWER", text(row(followers, 0), R.id.user_following));
            View request = row(followers, 1);
            assertEquals("Kiran", text(request, R.id.user_name));
            tap(request, R.id.user_request_allow);
            // The allow's reply is asynchronous. The row becomes a follower row only once
            // following.get(requester) holds the user and the request is removed.
            device.waitFor("the allow", () -> shows(request, R.id.user_following));
            assertTrue(device.backend.following.get(kiran.id).contains(me));
            assertTrue(device.backend.followRequests.get(me).isEmpty());
            followers.getAdapter().notifyDataSetChanged(); // the rows are bound again, as after a scroll
            followers.layout(0, 0, 720, 1280);
            assertTrue(shows(row(followers, 1), R.id.user_following));
            // After rebinding, the row shows the follower label and no allow button, so the state
            // comes from the reloaded data, not only from the tapped view.
            assertFalse(shows(row(followers, 1), R.id.user_request_allow));

            tap(profile, R.id.lyFollowings);
            RecyclerView following = list(profile, 1);
            assertEquals("Mala", text(row(following, 0), R.id.user_name));
            assertEquals("FOLLOWING", text(row(following, 0), R.id.user_following));
            tap(profile, R.id.lyPosts);
            assertTrue(shows(profile, R.id.myprofile_viewpager));
        }
    }

    @Test
    public void myProfileRepliesThatComeLateAreLeftOut() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            Backend.User ravi = device.user("Ravi");
            Backend.User mala = device.user("Mala");
            MyTimeline home = signUp();
            String me = me().id;
            Backend.setOf(device.backend.following, ravi.id).add(me);
            Backend.setOf(device.backend.following, me).add(mala.id);

            // followers, then following before the followers' reply comes: only whom I follow
            View profile = myProfile(home).getView();
            // Both clicks run before any idle, so the followers' reply arrives after the list was
            // switched. It must not overwrite the one-row following list.
            profile.findViewById(R.id.lyFollowers).performClick();
            profile.findViewById(R.id.lyFollowings).performClick();
            device.settle();
            assertEquals("Mala", text(row(list(profile, 1), 0), R.id.user_name));

            // the profile is opened again and the app left before its reply comes
            device.tap(home, R.id.home_btn);
            // The click and its transaction run without idling, so the profile's reply is still
            // pending when the screen is destroyed. The test passes if settle() runs that late
            // reply without throwing.
            home.findViewById(R.id.person_btn).performClick();
            home.getSupportFragmentManager().executePendingTransactions();
            for (ActivityController<? extends Activity> screen : device.started) {
                if (screen.get() == home) {
                    screen.pause().stop().destroy();
                }
            }
            device.settle();
        }
    }

    /**
     * Opens the editor from the profile's edit link and returns the started activity.
     */
    private EditMyProfileActivity editProfile(MyTimeline home) {
        tap(myProfile(home).getView(), R.id.textEditProfile);
        return device.next(EditMyProfileActivity.class);
    }

    @Test
    public void editProfileSavesDetailsPhotoPrivacyAndTheAddressWhereThePhoneIs() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            MyTimeline home = signUp();
            EditMyProfileActivity edit = editProfile(home);
            Device.type(edit, R.id.aicic_user_name, "Asha Rao");
            Device.type(edit, R.id.aicic_userabout, "Painter");
            ((Switch) edit.findViewById(R.id.switch_privacy)).setChecked(true);
            Gallery.addImage(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg", 0xff3366cc);
            device.tap(edit, R.id.change_user_image);
            // The image picker is shown as a dialog fragment tagged "picker", and its grid is laid
            // out by hand so row 0 (the one image added) can be tapped.
            BSImagePicker picker = (BSImagePicker) edit.getSupportFragmentManager().findFragmentByTag("picker");
            RecyclerView grid = picker.getDialog().findViewById(R.id.bsimagepicker_grid);
            grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 720, 1280);
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            device.idle();

            // An address is placed at one position, then the phone is moved slightly off it (by
            // 0.001 and 0.004). The checks below show that nearby position still yields the placed
            // address.
            DeviceLocation.place(12.97, 77.59, "Bengaluru", "Karnataka", "India", "560001");
            DeviceLocation.moveTo(12.971, 77.594);
            device.tap(edit, R.id.auto_fetchaddress);
            // Started services are run here, and the address field is read only after.
            device.runServices();
            // The fetched text joins its parts with " ," ("Bengaluru ,Karnataka ,India"), while
            // the saved and reloaded text joins them with ", ".
            assertEquals("Bengaluru ,Karnataka ,India", text(edit, R.id.aicic_user_address));

            shadowOf(edit).clickMenuItem(R.id.done_edprofile);
            device.waitFor("the save", edit::isFinishing);
            Backend.User me = me();
            assertEquals("Asha Rao", me.name);
            assertEquals("Painter", me.profile.get("status"));
            // A checked privacy switch is saved as "Private", and the pincode comes from the
            // placed address.
            assertEquals("Private", me.profile.get("profile_viewstatus"));
            assertEquals("560001", me.profile.get("pincode"));
            assertTrue(device.backend.files.containsKey(me.photo));
            // The saved name is also written to the app's stored user, not only the backend.
            assertEquals("Asha Rao", AppController.getInstance().getPrefManager().getUser().getName());

            // shown back: the profile loads again with what was saved
            EditMyProfileActivity again = editProfile(home);
            assertEquals("Asha Rao", title(home));
            assertEquals("Painter", text(again, R.id.aicic_userabout));
            assertEquals("Bengaluru, Karnataka, India", text(again, R.id.aicic_user_address));
            assertTrue(((Switch) again.findViewById(R.id.switch_privacy)).isChecked());
        }
    }

    @Test
    public void anAddressNotFoundIsToldAndTheFormKept() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            EditMyProfileActivity edit = editProfile(signUp());
            // No address was placed near this position, so the lookup finds nothing: a toast is
            // shown and the field gets three empty parts, ", , ".
            DeviceLocation.moveTo(-45.0, 170.0);
            device.tap(edit, R.id.auto_fetchaddress);
            device.runServices();
            assertEquals("Address not found, ", ShadowToast.getTextOfLatestToast());
            assertEquals(", , ", text(edit, R.id.aicic_user_address));
            assertFalse(edit.isFinishing());
        }
    }

    private View friend(FriendProfileActivity activity) {
        // The toolbar starts with the activity's own title and gets the friend's name when the
        // profile loads, so a change marks the load.
        device.waitFor("the friend's profile", () -> !activity.getTitle().equals(((Toolbar) activity.findViewById(R.id.frnd_frg_toolbar)).getTitle()));
        return activity.getSupportFragmentManager().findFragmentById(R.id.friendprofile_container).getView();
    }

    @Test
    public void friendProfileFollowsCancelsAcceptsUnfollowsChatsAndShowsDetails() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            Backend.User ravi = device.user("Ravi");
            ravi.profile.put("email", "ravi@mail.example");
            // The friend's post puts them in row 0 of the home feed, and tapping the name there
            // opens their profile.
            post(ravi.id);
            MyTimeline home = signUp();
            String me = me().id;
            Backend.Room room = new Backend.Room();
            room.id = "r1";
            room.members.add(me);
            room.members.add(ravi.id);
            device.backend.rooms.put(room.id, room);
            // The friend has asked to follow the signed-up user, so their profile first offers
            // accept.
            Backend.setOf(device.backend.followRequests, me).add(ravi.id);

            RecyclerView feed = list(shown(home).getView(), R.id.home_feed, 1);
            tap(row(feed, 0), R.id.p_user_name);
            FriendProfileActivity activity = device.next(FriendProfileActivity.class);
            View profile = friend(activity);
            assertEquals("Ravi", ((Toolbar) activity.findViewById(R.id.frnd_frg_toolbar)).getTitle());
            assertEquals("1", text(profile, R.id.ffPosts));

            tap(profile, R.id.acceptreqffnd);
            device.waitFor("the accept", () -> "FOLLOWER".equals(text(profile, R.id.ffndstatus)));
            assertTrue(device.backend.following.get(ravi.id).contains(me));
            // Follow sends a request (requestff shown), and tapping the request again withdraws it
            // (followff shown, request set emptied).
            tap(profile, R.id.followff);
            device.waitFor("the request", () -> shows(profile, R.id.requestff));
            assertTrue(device.backend.followRequests.get(ravi.id).contains(me));
            tap(profile, R.id.requestff);
            device.waitFor("the cancel", () -> shows(profile, R.id.followff));
            assertTrue(device.backend.followRequests.get(ravi.id).isEmpty());

            // Ravi allows a new request on his phone
            Backend.setOf(device.backend.following, me).add(ravi.id);
            // A new activity from the same intent loads fresh state. It shows "following" because
            // of the follow set above, and the friend is still a follower from the accepted
            // request.
            FriendProfileActivity second = device.start(FriendProfileActivity.class, activity.getIntent());
            View again = friend(second);
            assertTrue(shows(again, R.id.followingff));
            assertEquals("FOLLOWER", text(again, R.id.ffndstatus));
            tap(again, R.id.followingff);
            device.waitFor("the unfollow", () -> shows(again, R.id.followff));
            assertFalse(device.backend.following.get(me).contains(ravi.id));

            // The room holding both users exists here. The details row replaces the profile in the
            // same container, and back brings it again.
            assertTrue(shows(again, R.id.llpersonaldetail));
            tap(again, R.id.llpersonaldetail);
            View details = second.getSupportFragmentManager().findFragmentById(R.id.friendprofile_container).getView();
            assertEquals("Ravi", text(details, R.id.ffname));
            assertEquals("ravi@mail.example", text(details, R.id.ffd_user_email));
            second.onBackPressed();
            device.idle();
            tap(friend(second), R.id.chatff);
            ChatActivity chat = device.next(ChatActivity.class);
            // The chat opens on the room the two users share.
            assertEquals("r1", chat.getIntent().getStringExtra("chat_room_id"));
            assertEquals("Ravi", text(chat, R.id.chatroom_title));
        }
    }

    @Test
    public void aPrivateProfileWithoutARoomHidesItsDetailsAndChat() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            Backend.User mala = device.user("Mala");
            mala.profile.put("profile_viewstatus", "Private");
            MyTimeline home = signUp();
            // A private profile with no room and no follow: details, chat and hesheffnd are
            // hidden, and only follow is offered.
            View profile = friend(device.start(FriendProfileActivity.class,
                    new Intent(home, FriendProfileActivity.class).putExtra("FriendId", mala.id)));
            assertFalse(shows(profile, R.id.llpersonaldetail));
            assertFalse(shows(profile, R.id.chatff));
            assertFalse(shows(profile, R.id.hesheffnd));
            assertTrue(shows(profile, R.id.followff));
        }
    }

    @Test
    public void offlineTheProfileFriendsAndAFriendsProfileSaySo() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            Backend.User mala = device.user("Mala");
            MyTimeline home = signUp();
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network makes the app see no connection.
            shadowOf(cm).setActiveNetworkInfo(null);
            device.tap(home, R.id.person_btn);
            assertEquals("No Internet Connection!", Device.snackbar(home));
            device.tap(home, R.id.friends_btn);
            // each screen's snackbar shows once the one before it has gone
            device.idleFor(1000);
            assertEquals("No Internet Connection!", Device.snackbar(home));
            Activity friend = device.start(FriendProfileActivity.class,
                    new Intent(home, FriendProfileActivity.class).putExtra("FriendId", mala.id));
            device.idleFor(1000);
            assertEquals("No Internet Connection!", Device.snackbar(friend));
            // with no profile loaded, the chat and details rows open nothing
            while (device.nextIntent() != null) {
                // the screens opened above
            }
            // The intents queued by the screens opened above are now drained, so the null checked
            // below can only come from these two taps.
            View profile = ((FriendProfileActivity) friend).getSupportFragmentManager().findFragmentById(R.id.friendprofile_container).getView();
            tap(profile, R.id.chatff);
            tap(profile, R.id.llpersonaldetail);
            assertNull(device.nextIntent());
            // The same view still fills the container, so the details row did not replace the
            // profile.
            assertEquals(profile, ((FriendProfileActivity) friend).getSupportFragmentManager().findFragmentById(R.id.friendprofile_container).getView());
        }
    }

    @Test
    public void friendsScreenSwitchesListsPagesSearchesAndFollowsFromARow() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            Backend.User ravi = device.user("Ravi");
            Backend.User mala = device.user("Mala");
            // Fifty more users make the unfiltered list long enough to page. Scrolling to the end
            // loads more, and the wait then expects 51 rows.
            for (int i = 0; i < 50; i++) {
                device.user("Person " + i);
            }
            MyTimeline home = signUp();
            String me = me().id;
            Backend.setOf(device.backend.following, me).add(mala.id);
            Backend.setOf(device.backend.following, ravi.id).add(me);
            device.tap(home, R.id.friends_btn);
            View friends = shown(home).getView();
            RecyclerView list = list(friends, 50);
            list.scrollBy(0, 100000);
            list(friends, 51);

            // Spinner position 2 lists followers and position 1 lists follows first.
            Spinner lists = friends.findViewById(R.id.ff_spinner);
            lists.setSelection(2);
            device.settle();
            View follower = row(list(friends, 1), 0);
            assertEquals("Ravi", text(follower, R.id.user_name));
            assertEquals("FOLLOWER", text(follower, R.id.user_following));
            lists.setSelection(1);
            device.settle();
            // all of one's follows in one page: the suggestions follow them
            list = list(friends, 51);
            assertEquals("Mala", text(row(list, 0), R.id.user_name));
            assertEquals("FOLLOWING", text(row(list, 0), R.id.user_following));

            ((SearchView) friends.findViewById(R.id.timeline_search)).setQuery("RAV", false);
            View found = row(list(friends, 1), 0);
            assertEquals("Ravi", text(found, R.id.user_name));
            // Following from a search row sends a request, so the row shows requested and
            // followRequests.get(friend) holds the user.
            tap(found, R.id.user_follow);
            device.waitFor("the request", () -> shows(found, R.id.user_requested));
            assertTrue(device.backend.followRequests.get(ravi.id).contains(me));
        }
    }

    @Test
    public void settingsOpenEachPartAndLogoutForgetsTheUser() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            MyTimeline home = signUp();
            View settings = settings(home);
            // Each row either starts an activity, whose intent nextIntent() takes off the queue,
            // or replaces the settings fragment. In the latter case settings() is opened again
            // before the next row.
            tap(settings, R.id.stng_add_post);
            assertEquals(AddNew_updates.class.getName(), device.nextIntent().getComponent().getClassName());
            tap(settings, R.id.stng_invite);
            assertEquals(InvitePeople.class.getName(), device.nextIntent().getComponent().getClassName());
            tap(settings, R.id.stng_chat_history);
            assertTrue(shown(home) instanceof InstallationFragment);
            tap(settings(home), R.id.stng_myprofile);
            assertTrue(shown(home) instanceof MyProfileFragment);
            device.waitFor("the profile", () -> "Asha".contentEquals(title(home)));
            tap(settings(home), R.id.stng_personalizedprofile);
            assertTrue(shows(shown(home).getView(), R.id.messageVisibility));
            tap(settings(home), R.id.stng_privacy);
            assertTrue(shown(home) instanceof PrivacyFragment);
            assertEquals("Privacy", title(home));

            // Logout ends the timeline and clears the stored user. The splash screen follows and
            // then, after 800 ms, the number entry screen.
            tap(settings(home), R.id.stng_logout);
            assertTrue(home.isFinishing());
            assertNull(AppController.getInstance().getPrefManager().getUser());
            device.next(SplashActivity.class);
            device.idleFor(800);
            device.next(GetNumber.class);
        }
    }

    /** Settings, from the home screen's menu. */
    private View settings(MyTimeline home) {
        // The home tab is selected first, then the settings item is run from the toolbar menu. Its
        // return is asserted true, so a missing item fails here rather than later.
        device.tap(home, R.id.home_btn);
        assertTrue(((Toolbar) home.findViewById(R.id.timeline_toolbar)).getMenu().performIdentifierAction(R.id.timeline_setting, 0));
        device.idle();
        assertEquals("Setting", title(home));
        return shown(home).getView();
    }
}
