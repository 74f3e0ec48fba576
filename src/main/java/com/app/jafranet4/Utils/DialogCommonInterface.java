/*
 * Button callbacks a dialog's Activity implements; code identifies the dialog.
 */
package com.app.jafranet4.Utils;

public interface DialogCommonInterface {
    void btnDialogAccept(int code);
    void btnDialogNo(int code);
}
