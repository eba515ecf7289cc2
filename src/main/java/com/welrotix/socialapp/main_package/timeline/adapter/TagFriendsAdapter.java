/*
 * Shows friends with checkboxes for picking who to tag in a post. Each TagItem holds its check
 * state: bind restores it from isSelected, and a toggle goes through onTagToggled, which writes
 * setChecked and reports to OnTagCheckedListener. The previous listener is removed before the
 * state is restored, so a recycled row does not report the restored value.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import common.app.data.model.TagItem;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.utils.ImageUtils;

import java.util.ArrayList;

public class TagFriendsAdapter extends RecyclerView.Adapter<TagFriendsAdapter.TagViewHolder> {

    private Context context;
    private ArrayList<TagItem> tags;
    private OnTagCheckedListener listener;


    public TagFriendsAdapter(Context context, ArrayList<TagItem> tagItems, OnTagCheckedListener listener) {
        this.context = context;
        this.tags = tagItems;
        this.listener = listener;
    }


    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adaptr_shareto_tagto, parent, false);

        return new TagFriendsAdapter.TagViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TagViewHolder holder, final int position) {
        final TagItem tag = tags.get(position);


        holder.nameView.setText(tag.getName());
        // The image name is added to the shared base URL and cropped into the avatar view.
        ImageUtils.loadImageCropped(context,"https://files.example/fcm/fcm_chat/v1/" + tag.getImage(),holder.avatarImage);

        // Without this, a recycled holder's old listener would fire on setChecked and write into
        // the tag at its old position.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(tag.isSelected());
        // The lambda captures this bind's position and holder for the handler.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onTagToggled(position,holder,buttonView,isChecked));

    }

    private void onTagToggled(int position, TagViewHolder holder, CompoundButton buttonView, boolean isChecked) {
        // Reads the box itself instead of isChecked, and writes the state back into the model that
        // bind reads.
        tags.get(position).setChecked(holder.checkBox.isChecked());
        // The listener is called without a null check, so the constructor must get one.
        listener.onTagChecked(holder.checkBox.isChecked(), position);
    }


    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * Its fields are package-private and are read only by this adapter.
     */
    public class TagViewHolder extends RecyclerView.ViewHolder {

       TextView nameView;
       ImageView avatarImage;
       CheckBox checkBox;

        public TagViewHolder(View itemView) {
            super(itemView);

            this.avatarImage = (ImageView) itemView.findViewById(R.id.friend_img);
            this.nameView = (TextView) itemView.findViewById(R.id.friend_name);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.chk_friendslist);
        }

    }

    public interface OnTagCheckedListener {
        void onTagChecked(boolean checked, int position);
    }

}
