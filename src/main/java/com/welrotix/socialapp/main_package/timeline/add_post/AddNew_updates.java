/*
 * Switches the posting screen by tab label. onCreate builds three tabs, and every selection goes
 * through showScreen, which maps the label to a new fragment, passes it isPublicComplaint and
 * swaps it into add_post_container. The first tab is shown this way only on a fresh start.
 * ImageMenu loads the gallery into a GalleryAdapter and records ticks through the adapter's
 * callback. It filters the grid from the toolbar search and, on done, returns the chosen paths to
 * the caller and finishes the activity.
 */
package com.welrotix.socialapp.main_package.timeline.add_post;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.adapter.GalleryAdapter;

import java.io.File;
import java.util.ArrayList;

import core.data.model.items.GalleryItem;

/**
 * Host of the posting screens: a text post, gallery videos and a camera video, one tab each, under
 * the toolbar a_new_post_toolbar. The "isPublicComplaint" extra is handed to each screen as an
 * argument. Started with a "MESSAGE" extra (from a chat), it is an attachment picker instead: the
 * tabs are gallery images, gallery videos and a camera video, and the chosen paths, joined by
 * "@@@", go back to the chat as "image_path" or "video_path" with its "chat_room_id".
 */
public class AddNew_updates extends AppCompatActivity {

    /**
     * These labels are both the tab texts and the keys showScreen compares, so renaming one
     * changes which fragment its tab opens.
     */
    private static final String TAB_TEXT = "Text";
    private static final String TAB_IMAGE = "Image";
    private static final String TAB_VIDEO = "Video";
    private static final String TAB_CAMERA = "Camera";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_updates);
        Toolbar toolbar = findViewById(R.id.a_new_post_toolbar);
        setSupportActionBar(toolbar);

        TabLayout tabs = findViewById(R.id.add_post_tabs);
        // Only the first tab differs between the two modes, so either Text or Image appears, never
        // both.
        tabs.addTab(tabs.newTab().setText(getIntent().hasExtra("MESSAGE") ? TAB_IMAGE : TAB_TEXT));
        tabs.addTab(tabs.newTab().setText(TAB_VIDEO));
        tabs.addTab(tabs.newTab().setText(TAB_CAMERA));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection builds a fresh fragment, so whatever a screen held, such as
                // ticked images, is lost when switching tabs.
                showScreen(String.valueOf(tab.getText()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // On recreation the fragment manager restores the screen that was shown; calling
        // showScreen again would replace it with the first tab.
        if (savedInstanceState == null) {
            showScreen(String.valueOf(tabs.getTabAt(0).getText()));
        }
    }

    private void showScreen(String tab) {
        Fragment fragment;
        if (tab.equals(TAB_TEXT)) {
            fragment = new PostasTextFragment();
        } else if (tab.equals(TAB_IMAGE)) {
            fragment = new ImageMenu();
        } else if (tab.equals(TAB_VIDEO)) {
            fragment = new VedioMenu();
        } else {
            fragment = new CameraVideoMenu();
        }
        Bundle args = new Bundle();
        // A missing extra is passed on as 0.
        args.putInt("isPublicComplaint", getIntent().getIntExtra("isPublicComplaint", 0));
        fragment.setArguments(args);
        // Replace keeps one screen in the container at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.add_post_container, fragment)
                .commit();
    }

    /**
     * Gallery images for a chat attachment: the user ticks images in the grid and confirms with
     * done.
     */
    public static class ImageMenu extends Fragment {
        /**
         * images is the adapter's full data set; selectedImages holds ticked items in the order
         * they were ticked, which sets the order of the returned paths.
         */
        private final ArrayList<GalleryItem> images = new ArrayList<>();
        private final ArrayList<GalleryItem> selectedImages = new ArrayList<>();
        private GalleryAdapter adapter;
        private View rootView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
            // be called.
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            AddNew_updates host = (AddNew_updates) requireActivity();
            // The action bar exists because the host's onCreate set the toolbar as the support
            // action bar.
            host.getSupportActionBar().setTitle("Select images");
            Toolbar toolbar = host.findViewById(R.id.a_new_post_toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(v -> host.onBackPressed());

            // The grid is built in code with no layout file; it also serves as rootView, the
            // anchor for the Snackbar.
            RecyclerView recyclerView = new RecyclerView(inflater.getContext());
            recyclerView.setLayoutManager(new GridLayoutManager(host, 3));
            // The images must be loaded before the adapter is created, because the adapter
            // receives the list here.
            loadGalleryImages();
            adapter = new GalleryAdapter(host, images, this::onSelectionChanged);
            recyclerView.setAdapter(adapter);
            rootView = recyclerView;
            return rootView;
        }

        private void onSelectionChanged(GalleryItem item, String action, int id) {
            // Only "add" adds; any other action removes the item, and id is not used.
            if (action.equals("add")) {
                selectedImages.add(item);
            } else {
                selectedImages.remove(item);
            }
        }

        /**
         * Reads the device's images from MediaStore, newest first.
         */
        private void loadGalleryImages() {
            // DATA holds the file path, which is what gets returned to the chat.
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            Cursor cursor = requireActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
            // A null cursor leaves the grid empty.
            if (cursor == null) {
                return;
            }
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                GalleryItem item = new GalleryItem();
                item.setId(cursor.getInt(idColumn));
                item.setPath(path);
                item.setName(new File(path).getName());
                // Every image starts unticked, which matches the empty selectedImages.
                item.setSelected(false);
                images.add(item);
            }
            cursor.close();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // Clearing first drops the host's menu items, so only the gallery menu shows.
            menu.clear();
            inflater.inflate(R.menu.galleryfragment_top, menu);
            SearchView searchView = (SearchView) menu.findItem(R.id.gallery_filter).getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The same filter runs on submit and on every change; returning false leaves
                    // the SearchView's default handling in place.
                    adapter.getFilter().filter(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    adapter.getFilter().filter(newText);
                    return false;
                }
            });
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Returning false for other items lets the host handle them.
            if (item.getItemId() != R.id.gallery_done) {
                return false;
            }
            // With nothing ticked, a message is shown and no result is set, so the screen stays
            // open.
            if (selectedImages.isEmpty()) {
                Snackbar.make(rootView, "Please select at least one image!", Snackbar.LENGTH_LONG).show();
                return true;
            }
            StringBuilder imagePaths = new StringBuilder();
            for (GalleryItem image : selectedImages) {
                // The separator goes only between paths: "a.jpg" and "b.jpg" give "a.jpg@@@b.jpg",
                // and one image gives its path alone.
                if (imagePaths.length() > 0) {
                    imagePaths.append("@@@");
                }
                imagePaths.append(image.getPath());
            }
            Activity host = requireActivity();
            Intent intent = new Intent();
            // The chat room id is copied unchanged from the starting intent, so the caller can
            // tell which chat the images belong to.
            intent.putExtra("chat_room_id", host.getIntent().getStringExtra("chat_room_id"));
            intent.putExtra("image_path", imagePaths.toString());
            // The result must be set before finish so the caller receives it.
            host.setResult(Activity.RESULT_OK, intent);
            host.finish();
            return true;
        }
    }
}
