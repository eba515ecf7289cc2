/*
 * Holds one user's profile as plain strings, and several values can be read under more than one
 * getter name: getUid matches getUserId, getImage matches getPhoto, getPhone matches getMobile,
 * getAbout and getDescription both return profileStatus, and getJob matches getDesignation.
 * Setters only assign and getters only return. There is no parsing, validation or default, so each
 * field stays null until it is set. Because each alias pair shares one field, a write through any
 * setter is seen by every getter of that group.
 */
package app.chat.core.model;

import java.io.Serializable;

/**
 * A user's profile, the own one or a friend's. Serializable because it travels as an Intent extra
 * and in a Bundle.
 */
public class UserProfile implements Serializable {

    /**
     * Both getUserId and getUid return this field, so the value passed to setUserId is what either
     * name reads.
     */
    private String userId;
    private String name;
    private String photo;
    private String mobile;
    private String email;
    /**
     * There is no getter under this field's own name; getAbout and getDescription both return it,
     * so the about text and the description are always the same string.
     */
    private String profileStatus;
    /**
     * Read back through getViewStatus.
     */
    private String profileViewStatus;
    private String lastModiDate;
    private String dob;
    private String fcmRegistrationId;
    private String gender;
    private String married;
    private String designation;
    private String address;
    private String chatRoomId;
    private String study;
    private String alternativeNo;
    /**
     * follower, following and totPost are kept as the strings given, and nothing here parses them;
     * a caller that needs numbers must parse them and handle null first.
     */
    private String follower;
    private String following;
    private String totPost;
    /**
     * iFollow and heFollow hold the follow relation in each direction as separate strings, and
     * each setter writes only its own field.
     */
    private String iFollow;
    private String heFollow;

    public String getUserId() {
        return userId;
    }

    public String getUid() {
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

    public String getPhoto() {
        return photo;
    }

    public String getImage() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Has the same effect as setEmail; both write the one email field, so the later call wins.
     */
    public void setUserEmail(String email) {
        this.email = email;
    }

    public String getAbout() {
        return profileStatus;
    }

    public String getDescription() {
        return profileStatus;
    }

    public void setProfileStatus(String profileStatus) {
        this.profileStatus = profileStatus;
    }

    public String getViewStatus() {
        return profileViewStatus;
    }

    public void setProfileViewStatus(String profileViewStatus) {
        this.profileViewStatus = profileViewStatus;
    }

    public void setLastModiDate(String lastModiDate) {
        this.lastModiDate = lastModiDate;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setFcmRegistrationId(String fcmRegistrationId) {
        this.fcmRegistrationId = fcmRegistrationId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMarried() {
        return married;
    }

    public void setMarried(String married) {
        this.married = married;
    }

    public String getDesignation() {
        return designation;
    }

    public String getJob() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setStudy(String study) {
        this.study = study;
    }

    public void setAlternativeNo(String alternativeNo) {
        this.alternativeNo = alternativeNo;
    }

    public void setFollower(String follower) {
        this.follower = follower;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public void setTotPost(String totPost) {
        this.totPost = totPost;
    }

    public void setIFollow(String iFollow) {
        this.iFollow = iFollow;
    }

    public void setHeFollow(String heFollow) {
        this.heFollow = heFollow;
    }
}
