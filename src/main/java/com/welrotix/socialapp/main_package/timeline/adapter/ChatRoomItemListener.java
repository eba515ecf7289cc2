/*
 * Reacts to taps on one chat room row of ChatListAdapter. Outside selection mode, a long press
 * opens a Block/Delete/Cancel dialog handled by OptionsClickListener, and a short tap opens
 * ChatActivity for the room. In selection mode, every tap toggles the room's selected flag
 * instead.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.chat.data.model.ChatRoom;

import com.welrotix.socialapp.main_package.timeline.chat.ChatActivity;
import com.welrotix.socialapp.utils.AppController;

class ChatRoomItemListener implements ItemCheckedListener {
    final ChatListAdapter adapter;
    final ChatRoom room;

    ChatRoomItemListener(ChatListAdapter chatListAdapter, ChatRoom chatRoom) {
        this.adapter = chatListAdapter;
        this.room = chatRoom;
    }


    @Override
    public void onItemChecked(View view, int position, boolean isLongClick) {
        if(!adapter.selectionMode) {
            if (isLongClick) {
                CharSequence[] options = {"Block", "Delete", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
                builder.setTitle("Options ");
                // The current user's id is read each time the dialog opens and passed on, so the
                // block request and BlockResponseListener can record who blocked.
                String myId = AppController.getInstance().getPrefManager().getUser().getUserId();
                // position is the row's position at long-press time; OptionsClickListener later
                // removes the list entry at that index.
                builder.setItems(options, new OptionsClickListener(this, options, view, myId, position));
                builder.show();
            } else {
                Intent intent = new Intent(adapter.context, ChatActivity.class);
                // ChatActivity gets only the room id, under the "chat_room_id" key.
                intent.putExtra("chat_room_id", room.getChatRoomId());
                adapter.context.startActivity(intent);
            }
        }else {
            // A tap checks or unchecks the room, and its check box shows it.
            room.setSelected(!room.isSelected());
            // Rebinding just this row is enough to redraw its check state.
            adapter.notifyItemChanged(position);
        }
    }
}
