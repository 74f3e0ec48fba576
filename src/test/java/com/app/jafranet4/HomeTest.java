/*
 * Drives Home, a WebView screen, without a network: setup stores the account and NIJ as a login
 * would, then each test calls the WebViewClient and DownloadListener that Home registered straight
 * away, as the WebView would. One test follows the automatic login, the back button and the return
 * to Login. The others follow downloads through Robolectric's DownloadManager shadow, whose
 * request status is polled by Home on the main looper, so the tests change a request and then
 * advance the clock one second before reading the notification.
 */
package com.app.jafranet4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.jafranet4.Utils.CommonsUtils;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final String LOGIN_PAGE = "https://www.portal.example/appcgi/JapLogin.pgm";
    private static final String HOME_PAGE = "https://www.portal.example/appcgi/JapHome.pgm";
    private static final String PDF = "https://www.portal.example/MxWebJnt/MxAppV1/Temp/estado.pdf";

    private Home home;
    private WebView webView;
    private WebViewClient portal;
    private DownloadListener downloads;

    /** Home opens after a successful login, which stored the account and the NIJ. */
    @Before
    public void openHomeAfterLogin() {
        CommonsUtils.setParameterString(RuntimeEnvironment.getApplication(), "VelizLogin", "123456789");
        // The quote inside the NIJ checks that Home escapes it when it writes the value into a
        // double-quoted JavaScript string.
        CommonsUtils.setParameterString(RuntimeEnvironment.getApplication(), "NIJLogin", "Clave\"2024");
        home = Robolectric.buildActivity(Home.class).setup().get();
        webView = home.findViewById(R.id.wvApp);
        // Read after setup, so these are the client and listener Home set on the WebView.
        portal = shadowOf(webView).getWebViewClient();
        downloads = shadowOf(webView).getDownloadListener();
    }

    /**
     * Runs every main-looper task due within the next second; the status changes the tests check
     * only show after this advance.
     */
    private void nextSecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The tests expect the first enqueued download to get id 0 and the next one id 1.
     */
    private ShadowDownloadManager.ShadowRequest request(long id) {
        return shadowOf(shadowOf(home.getSystemService(DownloadManager.class)).getRequest(id));
    }

    /**
     * Home posts its download notification under this id; null means it was cancelled or never
     * posted.
     */
    private Notification notification() {
        return shadowOf(home.getSystemService(NotificationManager.class)).getNotification(98659);
    }

    @Test
    public void portalLogsInByItselfShowsHomeAndEndsTheSessionOnTheLoginPage() {
        assertEquals(LOGIN_PAGE, shadowOf(webView).getLastLoadedUrl());
        // Finishing the login page makes Home fill cta_h and pwd_h from the stored parameters and
        // click ingresar.
        portal.onPageFinished(webView, LOGIN_PAGE);
        assertEquals("document.getElementById('cta_h').value = \"123456789\";"
                + "document.getElementById('pwd_h').value = \"Clave\\\"2024\";"
                + "document.getElementById('ingresar').click();", shadowOf(webView).getLastEvaluatedJavascript());
        // While the automatic login runs, the WebView is hidden and the progress view is shown.
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.clProgress).getVisibility());

        portal.onPageFinished(webView, HOME_PAGE);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.clProgress).getVisibility());

        // With no history, back calls no goBack, and neither press finishes Home (checked below).
        home.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).pushEntryToHistory(LOGIN_PAGE);
        shadowOf(webView).pushEntryToHistory(HOME_PAGE);
        home.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(home.isFinishing());

        // Reaching the login page after the home page starts Login and closes Home.
        portal.onPageFinished(webView, LOGIN_PAGE);
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void downloadGoesToPublicDownloadsWithProgressAndOneAtATime() {
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        downloads.onDownloadStart(PDF, "Portal/1.0", "attachment", "application/pdf", 2048000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Descarga Iniciada.", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager.ShadowRequest first = request(0);
        assertEquals(PDF, first.getUri().toString());
        // The file goes to the public Download folder as Consultor_portal_ followed by digits,
        // with the .pdf extension.
        assertTrue(first.getDestination().getPath().matches(".*/Download/Consultor_portal_\\d+\\.pdf"));
        assertEquals(Collections.singletonList(Pair.create("User-Agent", "Portal/1.0")), first.getRequestHeaders());
        assertEquals("download_channel_consultor_portal", notification().getChannelId());

        // A second start while the first is unfinished only shows the toast; the request count
        // stays 1.
        downloads.onDownloadStart(PDF, "Portal/1.0", "attachment", "application/pdf", 2048000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Una descarga ya está en curso, espere a que termine.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(home.getSystemService(DownloadManager.class)).getRequestCount());

        // Progress is bytes so far over total: 512000 / 2048000 = 25%, shown as "25% descargado".
        first.setTotalSize(2048000);
        first.setBytesSoFar(512000);
        first.setStatus(DownloadManager.STATUS_RUNNING);
        nextSecond();
        assertEquals("25% descargado", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Success cancels the notification and frees the slot, so the next start is enqueued as a
        // second request.
        first.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        nextSecond();
        assertNull(notification());
        downloads.onDownloadStart(PDF, "Portal/1.0", "attachment", "application/pdf", 2048000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Descarga Iniciada.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(home.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void failedOrRemovedDownloadWithoutUserAgentFreesTheNextOne() {
        // A null user agent adds no header.
        downloads.onDownloadStart(PDF, null, "attachment", "application/pdf", 0);
        assertTrue(request(0).getRequestHeaders().isEmpty());
        request(0).setStatus(DownloadManager.STATUS_FAILED);
        nextSecond();
        assertEquals("Descarga fallida", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Being enqueued as id 1 shows the failed download freed the slot; an empty user agent
        // also adds no header.
        downloads.onDownloadStart(PDF, "", "attachment", "application/pdf", 0);
        assertTrue(request(1).getRequestHeaders().isEmpty());
        // A download removed from the manager also frees the slot once the next poll runs.
        home.getSystemService(DownloadManager.class).remove(1);
        nextSecond();
        downloads.onDownloadStart(PDF, "Portal/1.0", "attachment", "application/pdf", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Descarga Iniciada.", ShadowToast.getTextOfLatestToast());
    }
}
