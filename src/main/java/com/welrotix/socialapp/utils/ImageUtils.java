/*
 * Static helpers for chat images: Glide loading into an ImageView, either plain or circle-cropped,
 * and saving bitmaps or copying files into folders under the public DCIM directory. Each write
 * first creates any missing parent folders. I/O failures are logged instead of thrown, so a caller
 * gets no signal that a save failed.
 */
package com.welrotix.socialapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    public static void loadImage(Context context, String url, ImageView imageView) {
        // Glide loads asynchronously and ties the request to the given context's lifecycle.
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImageCropped(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    /**
     * Saves a chat thumbnail under the public DCIM folder as name.jpg: kind "message" (the
     * thumbnail of a message this device sent) in AICIC_IMAGE/CHAT/THUMB, any other kind (a
     * received message's thumbnail) in AICIC_IMAGE/THUMB.
     */
    public static void saveBitmap(Bitmap bitmap, String name, String kind) {
        // For example, saveBitmap(b, "abc", "message") writes DCIM/AICIC_IMAGE/CHAT/THUMB/abc.jpg.
        // A null kind throws a NullPointerException here.
        String dir = kind.equals("message") ? "/AICIC_IMAGE/CHAT/THUMB/" : "/AICIC_IMAGE/THUMB/";
        writeJpeg(bitmap, new File(dcim() + dir, name + ".jpg"));
    }

    /** Saves the full image of a sent image message as AICIC_IMAGE/CHAT/fileName. */
    public static void saveSentThumbnail(Bitmap bitmap, String fileName, String unused) {
        // The third argument is not read. fileName is used as given, with no .jpg added.
        writeJpeg(bitmap, new File(dcim() + "/AICIC_IMAGE/CHAT/", fileName));
    }

    /** Saves the full image of a received image message as AICIC_IMAGE/CHAT/fileName. */
    public static void saveThumbnail(Bitmap bitmap, String fileName, String unused) {
        writeJpeg(bitmap, new File(dcim() + "/AICIC_IMAGE/CHAT/", fileName));
    }

    public static void copyFile(String sourcePath, String destinationDir, String fileName) {
        copyFile(new File(sourcePath), destinationDir, fileName);
    }

    public static void copyFile(File source, String destinationDir, String fileName) {
        File dir = new File(destinationDir);
        // The result of mkdirs is ignored, because it is also false when the folder already
        // exists. A folder that truly cannot be made surfaces as an IOException when the output is
        // opened.
        dir.mkdirs();
        // Both streams close automatically, the output before the input, even when a read or write
        // fails.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // Copies in 8 KB chunks until read returns -1 at the end of the file. Writing only the
            // bytes read keeps the last partial chunk from being padded.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "copyFile: " + e.getMessage());
        }
    }

    private static String dcim() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }

    private static void writeJpeg(Bitmap bitmap, File file) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Uses quality 90 on the 0 to 100 scale. The file is JPEG whatever the bitmap's source
            // format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "save: " + e.getMessage());
        }
    }
}
