/*
 * Answers contacts queries from a static in-memory list of rows, each holding an id, a name and a
 * number. Tests fill the list with add() and empty it with clear(), and query() picks its answer
 * by the Uri path. A phone_lookup path returns the names whose number ends with the looked-up
 * digits. A /data/phones path returns numbers, and any other path lists ids with names. Writes
 * change nothing.
 */
package com.welrotix.socialapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts, stood in for the tests: the contacts provider answers the app's queries of
 * contacts, their phone numbers and a number's display name.
 */
public class PhoneBook extends ContentProvider {

    /**
     * Static, so every provider instance and every test in the process sees the same rows until
     * clear() runs.
     */
    private static final List<String[]> contacts = new ArrayList<>();

    public static void add(String name, String number) {
        // The id is the 1-based position as a string, so after clear() two adds get "1" and "2",
        // and args[0] in query() is compared with these.
        contacts.add(new String[]{String.valueOf(contacts.size() + 1), name, number});
    }

    public static void clear() {
        contacts.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String path = uri.getPath();
        if (path.startsWith("/phone_lookup/")) {
            MatrixCursor names = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            for (String[] c : contacts) {
                // Only the stored number is reduced to digits, and the match is by suffix: "+1
                // (555) 010-2000" becomes "15550102000", which ends with the segment "5550102000".
                if (c[2].replaceAll("[^0-9]", "").endsWith(uri.getLastPathSegment())) {
                    names.addRow(new Object[]{c[1]});
                }
            }
            return names;
        }
        boolean phones = path.startsWith("/data/phones");
        MatrixCursor cursor = new MatrixCursor(phones
                ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE}
                : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
        for (String[] c : contacts) {
            if (!phones) {
                cursor.addRow(new Object[]{c[0], c[1]});
            } else if (args == null || args[0].equals(c[0])) {
                cursor.addRow(new Object[]{c[2], ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
