/*
 * Finds the launcher activity through the package manager, not by class, so the test follows
 * whatever the manifest names, then checks its hand-off to a working Login.
 */
package com.app.jafranet4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import example.service.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher entry of the manifest starts Firebase, then Login, and closes itself. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The README's start command runs this test, with the API server's stand-in up. */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start();
    }

    @Test
    public void launcherStartsFirebaseThenOpensLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loaded by name because the launch intent carries only the class name.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work the launcher posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(FirebaseApp.getApps(context).isEmpty());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Built from the very intent the launcher sent, so any extras it carries reach Login.
        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
    }
}
