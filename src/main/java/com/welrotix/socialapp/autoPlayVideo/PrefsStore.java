package com.welrotix.socialapp.autoPlayVideo;

import android.content.Context;

/**
 * Remembers where a video was saved on this device, keyed by its URL.
 */
public class PrefsStore {

    private static final String PREFS_NAME = "video_cache";

    /**
     * A null localPath forgets the URL.
     */
    public static void store(Context context, String url, String localPath) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(url, localPath).apply();
    }
}
