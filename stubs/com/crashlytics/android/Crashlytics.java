/*
 * Stand-in for Crashlytics (Fabric's crash reporting service), which is not to be had here.
 * A plain stand-in with the members the app calls: it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }

    // the real service tags crash reports with the user's e-mail; nothing is reported here
    public static void setUserEmail(String email) {
    }
}
