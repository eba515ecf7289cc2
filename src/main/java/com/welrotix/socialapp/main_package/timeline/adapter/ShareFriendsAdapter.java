/*
 * Shows friends with checkboxes for picking who to share with. The check state lives in each
 * FriendItem: bind reads isSelected, and a toggle writes setChecked and then reports the new state
 * and the position to OnFriendCheckedListener. The old listener is removed before the stored state
 * is restored, so restoring a recycled row fires no callback.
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

import app.chat.data.model.FriendItem;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.utils.ImageUtils;

import java.util.ArrayList;

public class ShareFriendsAdapter extends RecyclerView.Adapter<ShareFriendsAdapter.FriendViewHolder>  {

    private Context context;
    private ArrayList<FriendItem> friends;
    private OnFriendCheckedListener listener;


    public ShareFriendsAdapter(Context context, ArrayList<FriendItem> friendItems, OnFriendCheckedListener listener) {
        this.context = context;
        this.friends = friendItems;
        this.listener = listener;
    }


    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adaptr_shareto_friends, parent, false);

        return new ShareFriendsAdapter.FriendViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FriendViewHolder holder, final int position) {
        final FriendItem friend = friends.get(position);

          holder.nameView.setText(friend.getName());
          // The image name is added to the shared base URL and cropped into the avatar view.
          ImageUtils.loadImageCropped(context,"https://files.example/fcm/fcm_chat/v1/" + friend.getImage(),holder.avatarImage);

        // A recycled holder still has the listener of its previous row, so without this,
        // setChecked would write into that other friend and call the listener.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(friend.isSelected());

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the position captured at bind time and writes through setChecked, while
                // bind reads isSelected.
                friends.get(position).setChecked(holder.checkBox.isChecked());
                // The listener is called without a null check, so the constructor must get one.
                listener.onItemChecked(holder.checkBox.isChecked(), position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class FriendViewHolder extends RecyclerView.ViewHolder{

        public TextView nameView;
        public ImageView avatarImage;
        public CheckBox checkBox;

        public FriendViewHolder(View itemView) {
            super(itemView);

            this.avatarImage = (ImageView) itemView.findViewById(R.id.friend_img);
            this.nameView = (TextView) itemView.findViewById(R.id.friend_name);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.chk_friendslist);
        }

    }

    public interface OnFriendCheckedListener {
        void onItemChecked(boolean checked, int position);
    }

}
