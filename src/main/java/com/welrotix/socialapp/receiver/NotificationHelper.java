/*
 * Builds and posts the app's system-tray notifications from a title, message, timestamp string,
 * click intent and optional image URL. showNotification is the entry point. It wraps the click
 * intent in a PendingIntent and picks a layout: big-picture when an image downloads, inbox
 * otherwise. Both layouts turn the timestamp into epoch milliseconds through parseDateTime and
 * post under a fixed id. The instance methods need the Context passed to the second constructor.
 * On an instance from the no-argument constructor, only the static helpers, downloadBitmap and
 * playNotificationSound can run, since the last one goes through AppController.
 */
package com.welrotix.socialapp.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.welrotix.socialapp.R;
import com.welrotix.socialapp.utils.AppController;
import com.welrotix.socialapp.utils.GlobalFlags;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class NotificationHelper {

    /**
     * Used for resources, the package name, PendingIntent creation and the NotificationManager.
     * Only the one-argument constructor sets it.
     */
    private Context context;

    public NotificationHelper() {

    }

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Works through the application-wide AppController context, so it needs no instance. It
     * removes both fixed ids, 100 and 101, along with any other notification this app has posted.
     */
    public static void cancelAllNotifications() {
        NotificationManager notificationManager = (NotificationManager) AppController
                .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Reads the string in the device's default time zone. A string that does not fit the pattern
     * makes parse throw ParseException, which is logged and turned into 0. A new SimpleDateFormat
     * is built on each call because that class keeps mutable parsing state.
     */
    public static long parseDateTime(String time) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        try {
            Date date = inputFormat.parse(time);
            long millís = date.getTime();
            return millís;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Method checks if the app is in background or not
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityamanager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Starts as true and is cleared only when this package is found in the foreground, so
        // finding no match reports background.
        boolean isInBackground = true;

        // On API 21 and above, a running process counts only if its importance is
        // IMPORTANCE_FOREGROUND and its pkgList contains this app's package. On older versions the
        // code asks for the single most recent task and compares the package of its top activity
        // instead.
        if (Build.VERSION.SDK_INT > 20) {
            for (ActivityManager.RunningAppProcessInfo runningProess :
                    activityamanager.getRunningAppProcesses()) {
                if (runningProess.importance == ActivityManager
                        .RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : runningProess.pkgList) {
                        if (
                                activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }

        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = activityamanager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }

    /**
     * Showing bigImage notification
     */
    private void showBigPictureNotification(Bitmap selectedBitmap, NotificationCompat.Builder builder, int icon, String selectedTitle, String selectedMessage, String selectedTimeStamp, PendingIntent clickIntent, Uri selectedSound) {
        // The expanded view shows the bitmap, with the title and the message as the summary line;
        // the message is converted from HTML to plain text first.
        NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle();
        notificationStyle.setBigContentTitle(selectedTitle);
        notificationStyle.setSummaryText(Html.fromHtml(selectedMessage).toString());
        notificationStyle.bigPicture(selectedBitmap);
        builder.setSmallIcon(icon);
        builder.setTicker(selectedTitle);
        builder.setWhen(0);
        builder.setAutoCancel(true);
        builder.setContentTitle(selectedTitle);
        builder.setContentIntent(clickIntent);
        builder.setSound(selectedSound);
        builder.setStyle(notificationStyle);
        // Overrides the 0 set above with the parsed timestamp; an unparsable string leaves it at
        // 0.
        builder.setWhen(parseDateTime(selectedTimeStamp));
        // This later call wins over the icon argument, so the small icon is always the launcher
        // mipmap. The argument only feeds the large icon decoded next.
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
        builder.setContentText(selectedMessage);

        Notification notification;
        notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 101 differs from the inbox id 100, so one picture notification and one inbox
        // notification can be shown together. Each new one of the same kind replaces the last.
        notificationManager.notify(101, notification);
    }

    /**
     * Showing multiple notification in system tray
     */
    private void showInboxNotification(NotificationCompat.Builder builder, int icon, String selectedTitle, String selectedMessage, String selectedTimeStamp, PendingIntent clickIntent, Uri selectedSound) {
        List<String> messages;
        NotificationCompat.InboxStyle stringInboxStyle = new NotificationCompat.InboxStyle();
        // With GlobalFlags.enabled set, the message is first added through the preference manager.
        // The whole stored history, one string split on "|", then becomes the inbox lines.
        // Otherwise only the current message is shown.
        if (GlobalFlags.enabled) {
            AppController.getInstance().getPrefManager().addNotification(selectedMessage);
            String[] events = AppController.getInstance().getPrefManager().getNotifications().split("\\|");
            //recent messages reverse sorting to show first
            messages = Arrays.asList(events);
            // Goes from the last list element to the first, so the entry at the end of the stored
            // string becomes the top line.
            for (int i = messages.size() - 1; i >= 0; i--) {
                stringInboxStyle.addLine(messages.get(i));
            }
        } else {
            stringInboxStyle.addLine(selectedMessage);
        }
        builder.setSmallIcon(icon);
        builder.setTicker(selectedTitle);
        builder.setWhen(0);
        builder.setAutoCancel(true);
        builder.setContentTitle(selectedTitle);
        builder.setContentIntent(clickIntent);
        builder.setSound(selectedSound);
        builder.setStyle(stringInboxStyle);
        builder.setWhen(parseDateTime(selectedTimeStamp));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
        builder.setContentText(selectedMessage);

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 100 is fixed, so this replaces the previous inbox notification instead of adding one;
        // the lines are rebuilt from the history each time.
        notificationManager.notify(100, notification);
    }

    /**
     * Downloading push notification image before displaying it in
     * the notification tray
     */
    public Bitmap downloadBitmap(String imageUri) {
        // Does the HTTP request on the calling thread. It returns null when the connection or read
        // throws IOException, or when BitmapFactory cannot decode the bytes. The stream is closed
        // in the inner finally and the connection disconnected in the outer one, on success and
        // failure alike.
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUri);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Playing notification sound
     */
    public void playNotificationSound() {

        try {
            // Plays the raw resource named notification from this package. Any exception,
            // including a null Ringtone from getRingtone, is caught and only logged.
            Uri defaultNotificationSound = Uri.parse("android.resource://"
                    + AppController.getInstance().getApplicationContext().getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(AppController.getInstance()
                    .getApplicationContext(), defaultNotificationSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes no image URL, so showNotification always takes the inbox path here and also calls
     * playNotificationSound.
     */
    public void showSimpleNotification(String title, String selectedMessage, String selectedTimeStamp, Intent clickIntent) {
        showNotification(title, selectedMessage, selectedTimeStamp, clickIntent, null);
    }

    /**
     * Method to display the notification
     */
    public void showNotification(String title, String selectedMessage, String selectedTimeStamp, Intent clickIntent, String iconUrl) {

        // An empty or null message posts nothing and leaves clickIntent unchanged.
        if (TextUtils.isEmpty(selectedMessage))
            return;
        // CLEAR_TOP with SINGLE_TOP makes a tap reuse an existing instance of the target activity
        // instead of stacking a new copy.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
        // creates a new one, so the latest intent's extras are delivered.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        final Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification");
        // A URL longer than 4 characters that matches Patterns.WEB_URL is downloaded. A failed
        // download or a non-matching URL falls back to the inbox layout. Only the no-URL branch
        // calls playNotificationSound, on top of the sound set on the builder.
        if (!TextUtils.isEmpty(iconUrl)) {
            if (iconUrl != null && iconUrl.length() > 4 && Patterns.WEB_URL.matcher(iconUrl).matches()) {
                Bitmap bitmap = downloadBitmap(iconUrl);
                if (bitmap != null) {
                    showBigPictureNotification(bitmap, builder, R.mipmap.ic_launcher, title, selectedMessage, selectedTimeStamp, resultPendingIntent, alarmSound);
                } else {
                    showInboxNotification(builder, R.mipmap.ic_launcher, title, selectedMessage, selectedTimeStamp, resultPendingIntent, alarmSound);
                }
            } else {
                showInboxNotification(builder, R.mipmap.ic_launcher, title, selectedMessage, selectedTimeStamp, resultPendingIntent, alarmSound);
            }
        } else {
            showInboxNotification(builder, R.mipmap.ic_launcher, title, selectedMessage, selectedTimeStamp, resultPendingIntent, alarmSound);
            playNotificationSound();
        }
    }

}
