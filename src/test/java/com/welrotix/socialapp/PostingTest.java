/*
 * Robolectric tests that drive the add-post screen through a Device: sign up, open the screen,
 * switch its tabs, tick grid cells and run toolbar items, then check the posts and files in the
 * Device's backend. The helpers chain in that order. tab() and tick() change what the screen
 * holds, menu() confirms it, and onlyPost() reads the result. record() answers the camera intent
 * the screen starts by writing the given bytes into the file it named, then delivering the result.
 * Each test closes its Device through try-with-resources, and Gallery files are written to the
 * application's cache directory.
 */
package com.welrotix.socialapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.main_package.timeline.add_post.AddNew_updates;
import com.welrotix.socialapp.main_package.timeline.add_post.VideoPreviewActivity;
import com.welrotix.socialapp.main_package.timeline.chat.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PostingTest {

    /**
     * The application context. Its cache directory is where the tests put the gallery images and
     * videos the screen lists.
     */
    private static final Context APP = RuntimeEnvironment.getApplication();

    /** Signs up from the launcher and taps the add-post item of the timeline's bottom bar. */
    private static AddNew_updates openAddPost(Device device) throws Exception {
        Activity timeline = device.signUp("9876543210", "Asha");
        device.tap(timeline, R.id.addbox_btn);
        return device.next(AddNew_updates.class);
    }

    /**
     * Tab 1 holds the video grid and tab 2 the camera. Without a switch, tab 0 is left, and that
     * tab shows the image grid the chat test ticks. The idle lets the tab's change take effect
     * before the caller looks up its views.
     */
    private static void tab(Device device, Activity add, int index) {
        ((TabLayout) add.findViewById(R.id.add_post_tabs)).getTabAt(index).select();
        device.idle();
    }

    /** Taps an item of the activity's toolbar menu (the screens' action bar). */
    private static void menu(Device device, Activity activity, int id) {
        // Queued main-thread work runs before the item, so the screen's setup is done, and again
        // after it, so whatever the item started has happened before the caller asserts.
        device.idle();
        ((Toolbar) activity.findViewById(R.id.a_new_post_toolbar)).getMenu().performIdentifierAction(id, 0);
        device.idle();
    }

    /** The row's cell of a laid-out list. */
    private static ViewGroup cell(RecyclerView list, int row) {
        // A RecyclerView binds holders only when laid out. An exact 720 by 4000 size leaves room
        // for every row these tests touch (up to six), so findViewHolderForAdapterPosition does
        // not return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rlContainer);
    }

    /** Taps the tick box (the cell's second view) in each given row of the grid. */
    private static void tick(Device device, RecyclerView grid, int... rows) {
        for (int row : rows) {
            // A second tap on a ticked cell unticks it. The refusal test relies on this to go from
            // six ticked videos down to five.
            cell(grid, row).getChildAt(1).performClick();
        }
        device.idle();
    }

    private static Backend.Post onlyPost(Device device) {
        // Asserting exactly one post makes a duplicate or missing post fail here rather than pass
        // with whichever post comes first.
        assertEquals(1, device.backend.posts.size());
        return device.backend.posts.values().iterator().next();
    }

    /** Plays the camera app: records into the EXTRA_OUTPUT the app gave and answers with its Uri. */
    private static void record(Device device, Activity add, byte[] video) throws Exception {
        record(device, add, video, true);
    }

    /** As above; without the Uri the camera answers OK with no intent, as many camera apps do. */
    private static void record(Device device, Activity add, byte[] video, boolean withUri) throws Exception {
        // a device's public folders lie in its external storage, as FileProvider's external-path expects;
        // each test has new folders, so FileProvider's roots (kept per process) are read again
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // The cache is a private static map, so it is reached by reflection and read with
        // get(null).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        device.tap(add, R.id.captureImage);
        // Taking the started intent off the queue keeps later nextIntent() calls from seeing the
        // camera request.
        Intent capture = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the file the Uri names under the provider's external-path root (the resolver's streams don't close on this JVM)
        Files.write(new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external".length())).toPath(), video);
        Thread.sleep(1100); // the recording takes its time: the compressed file gets a new name
        // When withUri is false, the result carries a null intent, so the screen must find the
        // recording from the EXTRA_OUTPUT it chose itself.
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, withUri ? new Intent().setData(output) : null);
        device.idle();
    }

    @Test
    public void textPostIsCreatedWithItsPrivacy() throws Exception {
        try (Device device = new Device()) {
            Activity timeline = device.signUp("9876543210", "Asha");
            device.tap(timeline, R.id.addbox_btn);
            AddNew_updates add = device.next(AddNew_updates.class);
            Device.type(add, R.id.post_textcaption, "Hello all");
            ((Spinner) add.findViewById(R.id.postPriority)).setSelection(1);
            menu(device, add, R.id.upload_textaspost);
            device.waitFor("the post", add::isFinishing);
            assertEquals("Posted successfully", ShadowToast.getTextOfLatestToast());
            Backend.Post post = onlyPost(device);
            assertEquals(device.backend.userByMobile("9876543210").id, post.uid);
            assertEquals("Hello all", post.text);
            assertEquals("text", post.type);
            assertEquals("My friends", post.privacy);
            assertEquals("0", post.complaint);

            // back on the timeline, the home feed shows the post
            device.backTo(timeline);
            // The home fragment in the timeline container holds the feed, and it is looked up
            // after returning so its reload after the post is what gets checked.
            RecyclerView feed = ((MyTimeline) timeline).getSupportFragmentManager()
                    .findFragmentById(R.id.timeline_container).getView().findViewById(R.id.home_feed);
            device.waitFor("the post in the feed", () -> feed.getAdapter().getItemCount() == 1);
            // Lays the feed out so row 0 has a bound holder to read the caption from.
            feed.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            feed.layout(0, 0, 720, 4000);
            assertEquals("Hello all", ((TextView) feed.findViewHolderForAdapterPosition(0).itemView
                    .findViewById(R.id.post_caption)).getText().toString());
        }
    }

    @Test
    public void galleryVideosArePreviewedPostedAndUploaded() throws Exception {
        try (Device device = new Device()) {
            File dir = APP.getCacheDir();
            Gallery.addVideo(dir, "a.mp4", new byte[]{1, 2, 3});
            Gallery.addVideo(dir, "b.mp4", new byte[]{4, 5});
            AddNew_updates add = openAddPost(device);
            tab(device, add, 1);
            tick(device, add.findViewById(R.id.rvVideoList), 0, 1);
            menu(device, add, R.id.gallery_done);
            assertEquals(View.VISIBLE, add.findViewById(R.id.upload_action).getVisibility());
            Device.type(add, R.id.captioned, "Trip");
            device.tap(add, R.id.btnnext);

            // Peek leaves the intent queued, so device.next can still start the preview from it,
            // and keeps it to route the preview's result back.
            Intent previewIntent = shadowOf(add).peekNextStartedActivityForResult().intent;
            VideoPreviewActivity preview = device.next(VideoPreviewActivity.class);
            RecyclerView thumbs = preview.findViewById(R.id.rvSelectedVideos);
            assertEquals(2, thumbs.getAdapter().getItemCount());
            cell(thumbs, 0).performClick();
            VideoView player = device.next(VideoPlayActivity.class).findViewById(R.id.video_View);
            // The preview's first thumbnail is the second video added, and the uploads come in the
            // same order: b.mp4's bytes first, then a.mp4's.
            assertEquals(new File(dir, "b.mp4").getPath(), shadowOf(player).getVideoPath());
            menu(device, preview, R.id.gallery_done);
            assertTrue(preview.isFinishing());
            // The preview's result is not delivered to the screen that started it here, so its
            // code and intent are handed to the add screen by hand.
            shadowOf(add).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

            device.waitFor("the uploads", add::isFinishing);
            Backend.Post post = onlyPost(device);
            assertEquals("Trip", post.text);
            assertEquals("video", post.type);
            assertEquals(2, post.files.size());
            assertArrayEquals(new byte[]{4, 5}, device.backend.files.get(post.files.get(0)));
            assertArrayEquals(new byte[]{1, 2, 3}, device.backend.files.get(post.files.get(1)));
            // After the uploads the screen starts the timeline. That intent is the next one
            // queued.
            assertEquals(MyTimeline.class.getName(), device.nextIntent().getComponent().getClassName());
        }
    }

    @Test
    public void cameraVideoIsCompressedPostedWithThePositionAndUploaded() throws Exception {
        try (Device device = new Device()) {
            AddNew_updates add = openAddPost(device);
            // the phone has a GPS fix (Robolectric keeps one location manager per context)
            LocationManager locations = (LocationManager) add.getSystemService(Context.LOCATION_SERVICE);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(9.93);
            here.setLongitude(76.26);
            shadowOf(locations).setLocationEnabled(true);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // The simulated fix is what the post stores, with the coordinates saved as the strings
            // "9.93" and "76.26".
            shadowOf(locations).simulateLocation(here);
            tab(device, add, 2);
            record(device, add, new byte[]{7, 7, 7});
            // The upload row becomes visible and the capture button gone only after compression
            // finishes, so the test waits on that visibility.
            device.waitFor("the compressed video", () -> add.findViewById(R.id.up_action).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, add.findViewById(R.id.captureImage).getVisibility());

            device.tap(add, R.id.btn_skip);
            device.waitFor("the upload", add::isFinishing);
            Backend.Post post = onlyPost(device);
            assertEquals("video", post.type);
            assertEquals("9.93", post.latitude);
            assertEquals("76.26", post.longitude);
            assertArrayEquals(new byte[]{7, 7, 7}, device.backend.files.get(post.files.get(0)));
            assertEquals(MyTimeline.class.getName(), device.nextIntent().getComponent().getClassName());
        }
    }

    @Test
    public void cameraVideoAnsweredWithoutAnIntentIsUploadedAfterTheScreenIsLeft() throws Exception {
        try (Device device = new Device()) {
            AddNew_updates add = openAddPost(device);
            tab(device, add, 2);
            record(device, add, new byte[]{6, 6}, false);
            device.waitFor("the compressed video", () -> add.findViewById(R.id.up_action).getVisibility() == View.VISIBLE);

            // skip, and the screen is left before the post is made
            add.findViewById(R.id.btn_skip).performClick();
            // The Device keeps a controller for each screen it started. The one for this screen is
            // driven to destroyed while the post is still being made.
            for (ActivityController<? extends Activity> screen : device.started) {
                if (screen.get() == add) {
                    screen.pause().stop().destroy();
                }
            }
            // Posts are checked for emptiness first because onlyPost asserts a size of exactly one
            // and would fail while nothing is posted yet.
            device.waitFor("the upload", () -> !device.backend.posts.isEmpty() && onlyPost(device).files.size() == 1);
            // Remaining background work runs out before the stored file is read.
            device.settle();
            assertArrayEquals(new byte[]{6, 6}, device.backend.files.get(onlyPost(device).files.get(0)));
        }
    }

    @Test
    public void chatAttachmentsGoBackToTheChat() throws Exception {
        try (Device device = new Device()) {
            File dir = APP.getCacheDir();
            Gallery.addImage(dir, "one.jpg", 0xff3366cc);
            Gallery.addImage(dir, "two.jpg", 0xffcc6633);
            Gallery.addVideo(dir, "clip.mp4", new byte[]{9});
            // as ChatActivity's attach button starts the picker
            Intent pick = new Intent(APP, AddNew_updates.class).putExtra("MESSAGE", "").putExtra("chat_room_id", "12");

            // The picker is started straight from the chat's intent. The room id "12" in it must
            // come back in the result.
            AddNew_updates images = device.start(AddNew_updates.class, pick);
            tick(device, (RecyclerView) images.getSupportFragmentManager().findFragmentById(R.id.add_post_container).getView(), 0, 1);
            menu(device, images, R.id.gallery_done);
            Intent result = shadowOf(images).getResultIntent();
            assertEquals("12", result.getStringExtra("chat_room_id"));
            // The two paths are joined with "@@@", the image added later first: two.jpg, then
            // one.jpg.
            assertEquals(new File(dir, "two.jpg") + "@@@" + new File(dir, "one.jpg"), result.getStringExtra("image_path"));

            AddNew_updates videos = device.start(AddNew_updates.class, pick);
            tab(device, videos, 1);
            tick(device, videos.findViewById(R.id.rvVideoList), 0);
            menu(device, videos, R.id.gallery_done);
            assertEquals(new File(dir, "clip.mp4").getPath(), shadowOf(videos).getResultIntent().getStringExtra("video_path"));

            AddNew_updates camera = device.start(AddNew_updates.class, pick);
            tab(device, camera, 2);
            record(device, camera, new byte[]{5, 5});
            // With the chat extras, the camera result ends the screen with the compressed file's
            // path instead of making a post, which is why no post exists afterwards.
            device.waitFor("the compressed video", camera::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
            File compressed = new File(shadowOf(camera).getResultIntent().getStringExtra("video_path"));
            assertArrayEquals(new byte[]{5, 5}, Files.readAllBytes(compressed.toPath()));
            assertTrue(device.backend.posts.isEmpty());
        }
    }

    @Test
    public void emptyTextAndMoreThanFiveVideosAreRefused() throws Exception {
        try (Device device = new Device()) {
            for (int i = 0; i < 6; i++) {
                Gallery.addVideo(APP.getCacheDir(), "v" + i + ".mp4", new byte[]{(byte) i});
            }
            // An intent with no extras opens the screen for posting, not for a chat.
            AddNew_updates add = device.start(AddNew_updates.class, new Intent(APP, AddNew_updates.class));
            // The caption is empty, so the text post is refused with a field error and the screen
            // stays open.
            menu(device, add, R.id.upload_textaspost);
            assertEquals("Write something", ((EditText) add.findViewById(R.id.post_textcaption)).getError().toString());
            assertFalse(add.isFinishing());

            tab(device, add, 1);
            // Six ticked videos exceed the limit: a toast is shown and the upload row stays
            // hidden. Unticking row 5 leaves five, which is accepted.
            tick(device, add.findViewById(R.id.rvVideoList), 0, 1, 2, 3, 4, 5);
            menu(device, add, R.id.gallery_done);
            assertEquals(APP.getString(R.string.error_number_selected_videos), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, add.findViewById(R.id.upload_action).getVisibility());
            tick(device, add.findViewById(R.id.rvVideoList), 5);
            menu(device, add, R.id.gallery_done);
            assertEquals(View.VISIBLE, add.findViewById(R.id.upload_action).getVisibility());
            assertTrue(device.backend.posts.isEmpty());
        }
    }
}
