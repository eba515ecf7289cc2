/*
 * Exercises the matrimony screens on a Robolectric `Device` against the in-process backend: a user
 * signs up, enters Matrimony through `PlatformChooser`, and the test drives screens by taps, menu
 * items and touches. `partner` and `call` act as other users' devices by posting form requests
 * straight to the same backend, which builds profiles, interests and messages before or during a
 * test. Because replies arrive asynchronously, helpers such as `await`, `scrolled` and `choose`
 * poll through `device.waitFor` until the screen reflects the reply. Assertions check both the
 * views and the backend's matrimony state (interest status codes, photos, fields, preferences,
 * shortlists, mails), and several tests end with `onlyHomeInCleartext`.
 */
package com.welrotix.socialapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.matrimony.ChatActivity2;
import com.welrotix.socialapp.matrimony.ChatActivity3;
import com.welrotix.socialapp.matrimony.EditProfileActivity;
import com.welrotix.socialapp.matrimony.ImageUploadActivity;
import com.welrotix.socialapp.matrimony.InterestActivity;
import com.welrotix.socialapp.matrimony.InterestReceivedActivity;
import com.welrotix.socialapp.matrimony.PartnerProfileActivity;
import com.welrotix.socialapp.matrimony.ProfileGalleryActivity;
import com.welrotix.socialapp.matrimony.SearchResultActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import backend.MatrimonyApi;

/**
 * Holds no instance state. Every test opens its own `Device` in try-with-resources, and all
 * helpers are static and take that device.
 */
@RunWith(RobolectricTestRunner.class)
public class MatrimonyTest {

    /** The signed-in user's way in: the launcher's PlatformChooser, then Matrimony. */
    private static MatrimonyHomeActivity enter(Device device) throws Exception {
        // Signs up with a fixed mobile number; tests later resolve the signed-in user through
        // `userByMobile` with the same number.
        device.signUp("9876543210", "Arun Kumar");
        PlatformChooser chooser = device.launch(PlatformChooser.class);
        device.tap(chooser, R.id.platform_matrimony);
        // The chooser finishes only once the myprofile.php reply has been handled, so this waits
        // before taking the next screen.
        device.waitFor("myprofile.php", chooser::isFinishing);
        MatrimonyHomeActivity home = device.next(MatrimonyHomeActivity.class);
        // The home pager gets its adapter only after home.php answers. Partners created before
        // `enter` are therefore already in the lists it loads.
        device.waitFor("home.php", () -> ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter() != null);
        device.idle();
        return home;
    }

    /** Another user of the app, who made a matrimony profile on their own device. */
    private static String partner(Device device, String name, String gender, String year) throws Exception {
        Backend.User user = new Backend.User();
        // Builds the user straight in the backend instead of signing up on this device.
        user.id = device.backend.newId();
        // Derives a distinct mobile from the id: id "7" gives "900000007".
        user.mobile = "90000000" + user.id;
        user.name = name;
        user.photo = "uploads/" + user.id + ".jpg";
        device.backend.users.put(user.id, user);
        // myprofile.php creates the matrimony profile. `edit-profile.php` then fills gender, birth
        // year and location, so the profile can show in other users' match lists.
        call("myprofile.php", "userid", user.id);
        call("edit-profile.php", "userid", user.id, "gender", gender, "year", year, "religion", "Hindu",
                "caste", "Nair", "country", "India", "state", "Kerala", "city", "Kochi", "education", "B.Tech");
        return user.id;
    }

    /** A request of the other user's device. */
    private static JSONObject call(String php, String... params) throws Exception {
        // Called for other users only. Posts to the backend's restapi path for the given php name.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/demo/multi-religion/restapi/" + php).openConnection();
        // Enabling output makes `HttpURLConnection` send a POST with the form body.
        connection.setDoOutput(true);
        StringBuilder form = new StringBuilder();
        // Pairs params as name, value: ("userid", "5", "year", "1992") builds
        // "userid=5&year=1992". Values are URL-encoded as UTF-8; names are not. An odd count
        // throws at `params[i + 1]`.
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole reply and parses it as JSON, so a non-JSON reply throws `JSONException`.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Of the app's matrimony requests, only home.php (it carries the membership plan) went in plain http. */
    private static void onlyHomeInCleartext(Device device) {
        // The backend records the path of each plain-http request. The recorded collection must
        // print as exactly this one path, so any other cleartext request fails the test.
        assertEquals("[demo/multi-religion/restapi/home.php]", device.backend.cleartext.toString());
    }

    /** Waits for the screen the app asks for once a reply has come in, and starts it. */
    private static <T extends Activity> T await(Device device, Class<T> screen) {
        // Waits until the app has queued an activity start after a reply, then starts that queued
        // activity through `device.next`.
        device.waitFor(screen.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return device.next(screen);
    }

    /** The profile's bottom bar shows once the user has scrolled the header away. */
    private static PartnerProfileActivity scrolled(Device device, PartnerProfileActivity profile) {
        // The header is collapsed only after profile-details.php fills the first-name field.
        // `setExpanded(false, false)` collapses it without animation, and `idle` lets the layout
        // react before the bottom bar is checked.
        device.waitFor("profile-details.php", () -> text(profile.getWindow().getDecorView(), R.id.etfname).length() > 0);
        ((AppBarLayout) profile.findViewById(R.id.app_bar)).setExpanded(false, false);
        device.idle();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rel_bt).getVisibility());
        return profile;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Measures and lays out the list at 720x1280 so it binds view holders; an unlaid-out list
        // returns null from `findViewHolderForAdapterPosition`. Doing this on each call picks up
        // adapter changes.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** A tap on a row of a list that listens to touches. */
    private static void touch(Device device, RecyclerView list, int position) {
        // Advances the main looper by 1000 ms so pending delayed work runs before the row is
        // touched.
        device.idleFor(1000);
        View child = row(list, position).itemView;
        // Targets the middle of the row in the list's coordinates: a row at top 200 with height
        // 200 gives y 300.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, for lists that react to touch
        // events rather than to click listeners on the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        device.idle();
    }

    private static void choose(Device device, Spinner spinner, String value) {
        // Spinner items come from server replies, so this waits until `value` is among them;
        // `getPosition` returns -1 while it is absent.
        device.waitFor(value, () -> spinner.getAdapter() != null && ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value) >= 0);
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value));
        // `settle` lets the selection's listener and any request it starts finish before the next
        // choice.
        device.settle();
    }

    private static String text(View view, int id) {
        // Throws `ClassCastException` when the view is not a `TextView`, and a null-pointer error
        // when `id` is missing.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void enteringMatrimonyShowsTheHomeTabsAndTheDrawer() throws Exception {
        try (Device device = new Device()) {
            String asha = partner(device, "Asha Nair", "Female", "1996");
            MatrimonyHomeActivity home = enter(device);
            SharedPreferences prefs = home.getSharedPreferences("matrimony", Context.MODE_PRIVATE);
            String me = device.backend.userByMobile("9876543210").id;
            // Entering Matrimony stores the signed-in user's id in the "matrimony" preferences.
            assertEquals(me, prefs.getString("userid", null));

            TabLayout tabs = home.findViewById(R.id.tabLayout);
            assertEquals(4, tabs.getTabCount());
            // With one partner profile, the Latest and My Matches counts are 1, and Shortlist and
            // Recent view are 0.
            assertEquals("Latest (1)", tabs.getTabAt(0).getText().toString());
            assertEquals("My Matches (1)", tabs.getTabAt(1).getText().toString());
            assertEquals("Shortlist (0)", tabs.getTabAt(2).getText().toString());
            assertEquals("Recent view (0)", tabs.getTabAt(3).getText().toString());
            // The pager opens on My Matches, index 1.
            assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
            // Assumes the fragment manager lists the tab fragments in tab order, so index 1 is My
            // Matches and index 2 is Shortlist.
            View matches = home.getSupportFragmentManager().getFragments().get(1).getView();
            RecyclerView.ViewHolder row = row(matches.findViewById(R.id.recycler_view), 0);
            assertEquals("Asha Nair", text(row.itemView, R.id.name));
            assertEquals("Send Interest", text(row.itemView, R.id.send));
            View shortlist = home.getSupportFragmentManager().getFragments().get(2).getView();
            // An empty shortlist shows its error view instead of rows.
            assertEquals(View.VISIBLE, shortlist.findViewById(R.id.tverror).getVisibility());

            NavigationView drawer = home.findViewById(R.id.nav_view);
            int[] items = {R.id.nav_search, R.id.nav_interest, R.id.nav_profile, R.id.nav_pref, R.id.nav_chat};
            Class<?>[] screens = {SearchActivity.class, InterestActivity.class, Matrimony_profile.class, PreferencesActivity.class, ChatActivity2.class};
            for (int i = 0; i < items.length; i++) {
                drawer.getMenu().performIdentifierAction(items[i], 0);
                // `nextIntent` takes the queued start, so each drawer item is checked against its
                // own screen.
                assertEquals(screens[i].getName(), device.nextIntent().getComponent().getClassName());
            }
        }
    }

    @Test
    public void searchByProfileIdOpensTheProfile() throws Exception {
        try (Device device = new Device()) {
            String asha = partner(device, "Asha Nair", "Female", "1996");
            MatrimonyHomeActivity home = enter(device);
            device.tap(home, R.id.lin_search);
            SearchActivity search = device.next(SearchActivity.class);
            // An id that matches no profile still opens the result screen, which shows its error
            // view.
            Device.type(search, R.id.etpid, "MR9999");
            device.tap(search, R.id.search);
            SearchResultActivity none = await(device, SearchResultActivity.class);
            assertEquals(View.VISIBLE, none.findViewById(R.id.tverror).getVisibility());

            // The id is typed in lower case with spaces around it and must still match. Profile
            // ids are "MR" plus 1000 plus the numeric user id: id "5" gives "MR1005".
            Device.type(search, R.id.etpid, " mr" + (1000 + Integer.parseInt(asha)) + " ");
            device.tap(search, R.id.search);
            SearchResultActivity result = await(device, SearchResultActivity.class);
            RecyclerView.ViewHolder row = row(result.findViewById(R.id.recycler_view), 0);
            assertEquals("Asha Nair", text(row.itemView, R.id.name));
            row.itemView.findViewById(R.id.view).performClick();
            PartnerProfileActivity profile = device.next(PartnerProfileActivity.class);
            assertEquals("ID : MR" + (1000 + Integer.parseInt(asha)), text(profile.getWindow().getDecorView(), R.id.profid));
            scrolled(device, profile);
            assertEquals("Asha Nair", text(profile.getWindow().getDecorView(), R.id.etfname));
            assertEquals("Send Interest", text(profile.getWindow().getDecorView(), R.id.send));
        }
    }

    @Test
    public void partnerProfileSendsAnInterestAndOpensTheGallery() throws Exception {
        try (Device device = new Device()) {
            String asha = partner(device, "Asha Nair", "Female", "1996");
            MatrimonyHomeActivity home = enter(device);
            View matches = home.getSupportFragmentManager().getFragments().get(1).getView();
            row(matches.findViewById(R.id.recycler_view), 0).itemView.findViewById(R.id.view).performClick();
            PartnerProfileActivity profile = scrolled(device, device.next(PartnerProfileActivity.class));
            String me = device.backend.userByMobile("9876543210").id;
            device.tap(profile, R.id.send); // no birth year yet: the send fails
            device.settle();
            // Status "0" means no interest is recorded, so the failed send left the backend
            // unchanged.
            assertEquals("0", device.backend.matrimony.interestStatus(me, asha));
            assertEquals("Send Interest", text(profile.getWindow().getDecorView(), R.id.send));
            // Gives the signed-in user a birth year from outside the app, after which the same tap
            // succeeds and the status becomes "1".
            call("edit-profile.php", "userid", me, "year", "1992");
            device.tap(profile, R.id.send);
            device.waitFor("interest.php", () -> text(profile.getWindow().getDecorView(), R.id.send).equals("Interest sent"));
            assertEquals("1", device.backend.matrimony.interestStatus(me, asha));

            device.tap(profile, R.id.profile);
            ProfileGalleryActivity gallery = device.next(ProfileGalleryActivity.class);
            RecyclerView photos = gallery.findViewById(R.id.recycler_view);
            device.waitFor("profile-gallery.php", () -> photos.getAdapter() != null);
            // The gallery holds a single photo, the one `partner` set on the user.
            assertEquals(1, photos.getAdapter().getItemCount());
        }
    }

    @Test
    public void interestListsLeadToAcceptingAndRejecting() throws Exception {
        try (Device device = new Device()) {
            String asha = partner(device, "Asha Nair", "Female", "1996");
            String meera = partner(device, "Meera Menon", "Female", "1995");
            String devi = partner(device, "Devi Pillai", "Female", "1994");
            MatrimonyHomeActivity home = enter(device);
            String me = device.backend.userByMobile("9876543210").id;
            // A birth year is needed before this user's interests can be sent.
            call("edit-profile.php", "userid", me, "year", "1992");
            // Two partners send interests to the signed-in user (status "1"), which fills the
            // received list.
            call("interest.php", "userid", meera, "to_id", me, "interest_status", "1");
            call("interest.php", "userid", devi, "to_id", me, "interest_status", "1");
            // send one from the list on the home screen
            View latest = home.getSupportFragmentManager().getFragments().get(0).getView();
            // The name assertion below guards which position in the Latest list is the first
            // partner.
            RecyclerView.ViewHolder first = row(latest.findViewById(R.id.recycler_view), 2);
            assertEquals("Asha Nair", text(first.itemView, R.id.name));
            // Sending from a list row opens the partner's profile once interest.php has answered.
            first.itemView.findViewById(R.id.send).performClick();
            PartnerProfileActivity sent = await(device, PartnerProfileActivity.class);
            assertEquals("1", device.backend.matrimony.interestStatus(me, asha));
            assertEquals("Interest sent", text(sent.getWindow().getDecorView(), R.id.send));
            assertEquals("ID : MR" + (1000 + Integer.parseInt(asha)), text(sent.getWindow().getDecorView(), R.id.profid));
            sent.finish(); // Back: the home lists the new reply
            device.backTo(home);
            device.settle();
            latest = home.getSupportFragmentManager().getFragments().get(0).getView();
            // After returning, the Latest fragment's view is fetched again and the row shows the
            // sent state.
            assertEquals("Interest Sent", text(row(latest.findViewById(R.id.recycler_view), 2).itemView, R.id.send));

            ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_interest, 0);
            InterestActivity interests = device.next(InterestActivity.class);
            device.waitFor("the sent list", () -> ((RecyclerView) interests.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
            assertEquals("Asha Nair", text(row(interests.findViewById(R.id.recycler_view), 0).itemView, R.id.name));
            // The settings menu item on the sent list opens the received list.
            shadowOf(interests).clickMenuItem(R.id.action_settings);
            InterestReceivedActivity received = device.next(InterestReceivedActivity.class);
            RecyclerView list = received.findViewById(R.id.recycler_view);
            device.waitFor("the received list", () -> list.getAdapter().getItemCount() == 2);

            // Received row 0 is the third partner, as the name and profile id below confirm.
            row(list, 0).itemView.findViewById(R.id.view).performClick();
            PartnerProfileActivity deviProfile = scrolled(device, device.next(PartnerProfileActivity.class));
            assertEquals("Devi Pillai", text(deviProfile.getWindow().getDecorView(), R.id.etfname));
            assertEquals("ID : MR" + (1000 + Integer.parseInt(devi)), text(deviProfile.getWindow().getDecorView(), R.id.profid));
            assertEquals(View.VISIBLE, deviProfile.findViewById(R.id.reject).getVisibility());
            // Rejecting a received interest records status "4".
            device.tap(deviProfile, R.id.reject);
            device.waitFor("the rejection", () -> text(deviProfile.getWindow().getDecorView(), R.id.send).equals("Interest Rejected"));
            assertEquals("4", device.backend.matrimony.interestStatus(me, devi));

            row(list, 1).itemView.findViewById(R.id.view).performClick();
            PartnerProfileActivity meeraProfile = scrolled(device, device.next(PartnerProfileActivity.class));
            // On a received interest, the send button accepts it: status "3", and the button turns
            // to "Chat Now".
            device.tap(meeraProfile, R.id.send);
            device.waitFor("the acceptance", () -> text(meeraProfile.getWindow().getDecorView(), R.id.send).equals("Chat Now"));
            assertEquals("3", device.backend.matrimony.interestStatus(me, meera));
        }
    }

    @Test
    public void myProfileChangesTheMainAndAGalleryPhoto() throws Exception {
        try (Device device = new Device()) {
            MatrimonyHomeActivity home = enter(device);
            String me = device.backend.userByMobile("9876543210").id;
            device.tap(home, R.id.lin_prof);
            Matrimony_profile profile = device.next(Matrimony_profile.class);
            device.waitFor("myprofile.php", () -> text(profile.getWindow().getDecorView(), R.id.etfname).equals("Arun"));
            // Adds an image to the cache folder and gets a `Uri` the picker result can carry.
            Uri photo = Gallery.addImage(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg", 0xff3366cc);
            device.tap(profile, R.id.change);
            // Answers the picker intent queued by the tap with the chosen photo.
            shadowOf(profile).receiveResult(device.nextIntent(), Activity.RESULT_OK, new Intent().setData(photo));
            device.waitFor("profile-photo.php", () -> "Uploaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
            String main = device.backend.matrimony.profiles.get(me).photos[0];
            // The stored main photo name ends with the picked file's own name.
            assertTrue(main, main.endsWith("_me.jpg"));
            // a picker that answers with a file, not a media store row
            Gallery.addImage(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg", 0xff33cc66);
            device.tap(profile, R.id.change);
            shadowOf(profile).receiveResult(device.nextIntent(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"))));
            device.waitFor("profile-photo.php", () -> device.backend.matrimony.profiles.get(me).photos[0].endsWith("_picked.jpg"));

            // Touching the third gallery slot (index 2) opens the upload screen for that slot.
            touch(device, profile.findViewById(R.id.recycler_view), 2);
            ImageUploadActivity upload = device.next(ImageUploadActivity.class);
            device.tap(upload, R.id.change);
            shadowOf(upload).receiveResult(device.nextIntent(), Activity.RESULT_OK, new Intent().setData(photo));
            device.tap(upload, R.id.upload);
            device.waitFor("imagegallery_upload.php", () -> "Image uploaded".equals(ShadowToast.getTextOfLatestToast()));
            // The upload lands in slot 2, stored as png, while slot 1 keeps `NO_IMAGE`, so only
            // the touched slot changes.
            assertTrue(device.backend.matrimony.profiles.get(me).photos[2].endsWith(".png"));
            assertEquals(MatrimonyApi.NO_IMAGE, device.backend.matrimony.profiles.get(me).photos[1]);
            onlyHomeInCleartext(device);
        }
    }

    @Test
    public void editProfileCascadesFromReligionAndCountryAndSaves() throws Exception {
        try (Device device = new Device()) {
            MatrimonyHomeActivity home = enter(device);
            String me = device.backend.userByMobile("9876543210").id;
            device.tap(home, R.id.lin_prof);
            Matrimony_profile profile = device.next(Matrimony_profile.class);
            device.waitFor("myprofile.php", () -> text(profile.getWindow().getDecorView(), R.id.etfname).equals("Arun"));
            // The profile's `send` menu item opens the edit screen.
            shadowOf(profile).clickMenuItem(R.id.send);
            EditProfileActivity edit = device.next(EditProfileActivity.class);
            // The sign-up name is split: "Arun Kumar" shows "Arun" as first name and "Kumar" as
            // last.
            assertEquals("Kumar", ((TextView) edit.findViewById(R.id.etlname)).getText().toString());
            Device.type(edit, R.id.etheight, "5ft 9in");
            // The order matters: caste choices follow religion, states follow country, and cities
            // follow state, and `choose` waits for each list to load.
            choose(device, edit.findViewById(R.id.spingender), "Male");
            choose(device, edit.findViewById(R.id.spinrelegion), "Christian");
            choose(device, edit.findViewById(R.id.spincaste), "Orthodox");
            choose(device, edit.findViewById(R.id.spincountry), "India");
            choose(device, edit.findViewById(R.id.spinstate), "Tamil Nadu");
            choose(device, edit.findViewById(R.id.spincity), "Madurai");
            device.tap(edit, R.id.etdob);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // `DatePicker` months are zero-based, so month 4 is shown and saved as 5.
            picker.updateDate(1993, 4, 20);
            picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            device.idle();
            assertEquals("20-5-1993 ", text(edit.getWindow().getDecorView(), R.id.etdob));
            device.tap(edit, R.id.save);
            device.waitFor("edit-profile.php", () -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
            java.util.Map<String, String> saved = device.backend.matrimony.profiles.get(me).fields;
            // Joins the ten saved fields with "|" so one assertion checks them all; the date is
            // saved as separate day, month and year fields.
            assertEquals("5ft 9in|Male|Christian|Orthodox|India|Tamil Nadu|Madurai|20|5|1993", String.join("|", saved.get("height"),
                    saved.get("gender"), saved.get("religion"), saved.get("caste"), saved.get("country"), saved.get("state"),
                    saved.get("city"), saved.get("day"), saved.get("month"), saved.get("year")));
            onlyHomeInCleartext(device);
        }
    }

    @Test
    public void partnerPreferencesLoadAndSave() throws Exception {
        try (Device device = new Device()) {
            MatrimonyHomeActivity home = enter(device);
            String me = device.backend.userByMobile("9876543210").id;
            device.tap(home, R.id.lin_pref);
            PreferencesActivity preferences = device.next(PreferencesActivity.class);
            choose(device, preferences.findViewById(R.id.spinagefrom), "24");
            choose(device, preferences.findViewById(R.id.spinageto), "30");
            choose(device, preferences.findViewById(R.id.spingender), "Female");
            choose(device, preferences.findViewById(R.id.spinedu), "B.Tech");
            device.tap(preferences, R.id.save);
            device.waitFor("edit_preference.php", () -> "Preferences updated".equals(ShadowToast.getTextOfLatestToast()));
            // The age range is saved under keys such as `from_age`.
            assertEquals("24", device.backend.matrimony.preferences.get(me).get("from_age"));
            assertEquals("B.Tech", device.backend.matrimony.preferences.get(me).get("education"));

            // Reopening loads the saved preferences through view_preference.php and preselects
            // them in the spinners.
            device.tap(home, R.id.lin_pref);
            PreferencesActivity again = device.next(PreferencesActivity.class);
            Spinner to = again.findViewById(R.id.spinageto);
            device.waitFor("view_preference.php", () -> "30".equals(to.getSelectedItem()));
            assertEquals("Female", ((Spinner) again.findViewById(R.id.spingender)).getSelectedItem());
            onlyHomeInCleartext(device);
        }
    }

    @Test
    public void chatWithAnOnlinePartnerAndMailAnOfflineOne() throws Exception {
        try (Device device = new Device()) {
            String asha = partner(device, "Asha Nair", "Female", "1996");
            String meera = partner(device, "Meera Menon", "Female", "1995");
            // Signs up without entering Matrimony, so interests and a message can be prepared
            // before home.php is first called.
            device.signUp("9876543210", "Arun Kumar");
            String me = device.backend.userByMobile("9876543210").id;
            call("myprofile.php", "userid", me);
            for (String partner : new String[]{asha, meera}) {
                // Each partner sends an interest and the user accepts it (status "3"), making both
                // chat partners.
                call("interest.php", "userid", partner, "to_id", me, "interest_status", "1");
                call("interest.php", "userid", me, "to_id", partner, "interest_status", "3");
            }
            call("send_msg.php", "from_id", asha, "to_id", me, "msg", "Hello Arun");
            // Fixes the message's sent time, so the row shows "12:30 PM" whatever the clock reads.
            device.backend.matrimony.messages.get(0).sent = "2024-05-01 12:30:00";
            // With no last-seen entry, this partner counts as offline.
            device.backend.matrimony.lastSeen.remove(meera);
            // A paid plan lets the chat open; home.php reports it as `plan_status` "1", which the
            // wait below checks.
            device.backend.matrimony.paidPlans.add(me);
            PlatformChooser chooser = device.launch(PlatformChooser.class);
            device.tap(chooser, R.id.platform_matrimony);
            MatrimonyHomeActivity home = await(device, MatrimonyHomeActivity.class);
            device.waitFor("home.php", () -> "1".equals(home.getSharedPreferences("matrimony", 0).getString("plan_status", "")));

            device.tap(home, R.id.lin_chat);
            ChatActivity2 chats = device.next(ChatActivity2.class);
            RecyclerView list = chats.findViewById(R.id.recycler_view);
            device.waitFor("live_chat.php", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
            // Row 0 is the online partner and shows the online mark.
            assertEquals(View.VISIBLE, row(list, 0).itemView.findViewById(R.id.img_online).getVisibility());
            touch(device, list, 0);
            ChatActivity3 chat = device.next(ChatActivity3.class);
            RecyclerView messages = chat.findViewById(R.id.recycler_view);
            device.waitFor("chat_history.php", () -> messages.getAdapter().getItemCount() == 1);
            assertEquals("Hello Arun", text(row(messages, 0).itemView, R.id.rec_msg));
            assertEquals("12:30 PM", text(row(messages, 0).itemView, R.id.time_rec));
            // A received message hides the sender layout and shows the text in `rec_msg`.
            assertEquals(View.GONE, row(messages, 0).itemView.findViewById(R.id.lin_sender).getVisibility());
            Device.type(chat, R.id.tvmsg, "Hi Asha");
            device.tap(chat, R.id.send);
            device.waitFor("send_msg.php", () -> messages.getAdapter().getItemCount() == 2);
            // After sending, row 0 holds the user's own message in the sender layout.
            assertEquals("Hi Asha", text(row(messages, 0).itemView, R.id.sender_msg));
            assertEquals(View.VISIBLE, row(messages, 0).itemView.findViewById(R.id.lin_sender).getVisibility());
            chat.onBackPressed(); // the chat closes, and its polling with it
            assertTrue(chat.isFinishing());

            // Touching the offline partner shows a "Sorry!!!" dialog; its positive button opens
            // the mail form.
            touch(device, list, 1);
            AlertDialog sorry = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Sorry!!!", shadowOf(sorry).getTitle().toString());
            sorry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            device.idle();
            Dialog mail = ShadowDialog.getLatestDialog();
            ((EditText) mail.findViewById(R.id.etsub)).setText("Hello");
            ((EditText) mail.findViewById(R.id.etmsg)).setText("Shall we talk tomorrow?");
            mail.findViewById(R.id.update).performClick();
            device.waitFor("offline_mail.php", () -> "Mail sent".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Shall we talk tomorrow?", device.backend.matrimony.mails.get(0).message);
            // The mail records the partner's profile id, "MR" plus 1000 plus the numeric user id.
            assertEquals("MR" + (1000 + Integer.parseInt(meera)), device.backend.matrimony.mails.get(0).partnerProfileId);
            onlyHomeInCleartext(device);
        }
    }

    @Test
    public void unpaidPlanBlocksShortlistAndChatAndAPaidOneShortlists() throws Exception {
        try (Device device = new Device()) {
            String asha = partner(device, "Asha Nair", "Female", "1996");
            MatrimonyHomeActivity home = enter(device);
            String me = device.backend.userByMobile("9876543210").id;
            // A mutually accepted interest gives the chat list exactly one row.
            call("interest.php", "userid", asha, "to_id", me, "interest_status", "1");
            call("interest.php", "userid", me, "to_id", asha, "interest_status", "3");
            device.tap(home, R.id.lin_chat);
            ChatActivity2 chats = device.next(ChatActivity2.class);
            RecyclerView list = chats.findViewById(R.id.recycler_view);
            device.waitFor("live_chat.php", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
            touch(device, list, 0);
            // Without a paid plan, the touch only shows the expiry snackbar and starts no screen.
            assertTrue(Device.snackbar(chats).startsWith("Your membership plan was expired"));
            assertEquals(null, device.nextIntent());

            View matches = home.getSupportFragmentManager().getFragments().get(1).getView();
            row(matches.findViewById(R.id.recycler_view), 0).itemView.findViewById(R.id.view).performClick();
            PartnerProfileActivity profile = scrolled(device, device.next(PartnerProfileActivity.class));
            device.tap(profile, R.id.rel_fav);
            assertTrue(Device.snackbar(profile).startsWith("Your membership plan was expired"));
            // The shortlist tap is refused the same way and stores nothing.
            assertTrue(device.backend.matrimony.shortlists.isEmpty());

            // The app learns of the paid plan only through the next home.php, which resuming the
            // home screen triggers.
            device.backend.matrimony.paidPlans.add(me);
            profile.onBackPressed(); // back on the home screen: home.php again
            // Finds the home screen's controller among the started ones and pauses and resumes it
            // so it reloads.
            device.started.stream().filter(c -> c.get() == home).findFirst().get().pause().resume();
            device.waitFor("home.php", () -> "1".equals(home.getSharedPreferences("matrimony", 0).getString("plan_status", "")));
            row(matches.findViewById(R.id.recycler_view), 0).itemView.findViewById(R.id.view).performClick();
            PartnerProfileActivity paid = scrolled(device, device.next(PartnerProfileActivity.class));
            device.tap(paid, R.id.rel_fav);
            device.waitFor("shortlist.php", () -> "Added to shortlist".equals(ShadowToast.getTextOfLatestToast()));
            // Shortlist entries are keyed as "<user>>" + "<partner>".
            assertTrue(device.backend.matrimony.shortlists.contains(me + ">" + asha));
            // A second tap on the same star removes the entry again.
            device.tap(paid, R.id.rel_fav);
            device.waitFor("shortlist.php", () -> "Removed from shortlist".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(device.backend.matrimony.shortlists.isEmpty());
        }
    }

    @Test
    public void switchBackToTheSocialTimeline() throws Exception {
        try (Device device = new Device()) {
            MatrimonyHomeActivity home = enter(device);
            // The home settings item returns to the chooser with `PrePlatform` set to 1.
            shadowOf(home).clickMenuItem(R.id.action_settings);
            Intent intent = device.nextIntent();
            assertEquals(1, intent.getIntExtra("PrePlatform", 0));
            // Starts the chooser with that intent, as the app would.
            PlatformChooser chooser = device.start(PlatformChooser.class, intent);
            device.tap(chooser, R.id.platform_timeline);
            // Choosing the timeline opens `MyTimeline`.
            assertEquals(MyTimeline.class.getName(), device.nextIntent().getComponent().getClassName());
        }
    }
}
