/*
 * Shows the videos chosen in the gallery as a horizontal thumbnail strip that snaps to one item,
 * and reports the user's choice to the screen that started it. Done returns RESULT_OK, which makes
 * the caller create the post; Cancel returns RESULT_CANCELED.
 */
package com.welrotix.socialapp.main_package.timeline.add_post;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.media.gallery.model.VideoItem;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.adapter.VideoThumbAdapter;

import java.util.ArrayList;

public class VideoPreviewActivity extends AppCompatActivity {

    @BindView(R.id.rvSelectedVideos)
    RecyclerView rvSelectedVideos;

    private ArrayList<VideoItem> selectedVideos = new ArrayList<>();

    @Override
    public void onBackPressed() {
        finish();
    }

    private void setupRecyclerView() {
        // Replaces the empty starting list with the list sent under the "list" key.
        selectedVideos = getIntent().getParcelableArrayListExtra("list");
        Log.e("TAG", "size " + selectedVideos.size());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSelectedVideos.setLayoutManager(layoutManager);
        VideoThumbAdapter adapter = new VideoThumbAdapter(this, selectedVideos);
        rvSelectedVideos.setAdapter(adapter);
        // After a fling, the snap helper settles the strip on the nearest thumbnail.
        new LinearSnapHelper().attachToRecyclerView(rvSelectedVideos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        ButterKnife.bind(this);

        rvSelectedVideos = findViewById(R.id.rvSelectedVideos);

        // self set toolbar
        Toolbar toolbar = findViewById(R.id.a_new_post_toolbar);
        toolbar.setTitleMarginStart(7);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Selected Videos");

        setupRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.galleryfragment_top, menu);

        // disable filter item
        menu.findItem(R.id.gallery_filter).setVisible(false);
        // enable cancel item
        menu.findItem(R.id.gallery_cancel).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent returnIntent;
        switch (id) {
            case R.id.gallery_done:
                // The intent carries no data; the caller keeps its own selection and caption.
                returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
            case R.id.gallery_cancel:
                returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
