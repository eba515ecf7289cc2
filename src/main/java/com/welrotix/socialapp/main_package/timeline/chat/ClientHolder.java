package com.welrotix.socialapp.main_package.timeline.chat;

import app.chat.data.model.ChatRoom;

/**
 * The chat room currently open or acted on, shared between the chat screens.
 */
public class ClientHolder {
    public static ChatRoom client;
}
