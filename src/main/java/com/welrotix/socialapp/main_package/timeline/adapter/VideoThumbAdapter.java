package com.welrotix.socialapp.main_package.timeline.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.media.gallery.model.VideoItem;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.chat.VideoPlayActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class VideoThumbAdapter extends RecyclerView.Adapter<VideoThumbAdapter.VideoViewHolder> {

    private Context context;
    private ArrayList<VideoItem> videos;

    public VideoThumbAdapter(Context context, ArrayList<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_view_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {

        final VideoItem _video = videos.get(position);
        _video.getVideoPath().trim();
        // A debug log of a URI built from getFilePath. Loading uses getVideoPath instead.
        Log.e("VideoViewAdaptor", "URI " + Uri.fromFile(new File(_video.getFilePath())));
        Glide.with(context).load("file://" + _video.getVideoPath()).into(holder.thumbnail);
        // A new listener is set at each bind and captures this row's video, so a recycled row
        // plays its current item.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoPlayActivity.class);
                intent.putExtra("URI", _video.getVideoPath());
                // No FLAG_ACTIVITY_NEW_TASK is added, so context must be an Activity for this
                // start to work.
                context.startActivity(intent);
            }
        });
    }

    /**
     * Holds the thumbnail image and the container that takes the tap.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public RelativeLayout container;

        public VideoViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.grid_item_image);
            this.container = (RelativeLayout) view.findViewById(R.id.rlContainer);
        }
    }
}
