/*
 * Builds the app's progress, error and info dialogs on a transparent theme and keeps the latest
 * one in a single static slot. Each builder first checks that the Context is a live Activity and
 * returns null if not. It then dismisses any dialog from that slot still on screen, so a new
 * dialog replaces the last one built here. Dialogs come back unshown for the caller to show, and
 * some taps report back through DialogCommonInterface on the Activity.
 */
package com.app.jafranet4.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.jafranet4.R;

public class DialogCommon {

    /**
     * Shared by every builder and destroyDialog. It keeps the last dialog, and with it its
     * Activity, referenced until replaced.
     */
    public static Dialog dialog;

    /**
     * Returns a spinner the user cannot dismiss; the caller must close it, for example through
     * destroyDialog. Returns null for an inactive context.
     */
    public static Dialog dialogProgress(Context context) {
        if (Boolean.TRUE.equals(isActive(context))) {
            destroyDialog();
            dialog = new Dialog(context, R.style.ThemeTransparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);

            ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
            // Tints the spinner's indeterminate drawable with the given colour.
            progressBar.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor("#a0d1eb"), PorterDuff.Mode.SRC_IN
            );

            return dialog;
        } else {
            return null;
        }
    }


    /**
     * Returns an error dialog, or null for an inactive context. With a null tag, the close icon
     * calls btnDialogNo(num) on the Activity before cancelling; with any other tag it only
     * dismisses.
     */
    public static Dialog dialogError(Context context, String body, String tag, int num) {
        if (Boolean.TRUE.equals(isActive(context))) {
            destroyDialog();
            dialog = new Dialog(context, R.style.ThemeTransparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_error);

            TextView tvMessage = dialog.findViewById(R.id.tvMessage);
            ImageView ivCloseModal = dialog.findViewById(R.id.ivCloseModal);
            ImageView ivError = dialog.findViewById(R.id.ivError);


            // body is read as HTML, so markup such as bold tags is rendered rather than shown.
            tvMessage.setText(Html.fromHtml(body));
            tvMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            ivError.setImageResource(R.drawable.check_error);


            ivCloseModal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null tag requires the Context to implement DialogCommonInterface, or the
                    // cast throws ClassCastException.
                    if (tag == null) {
                        ((DialogCommonInterface) context).btnDialogNo(num);
                        dialog.cancel();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return dialog;
        } else {
            return null;
        }
    }


    /**
     * Dismisses only a dialog that is showing; IllegalArgumentException from a window already
     * detached is logged, not rethrown.
     */
    public static void destroyDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e("DialogCommon", "Dialog no está adjunto a una ventana activa", e);
            }
        }
    }

    /**
     * Application or service contexts are never Activities, so they return false, as do finishing
     * or destroyed Activities.
     */
    public static Boolean isActive(Context context){
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a titled info dialog that cannot be dismissed with back, or null for an inactive
     * context. Closing it cancels the dialog, then calls btnDialogAccept(num) on the Activity.
     */
    public static Dialog dialogShowInfo(Context context, String title, String body, int num) {
        if (Boolean.TRUE.equals(isActive(context))) {
            destroyDialog();
            dialog = new Dialog(context, R.style.ThemeTransparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_show_info);
            dialog.setCancelable(false);

            TextView tvTitle = dialog.findViewById(R.id.tvTitle);
            TextView tvMessage = dialog.findViewById(R.id.tvMessage);
            ImageView ivCloseModal = dialog.findViewById(R.id.ivCloseModal);
            ImageView ivOkError = dialog.findViewById(R.id.ivOkError);

            tvTitle.setText(title);
            tvMessage.setText(Html.fromHtml(body));
            tvMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            ivOkError.setImageResource(R.drawable.check_ok);
            ivOkError.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            ivCloseModal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    ((DialogCommonInterface) context).btnDialogAccept(num);
                }
            });
            return dialog;
        } else {
            return null;
        }
    }
}
