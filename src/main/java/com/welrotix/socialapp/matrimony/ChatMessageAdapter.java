/*
 * Binds chat messages to rows of a RecyclerView, showing each one either as a sent bubble or a
 * received bubble. The choice depends on whether the sender id matches the "userid" stored in the
 * "matrimony" shared preferences. Each row gets its message text and a reformatted clock time. A
 * date header is shown only on the last row and on rows whose next message falls on a different
 * day.
 */
package com.welrotix.socialapp.matrimony;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrotix.socialapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatMessageAdapter
        extends RecyclerView.Adapter<ChatMessageAdapter.MessageViewHolder> {

    private List<ChatMessage> messages;
    private Context context;
    /**
     * formattedTime is a field rather than a local, so each bind overwrites it before splitting it
     * into date and clock parts.
     */
    String currentUserId, formattedTime;

    public ChatMessageAdapter(Context context, List<ChatMessage> messages) {
        this.messages = messages;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {

        ChatMessage message = messages.get(position);
        // The preferences are read on every bind, so a changed "userid" takes effect for rows
        // bound afterwards.
        SharedPreferences reg1 = context.getSharedPreferences("matrimony", Context.MODE_PRIVATE);
        currentUserId = reg1.getString("userid", "Not Available");

        // Both bubbles receive the same text; the visibility switch below decides which one is
        // seen.
        holder.senderMsgText.setText(message.getMessage());
        holder.recMsgText.setText(message.getMessage());

        try {
            // The stored time is parsed as 24-hour "yyyy-MM-dd HH:mm:ss" and re-rendered in
            // 12-hour form, e.g. a clock part of 14:05:00 becomes "02:05 PM".
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date newDate = inputFormat.parse(message.getTime());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
            formattedTime = dateFormat.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The output pattern has two spaces, so the split gives three parts: the date, the clock
        // time, and the AM/PM marker, which are rejoined for the time labels.
        String[] datetime = formattedTime.split(" ");
        holder.dateText.setText(datetime[0]);
        holder.senderTimeText.setText(datetime[1] + " " + datetime[2]);
        holder.recTimeText.setText(datetime[1] + " " + datetime[2]);

        // A sender id different from the stored user id means the message came from the other
        // party, so only the received layout is shown.
        if (!message.getSenderId().equals(currentUserId)) {
            holder.senderLayout.setVisibility(View.GONE);
            holder.recLayout.setVisibility(View.VISIBLE);
        } else {
            holder.recLayout.setVisibility(View.GONE);
            holder.senderLayout.setVisibility(View.VISIBLE);
        }
        // The last position has no following message to compare with, so its date is always shown.
        if (position == messages.size() - 1) {
            holder.dateText.setVisibility(View.VISIBLE);
        } else {
            // Only the date part of the raw time strings is compared, so two messages on the same
            // day share one header and the header stays hidden on this row.
            if (messages.get(position).getTime().split(" ")[0].equals(messages.get(position + 1).getTime().split(" ")[0])) {
                holder.dateText.setVisibility(View.GONE);
            } else {
                holder.dateText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_list_row, parent, false);
        return new MessageViewHolder(itemView);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView senderMsgText, recMsgText, senderTimeText, recTimeText, dateText;
        LinearLayout senderLayout, recLayout;


        public MessageViewHolder(View view) {
            super(view);
            senderMsgText = (TextView) view.findViewById(R.id.sender_msg);
            recMsgText = (TextView) view.findViewById(R.id.rec_msg);
            senderTimeText = (TextView) view.findViewById(R.id.time_sender);
            recTimeText = (TextView) view.findViewById(R.id.time_rec);
            dateText = view.findViewById(R.id.date);
            senderLayout = (LinearLayout) view.findViewById(R.id.lin_sender);
            recLayout = (LinearLayout) view.findViewById(R.id.lin_rec);
        }
    }
}
