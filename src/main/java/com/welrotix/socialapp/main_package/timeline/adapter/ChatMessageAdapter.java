/*
 * Feeds a RecyclerView with chat messages and shows each row as an info line, a sent bubble or a
 * received bubble, chosen from the message's kind and origin. The caller's list is held as
 * messages, and filteredMessages starts as that same list until getFilter publishes a narrower
 * one. getItemCount, getItemViewType and onBindViewHolder read the filtered list, while the
 * selection, delete and forward methods walk the full list. Selection state lives on each
 * ChatMessage: holders call countSelected so that a first long-press starts selection mode and
 * later taps toggle it, and each change is reported to ChatActivity, which the Context must be for
 * those casts to work. Media rows prefer files in the DCIM chat folders and otherwise fetch from
 * the server with Glide, writing results to disk.
 */
package com.welrotix.socialapp.main_package.timeline.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.content.res.AppCompatResources;

import app.chat.model.ChatMessage;
import app.chat.model.DeliveryStatus;
import app.chat.model.MessageOrigin;

import app.chat.database.ChatDatabaseHelper;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.emoji.EmojiconTextView;
import com.welrotix.socialapp.main_package.timeline.chat.ChatActivity;
import com.welrotix.socialapp.main_package.timeline.chat.ChatHelper;
import com.welrotix.socialapp.main_package.timeline.chat.ClientHolder;
import com.welrotix.socialapp.main_package.timeline.chat.VideoPlayActivity;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.receiver.FcmIntentService;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.ImageUtils;
import com.welrotix.socialapp.utils.ProfilePhotoPopup;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View type codes 1 to 5, returned by getItemViewType and matched again in onCreateViewHolder
     * and onBindViewHolder, so these three methods must stay in step.
     */
    private static int TYPE_INFO = 1;
    private static int TYPE_SELF = 2;
    private static int TYPE_OTHER = 3;
    private static int TYPE_SELF_DELETED = 4;
    private static int TYPE_OTHER_DELETED = 5;

    /**
     * The full shared list, with no filter applied. Selection counts, deletion and forwarding
     * always run over this list, so selected messages hidden by a filter still count.
     */
    private List<ChatMessage> messages;
    /**
     * The rows actually shown. It is the same object as messages until a filter publishes, and
     * again after an empty query.
     */
    private List<ChatMessage> filteredMessages;
    private Context context;

    /**
     * The adapter keeps the caller's list itself, not a copy. Messages that deleteSelected removes
     * are therefore gone for the caller too. Changes the caller makes show up here after a notify
     * call.
     */
    public ChatMessageAdapter(Context context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
        this.filteredMessages = messages;
    }

    /**
     * Has no body, so calling it changes nothing.
     */
    public void onReset() {
    }

    /**
     * Redraws the rows after the caller has changed the shared message list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Clears the flag on each selected message. notifyDataSetChanged sits inside the loop, so it
     * runs once per message in the list, and not at all when the list is empty.
     */
    public void unselectAll() {
        for (ChatMessage m : messages) {
            if (m.isSelected()) m.setSelected(false);
            notifyDataSetChanged();
        }
    }

    /**
     * Holders only test whether this count is zero or above zero, which is what separates starting
     * selection mode from toggling within it.
     */
    public int countSelected() {
        int c = 0;
        for (ChatMessage m : messages)
            if (m.isSelected()) c++;
        return c;
    }

    /**
     * Returns the id of the selected message that comes last in list order, parsed as an int, or 0
     * when nothing is selected. For example, with "12" and "40" selected in that order, the result
     * is 40. Integer.valueOf throws NumberFormatException on a non-numeric id such as "recent" or
     * "Blocked".
     */
    public int getLastSelectedId() {
        int i = 0;
        for (ChatMessage m : messages)
            if (m.isSelected())
                i = Integer.valueOf(m.getMessageId());
        return i;
    }

    /**
     * Counts the filtered rows, so positions given to the other callbacks index filteredMessages,
     * not messages.
     */
    @Override
    public int getItemCount() {
        return this.filteredMessages.size();
    }

    /**
     * The id is the position itself, so a row's id changes whenever rows above it are added,
     * removed or filtered out.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    // Maps the kind and origin of a message to one of the TYPE_* view types.
    @Override
    public int getItemViewType(int position) {
        // Reads the filtered list, matching the positions that getItemCount reported.
        ChatMessage message = this.filteredMessages.get(position);
        message.getKind();
        // "info" is tested before origin, so info rows get the same type whoever sent them.
        if ("info".equals(message.getKind())) return TYPE_INFO;
        else {
            String type = message.getKind();
            MessageOrigin origin = message.getOrigin();
            // For example, kind "deleted" with origin SELF gives 4. Any other origin, including
            // null, gives 5.
            if ("deleted".equals(type)) {
                if (origin == MessageOrigin.SELF) return TYPE_SELF_DELETED;
                else return TYPE_OTHER_DELETED;
            } else {
                // Every remaining kind, such as "1" for forwarded or "2" for a reply, is split
                // only by origin. Those kinds are told apart later, inside the holders.
                if (origin == MessageOrigin.SELF) {
                    return TYPE_SELF;
                } else {
                    return TYPE_OTHER;
                }
            }
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public Filter getFilter() {
        // Android's Filter runs performFiltering off the main thread and publishResults on it, so
        // only publishResults touches the adapter's display state.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<ChatMessage> result;
                // An empty query hands back the messages list object itself, so rows again track
                // the caller's list directly.
                if (charString.isEmpty()) {
                    result = messages;
                } else {
                    List<ChatMessage> filteredList = new ArrayList<>();
                    for (ChatMessage row : messages) {
                        // Matching is a case-insensitive substring test. For example, the query
                        // "Hi" keeps a message whose text is "oh hi there".
                        if (row.getText().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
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
                // Only the displayed list is swapped; messages and the selection flags on its
                // items are untouched.
                filteredMessages = (ArrayList<ChatMessage>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Each view type matches exactly one of the following checks, so only one bind path runs
        // per row.
        ChatMessage message = filteredMessages.get(position);
        if (getItemViewType(position) == TYPE_INFO) {
            InfoHolder holder = (InfoHolder) viewHolder;
            holder.bindInfo(message);
        }
        if (getItemViewType(position) == TYPE_SELF) {
            SelfMessageHolder holder = (SelfMessageHolder) viewHolder;
            holder.bindSelf(message);
        }
        if (getItemViewType(position) == TYPE_OTHER) {
            OtherMessageHolder holder = (OtherMessageHolder) viewHolder;
            holder.bindOther(message);
        }
        // A deleted message shows only "deleted", as deleteSelected marks it, never its old text.
        if (getItemViewType(position) == TYPE_SELF_DELETED || getItemViewType(position) == TYPE_OTHER_DELETED) {
            ((InfoHolder) viewHolder).changesText.setText("deleted");
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both deleted types fall through to the info layout in the last branch. That is what lets
        // onBindViewHolder cast them to InfoHolder.
        if (viewType == TYPE_INFO) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_in_chatactivity, parent, false);
            return new InfoHolder(itemView);
        } else if (viewType == TYPE_SELF) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_self, parent, false);
            return new SelfMessageHolder(itemView);
        } else if (viewType == TYPE_OTHER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_other, parent, false);
            return new OtherMessageHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_in_chatactivity, parent, false);
            return new InfoHolder(itemView);
        }
    }

    /**
     * Works on a copy so that removing items from messages does not shift the loop index. A
     * selected message of your own is deleted on the server, its text becomes "deleted" and it is
     * marked in the local database, but its row stays. A selected message from someone else is
     * only removed from the shared list and the local database. notifyDataSetChanged runs once per
     * selected message.
     */
    public void deleteSelected() {
        List<ChatMessage> copy = new ArrayList<>(messages);
        for (int x = 0; x < copy.size(); x++) {
            ChatMessage m = copy.get(x);
            if (m.isSelected()) {
                if (m.getOrigin() == MessageOrigin.SELF) {
                    // Needs ClientHolder.client to be set, because the current room id comes from
                    // it. The current user's id, the scope "Single" and the message id go with the
                    // request.
                    ChatHelper.deleteChats(context, ClientHolder.client.getChatRoomId(),
                            AppController.getInstance().getPrefManager().getUser().getUserId(),
                            "Single", m.getMessageId(), null);
                    // Changing the text makes the kept row read "deleted" the next time it is
                    // bound.
                    m.setText("deleted");
                    ChatDatabaseHelper handler = new ChatDatabaseHelper(context);
                    handler.markMessageDeleted(m.getMessageId());
                } else {
                    // Removes the message from the caller's own list too, since the adapter shares
                    // it.
                    messages.remove(m);
                    ChatDatabaseHelper handler = new ChatDatabaseHelper(context);
                    handler.deleteMessage(ClientHolder.client.getChatRoomId(), m.getMessageId());
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Calls ChatHelper.forwardMessage once per selected message, in list order, with the current
     * user's id. Selection flags are left as they are.
     */
    public void forwardSelected(int i) {
        // The target i is passed on as a string; the forwarded message is stored for the target
        // room when the server answers.
        List<ChatMessage> copy = new ArrayList<>(messages);
        for (int x = 0; x < copy.size(); x++) {
            ChatMessage m = copy.get(x);
            if (m.isSelected()) {
                ChatMessage msg = ChatHelper.forwardMessage(context, String.valueOf(i),
                        AppController.getInstance().getPrefManager().getUser().getUserId(),
                        m.getMessageId());
                notifyDataSetChanged();
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Holds the views of a sent message. The views are looked up once and reused whenever
     * RecyclerView recycles the holder, so each bind must reset every visibility it depends on.
     */
    private class SelfMessageHolder extends RecyclerView.ViewHolder {

        View itemView;
        EmojiconTextView messageText;
        TextView timeText, replyMessageText, replyUserText, unableToSendText;
        ImageView replyStatusIcon, imageView, videoThumb, replyImage;
        RelativeLayout videoLayout;
        LinearLayout background, forwardedLayout, replyLayout, replyBorder;

        public SelfMessageHolder(View view) {
            super(view);
            itemView = view;
            messageText = (EmojiconTextView) itemView.findViewById(R.id.textview_message);
            timeText = (TextView) itemView.findViewById(R.id.textview_time);
            replyStatusIcon = (ImageView) itemView.findViewById(R.id.user_reply_status);
            unableToSendText = (TextView) itemView.findViewById(R.id.unable_tosend);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            videoLayout = (RelativeLayout) itemView.findViewById(R.id.rlVideo);
            videoThumb = (ImageView) itemView.findViewById(R.id.ivVideo);
            background = (LinearLayout) itemView.findViewById(R.id.rlBackGround);
            forwardedLayout = (LinearLayout) itemView.findViewById(R.id.lyForwarded);
            replyLayout = (LinearLayout) itemView.findViewById(R.id.lyReplied);
            replyMessageText = (TextView) itemView.findViewById(R.id.reply_message);
            replyUserText = (TextView) itemView.findViewById(R.id.txt_reply_userid);
            replyImage = (ImageView) itemView.findViewById(R.id.img_reply_image);
            replyBorder = (LinearLayout) itemView.findViewById(R.id.lyReply_border);
        }

        /**
         * Resets the forwarded and reply sections first, so a recycled holder never keeps another
         * message's badges.
         */
        private void bindSelf(final ChatMessage message) {
            replyLayout.setVisibility(View.GONE);
            forwardedLayout.setVisibility(View.GONE);

            // Kind "1", compared ignoring case, shows the forwarded marker.
            if (message.getKind().equalsIgnoreCase("1"))
                forwardedLayout.setVisibility(View.VISIBLE);

            // Kind "2" shows the reply preview, which has a border, the replied-to sender, an
            // optional thumbnail and a text line.
            if (message.getKind().equalsIgnoreCase("2") && replyLayout.getVisibility() == View.GONE) {
                Log.e("message.getMsg_reply_id", message.getReplyId());
                // A new random opaque color is drawn on every bind, so the same reply changes
                // color each time its row is rebound.
                Random random = new Random();
                final int mColor = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
                replyBorder.setBackgroundColor(mColor);
                replyUserText.setTextColor(mColor);

                Log.e("current username", AppController.getInstance().getPrefManager().getUser().getUserName());
                Log.e("current username", message.getSenderName());
                // Shows "You" when the sender name equals the logged-in user's name, and otherwise
                // the name itself.
                if (message.getSenderName().equals(AppController.getInstance().getPrefManager().getUser().getUserName())) {
                    replyUserText.setText("You");

                } else {
                    replyUserText.setText(message.getSenderName());
                }
                replyImage.setVisibility(View.GONE);
                String msg = message.getText();
                // For image or video media, the thumbnail is fetched from the server's thumbs path
                // using the reply id, with the launcher icon as placeholder and error image.
                if (message.getMediaType().equalsIgnoreCase("image") || message.getMediaType().equalsIgnoreCase("video")) {
                    RequestOptions mRequestOption2 = new RequestOptions().fitCenter().transform(new RoundedCorners(8))
                            .placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher);
                    Glide.with(context).load("https://chat.example/fcm/fcm_chat/v1/" + "/message/thumbs/" + message.getReplyId() + ".png").apply(mRequestOption2).into(replyImage);
                    replyImage.setVisibility(View.VISIBLE);
                }

                // The label depends on this message's own text. When that text is blank, the media
                // type picks "Photo", "Video" or "Content". Otherwise the reply text is shown.
                if (msg.trim().isEmpty()) {
                    if (message.getMediaType().equalsIgnoreCase("image")) {
                        replyMessageText.setText("Photo");
                    } else if (message.getMediaType().equalsIgnoreCase("video")) {
                        replyMessageText.setText("Video");
                    } else {
                        replyMessageText.setText("Content");
                    }
                } else {
                    replyMessageText.setText(message.getReplyText());
                }

                replyLayout.setVisibility(View.VISIBLE);
            }


            // Redraws the highlight from the stored flag, so a selected row stays highlighted
            // after it scrolls away and back.
            if (message.isSelected()) {
                background.setBackgroundResource(R.drawable.message_sent_chip_sel);

            } else
                background.setBackgroundResource(R.drawable.message_sent_chip);

            itemView.setFocusable(false);
            // A long press selects this message only when nothing is selected yet, and tells
            // ChatActivity. During selection mode it returns false and leaves the event
            // unconsumed.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (countSelected() == 0) {
                        background.setBackgroundResource(R.drawable.message_sent_chip_sel);
                        message.setSelected(true);
                        ((ChatActivity) context).updateSelectionUi(true);
                        return true;
                    } else return false;
                }
            });


            // A tap does nothing outside selection mode. Inside it, the tap flips this message's
            // flag and background, and ChatActivity is told with true either way.
            itemView.setOnClickListener(v -> {

                if (countSelected() > 0) {
                    if (message.isSelected()) {
                        background.setBackgroundResource(R.drawable.message_sent_chip);
                        message.setSelected(false);
                    } else {
                        background.setBackgroundResource(R.drawable.message_sent_chip_sel);
                        message.setSelected(true);
                    }
                    ((ChatActivity) context).updateSelectionUi(true);
                }
            });


            // The message id "Blocked" marks a message that could not be sent. Time and status are
            // hidden, the unable-to-send notice is shown, and both media views are hidden.
            if (message.getMessageId() != null && message.getMessageId().equals("Blocked")) {
                replyStatusIcon.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                unableToSendText.setVisibility(View.VISIBLE);
                messageText.setText(message.getText());
                messageText.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
            } else if (message.getMessageId() != null && message.getMessageId().equals("recent")) {
                replyStatusIcon.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                unableToSendText.setVisibility(View.GONE);
                messageText.setText(message.getText());
                timeText.setText(FcmIntentService.formatMessageTime(message.getTimestamp()));
                // Any status other than SENT first gets the target-receipt icon. READ then
                // replaces it with a blue-tinted copy.
                if (message.getDeliveryStatus() != DeliveryStatus.SENT) {
                    replyStatusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.message_got_receipt_from_target_onmedia));
                }
                if (message.getDeliveryStatus() == DeliveryStatus.READ) {
                    Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.message_got_receipt_from_target_onmedia);
                    // mutate() gives this row its own drawable state, so the blue tint does not
                    // spread to other rows sharing the same resource.
                    drawable = DrawableCompat.wrap(drawable).mutate();
                    DrawableCompat.setTint(drawable, Color.BLUE);
                    replyStatusIcon.setImageDrawable(drawable);
                }

            } else {
                replyStatusIcon.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                unableToSendText.setVisibility(View.GONE);
                // Blank or whitespace-only text hides the text view, which leaves a media-only
                // bubble.
                if (!message.getText().trim().isEmpty()) {
                    messageText.setText(message.getText());
                    messageText.setVisibility(View.VISIBLE);

                    // The text view gets the same long-press and tap handling as the whole row, so
                    // touches that land on the text still select messages.
                    messageText.setOnLongClickListener(v -> {

                        if (countSelected() == 0) {
                            background.setBackgroundResource(R.drawable.message_sent_chip_sel);
                            message.setSelected(true);
                            ((ChatActivity) context).updateSelectionUi(true);
                            return true;
                        } else return false;

                    });
                    messageText.setOnClickListener(v -> {

                        if (countSelected() > 0) {
                            if (message.isSelected()) {
                                background.setBackgroundResource(R.drawable.message_sent_chip);
                                message.setSelected(false);
                            } else {
                                background.setBackgroundResource(R.drawable.message_sent_chip_sel);
                                message.setSelected(true);

                            }
                            ((ChatActivity) context).updateSelectionUi(true);
                        }
                    });

                } else {
                    messageText.setVisibility(View.GONE);
                }
                timeText.setText(FcmIntentService.formatMessageTime(message.getTimestamp()));

                // DELIVERED shows the target receipt, SENT shows the server receipt, and READ
                // shows the target receipt tinted blue. Any other status leaves whatever icon the
                // holder already had.
                if (message.getDeliveryStatus() == DeliveryStatus.DELIVERED)
                    replyStatusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.message_got_receipt_from_target_onmedia));
                else if (message.getDeliveryStatus() == DeliveryStatus.SENT)
                    replyStatusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.message_got_receipt_from_server_onmedia));
                else if (message.getDeliveryStatus() == DeliveryStatus.READ) {
                    Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, R.drawable.message_got_receipt_from_target_onmedia)).mutate();
                    DrawableCompat.setTint(drawable, Color.BLUE);
                    replyStatusIcon.setImageDrawable(drawable);
                }

                // Media part
                if (message.mediaType.trim().equalsIgnoreCase("image")) {
                    imageView.setVisibility(View.VISIBLE);
                    // The local chat image is decoded at once so something appears before Glide
                    // finishes. BitmapFactory.decodeFile returns null when the file is missing or
                    // unreadable, which clears the view.
                    File thumbnailFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                            + "/AICIC_IMAGE/CHAT/" + message.getMessageId() + ".jpg");
                    String bmpfilePath = thumbnailFile.getAbsolutePath();
                    Bitmap bmp = BitmapFactory.decodeFile(bmpfilePath);
                    imageView.setImageBitmap(bmp);
                    String imgFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                            + "/AICIC_IMAGE/CHAT/" + message.getMessageId() + ".jpg";
                    File imgFile = new File(imgFilePath);

                    RequestOptions options = new RequestOptions().centerCrop()
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher)
                            .priority(Priority.HIGH);
                    Log.e("dire status", String.valueOf(imgFile.exists()));
                    // Tags the view with this message, so an asynchronous callback can tell
                    // whether the holder still shows it.
                    imageView.setTag(R.id.ivImage, message);
                    // When no local file exists, the bitmap is downloaded from the server's media
                    // path, saved through ImageUtils.saveSentThumbnail under the message's
                    // fileName, and shown only if the tag still matches.
                    if (!imgFile.exists()) {
                        Glide.with(context)
                                .setDefaultRequestOptions(options)
                                .asBitmap()
                                .load("https://chat.example/fcm/fcm_chat/v1/" + message.getMediaPath())
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                        ImageUtils.saveSentThumbnail(resource, message.fileName, "");
                                        // Compares identity with the tag. A download that finishes
                                        // after the holder was rebound to another message is
                                        // therefore saved but not drawn into the wrong row.
                                        if (imageView.getTag(R.id.ivImage) == message)
                                            imageView.setImageBitmap(resource);
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {

                                    }
                                });
                    } else {
                        // When the file is already on disk, Glide loads it straight into the view
                        // with the same centre-crop options.
                        Glide.with(context)
                                .setDefaultRequestOptions(options)
                                .load(imgFile)
                                .into(imageView);
                    }
                    imageView.setOnLongClickListener(v -> {

                        if (countSelected() == 0) {
                            background.setBackgroundResource(R.drawable.message_sent_chip_sel);
                            message.setSelected(true);

                            ((ChatActivity) context).updateSelectionUi(true);
                            return true;
                        } else {
                            return false;
                        }
                    });

                    // A tap on a sent image always opens the full-size popup for the local path,
                    // even during selection mode.
                    imageView.setOnClickListener(view -> {
                        new ProfilePhotoPopup(context, R.layout.popup_photo_full, view, imgFile.getAbsolutePath(), null);

                    });
                } else {
                    imageView.setVisibility(View.GONE);
                }
                // The video is expected as an mp4 in the DCIM video chat folder, named by message
                // id.
                if (message.mediaType.trim().equalsIgnoreCase("video")) {

                    Log.e("message msgType", "inside video");
                    Log.e("message msgType", "inside video url https://chat.example/fcm/fcm_chat/v1/" + message.mediaUrl);

                    videoLayout.setVisibility(View.VISIBLE);
                    final File imgFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                            + "/AICIC_VIDEO/CHAT/" + message.getMessageId() + ".mp4");
                    Log.e("imgFile", imgFile.getAbsolutePath());
                    // The thumbnail is loaded from the local video file, but only while the
                    // network is connected. Offline, videoThumb keeps whatever it last showed.
                    if (ConnectivityReceiver.isNetworkConnected()) {
                        RequestOptions mRequestOption = new RequestOptions()
                                .apply(new RequestOptions().override(500, 500))
                                .fitCenter().transform(new RoundedCorners(8));
                        Glide.with(context)
                                .load(imgFile)
                                .apply(mRequestOption)
                                .into(videoThumb);
                    }
                    videoLayout.setOnLongClickListener(v -> {

                        if (countSelected() == 0) {
                            background.setBackgroundResource(R.drawable.message_sent_chip_sel);
                            message.setSelected(true);
                            ((ChatActivity) context).updateSelectionUi(true);
                            return true;
                        } else {
                            return false;
                        }
                    });

                    // A tap always starts VideoPlayActivity with the local path in the "URI"
                    // extra, without checking selection mode or whether the file exists.
                    videoLayout.setOnClickListener(view -> {
                        Intent in = new Intent(context, VideoPlayActivity.class);
                        Log.e("imgFile2", imgFile.getAbsolutePath());
                        in.putExtra("URI", imgFile.getAbsolutePath());
                        context.startActivity(in);
                    });
                } else {
                    videoLayout.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Holds the views of a received message. Unlike the sent holder, it has a progress bar shown
     * while a video downloads.
     */
    private class OtherMessageHolder extends RecyclerView.ViewHolder {
        View itemView;
        EmojiconTextView messageText;
        TextView timestampText;
        ImageView imageView, videoThumb, replyImage;
        RelativeLayout videoLayout;
        ProgressBar progressBar;
        LinearLayout background, forwardedLayout, replyLayout, replyBorder;
        TextView replyMessageText, replyUserText;

        public OtherMessageHolder(View view) {
            super(view);
            itemView = view;
            messageText = (EmojiconTextView) itemView.findViewById(R.id.message);
            timestampText = (TextView) itemView.findViewById(R.id.timestamp);
            imageView = (ImageView) itemView.findViewById(R.id.ivImage);
            videoLayout = (RelativeLayout) itemView.findViewById(R.id.rlVideo);
            videoThumb = (ImageView) itemView.findViewById(R.id.ivVideo);
            background = (LinearLayout) itemView.findViewById(R.id.rlBackGround);
            forwardedLayout = (LinearLayout) itemView.findViewById(R.id.lyForwarded);
            replyLayout = (LinearLayout) itemView.findViewById(R.id.lyReplied);
            replyMessageText = (TextView) itemView.findViewById(R.id.reply_message);
            replyUserText = (TextView) itemView.findViewById(R.id.txt_reply_userid);
            replyImage = (ImageView) itemView.findViewById(R.id.img_reply_image);
            replyBorder = (LinearLayout) itemView.findViewById(R.id.lyReply_border);

            progressBar = (ProgressBar) itemView.findViewById(R.id.pbLoading);
            ProgressBar progress2 = (ProgressBar) itemView.findViewById(R.id.pbLoading2);
        }

        /**
         * Kinds "1" and "2" are compared case-sensitively here. The reply preview is built the
         * same way as for sent messages.
         */
        public void bindOther(final ChatMessage message) {
            forwardedLayout.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);
            if (message.getKind().equals("1"))
                forwardedLayout.setVisibility(View.VISIBLE);
            if (message.getKind().equals("2")) {
                Log.e("message.getMsg_reply_id", message.getReplyId());
                Random random = new Random();
                final int mColor = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
                replyBorder.setBackgroundColor(mColor);
                replyUserText.setTextColor(mColor);
                Log.d("current username", AppController.getInstance().getPrefManager().getUser().getUserName());
                if (message.getSenderName().equals(AppController.getInstance().getPrefManager().getUser().getUserName())) {
                    replyUserText.setText("You");

                } else {
                    replyUserText.setText(message.getSenderName());
                }
                replyImage.setVisibility(View.GONE);
                String msg = message.getText();
                if (message.getMediaType().equalsIgnoreCase("image") || message.getMediaType().equalsIgnoreCase("video")) {
                    RequestOptions mRequestOption2 = new RequestOptions().fitCenter().transform(new RoundedCorners(8))
                            .placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher);
                    Glide.with(context).load("https://chat.example/fcm/fcm_chat/v1/" + "/message/thumbs/" + message.getReplyId() + ".png").apply(mRequestOption2).into(replyImage);
                    replyImage.setVisibility(View.VISIBLE);
                }

                if (msg.trim().isEmpty()) {
                    if (message.getMediaType().equalsIgnoreCase("image")) {
                        replyMessageText.setText("Photo");
                    } else if (message.getMediaType().equalsIgnoreCase("video")) {
                        replyMessageText.setText("Video");
                    } else {
                        replyMessageText.setText("Content");
                    }
                } else {
                    replyMessageText.setText(message.getReplyText());
                }

                replyLayout.setVisibility(View.VISIBLE);
            }


            // Received bubbles use their own pair of backgrounds, one for selected and one for not
            // selected.
            if (message.isSelected()) {
                background.setBackgroundResource(R.drawable.message_received_chip_sel);
            } else {
                background.setBackgroundResource(R.drawable.message_received_chip);
            }
            itemView.setFocusable(false);
            // Same rule as for sent rows: a long press starts selection only when nothing is
            // selected.
            itemView.setOnLongClickListener(view -> {

                if (countSelected() == 0) {

                    background.setBackgroundResource(R.drawable.message_received_chip_sel);
                    message.setSelected(true);
                    ((ChatActivity) context).updateSelectionUi(true);
                    return true;
                } else return false;

            });
            itemView.setOnClickListener(view -> {

                if (countSelected() > 0) {
                    if (message.isSelected()) {
                        background.setBackgroundResource(R.drawable.message_received_chip);
                        message.setSelected(false);
                    } else {
                        background.setBackgroundResource(R.drawable.message_received_chip_sel);
                        message.setSelected(true);

                    }
                    ((ChatActivity) context).updateSelectionUi(true);
                }
            });

            // Blank text hides the text view. Otherwise the text view repeats the row's selection
            // handlers.
            if (!message.getText().trim().isEmpty()) {
                messageText.setText(message.getText());
                messageText.setVisibility(View.VISIBLE);

                messageText.setOnLongClickListener(view -> {

                    if (countSelected() == 0) {
                        background.setBackgroundResource(R.drawable.message_received_chip_sel);
                        message.setSelected(true);
                        ((ChatActivity) context).updateSelectionUi(true);
                        return true;
                    } else return false;

                });
                messageText.setOnClickListener(view -> {

                    if (countSelected() > 0) {
                        if (message.isSelected()) {
                            background.setBackgroundResource(R.drawable.message_received_chip);
                            message.setSelected(false);
                        } else {
                            background.setBackgroundResource(R.drawable.message_received_chip_sel);
                            message.setSelected(true);

                        }
                        ((ChatActivity) context).updateSelectionUi(true);
                    }
                });

            } else {
                messageText.setVisibility(View.GONE);
            }

            // Media part
            if (message.mediaType.trim().equalsIgnoreCase("image")) {
                imageView.setVisibility(View.VISIBLE);
                // The quick first bitmap comes from the THUMB folder, while the full image is
                // looked for in the CHAT folder.
                File thumbnailFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        + "/AICIC_IMAGE/THUMB/" + message.getMessageId() + ".jpg");
                String bmpfilePath = thumbnailFile.getAbsolutePath();
                Bitmap bmp = BitmapFactory.decodeFile(bmpfilePath);
                imageView.setImageBitmap(bmp);
                String imgFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        + "/AICIC_IMAGE/CHAT/" + message.getMessageId() + ".jpg";
                File imgFile = new File(imgFilePath);

                RequestOptions options = new RequestOptions().centerCrop()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .priority(Priority.HIGH);
                Log.e("dire status", String.valueOf(imgFile.exists()));
                imageView.setTag(R.id.ivImage, message);
                // When the full image is missing, it is downloaded and passed to
                // ImageUtils.saveThumbnail. It is drawn only if the view is still tagged with this
                // message.
                if (!imgFile.exists()) {

                    Glide.with(context)
                            .setDefaultRequestOptions(options)
                            .asBitmap()
                            .load("https://chat.example/fcm/fcm_chat/v1/" + message.getMediaPath())
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                                {
                                    ImageUtils.saveThumbnail(resource, message.fileName, "");
                                    if (imageView.getTag(R.id.ivImage) == message)
                                        imageView.setImageBitmap(resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });

                } else {
                    Glide.with(context)
                            .setDefaultRequestOptions(options)
                            .load(imgFile)
                            .into(imageView);
                }
                imageView.setOnLongClickListener(v -> {

                    if (countSelected() == 0) {

                        background.setBackgroundResource(R.drawable.message_received_chip_sel);
                        message.setSelected(true);

                        ((ChatActivity) context).updateSelectionUi(true);
                        return true;
                    } else {
                        return false;
                    }
                });

                // During selection mode a tap toggles the message. Otherwise it opens the
                // full-size popup.
                imageView.setOnClickListener(view -> {
                    if (countSelected() > 0) {
                        if (message.isSelected()) {
                            background.setBackgroundResource(R.drawable.message_received_chip);
                            message.setSelected(false);
                        } else {
                            background.setBackgroundResource(R.drawable.message_received_chip_sel);
                            message.setSelected(true);

                        }
                        ((ChatActivity) context).updateSelectionUi(true);
                    } else {
                        new ProfilePhotoPopup(context, R.layout.popup_photo_full, view, imgFile.getAbsolutePath(), null);
                    }
                });
            } else {
                imageView.setVisibility(View.GONE);
            }

            if (message.mediaType.trim().equalsIgnoreCase("video")) {

                videoLayout.setVisibility(View.VISIBLE);
                // rootPath and fileName are final so the download callback can write to the very
                // path that later binds check with exists().
                final String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        + "/AICIC_VIDEO/CHAT/";
                final String fileName = message.getMessageId() + ".mp4";

                final File videoFile = new File(rootPath + fileName);
                Log.e("dire status", String.valueOf(videoFile.exists()));
                RequestOptions mRequestOption = new RequestOptions().apply(new RequestOptions().override(500, 500)).centerCrop()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .priority(Priority.HIGH);
                File thumbnailFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        + "/AICIC_IMAGE/THUMB/" + message.getMessageId() + ".jpg");
                // The video thumbnail always comes from the server's thumbs path by message id,
                // whether or not the video is stored locally.
                Glide.with(context).asBitmap().load("https://chat.example/fcm/fcm_chat/v1/" + "/message/thumbs/" +
                        message.getMessageId() + ".png").into(videoThumb);

                // When the video is missing, the progress bar shows while Glide's downloadOnly
                // fetches the media path. Offline, the bar is hidden again at once, and no
                // download is tried.
                if (!videoFile.exists()) {
                    progressBar.setVisibility(View.VISIBLE);
                    if (ConnectivityReceiver.isNetworkConnected()) {
                        Glide.with(context).downloadOnly()
                                .load("https://chat.example/fcm/fcm_chat/v1/" + message.getMediaPath())
                                .into(new CustomTarget<File>() {
                                    @Override
                                    public void onResourceReady(File resource, Transition<? super File> transition) {
                                        // Copying into rootPath/fileName means the next bind finds
                                        // videoFile present and skips the download.
                                        ImageUtils.copyFile(resource, rootPath, fileName);
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {

                                    }
                                });
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                } else {
                    progressBar.setVisibility(View.GONE);
                }
                videoLayout.setOnLongClickListener(view -> {

                    if (countSelected() == 0) {
                        background.setBackgroundResource(R.drawable.message_received_chip_sel);
                        message.setSelected(true);

                        ((ChatActivity) context).updateSelectionUi(true);
                        return true;
                    } else {
                        return false;
                    }
                });
                // During selection mode a tap toggles the message. Otherwise it plays the local
                // file, whether or not the download has finished.
                videoLayout.setOnClickListener(view -> {
                    if (countSelected() > 0) {
                        if (message.isSelected()) {
                            background.setBackgroundResource(R.drawable.message_received_chip);
                            message.setSelected(false);
                        } else {
                            background.setBackgroundResource(R.drawable.message_received_chip_sel);
                            message.setSelected(true);

                        }
                        ((ChatActivity) context).updateSelectionUi(true);
                    } else {
                        Intent in = new Intent(context, VideoPlayActivity.class);
                        in.putExtra("URI", videoFile.getAbsolutePath());
                        context.startActivity(in);
                    }
                });
            } else {
                videoLayout.setVisibility(View.GONE);
            }
            // A non-null label is put in front of the formatted time. For example, the label
            // "Yesterday" and the time "10:30" give "Yesterday, 10:30".
            final String formatedDate = FcmIntentService.formatMessageTime(message.getTimestamp());
            String dateText = formatedDate;
            if (message.getLabel() != null)
                dateText = message.getLabel() + ", " + formatedDate;
            timestampText.setText(dateText);


        }
    }

    /**
     * Shared by info rows and both deleted types. Its only view is the single text line.
     */
    private class InfoHolder extends RecyclerView.ViewHolder {
        EmojiconTextView changesText;

        public InfoHolder(View view) {
            super(view);
            changesText = (EmojiconTextView) view.findViewById(R.id.changes_display);
        }

        /**
         * Splits the text on single spaces. A word equal to the current user's phone becomes
         * "You", and any other word is looked up with ChatHelper.getContactName. For example, "111
         * added 222", with 111 being the current phone and 222 a saved contact, becomes "You
         * added" followed by that contact's name.
         */
        private void bindInfo(ChatMessage message) {


            String li = message.getText();
            String currentUser = AppController.getInstance().getPrefManager().getUser().getUserPhone();
            String[] words = li.split(" ");
            for (String s : words) {
                String snew;
                if (currentUser.equals(s)) {
                    snew = "You";
                } else {
                    snew = ChatHelper.getContactName(s, context);
                }
                // An empty lookup result keeps the word as it is. String.replace swaps every
                // occurrence of the word in the whole text, including where it appears inside
                // longer words.
                if (!snew.isEmpty()) {
                    li = li.replace(s, snew);
                }
            }
            changesText.setText(li);

        }

    }

}
