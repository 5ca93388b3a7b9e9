// Stand-in for the AlertDialogPro library's progress dialog (not served): a platform ProgressDialog.
package com.alertdialogpro;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows and returns a non-cancelable progress dialog; the shorter show passes indeterminate false.
 */
public class ProgressDialogPro extends ProgressDialog {
    private ProgressDialogPro(Context context) {
        super(context);
    }

    public static ProgressDialogPro show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, false);
    }

    public static ProgressDialogPro show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        ProgressDialogPro dialog = new ProgressDialogPro(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
