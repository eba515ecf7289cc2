/*
 * Carries one chat message. The long constructor and setId copy the id into midServer and
 * fileName, and the constructor also copies messageType into mediaType and messageUrl into
 * mediaUrl, so each of these pairs starts out equal. After construction the copies are separate
 * public fields. A direct assignment to id, messageType or messageUrl does not update them, and
 * setId is the only call that keeps the three id fields in step. getMediaType returns messageType,
 * not the mediaType field, and getMediaPath returns messageUrl. With the no-argument constructor
 * every field is null, including status and origin, and selected is false.
 */
package app.chat.model;

import java.io.Serializable;

/**
 * One message of the main chat, as kept in table MESSAGES. Serializable because it travels as the
 * "message" extra. The database helper and the adapter read the public fields directly; the
 * getters under other names read the same values.
 */
public class ChatMessage implements Serializable {

    /** Server message id (a local id or "recent" until the server answers). */
    public String id;
    /**
     * Equals id after the constructor or setId, but a direct write to the public id leaves it
     * holding the old value.
     */
    public String midServer;
    /** File name of the message's media, named by message id. */
    public String fileName;
    public String message;
    public String messageType;
    /**
     * A copy of messageType taken at construction; getMediaType does not read it, so readers of
     * this public field see only the copy from construction time.
     */
    public String mediaType;
    public String messageUrl;
    public String mediaUrl;
    private String downloadStatus;
    public String createdAt;
    /**
     * Can be null after the no-argument constructor, and a switch on a null enum throws
     * NullPointerException.
     */
    public DeliveryStatus status;
    /**
     * Private and set only by the long constructor, with no setter, so a message built with the
     * no-argument constructor keeps a null origin.
     */
    private MessageOrigin origin;
    public String userId;
    public String userName;
    public String userImage;
    private String activeStatus;
    public String msgType;
    public String msgBasicId;
    public String msgReplyId;
    public String msgReplyMessage;
    public String msgReplyUsername;
    public String msgForwardUsername;
    public String msgReplyMsgType;
    private String label;
    private boolean selected;

    public ChatMessage() {
    }

    /**
     * The id argument fills id, midServer and fileName, messageType fills both type fields, and
     * messageUrl fills both URL fields; for example, an id of "m1" leaves all three id fields as
     * "m1".
     */
    public ChatMessage(String id, String message, String messageType, String messageUrl, String downloadStatus,
                       String createdAt, DeliveryStatus status, MessageOrigin origin, String userId, String userName,
                       String userImage, String activeStatus, String msgType, String msgBasicId, String msgReplyId,
                       String msgReplyMessage, String msgReplyUsername, String msgForwardUsername, String msgReplyMsgType) {
        this.id = id;
        this.midServer = id;
        this.fileName = id;
        this.message = message;
        this.messageType = messageType;
        this.mediaType = messageType;
        this.messageUrl = messageUrl;
        this.mediaUrl = messageUrl;
        this.downloadStatus = downloadStatus;
        this.createdAt = createdAt;
        this.status = status;
        this.origin = origin;
        this.userId = userId;
        this.userName = userName;
        this.userImage = userImage;
        this.activeStatus = activeStatus;
        this.msgType = msgType;
        this.msgBasicId = msgBasicId;
        this.msgReplyId = msgReplyId;
        this.msgReplyMessage = msgReplyMessage;
        this.msgReplyUsername = msgReplyUsername;
        this.msgForwardUsername = msgForwardUsername;
        this.msgReplyMsgType = msgReplyMsgType;
    }

    public String getId() {
        return id;
    }

    public String getMessageId() {
        return id;
    }

    /**
     * Rewrites all three id fields together; replacing a local "recent" with a server id "4711"
     * sets id, midServer and fileName to "4711".
     */
    public void setId(String id) {
        this.id = id;
        this.midServer = id;
        this.fileName = id;
    }

    public String getText() {
        return message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Writes message only; getText and getMessage both return it.
     */
    public void setText(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMediaType() {
        return messageType;
    }

    public String getMediaPath() {
        return messageUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getTimestamp() {
        return createdAt;
    }

    /**
     * getCreatedAt, getTimestamp and getTime all return the same createdAt string.
     */
    public String getTime() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public DeliveryStatus getStatus() {
        return status;
    }

    public DeliveryStatus getDeliveryStatus() {
        return status;
    }

    public void setStatus(DeliveryStatus status) {
        this.status = status;
    }

    public MessageOrigin getOrigin() {
        return origin;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSenderName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoto(String userImage) {
        this.userImage = userImage;
    }

    public void setActiveStatus(String activeStatus) {
        this.activeStatus = activeStatus;
    }

    /** "0" plain, "1" forwarded, "2" reply. */
    public String getKind() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setBasicMessageId(String msgBasicId) {
        this.msgBasicId = msgBasicId;
    }

    public String getReplyId() {
        return msgReplyId;
    }

    public void setReplyMessageId(String msgReplyId) {
        this.msgReplyId = msgReplyId;
    }

    public String getReplyText() {
        return msgReplyMessage;
    }

    public void setReplyMessage(String msgReplyMessage) {
        this.msgReplyMessage = msgReplyMessage;
    }

    public void setReplyUserName(String msgReplyUsername) {
        this.msgReplyUsername = msgReplyUsername;
    }

    public void setForwardUserName(String msgForwardUsername) {
        this.msgForwardUsername = msgForwardUsername;
    }

    public void setReplyMessageType(String msgReplyMsgType) {
        this.msgReplyMsgType = msgReplyMsgType;
    }

    /** Day label put before the time (e.g. "Yesterday"); null when there is none. */
    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
