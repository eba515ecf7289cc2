/*
 * Shows a splash screen and routes the user onward, and it also registers the OneSignal push
 * handler that processes incoming messages. onCreate configures OneSignal with
 * NotificationReceivedHandler, then after 800 ms finishAndNavigate sends the user to
 * NoInternetConnection, the sign-in screens or MyTimeline. Each push is parsed into a title,
 * background flag, numeric flag and message JSON, and then dispatched to the chat, user-message or
 * video-call handler. Chat pushes update ChatDatabaseHelper and the static ChatListCache.chatList,
 * then either send a local "pushNotification" broadcast or post a tray notification, depending on
 * the active screen and whether the app is in the foreground.
 */
package com.welrotix.socialapp.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.database.ChatDatabaseHelper;
import app.chat.model.ChatMessage;
import app.chat.data.model.ChatRoom;
import app.chat.model.DeliveryStatus;
import app.chat.model.MessageOrigin;
import ui.dialog.alert.holder.AlertDialogHolder;

import com.welrotix.socialapp.main_package.timeline.MyTimeline;
import com.welrotix.socialapp.main_package.timeline.chat.ChatActivity;
import com.welrotix.socialapp.main_package.timeline.chat.Chat_HomeActivity;
import com.welrotix.socialapp.main_package.timeline.chat.VideoChatViewActivity;
import com.welrotix.socialapp.main_package.timeline.chat.ChatHelper;
import com.welrotix.socialapp.main_package.timeline.chat.ChatListCache;
import com.welrotix.socialapp.receiver.ConnectivityReceiver;
import com.welrotix.socialapp.receiver.FcmIntentService;
import com.welrotix.socialapp.receiver.NotificationHelper;
import com.welrotix.socialapp.signin_setup.GetNumber;
import com.welrotix.socialapp.signin_setup.ProfileSetup;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.onesignal.OSInAppMessageAction;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Tag for most of the push-handling log lines below.
     */
    private static final String TAG = "MyFcmPushReceiver";
    /**
     * Holds the serialized "message" object of the latest push. notificationReceived writes it and
     * passes it to the handler chosen by the flag, so each push overwrites the previous value.
     */
    private String pushMessage;
    /**
     * Only read in this class, by onPause and onDestroy, which dismiss its dialog when the holder
     * is non-null.
     */
    AlertDialogHolder dialogHolder;
    /**
     * Replaced by a new NotificationHelper on every showNotification or showImageNotification
     * call.
     */
    private NotificationHelper notificationHelper;

    /**
     * Registered in onCreate as the in-app message click handler. Clicks are accepted and have no
     * effect.
     */
    private static class InAppClickHandler implements OneSignal.InAppMessageClickHandler {
        @Override public void inAppMessageClicked(OSInAppMessageAction result) {
        }
    }

    /**
     * Expects additionalData to hold a "data" object with the string keys title, is_background,
     * flag and a nested "message" object.
     */
    private class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
        @Override public void notificationReceived(OSNotification oSNotification) {

            Log.e("notification received", oSNotification.payload.additionalData.toString());
            Log.e(TAG, "From: " + oSNotification.payload.fromProjectNumber);

            String title = "";
            String flag = "";
            boolean isBackground = false;
            try {

                JSONObject jsonObject = oSNotification.payload.additionalData.getJSONObject("data");
                Log.e("JSON_OBJECT", jsonObject.toString());

                title = jsonObject.getString("title");
                // is_background is read as text and then parsed. parseBoolean gives true only for
                // "true" in any letter case, so a value such as "1" counts as false.
                isBackground = Boolean.parseBoolean(jsonObject.getString("is_background"));
                flag = jsonObject.getString("flag");
                // A push missing any of these keys is dropped by the catch below.
                pushMessage = jsonObject.getJSONObject("message").toString();

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            Log.e(TAG, "title: " + title);
            Log.e(TAG, "isBackground: " + isBackground);
            Log.e(TAG, "flag: " + flag);
            Log.e(TAG, "message: " + pushMessage);

            // Pushes are discarded while no user is stored in preferences, and this check runs
            // before the flag is parsed.
            if(AppController.getInstance().getPrefManager().getUser()==null)
            {
                Log.e(TAG, "user is not logged in, skipping push notification");
                return;
            }

            // flag must be decimal integer text such as "3". This parse sits outside the try, so
            // the JSONException catch above does not cover a NumberFormatException.
            int flag_int=Integer.parseInt(flag);

            // 1 is a chat event, 2 a user message and 3 a video call. Any other number is ignored
            // without a log line.
            switch (flag_int){
                case 1:
                    handleChatMessage(title, isBackground, pushMessage);
                    Log.e("fcm push response" , pushMessage);
                    break;
                case 2:
                    handleUserMessage(title, isBackground, pushMessage);
                    break;
                case 3:
                    handleVideoCallMessage(title, isBackground, pushMessage);
                    break;
            }

        }
    }

    /**
     * Acts only on foreground pushes. data holds a "message" object and a "user" object. Status
     * markers update existing rows and return early. A new message has its thumbnails cached and
     * its delivery acknowledged, and then it goes down the open-room path or the other-room path.
     */
    private void handleChatMessage(String title, boolean isBackground, String data) {

        // The finally block closes this helper on every exit from the try, including the early
        // returns for status markers.
        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getApplicationContext());

        boolean foundRoom = false;

        // When isBackground is true nothing is stored, acknowledged or shown.
        if (!isBackground) {

            try {

                JSONObject jsonObject = new JSONObject(data);
                JSONObject jsonObjectMsg = jsonObject.getJSONObject("message");
                JSONObject jsonObjectUser = jsonObject.getJSONObject("user");

                // Markers are matched by substring, in this order. For example, text "MSGRead"
                // marks message_id read and returns before any new-message field is read. A text
                // that contains both "MSGDeleted" and "MSGRead" takes the deleted branch.
                if (jsonObjectMsg.getString("message").contains("MSGDeleted")) {

                    chatDatabaseHelper.markMessageDeleted(jsonObjectMsg.getString("message_id"));
                    return;

                } else if (jsonObjectMsg.getString("message").contains("MSGDelivered")) {

                    chatDatabaseHelper.markMessagesDelivered(jsonObjectMsg.getString("message_id"));

                    return;
                } else if (jsonObjectMsg.getString("message").contains("MSGRead")) {

                    chatDatabaseHelper.markMessagesRead(jsonObjectMsg.getString("message_id"));

                    return;
                }

                ChatMessage chatMessage = null;
                // Every field is read with getString, so one missing key throws JSONException and
                // drops the whole message. The catch below then only logs it.
                String chatRoomId = jsonObjectMsg.getString("chat_room_id");
                String createdAt = jsonObjectMsg.getString("created_at");
                String messageId = jsonObjectMsg.getString("message_id");
                String message = jsonObjectMsg.getString("message");
                String message_url = jsonObjectMsg.getString("message_url");
                String messageType = jsonObjectMsg.getString("message_type");
                String userId = jsonObjectUser.getString("user_id");
                String userName = jsonObjectUser.getString("name");
                String userPhoto = jsonObjectUser.getString("photo");

                String basicMsgId = jsonObjectMsg.getString("basic_msg_id");
                String replyMsgId = jsonObjectMsg.getString("reply_msg_id");
                String msgType = jsonObjectMsg.getString("msg_type");
                String replyMsgType = jsonObjectMsg.getString("reply_messageType");
                String replyMessage = jsonObjectMsg.getString("reply_message");
                String replyName = jsonObjectMsg.getString("reply_username");
                String forwardName = jsonObjectMsg.getString("forward_username");

                // cache the message and profile thumbnails
                if (messageType.equals("image") || messageType.equals("video")) {

                    String url = "https://chatapp.example/fcm/fcm_chat/v1//message/thumbs/" + messageId + ".png";
                    Glide.with(getApplicationContext())
                            .asBitmap().load(url).into(new SimpleTarget<Bitmap>(100, 100) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource,
                                                    @Nullable Transition<? super Bitmap> transition) {
                            ImageUtils.saveBitmap(resource, messageId, "profile");
                        }
                    });
                }
                // The sender's profile thumbnail is fetched for every new message, at 100 by 100,
                // and saved under the sender's user id.
                String image_url = "https://chatapp.example/fcm/fcm_chat/v1/profile_img/thumbs/" + userId + ".png";
                Glide.with(getApplicationContext())
                        .asBitmap().load(image_url).into(new SimpleTarget<Bitmap>(100, 100) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        ImageUtils.saveBitmap(resource, userId, "profile");
                    }
                });

                // Holds either a chat room id or a screen name. An empty value,
                // "Chat_HomeActivity" and "NONE" all mean that no room is open.
                String activeRoomTopic = AppController.getInstance().getPrefManager().getCurrentScreen();

                Log.e(TAG, "activeRoomTopic  = " + activeRoomTopic + " chatRoomId = " + chatRoomId);
                // The delivery acknowledgement goes out for every new message that reaches this
                // point, before it is known whether the message will be stored.
                ChatHelper.sayMsgDelivered(messageId, chatRoomId);

                // For example, with current screen "42" and chatRoomId "42" the open-room path
                // runs. A current screen of "17" or "Chat_HomeActivity" sets foundRoom, and the
                // other-room path runs instead.
                if (!activeRoomTopic.isEmpty() && !activeRoomTopic.equals("Chat_HomeActivity")
                        && !activeRoomTopic.equals("NONE")) {
                    if (chatRoomId.equals(activeRoomTopic)) {

                        long id = -1;

                        // The message is stored only when updateChatScreen returns 1. It is stored
                        // as "seen" because its room is open. If id stays -1, no message is built,
                        // so there is no broadcast and no notification.
                        if (chatDatabaseHelper.updateChatScreen(chatRoomId, "yes", messageId, createdAt) == 1) {

                            id = chatDatabaseHelper.insertMessageFields(messageId, message, messageType, message_url,
                                    createdAt,
                                    "seen", userId, userName, userPhoto, chatRoomId, "enable", msgType,
                                    basicMsgId, replyMsgId, replyMessage, replyName, forwardName,
                                    replyMsgType);
                        }

                        if (id == -1) {
                            chatMessage = null;
                        } else {

                            // A message whose sender id matches the logged-in user is built as
                            // SELF with "Yes" and DELIVERED. Any other sender gives OTHER with
                            // "No" and SENT.
                            if (userId.equals(AppController.getInstance().getPrefManager().getUser().getId())) {

                                chatMessage = new ChatMessage(messageId, message, messageType,
                                        message_url, "Yes", createdAt, DeliveryStatus.DELIVERED,
                                        MessageOrigin.SELF, userId, userName, userPhoto, "enable",
                                        msgType, basicMsgId, replyMsgId, replyMessage, replyName,
                                        forwardName, replyMsgType);

                            } else {

                                chatMessage = new ChatMessage(messageId, message, messageType,
                                        message_url, "No", createdAt, DeliveryStatus.SENT,
                                        MessageOrigin.OTHER, userId, userName, userPhoto, "enable",
                                        msgType, basicMsgId, replyMsgId, replyMessage, replyName,
                                        forwardName, replyMsgType);
                            }

                            // In the foreground the open chat screen gets a type 1 local broadcast
                            // that carries the message and room id. In the background the same
                            // extras go on a tray notification that opens ChatActivity.
                            if (!NotificationHelper.isAppInBackground(getApplicationContext())) {

                                // app is in foreground, broadcast the push message
                                Intent pushNotification = new Intent("pushNotification");
                                pushNotification.putExtra("type", 1);
                                pushNotification.putExtra("message", chatMessage);
                                pushNotification.putExtra("chat_room_id", chatRoomId);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                            } else {

                                // app is in background, show the notification in notification tray
                                NotificationHelper.cancelAllNotifications();
                                // The static list of ChatActivity is appended to directly, in
                                // addition to the message being passed in the intent extras.
                                ChatActivity.messageList.add(chatMessage);

                                Intent resultIntent = new Intent(getApplicationContext(),
                                        ChatActivity.class);

                                resultIntent.putExtra("chat_room_id", chatRoomId);
                                resultIntent.putExtra("type", 1);
                                resultIntent.putExtra("message", chatMessage);

                                showNotification(getApplicationContext(), title,
                                        chatMessage.getSenderName() + " : " + chatMessage.getMessage(),
                                        chatMessage.getTime(), resultIntent);
                            }
                        }
                        chatDatabaseHelper.close();
                    } else {
                        foundRoom = true;
                    }
                } else {
                    foundRoom = true;
                }

                // Reached for messages to rooms that are not open, and also when the open room
                // differs from chatRoomId.
                if (foundRoom) {

                    Log.e(TAG, "message for OthrChatRoomID ");

                    ChatRoom chatRoom = null;
                    boolean found = false;
                    boolean updateChatScreen = true;
                    boolean notifyUser = true;
                    Log.e(TAG, "ChatRoomLists.chatRoomLists.size() " +
                            ChatListCache.chatList.size());
                    // A linear scan of the cache by room id, where the first match wins. An empty
                    // cache skips the scan and leaves found false.
                    if (ChatListCache.chatList.size() > 0) {

                        for (ChatRoom cr : ChatListCache.chatList) {

                            if (cr.getChatRoomId().equals(chatRoomId)) {

                                chatRoom = cr;
                                found = true;
                                break;
                            }
                        }
                    }

                    // A cached room sets updateChatScreen to false, so the database path below is
                    // skipped. If updateChatScreen does not return 1 here, nothing is inserted and
                    // notifyUser keeps its true value.
                    if (found) {

                        updateChatScreen = false;
                        Log.e(TAG, "found ");

                        // The index is taken before any change, so the room can be moved to the
                        // front once its fields are updated.
                        int pos = ChatListCache.chatList.indexOf(chatRoom);

                        long id = chatDatabaseHelper.updateChatScreen(chatRoomId, "yes", messageId, createdAt);

                        if (id == 1) {
                            Log.e(TAG, "updateChatScreen ==1 ");
                            long ID = chatDatabaseHelper.insertMessageFields(messageId, message, messageType, message_url,
                                    createdAt, "unseen", userId, userName, userPhoto, chatRoomId,
                                    "enable", msgType, basicMsgId, replyMsgId, replyMessage,
                                    replyName, forwardName, replyMsgType);

                            if (ID != -1) {
                                Log.e(TAG, "insertNewMessage ==1 ");
                                // The unread count goes up only when the insert succeeded, so a
                                // failed insert leaves the cached room unchanged.
                                chatRoom.setUnreadCount(chatRoom.getUnreadCount() + 1);

                                // The preview is chosen by type. "text", in any letter case, uses
                                // the message itself. Types containing "image" or "video" get a
                                // fixed label. Group event types build text from the comma-split
                                // message. Any other type keeps the previous preview.
                                if (messageType.equalsIgnoreCase("text")) {

                                    chatRoom.setLastMessage(message);

                                } else if (messageType.contains("image")) {

                                    chatRoom.setLastMessage("Image");

                                } else if (messageType.contains("video")) {

                                    chatRoom.setLastMessage("Video");

                                } else if (messageType.equalsIgnoreCase("RemoveUserInGroup")) {

                                    // The group event text is expected as "mobile,name". The first
                                    // part is compared with the logged-in user's mobile. The else
                                    // branch reads removemsg[1], so the text needs at least one
                                    // comma.
                                    String[] removemsg = message.split(",");

                                    String name = removemsg[0];

                                    // When the first part equals the user's mobile, the room is
                                    // marked removed and its block status is written. The
                                    // unsubscribe service is started only when that write returns
                                    // 1, with the topic built from the fixed prefix plus the room
                                    // id.
                                    if (name.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {

                                        chatRoom.setRemoved("Yes");
                                        chatRoom.setLastMessage("removed you");
                                        //unsubscribe
                                        long unsub = chatDatabaseHelper.updateBlockStatus(chatRoomId, "Yes", "No",
                                                createdAt);

                                        if (unsub == 1) {
                                            Intent in = new Intent(getApplicationContext(),
                                                    FcmIntentService.class);
                                            in.putExtra("key", "unsubscribe");
                                            in.putExtra("topic", "aicictopic_" + chatRoomId);
                                            startService(in);
                                        }

                                    } else {

                                        // For example, with message "5550000,Guest" and a
                                        // different logged-in mobile, the preview becomes "removed
                                        // 5550000 ( Guest)".
                                        chatRoom.setLastMessage("removed " + removemsg[0] + " ( " + removemsg[1] + ")");
                                    }

                                } else if (messageType.equalsIgnoreCase("NewUserInGroup")) {

                                    // This uses the same "mobile,name" format as removal. The
                                    // match clears the removed flag and subscribes to the room
                                    // topic, again only when updateBlockStatus returns 1.
                                    String[] removemsg = message.split(",");

                                    String name = removemsg[0];

                                    if (name.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {

                                        chatRoom.setRemoved("No");
                                        chatRoom.setLastMessage("added you");
                                        //subscribe
                                        long unsub = chatDatabaseHelper.updateBlockStatus(chatRoomId, "No", "No",
                                                createdAt);

                                        if (unsub == 1) {

                                            Intent in = new Intent(getApplicationContext(),
                                                    FcmIntentService.class);
                                            in.putExtra("key", "subscribe");
                                            in.putExtra("topic", "aicictopic_" + chatRoomId);
                                            startService(in);
                                        }

                                    } else {

                                        chatRoom.setLastMessage("added " + removemsg[0] + " ( " + removemsg[1] + ")");
                                    }

                                } else if (messageType.equalsIgnoreCase("NewAdminInGroup")) {

                                    // This uses the same "mobile,name" format, but changes only
                                    // the preview and writes nothing to the database.
                                    String[] removemsg = message.split(",");

                                    String name = removemsg[0];

                                    if (name.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                                        chatRoom.setLastMessage("added you as admin");
                                    } else {
                                        chatRoom.setLastMessage("added " + removemsg[0] + " ( " + removemsg[1] + ") as admin");
                                    }

                                } else if (messageType.equalsIgnoreCase("ChangeInGroup")) {

                                    // This uses the same "mobile,name" format, and the else branch
                                    // again needs index 1.
                                    String[] removemsg = message.split(",");

                                    String name = removemsg[0];

                                    if (name.equals(AppController.getInstance().getPrefManager().getUser().getMobile())) {
                                        chatRoom.setLastMessage("changes by you ");
                                    } else {
                                        chatRoom.setLastMessage("changes by " + removemsg[0] + " ( " + removemsg[1] + ") ");
                                    }

                                }
                                // Every stored message updates the last message id and timestamp,
                                // whatever its type.
                                chatRoom.setLastMessageId(messageId);
                                chatRoom.setTimestamp(createdAt);

                                // The room is removed at pos and then inserted at index 0, so the
                                // list stays newest-first with no duplicate entry.
                                ChatListCache.chatList.remove(pos);
                                ChatListCache.chatList.add(0, chatRoom);

                                // A type 5 broadcast tells chat-list listeners to refresh. The
                                // cached path adds iconUpdate "manually", and the database path
                                // below leaves it out.
                                Intent pushNotification = new Intent("pushNotification");
                                pushNotification.putExtra("type", 5);
                                pushNotification.putExtra("iconUpdate", "manually");
                                pushNotification.putExtra("chat_room_id", chatRoomId);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                            } else {
                                Log.e(TAG, "insertNewMessage == --1 ");
                                // A failed insert suppresses the tray notification below.
                                notifyUser = false;
                            }
                        }
                    }

                    // Only rooms that are not in the cache reach this block.
                    if (updateChatScreen) {

                        long id = -1;

                        if (chatDatabaseHelper.updateChatScreen(chatRoomId, "yes", messageId, createdAt) == 1) {

                            id = chatDatabaseHelper.insertMessageFields(messageId, message, messageType, message_url,
                                    createdAt, "unseen", userId, userName, userPhoto, chatRoomId,
                                    "enable", msgType, basicMsgId, replyMsgId, replyMessage,
                                    replyName, forwardName, replyMsgType);

                            if (id != -1) {

                                // A non-empty cache has this room added or refreshed from the
                                // message fields. An empty cache is rebuilt in full from the
                                // database by getChatList.
                                if (ChatListCache.chatList.size() > 0) {

                                    chatDatabaseHelper.loadChatRooms(chatRoomId, messageId, messageType, message,
                                            createdAt, getApplicationContext());

                                } else {

                                    ChatHelper.getChatList(chatDatabaseHelper);
                                }

                                Intent pushNotification = new Intent("pushNotification");
                                pushNotification.putExtra("type", 5);
                                pushNotification.putExtra("chat_room_id", chatRoomId);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                            }
                        } else {

                            // updateChatScreen returning something other than 1 is taken to mean the
                            // room is not stored yet. The room is inserted first so the message
                            // has a room, and the insert result then decides notifyUser.
                            chatDatabaseHelper.requestChatRoomDetails(chatRoomId, AppController.getInstance().getPrefManager().getUser().getId(),
                                    messageId, message, messageType, createdAt, getApplicationContext());

                            id = chatDatabaseHelper.insertMessageFields(messageId, message, messageType, message_url,
                                    createdAt, "unseen", userId, userName, userPhoto, chatRoomId,
                                    "enable", msgType, basicMsgId, replyMsgId, replyMessage,
                                    replyName, forwardName, replyMsgType);
                        }

                        // notifyUser follows the insert result, so a -1 from insertMessageFields
                        // means no tray notification.
                        notifyUser = id != -1;
                    }

                    // This notification opens Chat_HomeActivity rather than the room, and it is
                    // posted whether the app is in the foreground or the background.
                    if (notifyUser) {

                        Intent resultIntent = new Intent(getApplicationContext(),
                                Chat_HomeActivity.class);

                        showNotification(getApplicationContext(), title, userName + " : " + message,
                                createdAt, resultIntent);
                    }
                }

            } catch (JSONException e) {
                // Work already done is not undone here, such as a sent delivery acknowledgement or
                // pending thumbnail loads.
                Log.e(TAG, "json parsing error: " + e.getMessage());
            } finally {
                chatDatabaseHelper.close();
            }
        }
    }

    /**
     * Acts only on foreground pushes. data holds "image" and a "message" object, which in turn
     * holds "user" and another "message". The resulting ChatMessage has an empty type, URL and
     * photo.
     */
    private void handleUserMessage(String title, boolean isBackground, String data) {

        if (!isBackground) {

            try {

                Log.e("processUserMessage", "data " + data);

                JSONObject jsonObject = new JSONObject(data);
                // "image" must be present. An empty value means the background branch shows a
                // text-only notification.
                String imageUrl = jsonObject.getString("image");
                JSONObject jsonObject_1 = jsonObject.getJSONObject("message");
                JSONObject jsonObject_user = jsonObject_1.getJSONObject("user");

                String userId = jsonObject_user.getString("user_id");
                String userName = jsonObject_user.getString("name");

                JSONObject jsonObject_data = jsonObject_1.getJSONObject("message");

                String chatRoomId = jsonObject_data.getString("chat_room_id");
                String messageId = jsonObject_data.getString("message_id");
                String message = jsonObject_data.getString("message");
                String createdAt = jsonObject_data.getString("created_at");

                String basicMsgId = jsonObject_data.getString("basic_msg_id");
                String replyMsgId = jsonObject_data.getString("reply_msg_id");
                String msgType = jsonObject_data.getString("msg_type");
                String replyMsgName = jsonObject_data.getString("reply_username");
                String replyMsg = jsonObject_data.getString("reply_message");
                String forwardMsgName = jsonObject_data.getString("forward_username");
                // This path reads the reply type from "reply_msgtype". The chat path reads it from
                // "reply_messageType".
                String replyMsgType = jsonObject_data.getString("reply_msgtype");

                Log.e("processUserMessage ", "chatRoomId >> " + chatRoomId);
                Log.e("message_id", messageId);
                Log.e("message", message);
                Log.e("created_at", createdAt);
                Log.e("name", userName);

                ChatMessage chatMessage = new ChatMessage(messageId, message, "", "",
                        "No", createdAt, DeliveryStatus.SENT, MessageOrigin.OTHER, userId,
                        userName, "", "enable", msgType, basicMsgId, replyMsgId, replyMsg,
                        replyMsgName, forwardMsgName, replyMsgType);

                // In the foreground a type 2 broadcast is sent and the notification sound is
                // played. In the background a tray notification opens Chat_HomeActivity.
                if (!NotificationHelper.isAppInBackground(getApplicationContext())) {

                    Intent pushNotification = new Intent("pushNotification");
                    pushNotification.putExtra("type", 2);
                    pushNotification.putExtra("message", chatMessage);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                    new NotificationHelper().playNotificationSound();

                } else {

                    Intent resultIntent = new Intent(getApplicationContext(), Chat_HomeActivity.class);

                    if (TextUtils.isEmpty(imageUrl)) {

                        showNotification(getApplicationContext(), title, chatMessage.getSenderName() + " : " + chatMessage.getMessage(), chatMessage.getTime(), resultIntent);

                    } else {

                        // The image variant's text is the message alone, without the sender name
                        // that the text-only variant adds.
                        showImageNotification(getApplicationContext(), title, chatMessage.getMessage(), chatMessage.getTime(), resultIntent, imageUrl);
                    }
                }

            } catch (JSONException e) {
                Log.e("MyFcmPushReceiver", "json parsing error: " + e.getMessage());
            }
        }

    }

    /**
     * Runs whatever isBackground says. Only a "response" of "1" opens VideoChatViewActivity with
     * the token and chat_room values. Any other response is ignored.
     */
    private void handleVideoCallMessage(String title, boolean isBackground, String data) {

        try {

            JSONObject jsonObject = new JSONObject(data);
            JSONObject jsonObject1 = jsonObject.getJSONObject("message");

            if ("1".equals(jsonObject1.getString("response"))) {

                String tokenId = jsonObject1.getString("token");
                String channelName = jsonObject1.getString("chat_room");
                Intent intent = new Intent(getApplicationContext(), VideoChatViewActivity.class);
                intent.putExtra("token", tokenId);
                intent.putExtra("chat_room", channelName);
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * Showing notification with text only
     */
    private void showNotification(Context context, String title, String message, String timeStamp, Intent intent) {

        // With NEW_TASK and CLEAR_TASK, tapping the notification clears the app's existing task
        // and starts the target as its root.
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showSimpleNotification(title, message, timeStamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showImageNotification(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {

        // The same flags as the text variant. The image URL is passed through to the helper.
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotification(title, message, timeStamp, intent, imageUrl);
    }

    /**
     * finish only marks the activity as finishing. navigateNext still runs afterwards and starts
     * the next screen.
     */
    private void finishAndNavigate() {
        finish();
        navigateNext();
    }

    private void openLoginScreen() {
        // "PROFILESETUP" opens ProfileSetup with the stored mobile number. Any other stage,
        // including an empty one, opens GetNumber. Both clear the task.
        String registrationStage = AppController.getInstance().getPrefManager().getRegistrationStage();
        if (!registrationStage.isEmpty()) {
            if(registrationStage.equals("PROFILESETUP")){
                Intent profileIntent = new Intent(SplashActivity.this, ProfileSetup.class);
                profileIntent.putExtra("number", AppController.getInstance().getPrefManager().getMobileNumber());
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(profileIntent);
                finish();
                return;
            }else {
                Intent mainIntent = new Intent(SplashActivity.this, GetNumber.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
            }
        }else{
            Intent mainIntent = new Intent(SplashActivity.this, GetNumber.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
        }
    }

    public void navigateNext() {
        Intent intent = null;
        // Without a network connection NoInternetConnection is started, with no extra flags.
        if (!ConnectivityReceiver.isNetworkConnected()) {
            finish();
            intent = new Intent(SplashActivity.this, NoInternetConnection.class);
        } else {
            if (AppController.getInstance().getPrefManager().getUser() == null) {
                // openLoginScreen starts its own activity. The return avoids calling startActivity
                // with a null intent.
                openLoginScreen();
                return;
            } else {
                intent = new Intent(SplashActivity.this, MyTimeline.class);

                String packageName = getApplicationContext().getPackageName();
                PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);

                // On API 23 and later the timeline intent also gets a battery-optimization action:
                // the settings action if the app is already exempt, otherwise the request action
                // with a package URI. The explicit MyTimeline component still decides which
                // activity starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(packageName);
                    if (isIgnoringBatteryOptimizations) {
                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    } else {
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + packageName));
                    }
                }
                // CLEAR_TOP removes any activities above an existing MyTimeline instance, and
                // NEW_TASK is added alongside it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sets logcat output to verbose and turns off OneSignal's on-screen alert logging.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        OneSignal.Builder b = OneSignal.startInit(this);
        // Pushes that arrive while the app is open are still shown as system notifications.
        b.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        b.unsubscribeWhenNotificationsAreDisabled(true);
        // Handlers must be attached to the builder before init for received pushes to reach them.
        b.setNotificationReceivedHandler(new NotificationReceivedHandler());
        b.setInAppMessageClickHandler(new InAppClickHandler());
        b.init();

        // After 800 ms on this thread's looper, finishAndNavigate runs and leaves the splash
        // screen.
        new Handler().postDelayed(() -> finishAndNavigate(), 800);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requireNonNull throws a NullPointerException if a non-null holder has no dialog.
        if (dialogHolder != null) {
            if (Objects.requireNonNull(dialogHolder.getDialog()).isShowing()) {
                dialogHolder.getDialog().dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialogHolder != null) {
            // Unlike onDestroy, this dismisses without checking isShowing.
            Objects.requireNonNull(dialogHolder.getDialog()).dismiss();
        }
    }
}
