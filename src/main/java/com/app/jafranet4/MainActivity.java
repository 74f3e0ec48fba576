/*
 * Launch screen: initializes Firebase and logs a Crashlytics message, installs the splash screen
 * on Android 12 and later, then opens Login and finishes itself.
 */
package com.app.jafranet4;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MainActivity extends AppCompatActivity{

    /**
     * Delay in milliseconds before Login opens; at 0 the hand-off still waits for the posted
     * Runnable to run.
     */
    int SPLASH_SCREEN = 0;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Any failure during Firebase setup is only logged, so startup continues.
        try {
            FirebaseApp.initializeApp(this);
            FirebaseCrashlytics.getInstance().log("SplashActivity started");
        } catch (Exception e) {
            Log.e("FirebaseInit", "Error initializing Firebase", e);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            SplashScreen.installSplashScreen(this);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(mContext,Login.class));
                finish();
            }
        },SPLASH_SCREEN);


    }
}
