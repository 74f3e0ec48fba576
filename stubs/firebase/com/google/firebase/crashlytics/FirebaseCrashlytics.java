/*
 * Stand-in for Firebase Crashlytics, which the package registry does not serve. It needs an
 * initialised FirebaseApp, as the real one does, and writes the lines logged to it to Logcat
 * instead of sending them with crash reports.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        FirebaseApp.getInstance();
        return INSTANCE;
    }

    public void log(String message) {
        Log.i("FirebaseCrashlytics", message);
    }
}
