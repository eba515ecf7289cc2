/*
 * Pages through media files, one page per entry in urls. Each entry is trimmed and appended to the
 * media base URL. A single mediaType applies to every page. With "image", tapping a page opens a
 * full-size photo popup. Any other type shows a play button that opens a full-screen ExoPlayer
 * dialog, and tapping the image opens a full-screen VideoView dialog. Pages are added to the
 * container in instantiateItem and taken out in destroyItem.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.utils.ImageUtils;
import com.welrotix.socialapp.utils.ProfilePhotoPopup;
import com.google.android.exoplayer2.ui.StyledPlayerView;

public class MediaSliderAdapter extends PagerAdapter {

    private Context context;
    /**
     * File names, not full URLs. The page count equals this array's length.
     */
    private String[] urls;
    /**
     * Only "image" selects photo behaviour. Any other value is treated as video.
     */
    private String mediaType;

    public MediaSliderAdapter(Context context, String[] urls, String mediaType) {


        this.context = context;
        this.urls = urls;
        this.mediaType = mediaType;

    }

    @Override
    public int getCount() {

        return urls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so that view serves as the page's key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LayoutInflater mLayoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = mLayoutInflater.inflate(R.layout.adaptr_my_timeline_slider, container, false);

        final ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
        ImageButton btnPlay = (ImageButton) itemView.findViewById(R.id.imgplay);

        View.OnClickListener clickListener = null;

        // For images the play button is hidden and the tap opens the popup. For video, two
        // separate handlers are wired.
        if (mediaType.equals("image")) {
            btnPlay.setVisibility(View.GONE);
            clickListener = v -> {

                openImagePopup(position, v);
            };
        } else {

            btnPlay.setOnClickListener(v -> {
                playVideoFullscreen(position, v);
            });

            clickListener = v -> {
                playVideoInline(position, v);
            };
        }

        imageView.setOnClickListener(clickListener);
        // trim drops surrounding whitespace, so " b.jpg" becomes "b.jpg" before it is appended.
        ImageUtils.loadImage(context, "https://media.example/fcm/fcm_chat/v1/" + urls[position].trim(), imageView);
        // PagerAdapter requires the adapter itself to add the page to the container.
        container.addView(itemView);
        return itemView;
    }

    private void playVideoFullscreen(int position, View v) {
        Dialog videoPlayer = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        videoPlayer.requestWindowFeature(Window.FEATURE_ACTION_BAR);

        videoPlayer.setContentView(R.layout.activity_video_play);
        videoPlayer.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Window window = videoPlayer.getWindow();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);

        StyledPlayerView playerView = videoPlayer.findViewById(R.id.exoplayer1);

        String url = "https://media.example/fcm/fcm_chat/v1/" + urls[position].trim();

        // A new player is built for each dialog and is not shared between pages.
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
        // The view is detached before release, so the view stops using the player and its decoders
        // are freed when the dialog closes.
        videoPlayer.setOnDismissListener(dialog -> {
            playerView.setPlayer(null);
            player.release();
        });

        MediaItem mediaItem = MediaItem.fromUri(url);
        player.setMediaItem(mediaItem);
        // prepare starts loading, and play then begins playback as soon as enough has buffered.
        player.prepare();

        playerView.hideController();
        playerView.setPlayer(player);
        player.play();
    }

    private void playVideoInline(int position, View v) {
        Dialog videoPlayer = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        videoPlayer.requestWindowFeature(Window.FEATURE_ACTION_BAR);

        videoPlayer.setContentView(R.layout.activity_video_play);
        videoPlayer.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Window window = videoPlayer.getWindow();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);

        VideoView videoView = (VideoView) videoPlayer.findViewById(R.id.video_View);

        // VideoView streams from the full URL and starts playing at once.
        videoView.setVideoPath("https://media.example/fcm/fcm_chat/v1/" + urls[position].trim());

        videoView.start();
    }

    private void openImagePopup(int position, View v) {
        new ProfilePhotoPopup(context, R.layout.popup_photo_full,
                v, "https://media.example/fcm/fcm_chat/v1/" + urls[position].trim(), null);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same page view that instantiateItem added.
        container.removeView((RelativeLayout) object);
    }

}
