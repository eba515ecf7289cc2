/*
 * Plain holder of string fields with getters and setters, filled by callers one field at a time.
 * Nothing is validated or converted, so each field stays null until it is set. Callers fill the
 * group of fields that fits the row's kind: profile details, partner details, an image or message
 * fields. setFrom and setSent write into senderId and time, so message data stored under the names
 * from and sent is read back with getSenderId and getTime.
 */
package com.welrotix.socialapp.matrimony;

/**
 * One row of the matrimony lists: a profile summary, a chat partner, a gallery photo or a chat
 * message. A message's sender ("from") is read back as its sender id, its "sent" time as its time.
 */
public class ChatMessage {

    /**
     * Profile summary fields, all kept as text. Age and height are stored exactly as given and are
     * never parsed or range-checked.
     */
    private String name, profileId, userId, age, height, maritalStatus, religion, caste, country,
            state, city, education, profession, photo, interestStatus;
    /**
     * Chat partner fields. image is also the one field the one-argument constructor sets.
     */
    private String partnerId, partnerProfileId, image, onlineStatus;
    /**
     * Message fields. senderId and time are written by setFrom and setSent, so they are set under
     * other names than the ones they are read by.
     */
    private String senderId, to, message, time;

    /**
     * Leaves every field null so the object can be filled through setters.
     */
    public ChatMessage() {
    }

    /**
     * Sets only image. For example, after new ChatMessage(url), getImage() returns url and every
     * other getter returns null.
     */
    public ChatMessage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getCaste() {
        return caste;
    }

    public void setCaste(String caste) {
        this.caste = caste;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getInterestStatus() {
        return interestStatus;
    }

    public void setInterestStatus(String interestStatus) {
        this.interestStatus = interestStatus;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPartnerProfileId() {
        return partnerProfileId;
    }

    public void setPartnerProfileId(String partnerProfileId) {
        this.partnerProfileId = partnerProfileId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    /**
     * Stores the sender in senderId: setFrom("42") followed by getSenderId() gives "42". There is
     * no getFrom.
     */
    public void setFrom(String from) {
        this.senderId = from;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stores the value in time, and getTime() is the only way to read it back.
     */
    public void setSent(String sent) {
        this.time = sent;
    }

    public String getTime() {
        return time;
    }
}
