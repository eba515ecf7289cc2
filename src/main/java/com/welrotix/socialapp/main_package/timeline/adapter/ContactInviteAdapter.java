/*
 * Shows a list of contacts, each row with name, number and photo, and lets a tap on a row flip
 * that contact's selected state along with a mark on the row. A query passed to the Filter narrows
 * the rows to contacts whose name or number contains it. The full list stays in contacts, while
 * rows, counts and positions are read only from filteredContacts. That list starts as the same
 * list as contacts and is replaced each time a filter result is published.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.data.model.ContactItem;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactInviteAdapter extends RecyclerView.Adapter<ContactInviteAdapter.InviteViewHolder> implements Filterable {

    public interface ContactSelectListener {
    }

    private List<ContactItem> contacts;
    /**
     * Every position that getItemCount and onBindViewHolder deal with indexes this list; contacts
     * is read only while filtering.
     */
    private List<ContactItem> filteredContacts; // The filtered list
    private Context context;

    public ContactInviteAdapter(Context context, List<ContactItem> contacts, ContactSelectListener listener) {
        this.context = context;
        this.contacts = contacts;
        this.filteredContacts = contacts; // Initially, display all contacts
    }


    public class InviteViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, numberText;
        public ImageView contactImage, callButton;
        public LinearLayout parentLayout;

        public InviteViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.invite_name);
            numberText = view.findViewById(R.id.invite_number);
            parentLayout = view.findViewById(R.id.ll_parent);
            contactImage = view.findViewById(R.id.invite_img);
            callButton = view.findViewById(R.id.invite_call);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @Override
    public InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adaptr_add_emergency, parent, false);
        String currentUserId = AppController.getInstance().getPrefManager().getUser().getId();
        return new InviteViewHolder(view);
    }

    /**
     * Flips the row's mark and the contact's stored selection together. onBindViewHolder sets the
     * mark from isSelected, so the two stay in step as long as they agreed when the row was bound.
     */
    private void toggleSelected(InviteViewHolder holder, ContactItem contact, View v) {
        holder.callButton.setVisibility(holder.callButton.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        contact.toggleSelected(context);
    }

    @Override
    public void onBindViewHolder(InviteViewHolder holder, int position) {
        final ContactItem contact = filteredContacts.get(position); // Use filtered list

        // Contacts with status not_registered are not given their image name; only other contacts
        // have getImage() appended to the base address.
        if (contact.getStatus().equals("not_registered")) {
            ImageUtils.loadImageCropped(context, "", holder.contactImage);
        } else {
            ImageUtils.loadImageCropped(context, "https://api.example/fcm/fcm_chat/v1/" + contact.getImage(), holder.contactImage);
        }

        // Reset on each bind because a recycled holder may still carry the previous contact's
        // image.
        holder.callButton.setImageResource(R.drawable.input_circle_normal);
        holder.nameText.setText(contact.getName());
        holder.numberText.setText(contact.getNumber());
        holder.callButton.setVisibility( contact.isSelected(context) ? View.VISIBLE : View.INVISIBLE);

        // Set on every bind so the listener captures this position's contact and holder rather
        // than ones from an earlier bind.
        holder.parentLayout.setOnClickListener(v -> toggleSelected(holder, contact, v));
    }

    @Override
    public int getItemCount() {
        return filteredContacts.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on the Filter's worker thread. An empty query hands back contacts itself.
                // Otherwise names are compared lower-cased and numbers as typed, so "AL" matches
                // the name "alice" and "555" matches any number containing 555.
                String charString = charSequence.toString();
                List<ContactItem> result;
                if (charString.isEmpty()) {
                    result = contacts; // Show all items if the query is empty
                } else {
                    List<ContactItem> filteredList = new ArrayList<>();
                    for (ContactItem contact : contacts) {
                        if (contact.getName().toLowerCase().contains(charString.toLowerCase()) ||
                                contact.getNumber().contains(charSequence)) {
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
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread; the list is swapped and the whole list refreshed
                // together, so the item count and the bound rows come from the same list.
                filteredContacts = (ArrayList<ContactItem>) filterResults.values;
                notifyDataSetChanged(); // Notify dataset changes
            }
        };
    }
}
