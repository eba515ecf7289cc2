/*
 * RecyclerView adapter that draws one chat_list_row per ChatMessage: name, partner profile id and
 * a Picasso-loaded photo. Online partners also get a blinking indicator and a bold name. It stores
 * the list it is given by reference, so ChatActivity2's chatList and the displayed rows are the
 * same entries.
 */
package com.welrotix.socialapp.matrimony;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> {

    private List<ChatMessage> items;

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView,uidView;
        CircleImageView photoView;
        ImageView onlineView;
        public ChatViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.name);
            uidView = (TextView) v.findViewById(R.id.uid);
            photoView = (CircleImageView) v.findViewById(R.id.img);
            onlineView = (ImageView) v.findViewById(R.id.img_online);
        }
    }
    public ChatListAdapter(Context context, List<ChatMessage> DirList, ArrayList<Integer> selectedIds) {
        items = DirList;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        final ChatMessage dirDetails = items.get(position);
        holder.nameView.setText(dirDetails.getName());
        holder.uidView.setText(dirDetails.getPartnerProfileId());
        Picasso.get().load(dirDetails.getImage()).into(holder.photoView);
        // Only the exact string "1" counts as online.
        if (dirDetails.getOnlineStatus().equals("1")) {
            holder.onlineView.setVisibility(View.VISIBLE);
            holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
            // Fades the indicator from invisible to opaque over 500 ms and back again, repeating
            // forever after a 10 ms start offset.
            AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f, 1.0f);

            alphaAnimation1.setDuration(500);
            alphaAnimation1.setStartOffset(10);
            alphaAnimation1.setRepeatMode(Animation.REVERSE);
            alphaAnimation1.setRepeatCount(Animation.INFINITE);
            holder.onlineView.startAnimation(alphaAnimation1);
        } else {
            holder.onlineView.clearAnimation();
            holder.onlineView.setVisibility(View.GONE);
            holder.nameView.setTypeface(Typeface.DEFAULT);
        }
    }


    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_row, parent, false);
        return new ChatViewHolder(v);
    }
}
