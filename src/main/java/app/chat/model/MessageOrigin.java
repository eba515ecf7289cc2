package app.chat.model;

/**
 * Who sent a chat message: this user or the other side.
 */
public enum MessageOrigin {
    SELF, OTHER
}
