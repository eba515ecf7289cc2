/*
 * Shows the contacts that can be picked for a group chat, with a search filter and a
 * caller-supplied section index. The full list stays in contacts, and filteredContacts is what the
 * rows show. getFilter replaces filteredContacts and redraws. Binding takes the label and image
 * from each ChatRoom. Existing members are highlighted and cannot be ticked. For every other row,
 * ticking stores the checked flag on the ChatRoom and reports it to the ContactSelectionListener.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.data.model.ChatRoom;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.chat.group.ContactSelectionListener;
import com.welrotix.socialapp.utils.ImageUtils;
import com.welrotix.socialapp.widget.SectionIndexed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupContactAdapter extends RecyclerView.Adapter<GroupContactAdapter.GroupContactViewHolder> implements SectionIndexed, Filterable {

    private Context context;
    /**
     * Full, unfiltered list. Filtering reads it but never changes it.
     */
    private List<ChatRoom> contacts;
    /**
     * Starts as the same list object as contacts, so before any filter runs, positions index the
     * full list. An empty query points it back at contacts.
     */
    private List<ChatRoom> filteredContacts;
    /**
     * Returned unchanged by getSectionIndex. Filtering does not rebuild it.
     */
    private HashMap<String, Integer> sectionIndex;
    private ContactSelectionListener selectionListener;

    public GroupContactAdapter(Context context, ArrayList<ChatRoom> contacts, HashMap<String, Integer> sectionIndex, ContactSelectionListener selectionListener) {
        this.context = context;
        this.contacts = contacts;
        this.filteredContacts = contacts;
        this.sectionIndex = sectionIndex;
        this.selectionListener = selectionListener;
    }

    @NonNull
    @Override
    public GroupContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adaptr_group_cont, parent, false);
        return new GroupContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupContactViewHolder holder, int position) {

        // Positions refer to the filtered list, not to contacts.
        final ChatRoom contact = filteredContacts.get(position);

        String mediaType = contact.getMediaType();

        // With media type "No", the label is the stored name and the image comes from the file
        // name on the media base URL. For example, number "555" and name "Ann" give "555 - Ann".
        if (mediaType.equals("No")) {

            String loc = "https://media.example/fcm/fcm_chat/v1/" + contact.getFileName();

            ImageUtils.loadImageCropped(context, loc, holder.image);
            holder.name.setText(contact.getNumber() + " - " + contact.getName());

        } else {

            // media urls hold "name,imageUrl"; "No" marks a missing value
            String[] userDetails = contact.getMediaUrls().split(",");
            // For example, "Bob,pic.jpg" gives the label "555 - Bob" and loads "pic.jpg". "No,No"
            // falls back to the stored name and the file-name image.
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

        holder.status.setText(contact.getStatus());

        // A contact that is already a member gets the highlighted background and no checkbox, so
        // it cannot be checked again here.
        if (contact.isMember()) {
            holder.checkBox.setVisibility(View.GONE);
            holder.background.setBackgroundResource(R.color.recycler_itemselected);
        } else {
            holder.background.setBackgroundResource(R.color.cardview_light_background);
            holder.checkBox.setVisibility(View.VISIBLE);
            // The old listener is removed before the checked state is restored. Otherwise
            // setChecked on a recycled holder would fire the previous row's listener and report a
            // change nobody made.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(contact.isChecked());
            holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The flag is kept on the ChatRoom so it survives recycling and filtering.
                    // Each bind restores it from there.
                    contact.setChecked(buttonView.isChecked());

                    selectionListener.onContactSelectionChanged(isChecked, contact);

                }
            });
        }

    }

    @Override
    public HashMap<String, Integer> getSectionIndex() {
        return this.sectionIndex;
    }

    @Override
    public int getItemCount() {
        return filteredContacts.size();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter. Android runs performFiltering on a worker thread and
        // publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                List<ChatRoom> result;
                // An empty query shows the whole list again.
                if (charString.isEmpty()) {
                    result = contacts;
                } else {
                    // Names match case-insensitively and numbers by plain substring. For example,
                    // "an" matches "Ann", and "55" matches "555".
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
                // Swaps the displayed list and redraws every row, since positions no longer line
                // up.
                filteredContacts = (ArrayList<ChatRoom>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class GroupContactViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public TextView name;

        public TextView status;

        public CheckBox checkBox;

        public LinearLayout background;

        public GroupContactViewHolder(@NonNull View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.cont_image);
            name = (TextView) itemView.findViewById(R.id.cont_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.chk_state);
            status = (TextView) itemView.findViewById(R.id.cont_status);
            // This layout's background colour is what marks a row as a member.
            background = (LinearLayout) itemView.findViewById(R.id.llayout_background);
        }
    }
}
