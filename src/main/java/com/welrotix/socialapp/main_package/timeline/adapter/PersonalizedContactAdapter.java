/*
 * Lists chat rooms that carry a personalization or a chat lock, and lets the user clear either
 * one. Binding shows the real name next to the alias, shows the remove button only for
 * personalized rooms and the reset button only for locked ones. Each clear path writes "No" values
 * through ChatDatabaseHelper, copies the same values into the matching rooms of the shared
 * ChatListCache.chatList, and removes the row here only when the database call returns 1. Reset
 * instead stores the room in ClientHolder.client and opens Screen_LockSetting. Removed rows leave
 * the same list object the caller passed in.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.data.model.ChatRoom;
import app.chat.database.ChatDatabaseHelper;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.emoji.EmojiconTextView;
import com.welrotix.socialapp.main_package.timeline.chat.ClientHolder;
import com.welrotix.socialapp.main_package.timeline.chat.ChatListCache;
import com.welrotix.socialapp.main_package.timeline.chat.Screen_LockSetting;
import com.welrotix.socialapp.utils.ImageUtils;
import com.welrotix.socialapp.utils.ProfilePhotoPopup;

import java.util.List;

public  class PersonalizedContactAdapter extends RecyclerView.Adapter<PersonalizedContactAdapter.PersonalizedViewHolder> {

    private Context context;
    private List<ChatRoom> contacts;

    public PersonalizedContactAdapter(Context context,List<ChatRoom> contactItems) {
        this.contacts =  contactItems;
        this.context = context;
    }



    @Override
    public PersonalizedContactAdapter.PersonalizedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adaptr_personalizedcontact_list, parent, false);

        return new PersonalizedContactAdapter.PersonalizedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PersonalizedContactAdapter.PersonalizedViewHolder holder, int position) {
        final ChatRoom _contact = contacts.get(position);
        ImageUtils.loadImageCropped(context,"https://files.example/fcm/fcm_chat/v1/" + _contact.getImage(),holder.avatarImage);

        // Group rooms show the room name, and other rooms show the contact's name.
        if (_contact.getType().equalsIgnoreCase("group"))
            holder.originalNameText.setText(_contact.getName());
        else
            holder.originalNameText.setText(_contact.getContactName());

        // personalize data is stored as "name,image"
        String[] splitPC = _contact.getPersonalizeData().split(",");

        // For example, "Boss,No" gives the alias "Boss", and "No,No" falls back to the room name.
        if (!splitPC[0].equalsIgnoreCase("No"))
            holder.fakeNameText.setText(splitPC[0]);
        else
            holder.fakeNameText.setText(_contact.getName());

        holder.removeButton.setVisibility(_contact.getPersonalized().equalsIgnoreCase("No") ? View.GONE : View.VISIBLE);
        // Both flags are compared ignoring case, so "no" and "No" both hide a button.
        holder.resetButton.setVisibility(_contact.getChatLock().equalsIgnoreCase("No") ? View.GONE : View.VISIBLE);

        // These handlers keep the position from bind time, so the option handlers look the room up
        // again with indexOf, because earlier removals shift rows.
        holder.resetButton.setOnClickListener(v -> showPersonalizationOptions(_contact,position,v));
        holder.avatarImage.setOnClickListener(v -> showFullPhoto(_contact,v));
        holder.removeButton.setOnClickListener(v -> showRemoveOptions(position,_contact,v));
    }

    private void showPersonalizationOptions(ChatRoom _contact, int position, View v) {
        final CharSequence[] items = { "Remove", "Reset", "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(" Personalization Options ");
        // item is the index of the tapped entry in items.
        builder.setItems(items, (dialog, item) -> onResetOrRemoveOption(items,_contact,position,dialog,item));

        builder.show();
    }

    private void onResetOrRemoveOption(CharSequence[] items, ChatRoom _contact, int position, DialogInterface dialog, int item) {
        // The labels are compared as text, so "Cancel" matches neither branch and only dismisses
        // the dialog.
        if (items[item].equals("Reset")) {
            openResetPassword(_contact);
        }
        if (items[item].equals("Remove")) {
            ChatDatabaseHelper cDb = new ChatDatabaseHelper(context);

            // This needs the room to still be in this list, because indexOf returns -1 for a room
            // that is not found.
            position = contacts.indexOf(_contact);
            // Both lock values become "No", and the result is compared with 1 below before the
            // cache and the list are touched.
            int removedFlag = cDb.updatePassword(contacts.get(position).getChatRoomId(),contacts.get(position).getUid(),"No","No");
            Log.e("removedflag>>", "" + removedFlag);
            if (removedFlag == 1) {

                if (ChatListCache.chatList.size() > 0) {
                    // Only fields change inside the loop, not the list's structure, so the
                    // for-each loop keeps going through the whole cache.
                    for (ChatRoom client : ChatListCache.chatList) {

                        if (client.getChatRoomId().equals(_contact.getChatRoomId())) {
                            // indexOf finds the first equal element, which here is the client
                            // found by the loop.
                            int index = ChatListCache.chatList.indexOf(client);
                            ChatListCache.chatList.get(index).setChatLock("No");
                            ChatListCache.chatList.get(index).setLockPin("No");
                        }
                    }
                }

                Toast.makeText(context, "Removed", Toast.LENGTH_SHORT).show();
                // The same index goes to remove and to notifyItemRemoved, so the list and the view
                // stay in step.
                contacts.remove(position);
                notifyItemRemoved(position);
            }

        }
        // Reached for every choice, including Cancel and a failed update.
        dialog.dismiss();
    }

    private void openResetPassword(ChatRoom _contact) {
        // the lock screens act on the room in the holder: the chat list's own room where it holds one
        ClientHolder.client = _contact;
        // The last cached room with the same id wins, replacing the passed room in the holder.
        for (ChatRoom room : ChatListCache.chatList) {
            if (room.getChatRoomId().equals(_contact.getChatRoomId())) {
                ClientHolder.client = room;
            }
        }
        Intent intent = new Intent(context, Screen_LockSetting.class);
        intent.putExtra("Action","Reset Password");
        // ChatRoom must be Serializable or Parcelable for this putExtra to compile. Since no
        // FLAG_ACTIVITY_NEW_TASK is added, context must be an Activity.
        intent.putExtra("SelectedContact", _contact);
        context.startActivity(intent);
    }

    private void showFullPhoto(ChatRoom _contact, View v) {
        // Tapping an avatar also replaces whatever room the reset path stored earlier in the
        // shared holder.
        ClientHolder.client = _contact;
        new ProfilePhotoPopup(context,R.layout.popup_profile_photo_full,v, "https://files.example/fcm/fcm_chat/v1/" + _contact.getImage() ,null);
    }

    private void showRemoveOptions(int position,ChatRoom _contact, View v) {
        final CharSequence[] items = { "Remove", "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(" Personalization Options ");
        builder.setItems(items, (dialog, item) -> onRemoveOption(items,position,_contact,dialog,item));

        builder.show();
    }

    private void onRemoveOption(CharSequence[] items, int position, ChatRoom _contact, DialogInterface dialog, int item) {
        if (items[item].equals("Remove")) {
            ChatDatabaseHelper cDb = new ChatDatabaseHelper(context);

            position = contacts.indexOf(_contact);
            // Clears the personalization flag and writes "No,No", which bind reads as no alias
            // name and no alias image.
            int removedFlag = cDb.updatePersonalizeData(contacts.get(position).getChatRoomId(),"No","No,No");
            Log.e("removedflag>>", "" + removedFlag);
            if (removedFlag == 1) {

                if (ChatListCache.chatList.size() > 0) {
                    for (ChatRoom client : ChatListCache.chatList) {

                        if (client.getChatRoomId().equals(_contact.getChatRoomId())) {
                            int index = ChatListCache.chatList.indexOf(client);
                            // Keeps the cached room in line with the database, in the same format
                            // that bind parses.
                            ChatListCache.chatList.get(index).setPersonalized("No");
                            ChatListCache.chatList.get(index).setPersonalizeData("No,No");
                        }
                    }
                }

                Toast.makeText(context, "Removed", Toast.LENGTH_SHORT).show();
                contacts.remove(position);
                // Only the removed row is notified, and rows below it slide up.
                notifyItemRemoved(position);
            }

        }
        dialog.dismiss();
    }


    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A view type for each position gives each row its own recycle pool, so a holder is reused
        // only for the same position.
        return position;
    }

    public static class PersonalizedViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;
        ImageView removeButton,resetButton;
        EmojiconTextView originalNameText;
        EmojiconTextView fakeNameText;

        PersonalizedViewHolder(View itemView) {
            super(itemView);

            this.avatarImage = (ImageView) itemView.findViewById(R.id.original_image_cover);
            this.removeButton = (ImageView) itemView.findViewById(R.id.remove_personalize);
            this.originalNameText = (EmojiconTextView) itemView.findViewById(R.id.original_nametv);
            this.fakeNameText =  (EmojiconTextView) itemView.findViewById(R.id.fake_nametv);
            // No cast here, because the generic findViewById infers ImageView from the field.
            this.resetButton  = itemView.findViewById(R.id.reset_chat);
        }
    }

}
