/*
 * Builds two lists from the local contact table when the screen opens and gives each its own
 * adapter, with this activity as the listener for both. Unregistered contacts are read into
 * ChatRoom objects and registered ones into ContactItem objects, and each cursor is closed before
 * the next query runs. A tap in the invite list opens a messaging app with a prefilled invitation,
 * and the toolbar's up arrow closes the screen.
 */
package com.welrotix.socialapp.main_package.timeline.invite;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.data.model.ChatRoom;
import app.chat.database.ChatDatabaseHelper;

import com.app.data.model.ContactItem;
import com.welrotix.socialapp.R;
import com.welrotix.socialapp.main_package.timeline.adapter.ContactInviteAdapter;
import com.welrotix.socialapp.main_package.timeline.adapter.InviteAdapter;

import java.util.ArrayList;

/**
 * Invite screen. The upper list holds the phone contacts that are not on the app yet, to call or
 * invite; the lower list the contacts already on the app. Both come from the local contact table.
 */
public class InvitePeople extends AppCompatActivity implements InviteAdapter.InviteSelectionListener, ContactInviteAdapter.ContactSelectListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_people);
        Toolbar toolbar = (Toolbar) findViewById(R.id.invite_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar set on the line before, so it is not null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ChatDatabaseHelper db = new ChatDatabaseHelper(this);
        ArrayList<ChatRoom> inviteContacts = new ArrayList<>();
        Cursor cursor = db.getNonRegisteredContacts();
        // Every column is looked up by name on each row. Both queries must return _name, _number,
        // _image and _register_status, because getColumnIndex gives -1 for a missing column and
        // getString cannot read column -1.
        while (cursor.moveToNext()) {
            ChatRoom contact = new ChatRoom();
            contact.setName(cursor.getString(cursor.getColumnIndex("_name")));
            contact.setNumber(cursor.getString(cursor.getColumnIndex("_number")));
            contact.setImage(cursor.getString(cursor.getColumnIndex("_image")));
            contact.setRegistrationStatus(cursor.getString(cursor.getColumnIndex("_register_status")));
            inviteContacts.add(contact);
        }
        cursor.close();

        ArrayList<ContactItem> appContacts = new ArrayList<>();
        cursor = db.getRegisteredContacts();
        while (cursor.moveToNext()) {
            appContacts.add(new ContactItem(cursor.getString(cursor.getColumnIndex("_name")),
                    cursor.getString(cursor.getColumnIndex("_number")),
                    cursor.getString(cursor.getColumnIndex("_image")),
                    cursor.getString(cursor.getColumnIndex("_register_status"))));
        }
        cursor.close();

        RecyclerView inviteList = (RecyclerView) findViewById(R.id.invite_list);
        inviteList.setLayoutManager(new LinearLayoutManager(this));
        // The last argument passes this activity to the adapter as its InviteSelectionListener.
        inviteList.setAdapter(new InviteAdapter(this, inviteContacts, this));

        RecyclerView contactList = (RecyclerView) findViewById(R.id.contact_list);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        // The last argument passes this activity to the adapter as its ContactSelectListener.
        contactList.setAdapter(new ContactInviteAdapter(this, appContacts, this));
    }

    /**
     * A tap on a row opens a text message to that contact with the app's link.
     */
    @Override
    public void onInviteSelected(ChatRoom c) {
        // ACTION_SENDTO with an smsto: URI is handled only by messaging apps and addresses the
        // message to the contact's number. The "sms_body" extra prefills the text, which ends with
        // a store link built from this app's package name.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + c.getNumber()));
        smsIntent.putExtra("sms_body", "Install this app so we can connect each other :  "
                + "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(smsIntent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns true so the up navigation counts as handled after finish() closes the screen.
        finish();
        return true;
    }
}
