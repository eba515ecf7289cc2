/*
 * Lets the user pick registered contacts for a new group. onCreateView reads the contacts from the
 * local chat database into a checkbox list and sets up a horizontal strip of chosen contacts. Each
 * checkbox change calls onContactSelectionChanged, which updates the static
 * SelectedContacts.selected list, the count label and the strip. The options menu adds a search
 * field that filters the contact list and a Next item that opens CreateGroupFragment if at least
 * one contact is chosen. The listener and menu handlers rely on the adapters, label and list that
 * onCreateView creates.
 */
package com.welrotix.socialapp.main_package.timeline.chat.group;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.database.ChatDatabaseHelper;
import app.chat.data.model.ChatRoom;
import app.chat.data.model.SelectedContacts;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.invite.InvitePeople;
import com.welrotix.socialapp.utils.DividerItemDecoration;
import com.welrotix.socialapp.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the ContactSelectionListener for its own ContactsAdapter, so checkbox events from list
 * rows come back to this fragment.
 */
public class NewGroupFragment extends Fragment implements ContactSelectionListener{

    private ContactsAdapter contactsAdapter;
    private SelectedContactsAdapter selectedAdapter;
    private TextView countText;
    /**
     * Count of registered contacts kept as a string, because it is only ever concatenated into the
     * label or put in the Bundle for the next screen.
     */
    private String totalContacts;
    private RecyclerView selectedRecycler;
    private LinearLayoutManager layoutManager;
    private Context context;
    private SearchView searchView;
    private Toolbar toolbar = null;

    @Override
    public void onContactSelectionChanged(boolean b, ChatRoom chatRoom) {
        // A checked box appends the contact. An unchecked box scans the list by uid rather than by
        // object, and removes entries whose uid matches the contact's.
        if (b){
            SelectedContacts.selected.add(chatRoom);
        }else {
            for (int i = 0; i < SelectedContacts.selected.size(); i++) {
                if (SelectedContacts.selected.get(i).getUid().equals(chatRoom.getUid())) {
                    SelectedContacts.selected.remove(i);
                }
            }
        }
        int checkedcount = SelectedContacts.selected.size();
        // With 2 chosen out of 5 rows read from the database, the label reads " 2 outOf 5".
        countText.setText(" "+checkedcount+" outOf "+totalContacts);
        // The strip's adapter holds this same list instance, so a notify is enough to show the
        // change.
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the host activity before this fragment's own menu is inflated, so
        // only this fragment's items show.
        menu.clear();
        inflater.inflate(R.menu.newgroup_menu,menu);

        SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.groupcont_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Lets the expanded search field use the whole toolbar width instead of the default narrow
        // width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke re-runs the filter. Returning false leaves the SearchView's
                // default handling in place.
                contactsAdapter.getFilter().filter(newText);
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                contactsAdapter.getFilter().filter(query);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_group, container, false);
        // This context is shared by both adapters, the database helper and the toast.
        context = container.getContext();
        ((NewGroup_Activity)getActivity()).getSupportActionBar().setTitle("New group");
        // The back arrow is set on the activity's toolbar, so onDetach has to clear it again.
        toolbar = getActivity().findViewById(R.id.newgrouptoolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back first collapses an open search field. Only when search is already collapsed
                // does it leave the screen, and it removes the arrow on the way out.
                if (searchView.isIconified()) {
                    toolbar.setNavigationIcon(null);
                    getActivity().onBackPressed();
                }else {
                    searchView.setIconified(true);
                }
            }
        });
        countText = (TextView) root.findViewById(R.id.participants_count);

        // A new list replaces any earlier selection each time the view is built. The strip adapter
        // below is given this exact instance.
        SelectedContacts.selected = new ArrayList<>();
        selectedRecycler = root.findViewById(R.id.rv_selected);
        selectedAdapter = new SelectedContactsAdapter(context, SelectedContacts.selected);
        selectedRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        selectedRecycler.setLayoutManager(layoutManager);
        selectedRecycler.setAdapter(selectedAdapter);

        RelativeLayout action_callerlayout = root.findViewById(R.id.view_output);
        RelativeLayout no_regUser = root.findViewById(R.id.item_no_reg);
        Button invite_btn = root.findViewById(R.id.invite_btn);
        invite_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, InvitePeople.class));
            }
        });

        RecyclerView recyclerView = root.findViewById(R.id.all_contacts);
        // The adapter keeps this list as both its full and its filtered list, so rows added in the
        // loop below appear without a filter having run.
        List<ChatRoom> contactsList = new ArrayList<>();
        contactsAdapter = new ContactsAdapter(context, contactsList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 1, 36));
        recyclerView.setAdapter(contactsAdapter);

        ChatDatabaseHelper chatHelper = new ChatDatabaseHelper(context);
        Cursor cursor = chatHelper.getRegisteredContacts();
        // getCount gives the row count, which is used for the " 0 outOf N" label and later passed
        // to CreateGroupFragment.
        totalContacts = ""+cursor.getCount();
        countText.setText(" 0 outOf "+totalContacts);
        // With no registered contacts, the list area is hidden and the invite layout with its
        // button is shown instead.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    ChatRoom chatRoom = new ChatRoom();
                    // Columns are looked up by name, so a new ChatRoom is filled from each row of
                    // the cursor.
                    chatRoom.setId(cursor.getString(cursor.getColumnIndex("_id")));
                    chatRoom.setName(cursor.getString(cursor.getColumnIndex("_name")));
                    chatRoom.setProfileName(cursor.getString(cursor.getColumnIndex("_profilename")));
                    chatRoom.setNumber(cursor.getString(cursor.getColumnIndex("_number")));
                    chatRoom.setProfileStatus(cursor.getString(cursor.getColumnIndex("_profilestatus")));
                    chatRoom.setImage(cursor.getString(cursor.getColumnIndex("_image")));
                    chatRoom.setDisplayType(cursor.getString(cursor.getColumnIndex("_displaytype")));
                    chatRoom.setPersonalize(cursor.getString(cursor.getColumnIndex("_personalize")));
                    chatRoom.setPersonalizeData(cursor.getString(cursor.getColumnIndex("_personalizedata")));
                    chatRoom.setChatRoomId(cursor.getString(cursor.getColumnIndex("_chatrid")));
                    chatRoom.setUid(cursor.getString(cursor.getColumnIndex("_uid")));
                    contactsList.add(chatRoom);
                    contactsAdapter.notifyDataSetChanged();
                } while (cursor.moveToNext());
            }
        }else {
            action_callerlayout.setVisibility(View.GONE);
            no_regUser.setVisibility(View.VISIBLE);
        }
        // The cursor is closed once every row has been copied into ChatRoom objects.
        cursor.close();
        return root;
    }
    /**
     * Keeps the full contact list and the list currently shown. Binding and item count use the
     * shown list, while the filter always searches the full one.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> implements Filterable {
        private Context context;
        private List<ChatRoom> contacts;
        private List<ChatRoom> filteredContacts;
        private ContactSelectionListener listener;
        private ContactsAdapter(Context context, List<ChatRoom> contacts, ContactSelectionListener listener) {
            this.context = context;
            this.listener = listener;
            this.contacts = contacts;
            filteredContacts = contacts;
        }

        @Override
        public void onBindViewHolder(@NonNull ContactViewHolder holder, int i) {
            ChatRoom contact = filteredContacts.get(i);
            // A display type of "No" uses the stored name and an image path joined to a fixed
            // server prefix. Any other value uses the comma-separated personalize data.
            if(contact.getDisplayType().equals("No")){
                ImageUtils.loadImageCropped(context, "https://chat.example/fcm/fcm_chat/v1/"+contact.getImage(), holder.avatar);
                holder.nameText.setText(contact.getName());
            }else{
                Log.e("Personalize data ",contact.getPersonalizeData());
                // personalize data holds "name,image", either part may be "No"
                String[] splitData = contact.getPersonalizeData().split(",");
                // For personalize data "Boss,No" the row shows the name "Boss" and falls back to
                // the server image built from getImage.
                if(!splitData[0].equalsIgnoreCase("No")){
                    holder.nameText.setText(splitData[0]);
                }else {
                    holder.nameText.setText(contact.getName());
                }
                if(!splitData[1].equalsIgnoreCase("No")){
                    String img = splitData[1];
                    ImageUtils.loadImageCropped(context, img, holder.avatar);
                }else {
                    ImageUtils.loadImageCropped(context, "https://chat.example/fcm/fcm_chat/v1/"+contact.getImage(), holder.avatar);
                }
            }
            holder.statusText.setText(contact.getProfileStatus());
            // detach the listener of a recycled holder so setChecked does not report it for another contact
            holder.checkBox.setOnCheckedChangeListener(null);
            // The saved flag on the ChatRoom restores the checkbox of a recycled row. Setting it
            // while the listener is detached keeps it from firing a selection event.
            holder.checkBox.setChecked(contact.isSelected());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The flag is stored on the model, so the checked state survives scrolling and
                    // re-filtering.
                    contact.setSelected(compoundButton.isChecked());
                    // The strip becomes visible on the first checkbox change and is not hidden
                    // again here, even when nothing is left selected.
                    selectedRecycler.setVisibility(View.VISIBLE);
                    listener.onContactSelectionChanged(b, contact);
                }
            });
        }
        @NonNull
        @Override
        public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adaptr_group_cont, viewGroup, false);
            return new ContactViewHolder(view);
        }
        @Override
        public int getItemCount() {
            // The count follows the filtered list, so during a search only the matches are laid
            // out.
            return filteredContacts.size();
        }
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // Android's Filter runs this method on a worker thread and then calls
                    // publishResults on the UI thread.
                    String searchString = charSequence.toString();
                    List<ChatRoom> result;

                    // An empty query returns the full list itself, not a copy.
                    if (searchString.isEmpty()) {
                        result = contacts;
                    } else {
                        List<ChatRoom> tempFilteredList = new ArrayList<>();
                        for (ChatRoom contact : contacts) {

                            // Names are compared in lower case, so "ann" matches a name of "Anna".
                            // The profile name is compared against the query exactly as typed.
                            if (contact.getName().toLowerCase().contains(searchString.toLowerCase()) || contact.getProfileName().contains(charSequence)) {
                                tempFilteredList.add(contact);
                            }
                        }
                        result = tempFilteredList;
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = result;
                    return filterResults;
                }
                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Only the shown list is replaced. The selection flags live on the shared
                    // ChatRoom objects, so checked rows stay checked across searches.
                    filteredContacts = (ArrayList<ChatRoom>) filterResults.values;
                    //refresh the list with filtered data
                    notifyDataSetChanged();
                }
            };
        }
        /**
         * Looks up the row's views once, so they are not searched again on each bind.
         */
        public class ContactViewHolder extends RecyclerView.ViewHolder {
            protected TextView nameText, statusText;
            protected CheckBox checkBox;
            protected ImageView avatar;
            public ContactViewHolder(View view) {
                super(view);
                nameText = view.findViewById(R.id.cont_name);
                statusText = view.findViewById(R.id.cont_status);
                checkBox = view.findViewById(R.id.chk_state);
                avatar = (ImageView) view.findViewById(R.id.cont_image);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.cgroup_next:
                // The selected contacts are not put in the Bundle. They stay in the static
                // SelectedContacts.selected, and only the total count is passed on.
                if(SelectedContacts.selected.size() > 0){
                    Bundle bundle = new Bundle();
                    bundle.putString("totalContact",totalContacts);
                    Fragment crgroup_fm = new CreateGroupFragment();
                    crgroup_fm.setArguments(bundle);
                    FragmentTransaction crgroup_ft = getFragmentManager().beginTransaction();
                    crgroup_ft.replace(R.id.newgroup_container, crgroup_fm);
                    // Adding to the back stack lets Back return from CreateGroupFragment to this
                    // fragment.
                    crgroup_ft.addToBackStack("NewGroupFragment");
                    crgroup_ft.commit();
                }else {
                    Toast.makeText(context, "Select any one contact", Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.groupcont_search:
                // The search item is consumed here, and its SearchView handles expanding by
                // itself.
                return true;
        }
        // Returning false for any other item lets the activity or other fragments handle it.
        return false;
    }
    /**
     * Shows the chosen contacts in the horizontal strip. It binds the same list that
     * onContactSelectionChanged changes and uses the fragment's context field for image loading.
     */
    class SelectedContactsAdapter extends RecyclerView.Adapter<SelectedContactsAdapter.SelectedViewHolder>{
        ArrayList<ChatRoom> selectedContacts;

        public SelectedContactsAdapter(Context context, ArrayList<ChatRoom> selectedContacts){
            this.selectedContacts = selectedContacts;
        }

        @Override
        public int getItemCount() {
            return this.selectedContacts.size();
        }

        @Override
        public void onBindViewHolder(SelectedViewHolder holder, final int position) {
            final ChatRoom selectedContact = selectedContacts.get(position);

            // Follows the same display-type and personalize-data rules as the contact rows, except
            // for the name fallback below.
            if (selectedContact.getDisplayType().equals("No")) {

                ImageUtils.loadImageCropped(context, "https://chat.example/fcm/fcm_chat/v1/" + selectedContact.getImage(), holder.avatar);
                holder.nameText.setText(selectedContact.getName());
            } else {
                String[] splitData = selectedContact.getPersonalizeData().split(",");
                if (!splitData[0].equalsIgnoreCase("No")) {
                    holder.nameText.setText(splitData[0]);
                } else {
                    // Unlike the contact list, the name fallback here shows the profile name and
                    // the name joined by " - ".
                    holder.nameText.setText(selectedContact.getProfileName() + " - " + selectedContact.getName());
                }
                if (!splitData[1].equalsIgnoreCase("No")) {
                    String img = splitData[1];
                    ImageUtils.loadImageCropped(context, img, holder.avatar);
                } else {
                    ImageUtils.loadImageCropped(context, "https://chat.example/fcm/fcm_chat/v1/" + selectedContact.getImage(), holder.avatar);
                }
            }
        }

        @Override
        public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adaptr_gropcont_selected, parent, false);
            return new SelectedViewHolder(view);
        }

        class SelectedViewHolder extends RecyclerView.ViewHolder{

            private ImageView avatar;
            private TextView nameText;

            public SelectedViewHolder(View itemView) {
                super(itemView);
                avatar = (ImageView) itemView.findViewById(R.id.selected_img);
                nameText = (TextView) itemView.findViewById(R.id.selected_name);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The toolbar belongs to the activity, so the back arrow is cleared only when the fragment
        // is being removed. This stops the arrow from staying after the fragment is gone.
        if (isRemoving()) {
            if (toolbar != null) {
                toolbar.setNavigationIcon(null);
            }
        }
    }

}
