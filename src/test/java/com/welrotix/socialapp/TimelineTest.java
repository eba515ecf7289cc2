/*
 * Exercises the main timeline screen against the fake Backend: bottom-bar navigation and badges,
 * chat waiting on contact sync, and home feed rows with likes, bookmarks and deletion. It also
 * covers sharing to chats, complaint tagging, the liker and viewer sheets, the emergency list and
 * the map. Each test seeds users and posts straight into the backend, then signs up as Asha so the
 * timeline loads them. The list helper waits until an adapter holds an exact row count, then lays
 * the list out large enough that every row has a view holder to read or click. Assertions check
 * both the views and the backend records the app writes.
 */
package com.welrotix.socialapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrotix.socialapp.main_package.timeline.BottomDialog_viewallLike;
import com.welrotix.socialapp.main_package.timeline.BottomDialog_viewallViews;
import com.welrotix.socialapp.main_package.timeline.Emergency_Fragment;
import com.welrotix.socialapp.main_package.timeline.Follow_ER_Fragment;
import com.welrotix.socialapp.main_package.timeline.Home_Fragment;
import com.welrotix.socialapp.main_package.timeline.InstallationFragment;
import com.welrotix.socialapp.main_package.timeline.MapsActivity;
import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.main_package.timeline.ShareToBottomSheetDialog;
import com.welrotix.socialapp.main_package.timeline.ShareToPostToBottomSheetDialog;
import com.welrotix.socialapp.main_package.timeline.add_post.AddNew_updates;
import com.welrotix.socialapp.main_package.timeline.chat.Chat_HomeActivity;
import com.welrotix.socialapp.main_package.timeline.profile.MyProfileFragment;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.PrefManager;
import com.welrotix.socialapp.utils.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.chat.database.ChatDatabaseHelper;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    /** A post made on another device (or earlier on this one). */
    private static Backend.Post post(Device device, Backend.User by, String text, String... files) {
        // The post is put straight into the backend map, so it only appears when a feed next
        // loads. The type is "image" when any file is given, otherwise "text". The post is
        // returned so tests can set privacy, complaint flag or location.
        Backend.Post post = new Backend.Post();
        post.id = device.backend.newId();
        post.uid = by.id;
        post.text = text;
        post.time = Backend.now();
        post.type = files.length == 0 ? "text" : "image";
        post.files.addAll(java.util.Arrays.asList(files));
        device.backend.posts.put(post.id, post);
        return post;
    }

    private static MyTimeline signUp(Device device) throws Exception {
        // The cast fails with ClassCastException if sign-up does not end on the timeline.
        return (MyTimeline) device.signUp("9876543210", "Asha");
    }

    private static Backend.User me(Device device) {
        // Uses the same number as signUp, so it finds the signed-in user.
        return device.backend.userByMobile("9876543210");
    }

    private static Fragment shown(MyTimeline home) {
        // The fragment in the timeline container is the tab currently shown.
        return home.getSupportFragmentManager().findFragmentById(R.id.timeline_container);
    }

    /** The list of a screen, laid out, once it holds the given number of rows. */
    private static RecyclerView list(Device device, View root, int id, int rows) {
        RecyclerView list = root.findViewById(id);
        // The wait is for an exact count, not a minimum, so the same helper also waits for a list
        // to shrink after filtering or deletion.
        device.waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // 720 × 5000 is tall enough for the rows these tests seed. A row beyond the laid-out
        // height would get no holder, and row() would then throw NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        return list;
    }

    private static RecyclerView feed(Device device, MyTimeline home, int rows) {
        return list(device, shown(home).getView(), R.id.home_feed, rows);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // must pass a list from list().
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shows(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void tap(Device device, View row, int id) {
        // Idling after the click lets the handler's queued work run before the caller asserts.
        row.findViewById(id).performClick();
        device.idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T sheet(MyTimeline home, Class<T> type) {
        // Returns the first fragment of the given type, so it expects at most one such sheet open.
        // It throws AssertionError when none is open.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void mainScreenOpensEachScreenAndShowsTheRequestBadge() throws Exception {
        try (Device device = new Device()) {
            Backend.User ravi = device.user("Ravi");
            MyTimeline home = signUp(device);
            assertTrue(shown(home) instanceof Home_Fragment);
            // Right after sign-up, the timeline must ask the backend for pending pushes.
            device.waitFor("the pending pushes asked for", () -> device.backend.log.contains("GET sendpendingnotification"));

            device.tap(home, R.id.friends_btn);
            assertTrue(shown(home) instanceof Follow_ER_Fragment);
            device.tap(home, R.id.addbox_btn);
            Intent add = device.nextIntent();
            assertEquals(AddNew_updates.class.getName(), add.getComponent().getClassName());
            // The -1 default tells a missing extra apart from the expected 0.
            assertEquals(0, add.getIntExtra("isPublicComplaint", -1));
            device.tap(home, R.id.home_btn);
            assertTrue(shown(home) instanceof Home_Fragment);

            // Ravi asks to follow; a push of type 5 makes the bar fetch the count again
            Backend.setOf(device.backend.followRequests, me(device).id).add(ravi.id);
            LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("pushNotification").putExtra("type", 5));
            // The bottom nav's first child holds the item views, and item 3 carries the request
            // badge. One pending request must show as "1+".
            ViewGroup items = (ViewGroup) ((ViewGroup) home.findViewById(R.id.mainBottomNav)).getChildAt(0);
            TextView requests = ((ViewGroup) items.getChildAt(3)).findViewById(R.id.notificationsbadge);
            device.waitFor("the request badge", () -> "1+".contentEquals(requests.getText()));
            assertEquals(View.VISIBLE, requests.getVisibility());
            // (the profile's own loads are the profile screens' part)
            home.findViewById(R.id.person_btn).performClick();
            // The fragment swap from the click is committed asynchronously, so pending
            // transactions are run before checking.
            home.getSupportFragmentManager().executePendingTransactions();
            assertTrue(shown(home) instanceof MyProfileFragment);
        }
    }

    @Test
    public void chatWaitsOnTheSearchingScreenUntilContactsAreSyncedThenShowsUnreadChats() throws Exception {
        try (Device device = new Device()) {
            MyTimeline home = signUp(device);
            device.tap(home, R.id.chat_btn);
            // Until contacts are synced, the chat tab shows InstallationFragment with a searching
            // message. Three idle seconds must not close the screen.
            assertTrue(shown(home) instanceof InstallationFragment);
            assertEquals("Searching your friends", text(shown(home).getView(), R.id.message_));
            device.idleFor(3000);
            assertFalse(home.isFinishing());

            // the contact sync ends (chat side): a friend's room with an unread message is stored
            ChatDatabaseHelper store = new ChatDatabaseHelper(home);
            store.insertContact("Ravi", "9000000002", "registered", "", "yes", "Hi", "", "user_2", "", "", Backend.now(),
                    "55", "single", "No", "No", "No");
            store.insertMessageFields("m1", "hello", "text", "", Backend.now(), "unseen", "2", "Ravi", "", "55",
                    "enable", "0", "0", "0", "", "", "", "0");
            // These prefs mark the sync as finished with a contact count of "0". The zero-row
            // cursor matches that count, and within a second the timeline finishes.
            PrefManager prefs = AppController.getInstance().getPrefManager();
            prefs.setContactCount("0");
            prefs.setPullFlag("false");
            prefs.setSyncState("Refreshcontact");
            // the phone's contacts, as many as the sync counted
            shadowOf(home.getContentResolver()).setCursor(ContactsContract.Contacts.CONTENT_URI, new BaseCursor() {
                @Override
                public int getCount() {
                    return 0;
                }
            });
            device.idleFor(1000);
            assertTrue(home.isFinishing());

            // The restart goes through SplashActivity. The static chatBadge then shows "1+" for
            // the one unseen message, and the chat button now opens Chat_HomeActivity.
            device.next(SplashActivity.class);
            device.idleFor(800);
            MyTimeline again = device.next(MyTimeline.class);
            assertTrue(shown(again) instanceof Home_Fragment);
            assertEquals("1+", MyTimeline.chatBadge.getText().toString());
            device.tap(again, R.id.chat_btn);
            assertEquals(Chat_HomeActivity.class.getName(), device.nextIntent().getComponent().getClassName());
        }
    }

    @Test
    public void homeFeedListsPostsAndSearchesByName() throws Exception {
        try (Device device = new Device()) {
            Backend.User ravi = device.user("Ravi");
            Backend.User mala = device.user("Mala");
            // Three posts are seeded, but the "Only me" diary must stay out of the feed, leaving 2
            // rows. Mala's later post takes row 0.
            post(device, ravi, "Sunset", "post/1.jpg", "post/2.jpg").likes.add(mala.id);
            post(device, mala, "Hello all");
            post(device, ravi, "Diary").privacy = "Only me";
            MyTimeline home = signUp(device);

            RecyclerView feed = feed(device, home, 2);
            View hello = row(feed, 0);
            assertEquals("Mala", text(hello, R.id.p_user_name));
            assertEquals("Hello all", text(hello, R.id.post_caption));
            // A text post hides the image pager.
            assertFalse(shows(hello, R.id.pager));
            View sunset = row(feed, 1);
            assertEquals("Ravi", text(sunset, R.id.p_user_name));
            assertEquals("1 Like", text(sunset, R.id.p_totallikes));
            // The view count includes the signed-in user, whose view is recorded when the feed
            // shows the post, as the viewers sheet test also shows. Note the two spaces in the
            // expected text.
            assertEquals("1  Views", text(sunset, R.id.p_totalviews));
            // Two files give two pager pages, and the page dots are shown.
            assertEquals(2, ((androidx.viewpager.widget.ViewPager) sunset.findViewById(R.id.pager)).getAdapter().getCount());
            assertTrue(shows(sunset, R.id.tabDots));

            // The lower-case name "Ravi" must match "RAV", and the feed narrows to his one visible
            // post.
            Device.type(home, R.id.home_search, "RAV");
            feed(device, home, 1);
            assertEquals("Ravi", text(row(feed, 0), R.id.p_user_name));
        }
    }

    @Test
    public void likeUnlikeBookmarkAndDeleteOwnPost() throws Exception {
        try (Device device = new Device()) {
            // Sunset is posted before sign-up and Mine after. Tapping home reloads the feed, so
            // Mine takes row 0 and Sunset row 1.
            Backend.Post sunset = post(device, device.user("Ravi"), "Sunset");
            MyTimeline home = signUp(device);
            Backend.Post mine = post(device, me(device), "Mine");
            device.tap(home, R.id.home_btn);
            RecyclerView feed = feed(device, home, 2);
            View row = row(feed, 1);
            String me = me(device).id;

            tap(device, row, R.id.p_addlikeyes);
            device.waitFor("the like", () -> shows(row, R.id.p_addlikeno));
            assertTrue(sunset.likes.contains(me));
            assertEquals("1 Like", text(row, R.id.p_totallikes));
            // Rebinding every row checks that the liked state and count live in the adapter's
            // data, not only in the views just changed.
            feed.getAdapter().notifyDataSetChanged(); // the rows are bound again, as after a scroll
            feed.layout(0, 0, 720, 5000);
            assertTrue(shows(row(feed, 1), R.id.p_addlikeno));
            assertEquals("1 Like", text(row(feed, 1), R.id.p_totallikes));
            tap(device, row, R.id.p_addlikeno);
            device.waitFor("the unlike", () -> shows(row, R.id.p_addlikeyes));
            assertTrue(sunset.likes.isEmpty());
            // With zero likes, the like count is hidden.
            assertFalse(shows(row, R.id.p_totallikes));

            tap(device, row, R.id.p_bookmark_add);
            device.waitFor("the bookmark", () -> shows(row, R.id.p_bookmark_clear));
            assertTrue(sunset.bookmarks.contains(me));
            tap(device, row, R.id.p_bookmark_clear);
            device.waitFor("the bookmark removed", () -> shows(row, R.id.p_bookmark_add));
            assertTrue(sunset.bookmarks.isEmpty());

            tap(device, row(feed, 0), R.id.p_user_menu);
            AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
            // On the user's own post, item 4 of the options list is "Delete post". Choosing it
            // removes the post from the backend, and the feed shrinks to 1 row.
            assertEquals("Delete post", options.getListView().getAdapter().getItem(4));
            options.getListView().performItemClick(null, 4, 4);
            feed(device, home, 1);
            assertFalse(device.backend.posts.containsKey(mine.id));
            assertEquals("Sunset", text(row(feed, 0), R.id.post_caption));
        }
    }

    @Test
    public void optionsMenuLikesThePostAndOffersNoDeleteOnOthersPosts() throws Exception {
        try (Device device = new Device()) {
            Backend.Post sunset = post(device, device.user("Ravi"), "Sunset");
            MyTimeline home = signUp(device);
            View row = row(feed(device, home, 1), 0);
            tap(device, row, R.id.p_user_menu);
            AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
            // For another user's post, the options list holds five items. Item 0 likes the post,
            // swapping the like buttons just as the row's own like button does.
            assertEquals(5, options.getListView().getAdapter().getCount());
            options.getListView().performItemClick(null, 0, 0);
            device.waitFor("the like", () -> shows(row, R.id.p_addlikeno));
            assertTrue(sunset.likes.contains(me(device).id));
            assertFalse(shows(row, R.id.p_addlikeyes));
        }
    }

    @Test
    public void shareToFriendsChatsAndComplainToAnOrganisation() throws Exception {
        try (Device device = new Device()) {
            Backend.User ravi = device.user("Ravi");
            Backend.User mala = device.user("Mala");
            Backend.User police = device.user("City Police");
            // isOrg is a string flag here, set to "true" to mark organisations.
            police.isOrg = "true";
            Backend.User traffic = device.user("Traffic Police");
            traffic.isOrg = "true";
            Backend.Post sunset = post(device, ravi, "Sunset", "post/1.jpg");
            MyTimeline home = signUp(device);
            String me = me(device).id;
            // Following each friend and giving each a room "r" + id makes them appear in the share
            // list. It also gives the shared messages a room to land in.
            for (Backend.User friend : new Backend.User[]{ravi, mala}) {
                Backend.setOf(device.backend.following, me).add(friend.id);
                Backend.Room room = new Backend.Room();
                room.id = "r" + friend.id;
                room.members.add(me);
                room.members.add(friend.id);
                device.backend.rooms.put(room.id, room);
            }
            View row = row(feed(device, home, 1), 0);

            tap(device, row, R.id.p_share);
            Dialog share = sheet(home, ShareToBottomSheetDialog.class).getDialog();
            // The root passed is the list itself, which findViewById returns when the id matches.
            RecyclerView friends = list(device, share.findViewById(R.id.frndlist_rcView), R.id.frndlist_rcView, 2);
            // a name that matches nobody leaves no row to tick
            ((TextView) share.findViewById(R.id.mnb)).setText("Zoya");
            // After "Zoya" matches nobody, clearing the filter must bring both friends back.
            assertEquals(0, list(device, friends, R.id.frndlist_rcView, 0).getChildCount());
            ((TextView) share.findViewById(R.id.mnb)).setText("");
            list(device, friends, R.id.frndlist_rcView, 2);
            // Ticking the same row twice unticks it. Sharing with nothing ticked shows a snackbar
            // inside the sheet's own window.
            tap(device, row(friends, 0), R.id.chk_friendslist);
            tap(device, row(friends, 0), R.id.chk_friendslist);
            share.findViewById(R.id.share_tobtn).performClick();
            device.idle();
            TextView snackbar = share.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals("Select any one!", snackbar.getText().toString());

            tap(device, row(friends, 0), R.id.chk_friendslist);
            tap(device, row(friends, 1), R.id.chk_friendslist);
            share.findViewById(R.id.share_tobtn).performClick();
            // Each ticked friend adds one share to the post and one message to the local chat
            // store and to the backend room. The message type is "image" because the post has a
            // file, and each friend's push carries the id of that message.
            device.waitFor("both shares", () -> sunset.shares.size() == 2);
            ChatDatabaseHelper store = new ChatDatabaseHelper(home);
            device.waitFor("the chat messages", () -> store.getChatMessages(me, "r" + mala.id, "5", "0").size() == 1
                    && store.getChatMessages(me, "r" + ravi.id, "5", "0").size() == 1);
            assertEquals("image", store.getChatMessages(me, "r" + ravi.id, "5", "0").get(0).getMessageType());
            assertEquals("Shared Successfully!", ShadowToast.getTextOfLatestToast());
            for (Backend.User friend : new Backend.User[]{ravi, mala}) {
                Backend.Message shared = device.backend.rooms.get("r" + friend.id).messages.get(0);
                assertEquals("image", shared.type);
                JSONObject push = device.backend.pushes.get(friend.id).get(0).getJSONObject("data");
                assertEquals(shared.id, push.getJSONObject("message").getJSONObject("message").getString("message_id"));
            }

            tap(device, row, R.id.p_complaint);
            Dialog tag = sheet(home, ShareToPostToBottomSheetDialog.class).getDialog();
            // The complaint sheet first lists 4 users, all seeded users but the signer. Filtering
            // by "police" leaves the two organisations.
            list(device, tag.findViewById(R.id.frndlist_rcView), R.id.frndlist_rcView, 4);
            ((TextView) tag.findViewById(R.id.mnb)).setText("police");
            RecyclerView orgs = list(device, tag.findViewById(R.id.frndlist_rcView), R.id.frndlist_rcView, 2);
            tap(device, row(orgs, 0), R.id.chk_friendslist);
            tap(device, row(orgs, 1), R.id.chk_friendslist);
            tag.findViewById(R.id.share_tobtn).performClick();
            // both answers come back; the first closes the sheet
            device.waitFor("both answers", () -> {
                boolean[] pending = {false};
                // The filter returns false, so cancelAll cancels nothing. It only walks the queue
                // to see whether any public_complaint request is still pending.
                AppController.getInstance().getRequestQueue().cancelAll(request -> {
                    pending[0] |= request.getUrl().contains("public_complaint");
                    return false;
                });
                return !pending[0];
            });
            // Both organisations must be tagged on the post.
            assertTrue(sunset.tags.contains(police.id));
            assertTrue(sunset.tags.contains(traffic.id));
        }
    }

    @Test
    public void likedByAndViewedBySheetsListUsersAndFollowFromARow() throws Exception {
        try (Device device = new Device()) {
            Backend.User mala = device.user("Mala");
            Backend.User kiran = device.user("Kiran");
            Backend.Post sunset = post(device, device.user("Ravi"), "Sunset");
            sunset.likes.add(mala.id);
            sunset.likes.add(kiran.id);
            sunset.views.add(mala.id);
            MyTimeline home = signUp(device);
            String me = me(device).id;
            Backend.setOf(device.backend.following, me).add(kiran.id);
            View row = row(feed(device, home, 1), 0);

            // Tapping the like count opens the likers sheet, titled "2 Likes", with rows in the
            // order the likes were added: Mala, then Kiran.
            tap(device, row, R.id.p_totallikes);
            Dialog likes = sheet(home, BottomDialog_viewallLike.class).getDialog();
            RecyclerView likers = list(device, likes.findViewById(R.id.p_viewlist_rcView), R.id.p_viewlist_rcView, 2);
            assertEquals("2 Likes", text(likes.findViewById(R.id.posts_totalviews), R.id.posts_totalviews));
            View malaRow = row(likers, 0);
            assertEquals("Mala", text(malaRow, R.id.likedby_name));
            // Mala is not followed, so follow sends a request. The row switches to requested, and
            // the request is stored under Mala's id.
            tap(device, malaRow, R.id.user_follow);
            device.waitFor("the request", () -> shows(malaRow, R.id.user_requested));
            assertTrue(device.backend.followRequests.get(mala.id).contains(me));

            View kiranRow = row(likers, 1);
            // Kiran is followed, so tapping following opens a confirm dialog whose unfollow button
            // removes him from the following set.
            tap(device, kiranRow, R.id.user_following);
            ShadowDialog.getLatestDialog().findViewById(R.id.unfollowbtn_following).performClick();
            device.waitFor("the unfollow", () -> shows(kiranRow, R.id.user_follow));
            assertFalse(device.backend.following.get(me).contains(kiran.id));
            // Rebinding checks that both rows keep their new follow state from the adapter's data.
            likers.getAdapter().notifyDataSetChanged(); // the rows are bound again, as after a scroll
            likers.layout(0, 0, 720, 5000);
            assertTrue(shows(row(likers, 0), R.id.user_requested));
            assertTrue(shows(row(likers, 1), R.id.user_follow));

            // Mala's seeded view plus the signed-in user's view give 2. In the viewers sheet, the
            // user's own row is row 1 and offers no follow button.
            assertEquals("2  Views", text(row, R.id.p_totalviews));
            tap(device, row, R.id.p_totalviews);
            Dialog views = sheet(home, BottomDialog_viewallViews.class).getDialog();
            RecyclerView viewers = list(device, views.findViewById(R.id.p_viewlist_rcView), R.id.p_viewlist_rcView, 2);
            assertEquals("Asha", text(row(viewers, 1), R.id.likedby_name));
            assertFalse(shows(row(viewers, 1), R.id.user_follow));
        }
    }

    @Test
    public void emergencyListOpensFromTheToolbar() throws Exception {
        try (Device device = new Device()) {
            Backend.User kiran = device.user("Kiran");
            // Six complaint posts plus one ordinary post give 7 feed rows. The complaint flag is
            // the string "1".
            for (int i = 0; i < 5; i++) {
                post(device, kiran, "Flood " + i).complaint = "1";
            }
            Backend.Post fire = post(device, device.user("Ravi"), "Fire near the market");
            fire.complaint = "1";
            fire.latitude = "12.97";
            fire.longitude = "77.59";
            post(device, device.user("Mala"), "Hello all");
            MyTimeline home = signUp(device);
            feed(device, home, 7);

            Toolbar toolbar = home.findViewById(R.id.timeline_toolbar);
            // The toolbar's emergency item swaps an Emergency_Fragment into the home tab's child
            // container and retitles the action bar.
            assertTrue(toolbar.getMenu().performIdentifierAction(R.id.embergenylist, 0));
            device.idle();
            Fragment list = shown(home).getChildFragmentManager().findFragmentById(R.id.home_emergency_container);
            assertTrue(list instanceof Emergency_Fragment);
            assertEquals("Emergency Posts", home.getSupportActionBar().getTitle());
            // The first page holds 5 of the 6 complaints, newest first. Fire has a location, so
            // its map button shows.
            View row = row(list(device, list.getView(), R.id.postList, 5), 0);
            assertEquals("Ravi", text(row, R.id.p_user_name));
            assertEquals("Fire near the market", text(row, R.id.post_caption));
            assertTrue(shows(row, R.id.btn_viewmap));
            // the second page holds a post without a location
            row = row(list(device, list.getView(), R.id.postList, 6), 5);
            assertEquals("Flood 0", text(row, R.id.post_caption));
            assertFalse(shows(row, R.id.btn_viewmap));

            post(device, kiran, "Gas leak").complaint = "1";
            // The refresh listener is read from SwipeRefreshLayout's private field, so a refresh
            // can run without a swipe gesture.
            java.lang.reflect.Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
            refresh.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) refresh.get(list.getView().findViewById(R.id.swifeRefresh))).onRefresh();
            // A refresh reloads from the first page, back to 5 rows, with the new Gas leak
            // complaint on top.
            assertEquals("Gas leak", text(row(list(device, list.getView(), R.id.postList, 5), 0), R.id.post_caption));
        }
    }

    @Test
    public void mapOpensAtThePostsLocation() throws Exception {
        try (Device device = new Device()) {
            Backend.Post here = post(device, device.user("Ravi"), "Here");
            here.latitude = "12.97";
            here.longitude = "77.59";
            post(device, device.user("Mala"), "Nowhere");
            MyTimeline home = signUp(device);
            RecyclerView feed = feed(device, home, 2);
            // Nowhere is newer and has no location, so it sits in row 0 without a map button.
            assertFalse(shows(row(feed, 0), R.id.btn_viewmap));

            tap(device, row(feed, 1), R.id.btn_viewmap);
            MapsActivity map = device.next(MapsActivity.class);
            // The latitude and longitude strings reach MapsActivity as double extras. The delta of
            // 0 requires an exact parse.
            assertEquals(12.97, map.getIntent().getDoubleExtra("lat", 0), 0);
            assertEquals(77.59, map.getIntent().getDoubleExtra("lon", 0), 0);
            assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.map).isAdded());
        }
    }

    @Test
    public void withoutContactsPermissionTheSearchingScreenOnlyTellsWhy() throws Exception {
        try (Device device = new Device()) {
            MyTimeline home = signUp(device);
            // With READ_CONTACTS denied, a new timeline is started and the denial is delivered by
            // hand under request code 6.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_CONTACTS);
            MyTimeline again = device.start(MyTimeline.class, new Intent(home, MyTimeline.class));
            again.onRequestPermissionsResult(6, new String[]{android.Manifest.permission.READ_CONTACTS},
                    new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
            device.idle();
            assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast());
            assertEquals("Needs read contact permission", text(shown(again).getView(), R.id.message_));
            // Unlike the chat test, setting the sync state to Refreshcontact here must not close
            // the screen within two seconds.
            AppController.getInstance().getPrefManager().setSyncState("Refreshcontact");
            device.idleFor(2000);
            assertFalse(again.isFinishing());
        }
    }
}
