package com.welrotix.socialapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.welrotix.socialapp.matrimony.ChatActivity2;
import com.welrotix.socialapp.matrimony.InterestActivity;
import com.welrotix.socialapp.matrimony.MatrimonyHomeActivity;
import com.welrotix.socialapp.matrimony.Matrimony_profile;
import com.welrotix.socialapp.matrimony.PreferencesActivity;
import com.welrotix.socialapp.matrimony.SearchActivity;
import com.welrotix.socialapp.utils.PlatformChooser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MatrimonyTest {

    /** The signed-in user's way in: the launcher's PlatformChooser, then Matrimony. */
    private static MatrimonyHomeActivity enter(Device device) throws Exception {
        device.signUp("9876543210", "Arun Kumar");
        PlatformChooser chooser = device.launch(PlatformChooser.class);
        device.tap(chooser, R.id.platform_matrimony);
        device.waitFor("myprofile.php", chooser::isFinishing);
        MatrimonyHomeActivity home = device.next(MatrimonyHomeActivity.class);
        device.waitFor("home.php", () -> ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter() != null);
        device.idle();
        return home;
    }

    /** Another user of the app, who made a matrimony profile on their own device. */
    private static String partner(Device device, String name, String gender, String year) throws Exception {
        Backend.User user = new Backend.User();
        user.id = device.backend.newId();
        user.mobile = "90000000" + user.id;
        user.name = name;
        device.backend.users.put(user.id, user);
        call("myprofile.php", "userid", user.id);
        call("edit-profile.php", "userid", user.id, "gender", gender, "year", year, "religion", "Hindu",
                "caste", "Nair", "country", "India", "state", "Kerala", "city", "Kochi", "education", "B.Tech");
        return user.id;
    }

    /** A request of the other user's device. */
    private static JSONObject call(String php, String... params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://api.example/demo/multi-religion/restapi/" + php).openConnection();
        connection.setDoOutput(true);
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void enteringMatrimonyShowsTheHomeTabsAndTheDrawer() throws Exception {
        try (Device device = new Device()) {
            String asha = partner(device, "Asha Nair", "Female", "1996");
            MatrimonyHomeActivity home = enter(device);
            SharedPreferences prefs = home.getSharedPreferences("matrimony", Context.MODE_PRIVATE);
            String me = device.backend.userByMobile("9876543210").id;
            assertEquals(me, prefs.getString("userid", null));

            TabLayout tabs = home.findViewById(R.id.tabLayout);
            assertEquals(4, tabs.getTabCount());
            assertEquals("Latest (1)", tabs.getTabAt(0).getText().toString());
            assertEquals("My Matches (1)", tabs.getTabAt(1).getText().toString());
            assertEquals("Shortlist (0)", tabs.getTabAt(2).getText().toString());
            assertEquals("Recent view (0)", tabs.getTabAt(3).getText().toString());
            assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
            View matches = home.getSupportFragmentManager().getFragments().get(1).getView();
            RecyclerView.ViewHolder row = row(matches.findViewById(R.id.recycler_view), 0);
            assertEquals("Asha Nair", text(row.itemView, R.id.name));
            assertEquals("Send Interest", text(row.itemView, R.id.send));
            View shortlist = home.getSupportFragmentManager().getFragments().get(2).getView();
            assertEquals(View.VISIBLE, shortlist.findViewById(R.id.tverror).getVisibility());

            NavigationView drawer = home.findViewById(R.id.nav_view);
            int[] items = {R.id.nav_search, R.id.nav_interest, R.id.nav_profile, R.id.nav_pref, R.id.nav_chat};
            Class<?>[] screens = {SearchActivity.class, InterestActivity.class, Matrimony_profile.class, PreferencesActivity.class, ChatActivity2.class};
            for (int i = 0; i < items.length; i++) {
                drawer.getMenu().performIdentifierAction(items[i], 0);
                assertEquals(screens[i].getName(), device.nextIntent().getComponent().getClassName());
            }
        }
    }
}
