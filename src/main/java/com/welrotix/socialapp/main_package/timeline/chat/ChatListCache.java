/*
 * Holds one process-wide, mutable list of chat rooms, which getChatList appends to and returns.
 */
package com.welrotix.socialapp.main_package.timeline.chat;

import app.chat.data.model.ChatRoom;

import java.util.ArrayList;

public class ChatListCache {
    public static ArrayList<ChatRoom> chatList = new ArrayList<>();

}
