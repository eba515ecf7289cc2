/*
 * Lists the people in a group from a fixed list, with no filtering. Names and images are resolved
 * the same way as in the contact picker. Each row also shows the user type and status, and a long
 * press hands that row's ChatRoom to the PersonLongClickListener.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.data.model.ChatRoom;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.utils.ImageUtils;

import java.util.ArrayList;

public class GroupDetailAdapter extends RecyclerView.Adapter<GroupDetailAdapter.PersonViewHolder> {

    private Context context;
    /**
     * Read directly by position. The adapter never copies or filters it.
     */
    private ArrayList<ChatRoom> contacts;
    private GroupDetailAdapter.PersonLongClickListener longClickListener;

    public GroupDetailAdapter(Context context, ArrayList<ChatRoom> contacts, GroupDetailAdapter.PersonLongClickListener longClickListener) {
        this.context = context;
        this.contacts = contacts;
        this.longClickListener = longClickListener;
    }


    /**
     * Receives the ChatRoom of a long-pressed row.
     */
    public interface PersonLongClickListener {
        void onItemLongClick(ChatRoom m);
    }

    @NonNull
    @Override
    public GroupDetailAdapter.PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adaptr_group_detail, parent, false);
        return new GroupDetailAdapter.PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupDetailAdapter.PersonViewHolder holder, int position) {
        final ChatRoom contact = contacts.get(position);


        String mediaType = contact.getMediaType();

        // Media type "No" means the stored name is used, plus an image built from the file name on
        // the media base URL.
        if (mediaType.equals("No")) {

            String loc = "https://media.example/fcm/fcm_chat/v1/" + contact.getFileName();

            ImageUtils.loadImageCropped(context, loc, holder.image);
            holder.name.setText(contact.getNumber() + " - " + contact.getName());

        } else {

            // media urls hold "name,imageUrl"; "No" marks a missing value
            String[] userDetails = contact.getMediaUrls().split(",");
            // mediaUrls such as "Bob,pic.jpg" give "555 - Bob" and load "pic.jpg". A "No" in
            // either part falls back to the stored name or the file-name image.
            if (!userDetails[0].equalsIgnoreCase("No")) {
                holder.name.setText(contact.getNumber() + " - " + userDetails[0]);
            } else {

                holder.name.setText(contact.getNumber() + " - " + contact.getName());
            }

            if (!userDetails[1].equalsIgnoreCase("No")) {
                ImageUtils.loadImageCropped(context, userDetails[1], holder.image);
            } else {
                ImageUtils.loadImageCropped(context, "https://media.example/fcm/fcm_chat/v1/" + contact.getFileName(), holder.image);
            }
        }

        // The user type gets its own text view next to the status.
        holder.type.setText(contact.getUserType());
        holder.status.setText(contact.getStatus());
    }


    @Override
    public int getItemCount() {

        return contacts.size();
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public TextView name, type;

        public TextView status;

        public PersonViewHolder(@NonNull View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.person_img);
            name = (TextView) itemView.findViewById(R.id.person_name);
            type = (TextView) itemView.findViewById(R.id.user_type);
            status = (TextView) itemView.findViewById(R.id.person_status);
            // The listener is set once per holder. It reads getAdapterPosition at press time, so
            // it still points at the right contact after the holder is recycled.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    longClickListener.onItemLongClick(contacts.get(getAdapterPosition()));
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }
}
