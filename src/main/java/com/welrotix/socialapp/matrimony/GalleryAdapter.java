/*
 * RecyclerView adapter that shows each ChatMessage's image as one thumbnail, loaded by Picasso
 * into the img view of img_list_row. It holds the caller's list itself, so
 * ProfileGalleryActivity's photos and the thumbnails share positions.
 */
package com.welrotix.socialapp.matrimony;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    private List<ChatMessage> items;

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public GalleryViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.img);

        }
    }
    public GalleryAdapter(Context context, List<ChatMessage> DirList, ArrayList<Integer> selectedIds) {
        items = DirList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        final ChatMessage dirDetails = items.get(position);
        Picasso.get().load(items.get(position).getImage()).into(holder.imageView);
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.img_list_row, parent, false);
        return new GalleryViewHolder(v);
    }



}
