/*
 * Shows post media as a grid of thumbnails in a RecyclerView. A post's media string may hold
 * several upload names joined by "@@@". Binding shows only the first name and shows the bundle
 * icon for such posts. The video icon is hidden in both branches.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.data.model.PostItem;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.utils.ImageUtils;

import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageGridViewHolder> {

    private Context context;
    private ArrayList<PostItem> images;

    public ImageGridAdapter(Context context, ArrayList<PostItem> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public ImageGridAdapter.ImageGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with the parent but not attached, so the RecyclerView attaches the item itself
        // and the parent's layout params still apply.
        final View imageView = inflater.inflate(R.layout.adaptrimage_gridview_item, parent, false);
        // Return a new holder instance
        ImageGridAdapter.ImageGridViewHolder viewHolder = new ImageGridAdapter.ImageGridViewHolder(imageView);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(final ImageGridAdapter.ImageGridViewHolder holder, int position) {

        // Trimmed so that surrounding whitespace does not end up in the URL. getMedia must not
        // return null here.
        String uploaded = images.get(position).getMedia().trim();
        String imagevideo="";
        // several uploads are joined with "@@@"; the first one is shown
        if(uploaded.contains("@@@")) {
            holder.bundleIcon.setVisibility(View.VISIBLE);
            holder.videoIcon.setVisibility(View.GONE);
            // For example, "a.jpg@@@b.mp4" shows "a.jpg" with the bundle icon visible.
            imagevideo = uploaded.split("@@@")[0];
        }
        else {
            imagevideo=uploaded;
            holder.bundleIcon.setVisibility(View.GONE);
            holder.videoIcon.setVisibility(View.GONE);
        }

        // The file name is added to the shared base URL and loaded uncropped, unlike the avatars
        // in the other adapters.
        ImageUtils.loadImage(context,"https://files.example/fcm/fcm_chat/v1/" + imagevideo,holder.gridImage);
    }

    public class ImageGridViewHolder extends RecyclerView.ViewHolder {

        public ImageView gridImage,bundleIcon,videoIcon;

        /**
         * Each holder looks up its three image views once, when its item view is created.
         */
        public ImageGridViewHolder(View view) {
            super(view);
            this.gridImage = (ImageView) view.findViewById(R.id.grid_item_image);
            this.bundleIcon = (ImageView) view.findViewById(R.id.imagebundle);
            this.videoIcon = (ImageView) view.findViewById(R.id.imagevidio);
        }

    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
