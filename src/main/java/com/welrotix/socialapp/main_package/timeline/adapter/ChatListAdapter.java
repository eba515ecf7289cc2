package com.welrotix.socialapp.main_package.timeline.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.data.model.ChatRoom;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.emoji.EmojiconTextView;
import com.welrotix.socialapp.main_package.timeline.chat.Chat_HomeActivity;
import com.welrotix.socialapp.main_package.timeline.chat.ClientHolder;
import com.welrotix.socialapp.receiver.FcmIntentService;
import com.welrotix.socialapp.utils.ImageUtils;
import com.welrotix.socialapp.utils.IndicatorAnimator;
import com.welrotix.socialapp.utils.ProfilePhotoPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists chat rooms, one row per room, and filters them by name. When selectionMode is set, each
 * row shows a check box in place of the date.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatListViewHolder>
        implements Filterable {
    private List<ChatRoom> rooms;
    /**
     * This starts as the same list object as rooms, and the filter swaps it for another list.
     * Every position the adapter hands out indexes this list, not rooms.
     */
    private List<ChatRoom> filteredRooms;
    Context context;
    boolean selectionMode;

    public static class ChatListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        EmojiconTextView topicText, messageText;
        TextView dateText, unreadCountText;
        CheckBox checkBox;
        ImageView coverImage;
        LinearLayout typingIndicatorContainer;
        private ItemCheckedListener listener;

        ChatListViewHolder(View view) {
            super(view);
            coverImage =
                    view.findViewById(R.id.image_cover);
            topicText =
                    view.findViewById(R.id.text_list_topic);
            dateText = view.findViewById(R.id.text_list_date);
            unreadCountText =
                    view.findViewById(R.id.text_unread_count);
            checkBox =
                    view.findViewById(R.id.chkSelectChatGroup);
            typingIndicatorContainer =
                    view.findViewById(R.id.container_typing_indicator);
            messageText=view.findViewById(R.id.text_list_message);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);



        }

        public void setItemListener(ItemCheckedListener listener) {
            this.listener = listener;
        }

        /**
         * Both a tap and a long press go to the listener set in the last onBindViewHolder.
         * getAdapterPosition returns NO_POSITION (-1) while the row is being removed.
         */
        @Override
        public void onClick(View view) {
            listener.onItemChecked(view, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            listener.onItemChecked(view, getAdapterPosition(), true);
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }
    }

    public ChatListAdapter(Context context, List<ChatRoom> rooms, boolean selectionMode) {
        this.rooms = rooms;
        this.filteredRooms = rooms;
        this.context=context;
        this.selectionMode=selectionMode;
    }

    @Override
    public void onBindViewHolder(final ChatListViewHolder holder, final int position) {
        final ChatRoom room = filteredRooms.get(position);
        holder.messageText.setText(room.getLastMessage());

        holder.checkBox.setChecked(room.isSelected());

        // Group flag "No" marks a one-to-one room. Its picture is the room image under the server
        // base path, and its title is the room name.
        if (room.getGroupFlag().equals("No")) {
            String imagePath = "https://socialhub.example/fcm/fcm_chat/v1/" + room.getImage();
            ImageUtils.loadImageCropped(context, imagePath, holder.coverImage);
            holder.topicText.setText(room.getName());
        } else {
            // members info is "title,image"; "No" marks a missing part
            String info= room.getMembersInfo();
            // split drops trailing empty strings, so members info needs a non-empty part after the
            // comma or index 1 is out of range. For example, "Team,No" gives ["Team", "No"].
            String[] nweinfo=info.split(",");
            if (!nweinfo[0].equalsIgnoreCase("No")) {
                holder.topicText.setText(nweinfo[0]);
            }
            else {
                holder.topicText.setText(room.getName());
            }

            // A member image is used as a full URL. Otherwise the row falls back to the room image
            // on the server.
            if (!nweinfo[1].equalsIgnoreCase("No")) {
                ImageUtils.loadImageCropped(context,nweinfo[1],holder.coverImage);
            } else {
                String imagePath ="https://socialhub.example/fcm/fcm_chat/v1/" + room.getImage();
                ImageUtils.loadImageCropped(context,imagePath, holder.coverImage);
            }


        }

        // Both visibilities are set on every bind because holders are recycled between rows.
        if(selectionMode){
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.GONE);
        }
        else {
            holder.checkBox.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.VISIBLE);
        }

        // The listener captures this row's room, so it has to be set again on every bind.
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (room.getGroupFlag().equalsIgnoreCase("No")) {
                    // The room is stored in ClientHolder.client before the full view opens. The
                    // context must be a Chat_HomeActivity or the cast throws.
                    ClientHolder.client = room;
                    ((Chat_HomeActivity) context).showImageFullView(v);
                } else {
                    String m_info= room.getMembersInfo();
                    String[] n_info=m_info.split(",");

                    if(!n_info[1].equalsIgnoreCase("No")) {
                        new ProfilePhotoPopup(context, R.layout.popup_photo_full, v, n_info[1], null);
                    }
                    else{
                        new ProfilePhotoPopup(context,R.layout.popup_photo_full,v,"https://socialhub.example/fcm/fcm_chat/v1/"+room.getImage(),null);
                    }

                }
            }
        });

        // INVISIBLE rather than GONE keeps the badge's space, so the row layout doesn't shift when
        // the count goes to zero.
        if(room.getUnreadCount()==0){
            holder.unreadCountText.setVisibility(View.INVISIBLE);
        }
        else {
            holder.unreadCountText.setVisibility(View.VISIBLE);
            holder.unreadCountText.setText(String.valueOf(room.getUnreadCount()));
        }

        Log.e("contact.get_lastSeen()", room.getLastSeen());

        holder.dateText.setText(FcmIntentService.formatMessageTime(room.getLastSeen()));
        ArrayList<ImageView> indicators = new ArrayList<>();
        indicators.add((ImageView) holder.typingIndicatorContainer.findViewById(R.id.typing_indicator_dot_1));
        indicators.add((ImageView) holder.typingIndicatorContainer.findViewById(R.id.typing_indicator_dot_2));
        indicators.add((ImageView) holder.typingIndicatorContainer.findViewById(R.id.typing_indicator_dot_3));
       // Animates the three typing dots. A new animator is started on each bind.
       IndicatorAnimator indicatorAnimator = new IndicatorAnimator(indicators, 600);
        indicatorAnimator.start();
        // Replaces the holder's listener so that clicks act on the room bound here.
        holder.setItemListener(new ChatRoomItemListener(ChatListAdapter.this, room));
    }

    @Override
    public ChatListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adaptr_chatroom_list, parent, false);
        return new ChatListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return filteredRooms.size();
    }


    /**
     * Each position is its own view type, so a holder is only ever reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<ChatRoom> result;
                if (charString.isEmpty()) {
                    result = rooms;
                } else {
                    List<ChatRoom> filteredList = new ArrayList<>();
                    for (ChatRoom row : rooms) {
                        if (row.getType().equals("individual")){
                            if (row.getName().toLowerCase().contains(charString.toLowerCase())){
                                filteredList.add(row);
                            }else {
                                if (row.getMemberNames().contains(charSequence)){
                                    filteredList.add(row);
                                }
                            }
                        }else {
                            if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                filteredRooms = (ArrayList<ChatRoom>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
