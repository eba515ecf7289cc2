package com.welrotix.socialapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.data.model.UserInfo;

/**
 * The app's one preferences manager: the signed-in user, the sign-in stage, the open chat screen,
 * the contact-sync flags, the chat wallpaper, the push token and the stacked notification lines.
 */
public class PrefManager {

    private static final String PREF_NAME = "socialapp_prefs";

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_MOBILE = "user_mobile";
    private static final String KEY_USER_TOPIC = "user_chat_topic";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_PHOTO = "user_photo";
    private static final String KEY_REGISTRATION_STAGE = "registration_stage";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String KEY_CURRENT_SCREEN = "current_screen";
    private static final String KEY_PULL_FLAG = "pull_flag";
    private static final String KEY_SYNC_STATE = "sync_state";
    private static final String KEY_CONTACT_COUNT = "contact_count";
    private static final String KEY_PRIMARY_STATUS = "primary_status";
    private static final String KEY_SECONDARY_STATUS = "secondary_status";
    private static final String KEY_WALLPAPER = "wallpaper";
    private static final String KEY_FCM_ID = "fcm_registration_id";
    private static final String KEY_NOTIFICATIONS = "notifications";

    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void storeUser(UserInfo user) {
        pref.edit()
                .putString(KEY_USER_ID, user.getId())
                .putString(KEY_USER_NAME, user.getName())
                .putString(KEY_USER_MOBILE, user.getMobile())
                .putString(KEY_USER_TOPIC, user.getChatTopic())
                .putString(KEY_USER_EMAIL, user.getEmail())
                .putString(KEY_USER_PHOTO, user.getPhoto())
                .apply();
    }

    /** The signed-in user, or null before sign-up and after logout. */
    public UserInfo getUser() {
        if (pref.getString(KEY_USER_ID, null) == null) {
            return null;
        }
        UserInfo user = new UserInfo(pref.getString(KEY_USER_ID, null), pref.getString(KEY_USER_NAME, ""),
                pref.getString(KEY_USER_MOBILE, ""), pref.getString(KEY_USER_TOPIC, ""));
        user.setEmail(pref.getString(KEY_USER_EMAIL, ""));
        user.setPhoto(pref.getString(KEY_USER_PHOTO, ""));
        return user;
    }

    /** "GET_NUMBER" or "PROFILESETUP" while signing in. */
    public void setRegistrationStage(String stage) {
        pref.edit().putString(KEY_REGISTRATION_STAGE, stage).apply();
    }

    public String getRegistrationStage() {
        return pref.getString(KEY_REGISTRATION_STAGE, "");
    }

    public void setMobileNumber(String number) {
        pref.edit().putString(KEY_MOBILE_NUMBER, number).apply();
    }

    public String getMobileNumber() {
        return pref.getString(KEY_MOBILE_NUMBER, "");
    }

    /** The chat room id of the open chat, or the name of the open chat list screen, or "NONE". */
    public void setCurrentScreen(String screen) {
        pref.edit().putString(KEY_CURRENT_SCREEN, screen).apply();
    }

    public String getCurrentScreen() {
        return pref.getString(KEY_CURRENT_SCREEN, "NONE");
    }

    /** "true" while the device contacts are still to be pulled, "false" once synced. */
    public void setPullFlag(String flag) {
        pref.edit().putString(KEY_PULL_FLAG, flag).apply();
    }

    public String getPullFlag() {
        return pref.getString(KEY_PULL_FLAG, "");
    }

    /** "Installation" before the first contact sync, "Refreshcontact" after it. */
    public void setSyncState(String state) {
        pref.edit().putString(KEY_SYNC_STATE, state).apply();
    }

    public String getSyncState() {
        return pref.getString(KEY_SYNC_STATE, "");
    }

    public void setContactCount(String count) {
        pref.edit().putString(KEY_CONTACT_COUNT, count).apply();
    }

    public String getContactCount() {
        return pref.getString(KEY_CONTACT_COUNT, "0");
    }

    public void setPrimaryStatus(String status) {
        pref.edit().putString(KEY_PRIMARY_STATUS, status).apply();
    }

    public void setSecondaryStatus(String status) {
        pref.edit().putString(KEY_SECONDARY_STATUS, status).apply();
    }

    /** A chat wallpaper image path, or "NotSet". */
    public void setWallpaper(String path) {
        pref.edit().putString(KEY_WALLPAPER, path).apply();
    }

    public String getWallpaper() {
        return pref.getString(KEY_WALLPAPER, "NotSet");
    }

    public String getDefaultWallpaper() {
        return "NotSet";
    }

    public void setFcmRegistrationId(String token) {
        pref.edit().putString(KEY_FCM_ID, token).apply();
    }

    public String getFcmRegistrationId() {
        return pref.getString(KEY_FCM_ID, null);
    }

    public void addNotification(String notification) {
        String old = getNotifications();
        pref.edit().putString(KEY_NOTIFICATIONS, old != null ? old + "|" + notification : notification).apply();
    }

    public String getNotifications() {
        return pref.getString(KEY_NOTIFICATIONS, null);
    }

    /** Forgets the user and every sign-in and sync value, so that the launcher routes to sign-in. */
    public void logout() {
        pref.edit().clear().apply();
    }
}
