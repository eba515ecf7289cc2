/*
 * Shows device videos as square thumbnail tiles three per row, each with a checkbox whose state
 * mirrors the VideoItem's selected flag. Taps on the checkbox or the tile flip that flag through
 * the item at the bound position in videos. A name filter builds a list of matching items and
 * installs it as videos, which binding and the item count read.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.media.gallery.model.VideoItem;

import com.welrotix.socialapp.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> implements Filterable {

    // View Holder
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        RelativeLayout container;
        CheckBox checkBox;

        public VideoViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.iv_image);
            container = v.findViewById(R.id.rlContainer);
            checkBox = v.findViewById(R.id.chkVideo);
        }
    }

    /**
     * Both start as the constructor's list. Binding, counting and toggling read videos; filtering
     * reads filteredVideos, which is never reassigned.
     */
    private List<VideoItem> videos, filteredVideos;
    Context context;
    private Activity activity;

    /**
     * Activity is used to measure the screen; context is used for Glide.
     */
    public VideoAdapter(Context context, ArrayList<VideoItem> videos, Activity activity) {
        this.videos = videos;
        this.filteredVideos = videos;
        this.context = context;
        this.activity = activity;
    }


    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_videos, parent, false);

        return new VideoViewHolder(v);
    }


    private void toggleVideoSelection(
            final int position,
            final VideoViewHolder holder,
            final View v
    ) {

        // Flips the flag of the item at the bound position in videos and updates the checkbox to
        // match.
        boolean selected = videos.get(position).isSelected();

        holder.checkBox.setChecked(!selected);

        // Logs the list size at error level after each toggle.
        videos.get(position).setSelected(!selected);

        Log.e("BOOLEAN length", "bool " + videos.size());
    }


    private void toggleCheckBoxSelection(
            final int position,
            final VideoViewHolder holder,
            final View v
    ) {

        boolean selected = videos.get(position).isSelected();

        holder.checkBox.setChecked(!selected);

        videos.get(position).setSelected(!selected);

        Log.e("BOOLEAN length", "bool " + videos.size());
    }


    /**
     * The position is captured when the row is bound, so the handlers act on whatever item sits at
     * that position in videos when they run.
     */
    private void bindClickListeners(
            VideoViewHolder holder,
            final int position
    ) {

        // Both the checkbox and the whole tile flip selection in the same way.
        holder.checkBox.setOnClickListener(v ->
                toggleVideoSelection(position, holder, v)
        );

        holder.container.setOnClickListener(v ->
                toggleCheckBoxSelection(position, holder, v)
        );
    }


    @Override
    public void onBindViewHolder(
            VideoViewHolder holder,
            final int position
    ) {

        DisplayMetrics displaymetrics = new DisplayMetrics();

        activity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displaymetrics);

        // Tiles are square at one third of the screen width; for example, 720 px gives 240.
        int width = displaymetrics.widthPixels;

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(width / 3, width / 3);

        holder.container.setLayoutParams(layoutParams);


        // Load thumbnail
        Glide.with(context)
                .load("file://" + videos.get(position).getPath())
                .into(holder.thumbnail);


        holder.checkBox.setVisibility(View.VISIBLE);

        // The checkbox is restored from the item flag, because a recycled holder still shows the
        // previous item's check.
        holder.checkBox.setChecked(
                videos.get(position).isSelected()
        );


        bindClickListeners(holder, position);
    }


    @Override
    public int getItemCount() {
        // Counts videos, the list that publishResults replaces.
        return videos.size();
    }


    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                String charString = constraint.toString();
                List<VideoItem> result;

                // An empty query returns filteredVideos itself; otherwise a case-insensitive name
                // match over filteredVideos builds a new list.
                if (charString.isEmpty()) {

                    result = filteredVideos;

                } else {

                    List<VideoItem> filteredList = new ArrayList<>();

                    for (VideoItem item : filteredVideos) {

                        if (item.getName()
                                .toLowerCase()
                                .contains(charString.toLowerCase())) {

                            filteredList.add(item);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();

                filterResults.values = result;

                return filterResults;
            }


            @Override
            protected void publishResults(
                    CharSequence constraint,
                    FilterResults results
            ) {

                // Installs the result as videos and redraws every tile; the cast needs the result
                // to be an ArrayList.
                videos = (ArrayList<VideoItem>) results.values;

                notifyDataSetChanged();
            }
        };
    }
}
