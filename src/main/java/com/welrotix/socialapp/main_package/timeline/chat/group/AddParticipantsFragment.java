/*
 * Lets a group member pick registered contacts to add to a group and sends the picks to the chat
 * server. onCreate reads the current member list, group id and user id from the arguments.
 * onCreateView builds one row per registered contact from the local database, reusing the member's
 * own object when the contact already belongs to the group, and builds a first-letter index for
 * the adapter. The adapter reports each tick through onContactSelectionChanged into the shared
 * SelectedContacts.contacts list. The menu's next action joins those picks into one string for
 * addParticipants.
 */
package com.welrotix.socialapp.main_package.timeline.chat.group;

import android.app.Fragment;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.database.ChatDatabaseHelper;
import app.chat.data.model.ChatRoom;
import app.chat.data.model.SelectedContacts;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.chat.ClientHolder;
import com.welrotix.socialapp.main_package.timeline.invite.InvitePeople;
import com.welrotix.socialapp.main_package.timeline.adapter.GroupContactAdapter;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.widget.ItemDividerDecoration;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddParticipantsFragment extends Fragment implements ContactSelectionListener {
    private Context context;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private GroupContactAdapter adapter;
    private RelativeLayout noRegisteredView;
    /**
     * Rows for the adapter, filled once in onCreateView in cursor order; group members appear as
     * their memberList objects, other contacts as new ChatRoom objects.
     */
    private ArrayList<ChatRoom> contacts = new ArrayList<>();
    /**
     * Current group members passed in by the caller; onCreateView reads its size, so the arguments
     * must carry this list.
     */
    private ArrayList<ChatRoom> memberList;
    private String myUserId, groupId;
    private View rootView;

    /**
     * Sends one GET with the group id, the joined picks, the open chat room's id and the user's id
     * as query parameters; users has the form built in onOptionsItemSelected, e.g. "u7,1/u9,1".
     * Only when the JSON "error" field is false is the host activity finished, which also closes
     * the group details stacked beneath in the same activity. A true flag, unparsable JSON or a
     * network failure is only logged, and the screen stays open.
     */
    private void addParticipants(final String users){
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                "https://chat.example/fcm/fcm_chat/v1/add_participants_asuser?g_id="+groupId+
                "&g_detail="+users+"&chatroomid="+ ClientHolder.client.getChatRoomId()+"&userId="+myUserId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            boolean error = json.getBoolean("error");
                            if (!error) {
                                getActivity().finish();
                                Toast.makeText(context,"Added successfully",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Log.e("", "json parsing error: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        Log.e("", "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                    }
                });
        AppController.getInstance().addToRequestQueue(strRequest);
    }

    @Override
    public void onContactSelectionChanged(boolean b,ChatRoom object) {
        int cboSize = SelectedContacts.contacts.size();
        if (b) {
            SelectedContacts.contacts.add(object);
        } else {
         for (int i=0; i<cboSize; i++){
             if (SelectedContacts.contacts.get(i).getUid().equals(object.getUid())) {
                 SelectedContacts.contacts.remove(i);
                 break;
             }
         }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the host never calls onCreateOptionsMenu, and the search and next actions
        // would not appear.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // These keys match the ones set by GroupDetailFragment.openAddParticipants.
            memberList = (ArrayList<ChatRoom>) getArguments().getSerializable("memberlist");
            groupId = getArguments().getString("groupId");
            myUserId = getArguments().getString("myuserID");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first means the menu holds only newgroup_menu's items.
        menu.clear();
        inflater.inflate(R.menu.newgroup_menu, menu);
        SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) menu
                .findItem(R.id.groupcont_search).getActionView();
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getActivity().getComponentName()));
        // Lets the expanded search field take the whole toolbar width instead of the default cap.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String query) {
                // adapter stays null when there are no registered contacts, so typing then does
                // nothing. The list narrows on every keystroke, and returning false leaves the
                // SearchView's own handling in place.
                if (adapter != null)
                    adapter.getFilter().filter(query);
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Submitting filters the same way, so pressing enter gives the same list as
                // typing.
                if (adapter != null)
                    adapter.getFilter().filter(query);
                return false;
            }


        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_new_participants, container,
                false);
        // The container's context is kept for the database, adapter, intents and toasts used
        // later.
        context = container.getContext();
        // each opening starts its picks afresh
        SelectedContacts.contacts = new ArrayList<>();
        // the group details hid the action bar that holds this screen's menu
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        noRegisteredView = (RelativeLayout) rootView
                .findViewById(R.id.item_no_reg);
        Button inviteButton = (Button) rootView
                .findViewById(R.id.invite_btn);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inviteIntent = new Intent(context,InvitePeople.class);
                startActivity(inviteIntent);
            }
        });
        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.gm_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager((LinearLayoutManager)layoutManager);
        // Reads every registered contact from the local chat database. The cursor and helper are
        // closed at the end of this method, after the rows have been copied into ChatRoom objects.
        ChatDatabaseHelper db = new ChatDatabaseHelper(context);
        Cursor cur = db.getRegisteredContacts();
        if (cur.getCount()>0) {
            if (cur.moveToFirst()) {
                final HashMap<String, Integer> mapindex = new LinkedHashMap<>();
                // pos counts rows from 1, so mapindex values are 1-based positions; contactcount
                // holds the index of the matching member.
                int contactcount=0, pos=0, memberListSize = memberList.size();
                boolean exists;
                do {
                    exists = false;
                    pos++;
                    ChatRoom ct = new ChatRoom();
                    String contactId = cur.getString(cur
                            .getColumnIndex("_uid"));
                    // Linear scan of the members for this contact's uid, where the first match
                    // wins.
                    for (int i=0; i < memberListSize; i++) {
                        if (memberList.get(i).getUid().equals(contactId)) {
                            contactcount = i;
                            exists = true;
                            break;
                        }
                    }
                    if (exists) {
                        // The member object itself goes into the list, flagged as a member, so the
                        // adapter can tell which contacts are already in the group. It is the same
                        // object held in memberList.
                        memberList.get(contactcount).setMember(true);
                        ct = memberList.get(contactcount);
                    } else {
                        // Contacts outside the group are built from the row's columns and flagged
                        // as non-members.
                        ct.setPersonalize(cur.getString(cur
                                .getColumnIndex("_personalize")));
                        ct.setPersonalizeData(cur.getString(cur
                                .getColumnIndex("_personalizedata")));
                        ct.setName(cur.getString(cur
                                .getColumnIndex("_name")));
                        ct.setProfileStatus(cur.getString(cur
                                .getColumnIndex("_profilestatus")));
                        ct.setImage(cur.getString(cur
                                .getColumnIndex("_image")));
                        ct.setChatRoomId(cur.getString(cur
                                .getColumnIndex("_chatrid")));
                        ct.setNumber(cur.getString(cur
                                .getColumnIndex("_number")));
                        ct.setUid(contactId);
                        ct.setMember(false);
                    }
                    // Every row starts unselected, as SelectedContacts.contacts does.
                    ct.setSelected(false);
                    // The first letter of the name, upper-cased, is keyed to the position of the
                    // first contact that starts with it, and LinkedHashMap keeps the letters in
                    // the order they were met. For the names "alice", "Bob" and "amy" at positions
                    // 1, 2 and 3, the map becomes A=1, B=2, because "amy" finds A already present.
                    // A name must hold at least one character, or substring throws.
                    String index = ct.getName().substring(0, 1);
                    index = index.toUpperCase();
                    if (!mapindex.containsKey(index))
                        mapindex.put(index, pos);
                    contacts.add(ct);
                } while (cur.moveToNext());
                // The fragment passes itself as the ContactSelectionListener, so ticks in the list
                // reach onContactSelectionChanged.
                adapter = new GroupContactAdapter(context, contacts,
                        mapindex,this);
                recyclerView.setAdapter(adapter);
                ItemDividerDecoration itemDecoration = new ItemDividerDecoration(context);
                recyclerView.addItemDecoration(itemDecoration);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            }
        } else {
            // With no registered contacts the list is hidden in favour of the view holding the
            // invite button, and adapter stays null.
            recyclerView.setVisibility(View.GONE);
            noRegisteredView.setVisibility(View.VISIBLE);
        }
        cur.close();
        db.close();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        View view;
        String message;

        switch (item.getItemId()) {
            // The next action needs at least one pick and a network connection. Otherwise a
            // snackbar says which one is missing, and the item still counts as handled.
            case R.id.cgroup_next:

                if (SelectedContacts.contacts.size()>0) {
                    if (ConnectivityReceiver.isNetworkConnected()) {
                        StringBuffer buf = new StringBuffer();
                        // Each pick becomes "uid,1/". For picks u7 and u9 the buffer holds
                        // "u7,1/u9,1/", and after its last character is deleted, "u7,1/u9,1" is
                        // sent.
                        for (ChatRoom ct : SelectedContacts.contacts) {
                            buf.append(ct.getUid()+",1/");
                        }
                        // drop the trailing "/" separator
                        buf.deleteCharAt(buf.length() - 1);
                        addParticipants(buf.toString());
                        return true;
                    } else
                        message = "Connect to internet !";
                } else
                    message = "Select any one contact !";

                view = rootView;
                Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();

                return true;
            // The search item is consumed here, because its SearchView handles queries itself.
            case R.id.groupcont_search:
                return true;

            // Any other item returns false, so the activity may handle it.
            default:
                break;
        }
        return false;

    }
}
