/*
 * Robolectric tests that drive the app's screens against the in-memory backend held by a Device.
 * Each test opens a Device in try-with-resources, stores it in the device field for the helpers,
 * and seeds users, posts and comments straight into the backend maps. It then signs up and acts
 * through taps, touches and typing. The tests assert both on what the views show and on the
 * backend objects the app changed. The helpers need the field set before post, comment or signUp
 * runs, and need signUp before me or home is read.
 */
package com.welrotix.socialapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.welrotix.socialapp.main_package.timeline.BottomDialog_viewallLike;
import com.welrotix.socialapp.main_package.timeline.BottomDialog_viewallViews;
import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.main_package.timeline.ShareToBottomSheetDialog;
import com.welrotix.socialapp.main_package.timeline.ShareToPostToBottomSheetDialog;
import com.welrotix.socialapp.main_package.timeline.SinglePostDetailFragment;
import com.welrotix.socialapp.main_package.timeline.chat.Chat_HomeActivity;
import com.welrotix.socialapp.main_package.timeline.comment.ViewAddComment_Activity;
import com.welrotix.socialapp.main_package.timeline.profile.FriendProfileActivity;
import com.welrotix.socialapp.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Backend;

/** What opens from a post and from a profile photo: comments, the profile grids, post details, the photo popup. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Set at the start of each test and read by every non-static helper, so calling one of them
     * earlier throws a NullPointerException.
     */
    Device device;
    /**
     * The activity the sign-up lands on. shown() reads the timeline container from it, and
     * back(home) resumes it.
     */
    MyTimeline home;
    /**
     * The signed-up user, found by the same mobile number signUp uses. The profile photo test
     * takes it from the chat test instead.
     */
    Backend.User me;
    /**
     * Builds a post with a fresh id, the author's id, the current time, the type and the file
     * paths in the given order, and stores it in backend.posts under its id. The same object is
     * returned, so a test can set privacy or add likes afterwards and the backend sees the change.
     */
    Backend.Post post(Backend.User by, String type, String... files) {
        Backend.Post post = new Backend.Post();
        post.id = device.backend.newId();
        post.uid = by.id;
        post.time = Backend.now();
        post.type = type;
        post.files.addAll(List.of(files));
        device.backend.posts.put(post.id, post);
        return post;
    }

    /**
     * Appends to whichever list is passed, a post's comments or a profile's entry in
     * profileComments. The target is recorded separately, so callers pass a matching pair. The
     * list order is the call order: posting c1 to c10 leaves c10 last.
     */
    Backend.Comment comment(List<Backend.Comment> on, String target, Backend.User by, String text) {
        Backend.Comment comment = new Backend.Comment();
        comment.id = device.backend.newId();
        comment.target = target;
        comment.uid = by.id;
        comment.text = text;
        comment.time = Backend.now();
        on.add(comment);
        return comment;
    }

    /**
     * Both lines use the same number, so me is the record of the user who just signed up.
     */
    void signUp() throws Exception {
        home = (MyTimeline) device.signUp("9876543210", "Asha");
        me = device.backend.userByMobile("9876543210");
    }

    /** The list, laid out in a screen of the given height, once it holds the given number of rows. */
    RecyclerView list(View root, int id, int rows, int height) {
        // The wait is for exactly this many items, not at least, so it also works for shrinking
        // lists. The forced 720-pixel-wide measure and layout make the rows that fit in the given
        // height get view holders for row() to find.
        RecyclerView list = root.findViewById(id);
        device.waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, height);
        return list;
    }

    /**
     * A height of 5000 is enough for every row any test here expects to be bound.
     */
    RecyclerView list(View root, int id, int rows) {
        return list(root, id, rows, 5000);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so asking
     * for a row below the laid-out height throws here.
     */
    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Casts the found view to TextView, so the id must name a text view.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts. INVISIBLE and GONE both read as false.
     */
    static boolean shows(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * performClick runs the listener at once. The idle step then lets the work it posted run
     * before the caller asserts.
     */
    void tap(View root, int id) {
        root.findViewById(id).performClick();
        device.idle();
    }

    /** A finger's tap on a grid cell. */
    void touch(RecyclerView grid, int position) {
        // Goes through the grid's touch dispatch rather than the cell's click, so the grid's own
        // touch handling sees the tap.
        View cell = row(grid, position);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // getLeft and getTop are in the grid's coordinates, so the point lies 5 pixels inside
            // the cell's top-left corner, in the space dispatchTouchEvent expects. Down and up
            // share one timestamp.
            MotionEvent event = MotionEvent.obtain(now, now, action, cell.getLeft() + 5, cell.getTop() + 5, 0);
            grid.dispatchTouchEvent(event);
            // Each obtained event goes back to the pool once dispatched.
            event.recycle();
        }
        device.idle();
    }

    Fragment shown() {
        // What this returns changes as screens replace each other in the timeline container, for
        // example from the profile tabs to SinglePostDetailFragment.
        return home.getSupportFragmentManager().findFragmentById(R.id.timeline_container);
    }

    /** The user comes back to a screen: it is paused and resumed, as the system does. */
    void back(Activity to) {
        // Every started controller whose activity is the given one is paused and resumed, so that
        // screen's resume reloads its data. An activity not in the started list is left alone.
        for (ActivityController<? extends Activity> controller : device.started) {
            if (controller.get() == to) {
                controller.pause().resume();
            }
        }
        device.idle();
    }

    @Test
    public void commentsPageAddDeleteAndLikeAndTheFeedPreviewFollows() throws Exception {
        // The Device is closed when the test ends, even when an assertion fails.
        try (Device device = new Device()) {
            this.device = device;
            Backend.User ravi = device.user("Ravi");
            Backend.Post sunset = post(ravi, "text");
            // Ten comments from the author, so the feed preview shows the last one, c10, and the
            // count reads 10.
            for (int i = 1; i <= 10; i++) {
                comment(sunset.comments, sunset.id, ravi, "c" + i);
            }
            // Signing up after the seeding means the feed's first load already holds the post.
            signUp();
            View row = row(list(shown().getView(), R.id.home_feed, 1), 0);
            assertEquals("c10", text(row, R.id.p_lastcomment));
            assertEquals("View all 10 comments", text(row, R.id.p_viewall_comment));

            tap(row, R.id.p_viewall_comment);
            ViewAddComment_Activity comments = device.next(ViewAddComment_Activity.class);
            list(comments.getWindow().getDecorView(), R.id.comments_lv, 10);
            for (String text : new String[]{"Lovely sky", "Golden hour", "Wow"}) {
                // The size is taken again on each pass, and the wait needs both one more stored
                // comment and the send button enabled again, so sends never overlap.
                int before = sunset.comments.size();
                Device.type(comments, R.id.ed_comment, text);
                device.tap(comments, R.id.ivPostComment);
                device.waitFor("the comment", () -> sunset.comments.size() == before + 1 && comments.findViewById(R.id.ivPostComment).isEnabled());
            }
            // The short 400-pixel layout binds only the first rows. The list is scrolled to its
            // end and then expected to hold all 13: c1 to c10 at 0 to 9, then Lovely sky, Golden
            // hour and Wow at 10, 11 and 12.
            RecyclerView rows = list(comments.getWindow().getDecorView(), R.id.comments_lv, 10, 400);
            rows.scrollBy(0, 10000);
            rows = list(comments.getWindow().getDecorView(), R.id.comments_lv, 13, 5000);
            assertEquals("Golden hour", text(row(rows, 11), R.id.commenter_comments));
            assertEquals("Asha", text(row(rows, 11), R.id.commenter_name));
            // Row 0 is Ravi's c1, so it offers Asha no delete.
            assertFalse(shows(row(rows, 0), R.id.delete_comments));

            // two of Asha's, one after the other
            View wow = row(rows, 12);
            // Wow's view was taken before this delete moves Wow up from position 12 to 11, so the
            // second tap still reaches Wow.
            tap(row(rows, 11), R.id.lldelete_comments);
            list(comments.getWindow().getDecorView(), R.id.comments_lv, 12);
            assertEquals(" Deleted ", Device.snackbar(comments));
            tap(wow, R.id.lldelete_comments);
            list(comments.getWindow().getDecorView(), R.id.comments_lv, 11);
            // With both deletions done, the stored list is c1 to c10 followed by Lovely sky at
            // index 10, eleven in all.
            assertEquals("Lovely sky", sunset.comments.get(10).text);
            assertEquals(11, sunset.comments.size());

            // Row 0 is still c1. Liking it should show a count of 1 and add Asha's id to that
            // comment's likes.
            View first = row(rows, 0);
            tap(first, R.id.comment_likeyes);
            device.waitFor("the like", () -> shows(first, R.id.comment_likeno));
            assertEquals("1", text(first, R.id.likeCount));
            assertTrue(sunset.comments.get(0).likes.contains(me.id));

            // Leaving the comments screen and resuming home makes the feed reload. The preview now
            // shows the only comment left of Asha's, Lovely sky, with her name.
            comments.onBackPressed();
            back(home);
            View again = row(list(shown().getView(), R.id.home_feed, 1), 0);
            assertEquals("Lovely sky", text(again, R.id.p_lastcomment));
            assertEquals("Asha", text(again, R.id.p_lastcommentby));
        }
    }

    /** A page of the profile screen's tabs, its grid laid out once it holds the given number of cells. */
    RecyclerView grid(int page, int id, int cells) {
        ViewPager pager = shown().getView().findViewById(R.id.myprofile_viewpager);
        // Measuring after the page change makes the pager create the page fragments before the
        // lookup below.
        pager.setCurrentItem(page);
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        device.idle();
        // the header's own load (the profile screen's part) is answered before the user moves on
        device.waitFor("the profile header", () -> {
            boolean[] pending = {false};
            // The filter always answers false, so cancelAll cancels nothing. It only scans the
            // queue for a request whose URL contains get_profile, and the wait ends once none is
            // left.
            AppController.getInstance().getRequestQueue().cancelAll(request -> {
                pending[0] |= request.getUrl().contains("get_profile");
                return false;
            });
            return !pending[0];
        });
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // which is how the page's fragment is found here.
        Fragment tab = shown().getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + page);
        return list(tab.getView(), id, cells);
    }

    /** The detail screen a grid cell opens, with its title. */
    View detail(RecyclerView grid, String title) {
        // Lets pending work finish before the touch, then checks that the touch swapped the
        // container to the detail fragment and set the toolbar title.
        device.settle();
        touch(grid, 0);
        assertTrue(shown() instanceof SinglePostDetailFragment);
        assertEquals(title, ((Toolbar) home.findViewById(R.id.timeline_toolbar)).getTitle());
        return shown().getView();
    }

    @Test
    public void myProfileGridsOfPostsLikedAndBookmarkedOpenThePostDetail() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            Backend.User ravi = device.user("Ravi");
            Backend.Post sunset = post(ravi, "image", "post_media/1.jpg");
            signUp();
            // The likes, bookmark and view are added after sign-up, because Asha's id exists only
            // then.
            sunset.likes.add(me.id);
            sunset.bookmarks.add(me.id);
            sunset.views.add(me.id);
            // Asha's own post has two files, so its detail pager holds 2 pages. Ravi's text post
            // appears in none of her grids, leaving one cell in each.
            post(me, "image", "post_media/2.jpg", "post_media/3.jpg");
            post(ravi, "text");
            device.tap(home, R.id.person_btn);

            RecyclerView posts = grid(0, R.id.gridView_mypost, 1);
            assertTrue(shows(row(posts, 0), R.id.imagebundle));
            View mine = detail(posts, "Post");
            assertEquals("Asha", text(mine, R.id.d_user_name));
            assertEquals(2, ((ViewPager) mine.findViewById(R.id.d_pager)).getAdapter().getCount());
            // Popping returns the container to the profile tabs before the next grid is opened.
            home.getSupportFragmentManager().popBackStackImmediate();

            View liked = detail(grid(1, R.id.gridView_mylikedpost, 1), "Liked post");
            assertEquals("Ravi", text(liked, R.id.d_user_name));
            // Each count reflects a set holding only Asha's id, so both read 1.
            assertEquals("1 Views", text(liked, R.id.d_totalviews));
            assertEquals("1 Like", text(liked, R.id.d_totallikes));
            home.getSupportFragmentManager().popBackStackImmediate();

            View bookmarked = detail(grid(2, R.id.gridView_mybookmarkedpost, 1), "Bookmarked post");
            assertTrue(shows(bookmarked, R.id.d_bookmark_clear));
        }
    }
    @Test
    public void friendsGridShowsThePostsIMaySeeAndOpensTheirDetail() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            Backend.User ravi = device.user("Ravi");
            Backend.Post open = post(ravi, "image", "post_media/1.jpg");
            // Ravi has three posts: one open, one for his friends and one only for himself. Before
            // any following, the grid should hold just the open one.
            post(ravi, "image", "post_media/2.jpg").privacy = "My friends";
            post(ravi, "image", "post_media/3.jpg").privacy = "Only me";
            signUp();
            tap(row(list(shown().getView(), R.id.home_feed, 1), 0), R.id.p_user_name);
            FriendProfileActivity profile = device.next(FriendProfileActivity.class);
            ViewPager pager = profile.findViewById(R.id.frnd_frg_viewpager);
            // The same forced measure as in grid() makes the pager create its first page fragment.
            pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            device.idle();
            Fragment friend = profile.getSupportFragmentManager().findFragmentById(R.id.friendprofile_container);
            View tab = friend.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0").getView();
            RecyclerView grid = list(tab, R.id.gridView_mypost, 1);
            device.settle();

            touch(grid, 0);
            View detail = profile.getSupportFragmentManager().findFragmentById(R.id.friendprofile_container).getView();
            assertEquals("All Post", ((Toolbar) profile.findViewById(R.id.frnd_frg_toolbar)).getTitle());
            assertEquals("Ravi", text(detail, R.id.d_user_name));
            // No complaint button is shown on a detail opened from a friend's profile.
            assertFalse(shows(detail, R.id.p_complaint));
            tap(detail, R.id.d_addlikeyes);
            device.waitFor("the like", () -> shows(detail, R.id.d_addlikeno));
            // The like and the bookmark each leave exactly Asha's id in the post's sets.
            assertEquals(java.util.Set.of(me.id), open.likes);
            tap(detail, R.id.d_bookmark_add);
            device.waitFor("the bookmark", () -> shows(detail, R.id.d_bookmark_clear));
            assertEquals(java.util.Set.of(me.id), open.bookmarks);

            // once Asha follows Ravi, his friends' posts are hers to see too
            Backend.setOf(device.backend.following, me.id).add(ravi.id);
            // Leaving the detail returns to the profile tabs. Their reload is expected to count
            // the friends-only post as well, giving 2 cells, while the only-me post stays out.
            profile.onBackPressed();
            device.idle();
            list(profile.getSupportFragmentManager().findFragmentById(R.id.friendprofile_container).getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + pager.getId() + ":0").getView(), R.id.gridView_mypost, 2);
        }
    }
    /** The first page of the detail screen's media pager. */
    View page(View detail) {
        // The 720 by 720 measure makes the pager create its pages. The caller relies on child 0
        // being the first media page.
        ViewPager pager = detail.findViewById(R.id.d_pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        return pager.getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T sheet(FragmentActivity on, Class<T> type) {
        for (Fragment fragment : on.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void detailOfAnothersVideoLikesBookmarksSharesAndComplainsAsMeAndPlaysTheVideo() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            Backend.User ravi = device.user("Ravi");
            Backend.User mala = device.user("Mala");
            Backend.User police = device.user("City Police");
            // Only City Police is marked as an organization, and it is the one the complaint
            // search below should find.
            police.isOrg = "true";
            Backend.Post clip = post(ravi, "video", "post_media/1.mp4");
            signUp();
            // Liked and bookmarked after sign-up, so the clip lands in Asha's liked grid.
            // Following Mala gives the share sheet its single row.
            clip.likes.add(me.id);
            clip.bookmarks.add(me.id);
            Backend.setOf(device.backend.following, me.id).add(mala.id);
            device.tap(home, R.id.person_btn);
            View detail = detail(grid(1, R.id.gridView_mylikedpost, 1), "Liked post");

            tap(detail, R.id.d_user_menu);
            // The menu on another user's video lists five entries.
            assertEquals(5, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
            ShadowDialog.getLatestDialog().dismiss();
            // The like is toggled off and back on, and each time the wait ends on the opposite
            // button showing before the set is checked.
            tap(detail, R.id.d_addlikeno);
            device.waitFor("the unlike", () -> shows(detail, R.id.d_addlikeyes));
            assertTrue(clip.likes.isEmpty());
            tap(detail, R.id.d_addlikeyes);
            device.waitFor("the like", () -> shows(detail, R.id.d_addlikeno));
            assertEquals(java.util.Set.of(me.id), clip.likes);
            tap(detail, R.id.d_bookmark_clear);
            device.waitFor("the bookmark removed", () -> shows(detail, R.id.d_bookmark_add));
            assertTrue(clip.bookmarks.isEmpty());

            // the share sheet lists whom Asha follows
            tap(detail, R.id.d_share);
            Dialog share = sheet(home, ShareToBottomSheetDialog.class).getDialog();
            RecyclerView friends = list(share.findViewById(R.id.frndlist_rcView), R.id.frndlist_rcView, 1);
            // The only row is Mala. The recorded share is compared as Asha's id followed by
            // Mala's.
            tap(row(friends, 0), R.id.chk_friendslist);
            share.findViewById(R.id.share_tobtn).performClick();
            device.waitFor("the share", () -> clip.shares.size() == 1);
            assertEquals(List.of(me.id, mala.id), List.of(clip.shares.get(0)));

            tap(detail, R.id.p_complaint);
            Dialog complain = sheet(home, ShareToPostToBottomSheetDialog.class).getDialog();
            device.settle();
            ((TextView) complain.findViewById(R.id.mnb)).setText("police");
            tap(row(list(complain.findViewById(R.id.frndlist_rcView), R.id.frndlist_rcView, 1), 0), R.id.chk_friendslist);
            complain.findViewById(R.id.share_tobtn).performClick();
            device.waitFor("the complaint", () -> clip.tags.contains(police.id));

            // The play button on the first media page opens a dialog holding the player. The
            // player is released once its media item is checked.
            tap(page(detail), R.id.imgplay);
            StyledPlayerView player = ShadowDialog.getLatestDialog().findViewById(R.id.exoplayer1);
            assertEquals("https://media.example/fcm/fcm_chat/v1/post_media/1.mp4",
                    player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
            player.getPlayer().release();
        }
    }

    @Test
    public void detailOfMyPhotoOpensItFullAndTheCommentsAndDeletesThePost() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            signUp();
            Backend.Post photo = post(me, "image", "post_media/1.jpg");
            // Ravi's earlier like is what makes the later Like from the menu a second entry rather
            // than the first.
            photo.likes.add(device.user("Ravi").id);
            device.tap(home, R.id.person_btn);
            View detail = detail(grid(0, R.id.gridView_mypost, 1), "Post");

            // Tapping the image opens a popup window that shows the photo in a PhotoView.
            tap(page(detail), R.id.image);
            PopupWindow full = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(full.isShowing());
            assertTrue(full.getContentView().findViewById(R.id.image) instanceof PhotoView);
            full.dismiss();

            tap(detail, R.id.d_addcomment);
            ViewAddComment_Activity comments = device.next(ViewAddComment_Activity.class);
            // The comments screen receives the post's id in the postID extra.
            assertEquals(photo.id, comments.getIntent().getStringExtra("postID"));
            // its snackbar, once the comments are loaded, would replace a later one of the detail
            device.waitFor("the comments", () -> "No comment !".equals(Device.snackbar(comments)));

            // the menu's Like likes a post that someone else liked before
            tap(detail, R.id.d_user_menu);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            device.waitFor("the like", () -> shows(detail, R.id.d_addlikeno));
            assertTrue(photo.likes.contains(me.id));

            tap(detail, R.id.d_user_menu);
            AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
            // Entry 4 of the same menu reads Delete post. Choosing it removes the post from the
            // backend and shows a snackbar on home.
            assertEquals("Delete post", options.getListView().getAdapter().getItem(4));
            options.getListView().performItemClick(null, 4, 4);
            device.waitFor("the delete", () -> "Post deleted".equals(Device.snackbar(home)));
            assertFalse(device.backend.posts.containsKey(photo.id));
        }
    }
    /** The names listed by a likes or views sheet the popup opened. */
    String listed(FragmentActivity on, Class<? extends DialogFragment> type) {
        // The sheet's list must hold exactly one row, and the name in that row is returned.
        Dialog sheet = sheet(on, type).getDialog();
        return text(row(list(sheet.findViewById(R.id.p_viewlist_rcView), R.id.p_viewlist_rcView, 1), 0), R.id.likedby_name);
    }

    @Test
    public void profilePhotoPopupRecordsAViewLikesCommentsAndOpensAllCommentsLikesAndViews() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            // Reuses the chat test's sign-up and message setup on this Device, so the chat list
            // holds a room with Bala whose cover image opens his profile photo popup.
            ChatTest chat = new ChatTest();
            chat.device = device;
            chat.signUp();
            chat.says(chat.bala, "hello");
            me = chat.asha;
            Backend.User bala = chat.bala;
            // Three comments on Bala's profile photo, stored under his id in profileComments.
            List<Backend.Comment> comments = device.backend.profileComments.computeIfAbsent(bala.id, k -> new java.util.ArrayList<>());
            for (String text : new String[]{"one", "two", "three"}) {
                comment(comments, bala.id, bala, text);
            }
            Chat_HomeActivity rooms = chat.chatList();
            ChatTest.list(rooms, R.id.recycler_view_vertical).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_cover).performClick();
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // Opening the popup records Asha's view, and the count's text has two spaces before
            // Views.
            device.waitFor("the counts", () -> "1  Views".equals(text(popup, R.id.p_totalviews)));
            assertEquals(java.util.Set.of(me.id), device.backend.profileViews.get(bala.id));
            // The popup lists only the latest two comments, so row 1 is three.
            assertEquals("three", text(row(list(popup, R.id.comments_lv, 2), 1), R.id.commenter_comments));

            tap(popup, R.id.p_addlikeyes);
            device.waitFor("the like", () -> shows(popup, R.id.p_addlikeno));
            assertEquals("1 Like", text(popup, R.id.p_totallikes));
            assertEquals(java.util.Set.of(me.id), device.backend.profileLikes.get(bala.id));

            ((TextView) popup.findViewById(R.id.ed_comment)).setText("Nice photo");
            tap(popup, R.id.ivPostComment);
            // A fourth comment raises the count to 4, and the two shown become three and Nice
            // photo.
            device.waitFor("the comment", () -> "View all 4 comments".equals(text(popup, R.id.p_viewall_comment)));
            RecyclerView recent = list(popup, R.id.comments_lv, 2);
            assertEquals("three", text(row(recent, 0), R.id.commenter_comments));
            assertEquals("Nice photo", text(row(recent, 1), R.id.commenter_comments));
            assertEquals(me.id, comments.get(3).uid);

            tap(popup, R.id.p_totallikes);
            // Both sheets list only Asha, since hers is the only like and the only view.
            assertEquals("Asha", listed(rooms, BottomDialog_viewallLike.class));
            tap(popup, R.id.p_totalviews);
            assertEquals("Asha", listed(rooms, BottomDialog_viewallViews.class));

            // all comments: Asha's is deleted there and another added, which shows in the popup on coming back
            tap(popup, R.id.p_viewall_comment);
            ViewAddComment_Activity all = device.next(ViewAddComment_Activity.class);
            // Row 3 is Asha's Nice photo. Deleting it leaves 3, and adding Lovely brings it back
            // to 4.
            tap(row(list(all.getWindow().getDecorView(), R.id.comments_lv, 4), 3), R.id.lldelete_comments);
            list(all.getWindow().getDecorView(), R.id.comments_lv, 3);
            Device.type(all, R.id.ed_comment, "Lovely");
            device.tap(all, R.id.ivPostComment);
            list(all.getWindow().getDecorView(), R.id.comments_lv, 4);
            all.onBackPressed();
            // Resuming the chat list refreshes the popup, which now shows Lovely as its latest
            // comment.
            back(rooms);
            assertEquals("View all 4 comments", text(popup, R.id.p_viewall_comment));
            assertEquals("Lovely", text(row(list(popup, R.id.comments_lv, 2), 1), R.id.commenter_comments));

            tap(popup, R.id.p_addlikeno);
            // With no likes left, the like count is hidden rather than showing zero.
            device.waitFor("the unlike", () -> !shows(popup, R.id.p_totallikes));
            assertTrue(device.backend.profileLikes.get(bala.id).isEmpty());
        }
    }
    @Test
    public void emptyGridAndCommentsSayNothingIsThereAndAnEmptyCommentIsNotSent() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            Backend.Post quiet = post(device.user("Ravi"), "text");
            signUp();
            tap(row(list(shown().getView(), R.id.home_feed, 1), 0), R.id.p_addcomment);
            ViewAddComment_Activity comments = device.next(ViewAddComment_Activity.class);
            // The post has no comments, so the screen reports that. Sending with an empty field
            // only warns and stores nothing.
            device.waitFor("the empty list", () -> "No comment !".equals(Device.snackbar(comments)));
            device.tap(comments, R.id.ivPostComment);
            assertEquals("Write any thing !", Device.snackbar(comments));
            assertTrue(quiet.comments.isEmpty());

            device.tap(home, R.id.person_btn);
            // Waiting for zero cells needs only an adapter with no items. Asha has no posts, so
            // the grid is hidden and the no_post view is shown.
            View empty = grid(0, R.id.gridView_mypost, 0).getRootView();
            device.waitFor("the empty grid", () -> shows(empty, R.id.no_post));
            assertFalse(shows(empty, R.id.gridView_mypost));
        }
    }
}
