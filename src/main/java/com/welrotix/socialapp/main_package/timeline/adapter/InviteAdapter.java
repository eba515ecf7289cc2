/*
 * Lists contacts to invite, with the same name and number search as the group picker. Every row
 * gets three actions. The call icon dials the number directly. The invite icon shares a store link
 * to this app through a chooser. A tap on the row itself passes the displayed ChatRoom to
 * InviteSelectionListener. The full list is kept in contacts, and filteredContacts holds what is
 * on screen.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.data.model.ChatRoom;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteAdapter extends RecyclerView.Adapter<InviteAdapter.InviteViewHolder> implements Filterable {
    private Context context;
    /**
     * Full list. Filtering only reads it.
     */
    private List<ChatRoom> contacts;
    /**
     * Starts as the same object as contacts. Filtering replaces it.
     */
    private List<ChatRoom> filteredContacts;

    /**
     * Called with the contact whose row was tapped.
     */
    public interface InviteSelectionListener {
        public void onInviteSelected(ChatRoom c);
    }

    private InviteSelectionListener listener;

    public InviteAdapter(Context context, List<ChatRoom> contacts, InviteSelectionListener listener) {
        this.context = context;
        this.listener = listener;
        this.contacts = contacts;
        this.filteredContacts = contacts;

    }

    @NonNull
    @Override
    public InviteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adaptr_timeln_invite, parent, false);
        return new InviteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InviteViewHolder holder, int position) {

        final ChatRoom contact = filteredContacts.get(position);
        // Unregistered contacts pass no profile URL. Registered ones load an image named by their
        // file name under the media base URL.
        if (contact.getRegistrationStatus().equals("not_registered")) {
            ImageUtils.loadImageCropped(context, "", holder.image);

        } else {
            String loc = "https://media.example/fcm/fcm_chat/v1/" + contact.getFileName();

            ImageUtils.loadImageCropped(context, loc, holder.image);

        }
        holder.name.setText(contact.getName());
        holder.number.setText(contact.getNumber());

        // Both button listeners are set again on every bind, so a recycled holder acts on the
        // contact bound now, which is captured as the final local.
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String number = contact.getNumber();

                Intent call = new Intent();
                // ACTION_CALL places the call directly instead of opening the dialer. Android
                // requires the CALL_PHONE permission for this.
                call.setAction(Intent.ACTION_CALL);
                call.setData(Uri.parse("tel:" + number));
                context.startActivity(call);

            }
        });

        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject is the app's label resource. The link ends with the package name, so
                // package "com.x" gives "...details?id=com.x".
                int stringId = context.getApplicationInfo().labelRes;
                String appPackageName = context.getPackageName();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(stringId));
                String shareMessage = "https://play.google.com/store/apps/details?id=" + appPackageName;
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Install this app so we can connect each other :  " + shareMessage);
                // The chooser lets the user pick which app sends the text.
                context.startActivity(Intent.createChooser(sendIntent, "Share link:"));
            }
        });

    }

    @Override
    public int getItemCount() {
        return filteredContacts.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                List<ChatRoom> result;
                // An empty query restores the full list.
                if (charString.isEmpty()) {
                    result = contacts;
                } else {
                    // Names match case-insensitively and numbers by raw substring. For example,
                    // "jo" matches "John", and "98" matches "0987".
                    List<ChatRoom> filteredList = new ArrayList<>();
                    for (ChatRoom contact : contacts) {
                        // here we are looking for name or phone number match
                        if (contact.getName().toLowerCase().contains(charString.toLowerCase()) || contact.getNumber().contains(constraint)) {
                            filteredList.add(contact);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the new list and redraws every row.
                filteredContacts = (ArrayList<ChatRoom>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class InviteViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView number;

        public ImageView inviteButton;
        public ImageView callButton;
        public ImageView image;

        public InviteViewHolder(@NonNull View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.invite_name);
            number = (TextView) itemView.findViewById(R.id.invite_number);
            inviteButton = (ImageView) itemView.findViewById(R.id.invite_friends);
            image = (ImageView) itemView.findViewById(R.id.invite_img);
            callButton = (ImageView) itemView.findViewById(R.id.invite_call);

            // The row click is set once per holder. It checks for NO_POSITION because a row being
            // removed has no valid position. It looks up filteredContacts so the contact matches
            // what is on screen.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onInviteSelected(filteredContacts.get(position));
                    }
                }
            });


        }
    }
}
