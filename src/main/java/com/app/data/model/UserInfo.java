/*
 * Holds the signed-in user's profile as plain fields with no logic of its own. The constructor
 * fixes id, mobile and chat topic, which have no setters and so never change afterwards. Name,
 * email and photo can be changed later through their setters.
 */
package com.app.data.model;

/**
 * The signed-in user, kept by AppController's helper (storeUser/saveUser, getUser/getUserInfo).
 * Callers reach the same values under several names: id and userId, name and userName, mobile,
 * phone, phoneNumber and userPhone.
 */
public class UserInfo {

    private String userId;
    private String name;
    private String mobile;
    private String chatTopic;
    private String email;
    private String photo;

    /**
     * Email and photo are not constructor arguments, so they stay null until setEmail or setPhoto
     * is called.
     */
    public UserInfo(String userId, String name, String mobile, String chatTopic) {
        this.userId = userId;
        this.name = name;
        this.mobile = mobile;
        this.chatTopic = chatTopic;
    }

    public String getUserId() {
        return userId;
    }

    public String getId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return name;
    }

    /**
     * Name is the only one of the four constructor values that can change after construction.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return mobile;
    }

    public String getPhoneNumber() {
        return mobile;
    }

    public String getUserPhone() {
        return mobile;
    }

    public String getChatTopic() {
        return chatTopic;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
