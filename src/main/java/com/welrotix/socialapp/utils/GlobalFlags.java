package com.welrotix.socialapp.utils;

public class GlobalFlags {

    /** When set, tray notifications stack every message line instead of showing only the newest. */
    public static boolean enabled = false;
}
