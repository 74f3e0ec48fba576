/*
 * Drives the sign-in screen: two text fields are validated when the login button is pressed, and
 * after the first press again on every edit, before their values go to ClientHttp.login. The reply
 * comes back through responseMethod, which on an error code of "00" stores the entered values and
 * a session cookie and opens Home, and otherwise shows the server's message. On creation it also
 * moves the error labels up on lower-density screens and loads a background image sized to the
 * root layout. It then starts a permission chain, checkWritePermission followed by
 * checkNotificationPermission, linked by the isRequestingPermission flag and resumed from
 * onRequestPermissionsResult and onRestart.
 */
package com.app.jafranet4;

import static android.text.Html.FROM_HTML_MODE_COMPACT;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.jafranet4.Utils.ClientHttp;
import com.app.jafranet4.Utils.ClientHttpInterface;
import com.app.jafranet4.Utils.CommonsUtils;
import com.app.jafranet4.Utils.DialogCommon;
import com.app.jafranet4.Utils.DialogCommonInterface;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements ClientHttpInterface, DialogCommonInterface {

    TextInputLayout  tilVeliz, tilNIJ;
    EditText etVeliz, etNIJ;
    Button btnLogin;
    /**
     * Stays false until the first login press, and the text watcher only revalidates once it is
     * true, so empty-field errors don't appear before the user has tried to sign in.
     */
    boolean flagBtnLoginPressed = false;
    Dialog dialogProgress;
    Context mContext;
    TextView tvFooter, tvUnlockNIJ;

    boolean isStoragePermissionGranted = false,isNotificationPermissionGranted=false;
    private static final int REQUEST_WRITE_STORAGE_9 = 114;
    private static final int REQUEST_NOTIFICATIONS = 113;
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Set while a step of the permission chain runs or a system request is pending; both check
     * methods return at once while it is true, and onRequestPermissionsResult clears it.
     */
    private boolean isRequestingPermission = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        dialogProgress = DialogCommon.dialogProgress(Login.this);

        //Inputs
        tilVeliz = findViewById(R.id.tilVeliz);
        tilNIJ = findViewById(R.id.tilNIJ);
        etNIJ = findViewById(R.id.etNIJ);
        etNIJ.addTextChangedListener(textWatcher);
        etVeliz = findViewById(R.id.etVeliz);
        etVeliz.addTextChangedListener(textWatcher);
        // Accepts only what the numeric filter lets through, capped at 9 characters.
        etVeliz.setFilters(new InputFilter[] { CommonsUtils.getNumericFilter(),new InputFilter.LengthFilter(9)});

        //Button Login
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(v -> {
            flagBtnLoginPressed = true;
            if (validateInputs()){
                dialogProgress.show();
                // Both field values go out in one call; the reply arrives in responseMethod, which
                // closes the progress dialog shown just above.
                new ClientHttp(this).login(new String[]{"Login","Login"},new String[]{etVeliz.getText().toString(),etNIJ.getText().toString()},"");
            }
        });

        //Footer
        tvFooter = findViewById(R.id.tvFooter);
        //Unlock NIJ
        tvUnlockNIJ = findViewById(R.id.tvUnlockNIJ);
        tvUnlockNIJ.setOnClickListener(v -> {
            startActivity(new Intent(mContext,RecoverPassword.class));
            // Login is finished so that going back from the recovery screen doesn't return here.
            finish();
        });

        tilNIJ.setEndIconOnClickListener(new View.OnClickListener() {
            // Per-listener state that starts hidden and flips on each tap of the end icon.
            private boolean isNIJHidden = true;

            @Override
            public void onClick(View v) {
                if (isNIJHidden) {
                    tilNIJ.setEndIconDrawable(R.drawable.eyes_open);
                    etNIJ.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    etNIJ.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    tilNIJ.setEndIconDrawable(R.drawable.eyes_closed);
                }
                // Puts the cursor back at the end of the text after the input type changes.
                etNIJ.setSelection(etNIJ.getText().length());
                isNIJHidden = !isNIJHidden; // Alterna entre los iconos
            }
        });

        // On screens under the dpi threshold, each field gets a temporary error text so its error
        // TextView can be looked up and shifted up by 7 px, and the error is then cleared again.
        if (checkScreenResolutionAndDpi(mContext)){
            tilVeliz.setError("t");

            // Cambia el padding del TextView de error
            TextView errorTextView = tilVeliz.findViewById(com.google.android.material.R.id.textinput_error);
            if (errorTextView != null) {
                // Ajusta el padding superior
                errorTextView.setPadding(0, -7, 0, 0);
            }
            tilVeliz.setError("");
            tilNIJ.setError("t");

            // Cambia el padding del TextView de error
           TextView errorTextViewNIJ = tilNIJ.findViewById(com.google.android.material.R.id.textinput_error);
            if (errorTextViewNIJ != null) {
                // Ajusta el padding superior
                errorTextViewNIJ.setPadding(0, -7, 0, 0);
            }
            tilNIJ.setError("");
        }

        ConstraintLayout clMain = findViewById(R.id.clLogin);
        // Posted so it runs after layout, when the layout's width and height are measured, letting
        // the image be scaled and center-cropped to exactly that size.
        clMain.post(() -> {
            int layoutWidth = clMain.getWidth();
            int layoutHeight = clMain.getHeight();

            Glide.with(this)
                    .asDrawable()
                    .load("https://www.portal-app.example/MxWebJnt/MxAppV1/images/auth-bg_login.png")
                    .override(layoutWidth, layoutHeight)
                    .centerCrop()
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            clMain.setBackground(resource);
                        }
                        // Nothing is done when the load is cleared, so the background already set
                        // stays in place.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        });
        tvFooter.setText(Html.fromHtml(getString(R.string.login_footer_body),FROM_HTML_MODE_COMPACT));
        // Starts the permission chain; onRestart runs it again.
        checkWritePermission();
    }

    private TextWatcher textWatcher = new TextWatcher() {

        // Revalidates both fields on each edit of either one, so their error state follows the
        // text while the user types.
        public void afterTextChanged(Editable arg0) {
            if (flagBtnLoginPressed)
                validateInputs();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    };

    /**
     * Reads densityDpi from the resources' display metrics on Android 11 and later, and from the
     * default display through WindowManager below that. It returns true when the value is under
     * 380, e.g. 320 dpi gives true and 420 dpi gives false.
     */
    public static boolean checkScreenResolutionAndDpi(Context context) {
        int densityDpi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            DisplayMetrics displayMetrics =
                    context.getResources().getDisplayMetrics();
            densityDpi = displayMetrics.densityDpi;
        }
        else{
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager
                    = (WindowManager) context.getSystemService(
                    WINDOW_SERVICE
            );
            windowManager.getDefaultDisplay().getMetrics(metrics);
            densityDpi = metrics.densityDpi;
        }
        return densityDpi < 380;
    }


    // Verificación y solicitud de permisos
    private void checkWritePermission() {

        if (isRequestingPermission) return; // Previene el avance si ya estamos solicitando permisos
        isRequestingPermission = true;

        // From Android 13 no storage permission is requested and storage counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            isStoragePermissionGranted = true;
            // The flag is cleared before moving on because checkNotificationPermission returns at
            // once while it is set.
            isRequestingPermission = false;
            checkNotificationPermission(); // Avanza a notificaciones
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_9);
            } else {
                isStoragePermissionGranted = true;
                isRequestingPermission = false;
                checkNotificationPermission(); // Avanza a notificaciones
            }
        } else {
            // Android 10 to 12 also count as granted without a request.
            isStoragePermissionGranted = true;
            isRequestingPermission = false;
            checkNotificationPermission(); // Avanza a notificaciones
        }
    }

    /**
     * Requests POST_NOTIFICATIONS only on Android 13 and later when it is not yet granted; on
     * older versions it counts as granted. Like checkWritePermission, it holds
     * isRequestingPermission until the request's result clears it.
     */
    private void checkNotificationPermission() {
        if (isRequestingPermission) return; // Previene el avance si ya estamos solicitando permisos
        isRequestingPermission = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATIONS);
            } else {
                isNotificationPermissionGranted = true;
                isRequestingPermission = false;
            }
        } else {
            isNotificationPermissionGranted = true; // Para dispositivos con versiones anteriores a Android 13
            isRequestingPermission = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Cleared before any branch so that the next step or a retry isn't stopped by the guard in
        // the check methods.
        isRequestingPermission = false; // Permite volver a solicitar permisos

        if (requestCode == REQUEST_WRITE_STORAGE) {
            // An empty grantResults array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isStoragePermissionGranted = true;
                checkNotificationPermission(); // Avanza a notificaciones después de conceder el permiso
            } else {
                showPermissionDeniedDialog("Permiso para acceder a archivos necesario",
                        "Este permiso es necesario para acceder a los archivos. Por favor, otórgalo.",
                        REQUEST_WRITE_STORAGE);
            }
        } else if (requestCode == REQUEST_WRITE_STORAGE_9) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isStoragePermissionGranted = true;
                checkNotificationPermission(); // Avanza a notificaciones después de conceder el permiso
            } else {
                showPermissionDeniedDialog("Permiso para acceder a archivos necesario",
                        "Este permiso es necesario para acceder a los archivos. Por favor, otórgalo.",
                        REQUEST_WRITE_STORAGE);
            }
        } else if (requestCode == REQUEST_NOTIFICATIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Notifications are the last step of the chain, so nothing follows a grant.
                isNotificationPermissionGranted = true;
            } else {
                showPermissionDeniedDialog("Permiso para notificaciones necesario",
                        "Este permiso es necesario para mostrar notificaciones. Por favor, otórgalo.",
                        REQUEST_NOTIFICATIONS);
            }
        }
    }

    /**
     * Chooses between two dialogs. If the system says a rationale should be shown, a retry dialog
     * reruns the check that matches requestCode; otherwise a dialog offers to open this app's
     * details page in system settings. A requestCode matching none of the three keeps
     * shouldShowRationale true.
     */
    private void showPermissionDeniedDialog(String title, String message, int requestCode) {
        // Verifica si se debe mostrar la explicación antes de solicitar el permiso
        boolean shouldShowRationale = true;

        if (requestCode == REQUEST_WRITE_STORAGE) {
            shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (requestCode == REQUEST_NOTIFICATIONS) {
            shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS);
        } else if (requestCode == REQUEST_WRITE_STORAGE_9) {
            shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (shouldShowRationale) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("Intentar de nuevo", (dialog, which) -> {
                        if (requestCode == REQUEST_WRITE_STORAGE) {
                            checkWritePermission(); // Vuelve a intentar
                        } else if (requestCode == REQUEST_NOTIFICATIONS) {
                            checkNotificationPermission(); // Vuelve a intentar
                        } else if (requestCode == REQUEST_WRITE_STORAGE_9) {
                            checkWritePermission(); // Vuelve a intentar
                        }
                    })
                    .setNegativeButton("Cancelar", (dialog, which) -> {
                        dialog.dismiss(); // Cierra el diálogo
                    })
                    .create()
                    .show();
        } else {
            // Si no se debe mostrar la explicación, mostrar opción para ir a la configuración
            new AlertDialog.Builder(this)
                    .setTitle("Permiso necesario")
                    .setMessage("Has desactivado este permiso permanentemente. Actívalo manualmente en la configuración de la aplicación.")
                    .setPositiveButton("Ir a configuración", (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package URI carrying the app's own package name selects this app's
                        // details page.
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    })
                    .setNegativeButton("Cancelar", (dialog, which) -> {
                        dialog.dismiss(); // Cierra el diálogo
                    })
                    .create()
                    .show();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reruns the chain when the activity comes back to the foreground, e.g. after the user
        // returns from the settings page.
        checkWritePermission();
    }

    /**
     * Checks both fields every time, without stopping at the first empty one, so each layout's
     * error is updated. A filled field leaves its error null, and that null is passed on.
     */
    private boolean validateInputs() {
        String errorVeliz = null, errorNIJ = null;
        boolean validateVeliz = true, validateNIJ = true;

        if (TextUtils.isEmpty(etVeliz.getText())) {
            errorVeliz = getString(R.string.field_empty);
            validateVeliz = false;
        }

        CommonsUtils.toggleTextInputLayoutError(tilVeliz, errorVeliz);

        if (TextUtils.isEmpty(etNIJ.getText())) {
            errorNIJ = getString(R.string.field_empty);
            validateNIJ = false;
        }

        CommonsUtils.toggleTextInputLayoutError(tilNIJ, errorNIJ);

        return validateVeliz && validateNIJ;
    }

    @Override
    public void responseMethod(String[] response) throws JSONException {
        dialogProgress.dismiss();
        // Solo se registra el estado; el cuerpo contiene la cookie de sesión
        Log.e("response", String.valueOf(response[0]));
        if (!response[0].equalsIgnoreCase("0")) {
            if (response[2].equalsIgnoreCase("Login")) {
                JSONObject data = new JSONObject(response[1]);
                JSONObject jsonData= data.getJSONObject("data");
                if (jsonData.getString("error").equalsIgnoreCase("00")){
                    CommonsUtils.setParameterString(mContext, "VelizLogin",etVeliz.getText().toString() );
                    CommonsUtils.setParameterString(mContext, "NIJLogin", etNIJ.getText().toString());
                    CommonsUtils.setParameterString(mContext, "cookie",jsonData.getString("coo")+"="+jsonData.getString("cooValue")+";");
                    startActivity(new Intent(mContext,Home.class));
                    finish();
                }else{
                    String value = jsonData.getString("message");
                    // Shown through runOnUiThread so the dialog is created on the UI thread,
                    // whichever thread delivers the reply.
                    Login.this.runOnUiThread(() -> DialogCommon.dialogShowInfo(mContext, "Atención",value , 2).show());
                }

            }
        }
    }

    /**
     * Dialog callbacks required by DialogCommonInterface; both do nothing here.
     */
    @Override
    public void btnDialogAccept(int code) {

    }

    @Override
    public void btnDialogNo(int code) {

    }
}
