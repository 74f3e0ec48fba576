/*
 * Runs a full-screen WebView that loads the portal login page while hidden, fills in the stored
 * credentials by script, and shows the page only once the home page finishes loading. If the login
 * page finishes again after a successful login, it opens the Login activity instead. Pages that
 * start a download hand off to DownloadManager. On API 29+ a main-thread Handler polls the
 * download each second and mirrors its progress in a custom notification; below that, the system's
 * own download notification is used. Two flags, the download id and one shared notification
 * builder tie these steps together, so createInitialNotification must run before polling starts.
 */
package com.app.jafranet4;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.app.jafranet4.Utils.CommonsUtils;
import com.app.jafranet4.Utils.DialogCommon;

import org.json.JSONObject;

public class Home extends AppCompatActivity {

    /**
     * Guards the download listener: set before a download starts. On API 29+ it is cleared only
     * when polling sees success, failure or no row; below 29 it is cleared right after enqueueing.
     */
    private boolean isDownloadInProgress = false;
    /**
     * Stays false until the home page finishes loading; after that, reaching the login page again
     * opens Login rather than injecting credentials once more.
     */
    private boolean isLogin = false;

    Context mContext;
    Dialog dialogProgress;
    ConstraintLayout clProgress;

    private DownloadManager downloadManager;
    private NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * One channel and one notification id are shared, so each progress or failure update replaces
     * the same notification and a single cancel removes it.
     */
    private static final String CHANNEL_ID = "download_channel_consultor_portal";
    private static final int NOTIFICATION_ID = 98659;
    /**
     * Bound to the main looper, so the polling runnable runs on the UI thread.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds -1 until the first enqueue on the API 29+ path, and then the id that
     * getDownloadProgress queries.
     */
    private long currentDownloadId = -1;
    /**
     * Used only on the API 29+ path: set after enqueueing and cleared together with
     * isDownloadInProgress when polling ends.
     */
    private boolean isDownloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_home);
        // Edge-to-edge drawing puts content behind the system bars, so the root is padded by the
        // bar insets to keep it visible.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Kept for use inside the WebView callbacks and lambdas below, where this would refer to
        // the anonymous object.
        mContext = this;
        dialogProgress = DialogCommon.dialogProgress(Home.this);
        clProgress = findViewById(R.id.clProgress);
        // Created before any notification is built, since the builder targets CHANNEL_ID.
        createNotificationChannelIfNeeded();
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        notificationManager = NotificationManagerCompat.from(this);
        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(Home.this, R.color.black));
        window.setStatusBarColor(ContextCompat.getColor(Home.this, R.color.black));
        WebView webView = findViewById(R.id.wvApp);
        // The callback is always enabled, so back presses only step back through WebView history;
        // on the first page nothing happens and the activity stays open.
        getOnBackPressedDispatcher().addCallback(Home.this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack();
                }

            }
        });
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.setWebViewClient(new WebViewClient());
        // Needed for the evaluateJavascript credential injection in onPageFinished.
        webView.getSettings().setJavaScriptEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        // The page loads while the WebView is gone; clProgress covers the screen until the home
        // page finishes.
        webView.loadUrl("https://www.portal.example/appcgi/JapLogin.pgm");
        webView.setVisibility(View.GONE);

        // Set last, so this client replaces the plain one above and is the one that receives page
        // events.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Every branch lets the WebView load the URL in place, because the base
                // implementation also returns false.
                if (url.contains("https://www.portal.example/")) {
                    if (url.contains("https://www.portal.example/MxWebJnt/MxAppV1/Temp/") && isDownloadInProgress) {
                        return false;
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismissed on every finished page, whichever branch follows.
                dialogProgress.dismiss();
                Log.d("WebView2", url);
                // The login page after isLogin is true leaves this screen for Login, and finish
                // keeps Home off the back stack.
                if (url.equalsIgnoreCase("https://www.portal.example/appcgi/JapLogin.pgm") && isLogin) {
                    webView.setVisibility(View.GONE);
                    startActivity(new Intent(mContext, Login.class));
                    finish();
                } else if (url.contains("https://www.portal.example/appcgi/JapHome.pgm")) {
                    runOnUiThread(() -> {
                        webView.setVisibility(View.VISIBLE);
                        isLogin = true;
                        clProgress.setVisibility(View.GONE);
                    });
                }
                // Runs each time the login page finishes while isLogin is false, so any load that
                // returns to that page repeats the fill-and-click. JSONObject.quote makes a stored
                // value ab"c arrive as "ab\"c".
                if (url.equalsIgnoreCase("https://www.portal.example/appcgi/JapLogin.pgm") && !isLogin) {
                    // Stored credentials are quoted as JS string literals before being injected
                    webView.evaluateJavascript(
                            "document.getElementById('cta_h').value = " + JSONObject.quote(CommonsUtils.getParameter(mContext, "VelizLogin")) + ";" +
                                    "document.getElementById('pwd_h').value = " + JSONObject.quote(CommonsUtils.getParameter(mContext, "NIJLogin")) + ";" +
                                    "document.getElementById('ingresar').click();",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    Log.d("JSInput", "Valores inyectados y botón clicado");
                                }
                            });
                }
            }

        });

        // The flag is checked and then set, so a second download is refused with a toast until the
        // chosen path clears it.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (isDownloadInProgress) {
                runOnUiThread(() -> {
                    Toast.makeText(mContext, "Una descarga ya está en curso, espere a que termine.", Toast.LENGTH_SHORT).show();
                });
            } else {
                isDownloadInProgress = true;
                runOnUiThread(() -> {
                    Toast.makeText(mContext, "Descarga Iniciada.", Toast.LENGTH_SHORT).show();
                });
                // Q is API 29: that path tracks progress by polling, and the older path leaves
                // everything to the system.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startCustomDownload(url, userAgent);
                } else {
                    startDownloadUsingDownloadManager(url, userAgent);
                }
            }

        });

    }

    /**
     * The file is always saved in public Downloads as a timestamped .pdf, whatever the mime type.
     * The system notification shows progress and completion, and no polling is done.
     */
    private void startDownloadUsingDownloadManager(String url, String userAgent) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, "Consultor_portal_" + System.currentTimeMillis() + ".pdf");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager dManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        if (dManager != null) {
            // The returned id is not kept, and the flag is cleared right away, so another download
            // can start while this one is still running.
            dManager.enqueue(request);
            isDownloadInProgress = false;
        }
    }

    /**
     * Returns at once while a tracked download is active. The id is stored and the notification
     * built before polling starts, because the polling runnable reads both.
     */
    public void startCustomDownload(String url, String userAgent) {
        if (isDownloading) {
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // A null or empty user agent is simply not sent as a header.
        if (userAgent != null && !userAgent.isEmpty()) request.addRequestHeader("User-Agent", userAgent);
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "Consultor_portal_" + System.currentTimeMillis() + ".pdf"
        );
        // The system shows only the completion notice; progress is shown by this activity's own
        // notification.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
        currentDownloadId = downloadManager.enqueue(request);
        isDownloading = true;
        createInitialNotification();
        startProgressChecking();
    }

    private void createNotificationChannelIfNeeded() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "Descargas Personalizadas";
            String description = "Notificación para descargas con progreso personalizado";
            // Low importance keeps the progress notification from making sound.
            int importance = android.app.NotificationManager.IMPORTANCE_LOW;

            // Channels exist only on API 26+.
            android.app.NotificationChannel channel = new android.app.NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            android.app.NotificationManager notificationManager = getSystemService(android.app.NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private void createInitialNotification() {
        // Starts as indeterminate progress until the first poll reports a percentage.
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Descargando PDF")
                .setContentText("Descarga en progreso...")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(0, 0, true);

        // The builder is kept in the field even when posting is not allowed, because the polling
        // and failure updates reuse it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * The first poll runs one second after enqueueing, and each poll reschedules itself only while
     * the download is still pending or running.
     */
    private void startProgressChecking() {
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops at once if the flag has already been cleared, so no stale update is
                // posted.
                if (!isDownloading) return;

                int[] progressInfo = getDownloadProgress(currentDownloadId);
                int progress = progressInfo[0];
                int status = progressInfo[1];

                // A progress of -1, from an unknown total or a missing row, skips the notification
                // update, and the status alone decides what happens next.
                if (progress >= 0 && progress <= 100) {
                    notificationBuilder
                            .setProgress(100, progress, false)
                            .setContentText(progress + "% descargado")
                            .setOngoing(true);

                    // Polling continues even when notifications are not allowed
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                    }
                }
                // Status -1 means no row: the user cancelled or removed the download, so it ends
                // like a success and the next download may start.
                if (status == DownloadManager.STATUS_SUCCESSFUL || status == -1) {
                    isDownloading = false;
                    isDownloadInProgress = false;
                    notificationManager.cancel(NOTIFICATION_ID); // Elimina completamente la notificación
                }
                else if (status == DownloadManager.STATUS_FAILED) {
                    isDownloading = false;
                    isDownloadInProgress = false;
                    // A failure replaces the progress notification with a dismissible error
                    // instead of removing it.
                    showFailedNotification();
                } else {
                    // Any other status polls again one second later.
                    progressHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * Returns {percent, status}, both -1 when the query finds no row, and the percent stays -1
     * when the total size is not positive. Example: 512000 of 2048000 bytes gives 51200000 /
     * 2048000 = 25. The multiplication is done in long, so large files do not overflow before the
     * division.
     */
    private int[] getDownloadProgress(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        int[] result = new int[]{-1, -1};
        Cursor cursor = downloadManager.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            long bytesDownloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long bytesTotal = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            if (bytesTotal > 0) {
                result[0] = (int) (bytesDownloaded * 100 / bytesTotal);
            }
            result[1] = status;
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Needs notificationBuilder from createInitialNotification. It turns the same notification
     * into a tap target that opens the downloaded file as a PDF, with read permission granted on
     * the URI.
     */
    private void showCompleteNotification() {
        Uri fileUri = downloadManager.getUriForDownloadedFile(currentDownloadId);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder
                .setProgress(0, 0, false)
                .setContentTitle("Descarga completa")
                .setContentText("Presione para abrir el PDF")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Needs notificationBuilder from createInitialNotification. It clears the progress bar and
     * makes the notification non-ongoing and auto-cancelling under the same id.
     */
    private void showFailedNotification() {
        notificationBuilder
                .setProgress(0, 0, false)
                .setContentTitle("Descarga fallida")
                .setContentText("Hubo un problema al descargar el archivo")
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setOngoing(false)
                .setAutoCancel(true);
        ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

}
