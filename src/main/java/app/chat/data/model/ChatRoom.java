/*
 * Maps one chat-list row to strings, an int and booleans, with many accessor names sharing each
 * field. Because the aliases share storage, a write through one name, such as setGid on a group
 * row, changes what every other name of that group returns. A contact row and a group row
 * therefore use the same fields and differ only in the values put in them. String fields start as
 * null and the primitives start as 0 or false. The flags selected, checked, member, locked,
 * unlocked and hasNewMessage are set and read by callers and are never derived from the string
 * fields.
 */
package app.chat.data.model;

import java.io.Serializable;

/**
 * One row of the chat list: a one-to-one contact or a group, as kept in table MY_ALLCONTACT.
 * Serializable because it travels as an Intent extra and in a Bundle list. Callers use several
 * names for the same column; each group of names below reads and writes one field.
 */
public class ChatRoom implements Serializable {

    /**
     * Local row id, written only through setId, and separate from chatRoomId, which is the room
     * key that the getters expose.
     */
    private String id;
    /**
     * Used by getChatRoomId and getChatroomId and their two setters; the names differ only in the
     * case of "room".
     */
    private String chatRoomId;
    private String name;
    /**
     * Returned by getProfileName, getContactName and getMemberNames, so on a group row the stored
     * member-names string is also what getContactName returns.
     */
    private String profileName;
    private String number;
    /**
     * Used by four getters (getImage, getPhoto, getImageName, getFileName); setImage and setPhoto
     * are interchangeable writers.
     */
    private String image;
    /**
     * Returned by getDisplayType, getType, getChatType and getRoomType and written by three
     * setters; the value is stored as given, with no check against known types.
     */
    private String displayType;
    /**
     * Holds the friend's user id on a contact row and the gid on a group row; getFriendId and
     * getProfileId return it in both cases, so a caller must check the row type before treating it
     * as a user id.
     */
    private String uid;
    /**
     * getPassword and getChatLock return this same stored string; the class does no hashing and no
     * comparison.
     */
    private String password;
    /**
     * Written by setRecoverText, setRecoveryHint and setLockPin and returned by getRecovery and
     * getLockKey, so a value stored as a PIN also comes back from getRecovery.
     */
    private String recoverText;
    /**
     * Returned by getPersonalized, getGroupFlag and getMediaType; one stored string answers all
     * three.
     */
    private String personalize;
    /**
     * Returned by four getters, including getMembersInfo and getMediaUrls, and written only by
     * setPersonalizeData.
     */
    private String personalizeData;
    /**
     * setBlocked writes this same string field, so it takes a status string, not a boolean.
     */
    private String blockStatus;
    /**
     * Returned by getBlockedBy; setBlockBy and setBlockedBy are equal writers.
     */
    private String blockBy;
    /**
     * Returned by getRegistrationStatus; setRegisterStatus and setRegistrationStatus both write
     * it.
     */
    private String registerStatus;
    /**
     * getProfileStatus and getStatus return it, and setProfileStatus and setStatus both write it.
     */
    private String profileStatus;
    /**
     * Written by setLastSeen, setLastMessageTime, setTimestamp and setUpdatedDate, so whichever of
     * them ran last decides what getLastSeen returns.
     */
    private String lastSeen;
    private String createdBy;
    /**
     * setCreatedTime, setCreatedDate and setCreatedAt all write this one field.
     */
    private String createdTime;
    private String lastMessage;
    private String lastMessageId;
    private String topic;
    private String midServer;
    private String userType;
    private String description;
    private String muted;
    private String pinned;
    private String groupRole;
    private String profileViewStatus;
    private String removed;
    /**
     * A primitive, so a row that was never given a count reads 0 rather than null; setUnseenCount
     * is a second writer.
     */
    private int unreadCount;
    private boolean selected;
    private boolean checked;
    private boolean member;
    /**
     * Independent of unlocked: setting one never changes the other, so a caller that needs both
     * states must read both.
     */
    private boolean locked;
    private boolean unlocked;
    private boolean hasNewMessage;

    /** Local row id (_id). */
    public void setId(String id) {
        this.id = id;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public String getChatroomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setChatroomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getContactName() {
        return profileName;
    }

    public String getMemberNames() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getNumber() {
        return number;
    }

    public String getPhone() {
        return number;
    }

    public String getPhoneNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getImage() {
        return image;
    }

    public String getPhoto() {
        return image;
    }

    public String getImageName() {
        return image;
    }

    public String getFileName() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPhoto(String image) {
        this.image = image;
    }

    public String getDisplayType() {
        return displayType;
    }

    public String getType() {
        return displayType;
    }

    public String getChatType() {
        return displayType;
    }

    public String getRoomType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public void setType(String displayType) {
        this.displayType = displayType;
    }

    public void setChatType(String displayType) {
        this.displayType = displayType;
    }

    public String getUid() {
        return uid;
    }

    public String getFriendId() {
        return uid;
    }

    public String getProfileId() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserId(String uid) {
        this.uid = uid;
    }

    /** A group's gid is stored in the _uid column. */
    public void setGid(String uid) {
        this.uid = uid;
    }

    public String getPassword() {
        return password;
    }

    public String getChatLock() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setChatLock(String password) {
        this.password = password;
    }

    public String getRecovery() {
        return recoverText;
    }

    public String getLockKey() {
        return recoverText;
    }

    public void setRecoverText(String recoverText) {
        this.recoverText = recoverText;
    }

    public void setRecoveryHint(String recoverText) {
        this.recoverText = recoverText;
    }

    public void setLockPin(String recoverText) {
        this.recoverText = recoverText;
    }

    public String getPersonalized() {
        return personalize;
    }

    public String getGroupFlag() {
        return personalize;
    }

    public String getMediaType() {
        return personalize;
    }

    public void setPersonalize(String personalize) {
        this.personalize = personalize;
    }

    public void setPersonalized(String personalize) {
        this.personalize = personalize;
    }

    public String getPersonalizeData() {
        return personalizeData;
    }

    public String getPersonalizeInfo() {
        return personalizeData;
    }

    public String getMembersInfo() {
        return personalizeData;
    }

    public String getMediaUrls() {
        return personalizeData;
    }

    public void setPersonalizeData(String personalizeData) {
        this.personalizeData = personalizeData;
    }

    public String getBlockStatus() {
        return blockStatus;
    }

    public void setBlockStatus(String blockStatus) {
        this.blockStatus = blockStatus;
    }

    public void setBlocked(String blockStatus) {
        this.blockStatus = blockStatus;
    }

    public String getBlockedBy() {
        return blockBy;
    }

    public void setBlockBy(String blockBy) {
        this.blockBy = blockBy;
    }

    public void setBlockedBy(String blockBy) {
        this.blockBy = blockBy;
    }

    public String getRegistrationStatus() {
        return registerStatus;
    }

    public void setRegisterStatus(String registerStatus) {
        this.registerStatus = registerStatus;
    }

    public void setRegistrationStatus(String registerStatus) {
        this.registerStatus = registerStatus;
    }

    public String getProfileStatus() {
        return profileStatus;
    }

    public String getStatus() {
        return profileStatus;
    }

    public void setProfileStatus(String profileStatus) {
        this.profileStatus = profileStatus;
    }

    public void setStatus(String profileStatus) {
        this.profileStatus = profileStatus;
    }

    /** Time of the room's last activity, shown in the chat list. */
    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setLastMessageTime(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setTimestamp(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setUpdatedDate(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setCreatedDate(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setCreatedAt(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setMidServer(String midServer) {
        this.midServer = midServer;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMuted(String muted) {
        this.muted = muted;
    }

    public void setPinned(String pinned) {
        this.pinned = pinned;
    }

    public void setGroupRole(String groupRole) {
        this.groupRole = groupRole;
    }

    public void setProfileViewStatus(String profileViewStatus) {
        this.profileViewStatus = profileViewStatus;
    }

    public void setRemoved(String removed) {
        this.removed = removed;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setUnseenCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * checked is separate from selected here, and setChecked never touches selected, unlike
     * FriendItem, where setChecked writes the selection flag.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isMember() {
        return member;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Set once the lock screen accepted the PIN for this room. */
    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }
}
