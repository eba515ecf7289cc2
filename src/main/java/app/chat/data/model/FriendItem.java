/*
 * Holds one person in a people list. getUserId, getFriendId and getId all return userId, and
 * getImage returns the photo stored by setPhoto. setSelected and setChecked write the same
 * selected flag, so a check mark and a selection can never disagree; the flag starts as false.
 */
package app.chat.data.model;

/**
 * A user in a people list: followers and following, likers and viewers, share targets.
 */
public class FriendItem {

    private String userId;
    private String name;
    private String photo;
    private String status;
    /**
     * Read back through getRelation and kept exactly as given, so callers compare it as text.
     */
    private String followStatus;
    private String chatRoomId;
    private String mobile;
    private String profileViewStatus;
    private boolean selected;

    public String getUserId() {
        return userId;
    }

    public String getFriendId() {
        return userId;
    }

    /**
     * Returns the user id, not a separate row id.
     */
    public String getId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** "myself", or the liker's follow state as the server sends it. */
    public String getRelation() {
        return followStatus;
    }

    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setProfileViewStatus(String profileViewStatus) {
        this.profileViewStatus = profileViewStatus;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChecked(boolean selected) {
        this.selected = selected;
    }
}
