/*
 * Shows a list of PostItem entries as rows of a name and a comment. A comment equal to "NO" in any
 * letter case is replaced by a red "No Comment" label; every other comment is shown as is in
 * black.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.data.model.PostItem;

import com.welrotix.socialapp.R;

import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {
    /**
     * The caller's entries, held by reference; the constructor's Context is not kept.
     */
    private ArrayList<PostItem.Entry> items;

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, commentText;

        public MediaViewHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.name);
            commentText = (TextView) view.findViewById(R.id.comment);
        }
    }

    public MediaAdapter(Context context, ArrayList<PostItem.Entry> entries) {
        this.items = entries;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        PostItem.Entry entry = items.get(position);
        holder.nameText.setText(entry.getName());
        // equalsIgnoreCase makes "no", "No" and "NO" all match. The color is set in both branches
        // because recycled rows keep their last color.
        if (entry.getComment().equalsIgnoreCase("NO")) {
            holder.commentText.setText("No Comment");
            holder.commentText.setTextColor(Color.RED);
        } else {
            holder.commentText.setText(entry.getComment());
            holder.commentText.setTextColor(Color.BLACK);
        }
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.complaintcomment_row, parent, false);
        return new MediaViewHolder(view);
    }
}
