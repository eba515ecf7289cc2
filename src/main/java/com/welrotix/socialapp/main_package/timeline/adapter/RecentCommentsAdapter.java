/*
 * Binds a list of comments to rows that show the commenter's cropped avatar, name, comment text
 * and time. Each holder looks up its four views once. Each bind copies the values of the
 * CommentItem at that position. There is no click handling.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.model.comment.CommentItem;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.utils.ImageUtils;

import java.util.ArrayList;

public class RecentCommentsAdapter extends RecyclerView.Adapter<RecentCommentsAdapter.CommentViewHolder> {

    private Context context;
    private ArrayList<CommentItem> comments;


    public RecentCommentsAdapter(Context context, ArrayList<CommentItem> commentItems) {
        this.context = context;
        // The list is kept by reference, so the caller's later changes are seen at the next bind,
        // but the caller must still notify the adapter.
        this.comments = commentItems;

    }

    @Override
    public RecentCommentsAdapter.CommentViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adaptr_profile_recent_comments, parent, false);

        return new RecentCommentsAdapter.CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position) {
        final CommentItem comment = comments.get(position);
        // The image name is added to the shared base URL and cropped, as the other avatar rows do.
        ImageUtils.loadImageCropped(context, "https://files.example/fcm/fcm_chat/v1/"+comment.getImage(),holder.avatarImage);
        holder.nameText.setText(comment.getName());
        holder.commentText.setText(comment.getComment());
        // The time string is shown as returned, without formatting here.
        holder.timeText.setText(comment.getTime());
    }



    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Being a non-static inner class, each holder keeps a reference to its adapter.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView commentText;
        public TextView timeText;
        public ImageView avatarImage;

        public CommentViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.commenter_name);
            this.commentText = (TextView) view.findViewById(R.id.commenter_comments);
            this.timeText = (TextView) view.findViewById(R.id.comment_time);
            this.avatarImage = (ImageView) view.findViewById(R.id.commenter_image);
        }

    }
}
