/*
 * Runs Login against ApiServer, a local HTTPS server shared by all tests of the run. The form
 * tests work on the views directly; submit fills the fields, presses the button and, since the
 * answer arrives on other threads, waits with Await until either a dialog shows or an activity is
 * started. What a login leaves behind is read back through CommonsUtils' stored parameters. The
 * last test drives the notification permission flow by calling onRequestPermissionsResult with
 * request code 113, as Login is expected to use.
 */
package com.app.jafranet4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.app.jafranet4.Utils.CommonsUtils;
import com.google.android.material.textfield.TextInputLayout;

import example.service.ApiServer;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Login login;
    private EditText veliz, nij;
    private TextInputLayout tilVeliz, tilNIJ;

    /**
     * ApiServer.start returns at once if the server already runs, so each test class can call it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start();
    }

    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(Login.class).setup().get();
        veliz = login.findViewById(R.id.etVeliz);
        nij = login.findViewById(R.id.etNIJ);
        tilVeliz = login.findViewById(R.id.tilVeliz);
        tilNIJ = login.findViewById(R.id.tilNIJ);
        // Drops intents started during setup, so getNextStartedActivity sees only what the test
        // triggers.
        shadowOf(login).clearNextStartedActivities();
    }

    /**
     * Only a showing dialog counts; a dismissed one from earlier must not end the wait in submit.
     */
    private TextView dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tvMessage);
    }

    /**
     * Returns the dialog's message, or null when Login moved on without one.
     */
    private String submit(String account, String password) throws InterruptedException {
        veliz.setText(account);
        nij.setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        Await.until(() -> dialogText() != null || shadowOf(login).peekNextStartedActivity() != null);
        return dialogText() == null ? null : dialogText().getText().toString();
    }

    @Test
    public void formFiltersValidatesTogglesAndLinks() {
        // "12a34567890" keeps its digits, 1234567890, and the field holds at most nine, so the
        // last 0 is dropped as well.
        veliz.setText("12a34567890");
        assertEquals("123456789", veliz.getText().toString());
        veliz.setText("");

        // After the first press, each field shows its own error, and typing into the NIJ clears
        // that error alone.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.field_empty), tilVeliz.getError());
        assertEquals(login.getString(R.string.field_empty), tilNIJ.getError());
        nij.setText("x");
        assertNull(tilNIJ.getError());
        assertEquals(login.getString(R.string.field_empty), tilVeliz.getError());

        // Each click of the end icon swaps between a visible and a hidden password and the
        // matching eye drawable.
        tilNIJ.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, nij.getInputType());
        assertEquals(R.drawable.eyes_open, shadowOf(tilNIJ.getEndIconDrawable()).getCreatedFromResId());
        tilNIJ.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, nij.getInputType());
        assertEquals(R.drawable.eyes_closed, shadowOf(tilNIJ.getEndIconDrawable()).getCreatedFromResId());

        // The footer is rendered from markup, so no literal tag remains.
        String footer = ((TextView) login.findViewById(R.id.tvFooter)).getText().toString();
        assertTrue(footer.startsWith("¿Necesitas ayuda?"));
        assertFalse(footer.contains("<b>"));

        login.findViewById(R.id.tvUnlockNIJ).performClick();
        assertEquals(RecoverPassword.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void rightAccountStoresTheSessionAndOpensHome() throws InterruptedException {
        // The cookie is stored as name=value; with a 36-character UUID as the value, as ApiServer
        // answers with coo and cooValue.
        assertNull(submit("123456789", "Clave2024"));
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("123456789", CommonsUtils.getParameter(login, "VelizLogin"));
        assertEquals("Clave2024", CommonsUtils.getParameter(login, "NIJLogin"));
        assertTrue(CommonsUtils.getParameter(login, "cookie").matches("JAPSESSION=[-0-9a-f]{36};"));
    }

    @Test
    public void wrongNijShowsTheServersMessageAndStays() throws InterruptedException {
        // ApiServer's message is shown as it is, under the title "Atención", and nothing is
        // stored, so the unset key still gives "".
        assertEquals("El número de cuenta o el NIJ no son correctos.", submit("123456789", "otro"));
        assertEquals("Atención", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", CommonsUtils.getParameter(login, "VelizLogin"));
    }

    @Test
    public void serverErrorShowsTheErrorDialog() throws InterruptedException {
        // With the accounts file missing, ApiServer answers HTTP 500; the path is restored in
        // finally so later tests see the real file.
        Path accounts = ApiServer.accounts;
        ApiServer.accounts = Paths.get("stubs/server/missing.csv");
        try {
            assertEquals(login.getString(R.string.dialog_body_error), submit("123456789", "Clave2024"));
        } finally {
            ApiServer.accounts = accounts;
        }
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsTheConnectivityMessage() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both no active network and no server are set up here; the server is restarted in finally
        // for the tests that follow.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ApiServer.stop();
        try {
            assertEquals("Sin acceso a Internet, favor de verificar la conectividad del equipo.", submit("123456789", "Clave2024"));
        } finally {
            ApiServer.start();
        }
    }

    @Test
    public void deniedNotificationsAskAgainOrLeadToSettingsAndCancelStopsAsking() {
        String[] notifications = {Manifest.permission.POST_NOTIFICATIONS};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Login asks for the notification permission as soon as it is set up.
        assertEquals(113, shadowOf(login).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);

        // When a rationale should be shown, a denial opens a dialog whose retry asks again, giving
        // a new request object.
        shadowOf(login.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        login.onRequestPermissionsResult(113, notifications, denied);
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Intentar de nuevo", rationale.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancelar", rationale.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        Object firstRequest = shadowOf(login).getLastRequestedPermission();
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(firstRequest, shadowOf(login).getLastRequestedPermission());

        // When no rationale should be shown, the dialog's positive button opens this app's details
        // in Settings.
        shadowOf(login.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, false);
        login.onRequestPermissionsResult(113, notifications, denied);
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals(Uri.fromParts("package", login.getPackageName(), null), opened.getData());

        // The rationale flag is still false, so this is the settings dialog; its Cancel asks for
        // nothing, leaving the last request the same.
        login.onRequestPermissionsResult(113, notifications, denied);
        Object lastRequest = shadowOf(login).getLastRequestedPermission();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(lastRequest, shadowOf(login).getLastRequestedPermission());
    }
}
