package com.welrotix.socialapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.main_package.timeline.profile.MyProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Device device;

    /** A user of the backend, on another device. */
    private Backend.User user(String name) {
        Backend.User user = new Backend.User();
        user.id = device.backend.newId();
        user.mobile = "90000000" + user.id;
        user.name = name;
        device.backend.users.put(user.id, user);
        return user;
    }

    private Backend.User me() {
        return device.backend.userByMobile("9876543210");
    }

    private MyTimeline signUp() throws Exception {
        return (MyTimeline) device.signUp("9876543210", "Asha");
    }

    private static Fragment shown(MyTimeline home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.timeline_container);
    }

    /** The list of a screen, laid out, once it holds the given number of rows. */
    private RecyclerView list(View root, int rows) {
        RecyclerView list = root.findViewById(R.id.follwer_rcview);
        device.waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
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

    private static boolean shows(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tap(View view, int id) {
        view.findViewById(id).performClick();
        device.idle();
    }

    private MyProfileFragment myProfile(MyTimeline home) {
        // the tabs' grids and their endpoint come with the post-detail issue (5): until it is
        // merged they get an empty answer here
        device.backend.route("GET", "mydata_details", call -> new org.json.JSONObject().put("data", call.get("data")).put("count", "0"));
        device.tap(home, R.id.person_btn);
        MyProfileFragment profile = (MyProfileFragment) shown(home);
        device.waitFor("the profile", () -> "Asha".contentEquals(((Toolbar) home.findViewById(R.id.timeline_toolbar)).getTitle()));
        return profile;
    }

    @Test
    public void myProfileShowsCountsTabsAndFollowLists() throws Exception {
        try (Device device = new Device()) {
            this.device = device;
            Backend.User ravi = user("Ravi");
            Backend.User mala = user("Mala");
            Backend.User kiran = user("Kiran");
            MyTimeline home = signUp();
            String me = me().id;
            Backend.setOf(device.backend.following, ravi.id).add(me);
            Backend.setOf(device.backend.following, me).add(mala.id);
            Backend.setOf(device.backend.followRequests, me).add(kiran.id);
            Backend.Post post = new Backend.Post();
            post.id = device.backend.newId();
            post.uid = me;
            post.time = Backend.now();
            device.backend.posts.put(post.id, post);

            View profile = myProfile(home).getView();
            assertEquals("1", text(profile, R.id.tvPosts));
            assertEquals("1", text(profile, R.id.tvFollowers));
            assertEquals("1", text(profile, R.id.tvFollowing));
            ViewPager tabs = profile.findViewById(R.id.myprofile_viewpager);
            assertEquals("POST", tabs.getAdapter().getPageTitle(0));
            assertEquals("BOOKMARKED", tabs.getAdapter().getPageTitle(2));

            tap(profile, R.id.lyFollowers);
            RecyclerView followers = list(profile, 2);
            assertEquals("Ravi", text(row(followers, 0), R.id.user_name));
            assertEquals("FOLLOWER", text(row(followers, 0), R.id.user_following));
            View request = row(followers, 1);
            assertEquals("Kiran", text(request, R.id.user_name));
            tap(request, R.id.user_request_allow);
            device.waitFor("the allow", () -> shows(request, R.id.user_following));
            assertTrue(device.backend.following.get(kiran.id).contains(me));
            assertTrue(device.backend.followRequests.get(me).isEmpty());

            tap(profile, R.id.lyFollowings);
            RecyclerView following = list(profile, 1);
            assertEquals("Mala", text(row(following, 0), R.id.user_name));
            assertEquals("FOLLOWING", text(row(following, 0), R.id.user_following));
            tap(profile, R.id.lyPosts);
            assertTrue(shows(profile, R.id.myprofile_viewpager));
        }
    }
}
