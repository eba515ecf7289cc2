package app.chat.model;

/**
 * Delivery state of a chat message.
 */
public enum DeliveryStatus {
    SENT, DELIVERED, READ
}
