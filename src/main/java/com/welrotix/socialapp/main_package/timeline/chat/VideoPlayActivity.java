/*
 * Plays the video named by the "URI" extra as soon as the screen is created, pauses it whenever
 * the screen leaves the foreground, and stops playback when the screen is destroyed.
 */
package com.welrotix.socialapp.main_package.timeline.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrotix.socialapp.R;

/**
 * Plays one video, a local file path or a URL given in the "URI" extra, with the standard media
 * controls.
 */
public class VideoPlayActivity extends AppCompatActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // Hides the layout's exoplayer1 view so the VideoView is the only player shown.
        findViewById(R.id.exoplayer1).setVisibility(View.GONE);

        videoView = findViewById(R.id.video_View);
        MediaController controller = new MediaController(this);
        // Anchoring positions the play, pause and seek controls against the video view.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoPath(getIntent().getStringExtra("URI"));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }
}
