/*
 * Lists personalized contacts read from the local chat database. onCreateView sets the host's
 * title, puts a back arrow on the activity toolbar, copies every row of getPersonalizedContacts
 * into ChatRoom objects for the adapter, and shows either the list or an empty-state panel. All
 * loading happens once and synchronously during view creation, and the list is not reloaded
 * afterwards.
 */
package com.welrotix.socialapp.main_package.timeline.profile;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.data.model.ChatRoom;

import app.chat.database.ChatDatabaseHelper;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.main_package.timeline.adapter.PersonalizedContactAdapter;
import com.welrotix.socialapp.utils.DividerItemDecoration;

import java.util.ArrayList;

public class PersonalizedProfileFragment extends Fragment {
    private RecyclerView personalizemyrecyler;
    private LinearLayout messageVisibility;
    private TextView persoanlize_message;
    private Context mContext;
    /**
     * The list given to the adapter, filled in place while the cursor is read.
     */
    private ArrayList<ChatRoom> arrayList;
    private PersonalizedContactAdapter mPersonalizedAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_personalized_profile, container, false);
        mContext = container.getContext();
        ((MyTimeline)getActivity()).getSupportActionBar().setTitle("Personalized profiles");

        final Toolbar toolbar = getActivity().findViewById(R.id.timeline_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The arrow is cleared before going back, so it does not stay on the shared activity
        // toolbar for the next screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setNavigationIcon(null);
                getActivity().onBackPressed();
            }
        });

        messageVisibility = view.findViewById(R.id.messageVisibility);
        persoanlize_message = view.findViewById(R.id.persoanlize_message);
        personalizemyrecyler = view.findViewById(R.id.recycler_personalized_contact);

        LinearLayoutManager myLayoutmanager = new LinearLayoutManager(mContext);
        personalizemyrecyler.setLayoutManager(myLayoutmanager);
        personalizemyrecyler.setItemAnimator(new DefaultItemAnimator());
        personalizemyrecyler.addItemDecoration(new DividerItemDecoration(mContext, 1, 36));

        arrayList = new ArrayList<ChatRoom>();
        mPersonalizedAdapter = new PersonalizedContactAdapter(mContext, arrayList);
        personalizemyrecyler.setAdapter(mPersonalizedAdapter);

        ChatDatabaseHelper mDb = new ChatDatabaseHelper(mContext);
        Cursor cc = mDb.getPersonalizedContacts();

        // With rows, the list and its message are shown and the empty panel is hidden. With none,
        // the reverse.
        if (cc.getCount() > 0) {
            // A new cursor sits before the first row, so it must move there before the do-while
            // reads a row and then advances.
            cc.moveToFirst();
            personalizemyrecyler.setVisibility(View.VISIBLE);
            persoanlize_message.setVisibility(View.VISIBLE);
            messageVisibility.setVisibility(View.GONE);
            do {
                ChatRoom room = new ChatRoom();
                // Each column is looked up by name on every row and read as a string.
                room.setId(cc.getString(cc.getColumnIndex("_id")));
                room.setName(cc.getString(cc.getColumnIndex("_name")));
                room.setNumber(cc.getString(cc.getColumnIndex("_number")));
                room.setProfileName(cc.getString(cc.getColumnIndex("_profilename")));
                room.setImage(cc.getString(cc.getColumnIndex("_image")));
                room.setDisplayType(cc.getString(cc.getColumnIndex("_displaytype")));
                room.setPassword(cc.getString(cc.getColumnIndex("_password")));
                room.setRecoverText(cc.getString(cc.getColumnIndex("_recovertext")));
                // Fixed to "registered" rather than read from a column.
                room.setRegistrationStatus("registered");
                room.setChatRoomId(cc.getString(cc.getColumnIndex("_chatrid")));
                room.setUid(cc.getString(cc.getColumnIndex("_uid")));
                room.setLastSeen(cc.getString(cc.getColumnIndex("_lastseen")));
                room.setTopic(cc.getString(cc.getColumnIndex("_topic")));
                room.setPersonalize(cc.getString(cc.getColumnIndex("_personalize")));
                room.setPersonalizeData(cc.getString(cc.getColumnIndex("_personalizedata")));
                room.setBlockStatus(cc.getString(cc.getColumnIndex("_blockstatus")));
                room.setBlockBy(cc.getString(cc.getColumnIndex("_blockby")));

                arrayList.add(room);
                mPersonalizedAdapter.notifyDataSetChanged();
            } while (cc.moveToNext());
        } else {
            personalizemyrecyler.setVisibility(View.GONE);
            persoanlize_message.setVisibility(View.GONE);
            messageVisibility.setVisibility(View.VISIBLE);
        }

        // Closed after copying, so the ChatRoom objects hold plain strings and do not depend on
        // the cursor.
        cc.close();
        mDb.close();

        return view;
    }

}
