/*
 * Stands in for the device's media store in tests, keeping image and video rows in two static
 * in-memory lists. addImage and addVideo write a real file into the given directory and append a
 * row to the matching list. query answers MediaStore-style lookups from those rows, newest first.
 * clear empties both lists between tests; until then the rows outlive any one provider instance.
 */
package com.welrotix.socialapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, stood in for the tests: the images and videos "on the phone" are real
 * files, listed under MediaStore's content URIs with their _id and _data columns.
 */
public class Gallery extends ContentProvider {

    /**
     * Each row is {id, absolute file path, display name}; query reads the columns by these
     * positions.
     */
    private static final List<String[]> images = new ArrayList<>();
    private static final List<String[]> videos = new ArrayList<>();

    /** Puts a small solid-colour JPEG on the phone and returns its content Uri. */
    public static Uri addImage(File dir, String name, int color) throws IOException {
        File file = new File(dir, name);
        // A 0 colour falls back to blue, so zero can't be used to ask for a transparent image.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color == 0 ? Color.BLUE : color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Ids count rows in both lists together, so images and videos share one sequence: after
        // two images and one video, the next item gets "4". After clear, numbering restarts at
        // "1".
        String id = String.valueOf(images.size() + videos.size() + 1);
        images.add(new String[]{id, file.getAbsolutePath(), name});
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** Puts a video file (bytes as given) on the phone and returns its content Uri. */
    public static Uri addVideo(File dir, String name, byte[] data) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        String id = String.valueOf(images.size() + videos.size() + 1);
        videos.add(new String[]{id, file.getAbsolutePath(), name});
        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    public static void clear() {
        images.clear();
        videos.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any path containing "/video/" reads the video rows; every other path, including unknown
        // ones, reads the images.
        List<String[]> rows = uri.getPath().contains("/video/") ? videos : images;
        // An all-digit last segment names one item: ".../media/3" returns only the row with id
        // "3", while a collection URI returns every row.
        String only = uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment() : null;
        // With no projection, the cursor gets _id, _data and the display name.
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Walks the list backwards, so the most recently added item is the cursor's first row.
        for (int i = rows.size() - 1; i >= 0; i--) {
            String[] row = rows.get(i);
            if (only != null && !only.equals(row[0])) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c]) {
                    case MediaStore.MediaColumns._ID: values[c] = Long.parseLong(row[0]); break;
                    case MediaStore.MediaColumns.DATA: values[c] = row[1]; break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: values[c] = row[2]; break;
                    // SIZE is read from the file on disk at each query, so a file changed after
                    // adding reports its current length.
                    case MediaStore.MediaColumns.SIZE: values[c] = new File(row[1]).length(); break;
                    case MediaStore.MediaColumns.MIME_TYPE: values[c] = rows == videos ? "video/mp4" : "image/jpeg"; break;
                    // Columns the rows don't hold come back as null instead of failing the query.
                    default: values[c] = null;
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPath().contains("/video/") ? "video/mp4" : "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, deletes and updates change nothing; rows come only from addImage and addVideo.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
