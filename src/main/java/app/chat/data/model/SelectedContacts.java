package app.chat.data.model;

import java.util.ArrayList;

/**
 * Contacts picked in the group screens: contacts for adding participants to a group, selected for
 * the members of a new group.
 */
public class SelectedContacts {
    public static ArrayList<ChatRoom> contacts = new ArrayList<>();
    public static ArrayList<ChatRoom> selected = new ArrayList<>();
}
