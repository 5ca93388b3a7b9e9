// Stand-in for the AlertDialogPro library (not served): a platform AlertDialog whose Builder configures it directly.
package com.alertdialogpro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialogPro extends AlertDialog {
    protected AlertDialogPro(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * The single dialog every setter changes at once and that create() and show() both return,
         * whereas the platform AlertDialog.Builder builds a new dialog on each create() or show()
         * call.
         */
        private final AlertDialogPro dialog;

        public Builder(Context context) {
            this.context = context;
            this.dialog = new AlertDialogPro(context);
        }

        public Builder setTitle(int resId) {
            return setTitle(context.getText(resId));
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getText(resId));
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(resId), listener);
        }

        // A null listener leaves only the dismiss that every button click does.
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, context.getText(resId), listener);
            return this;
        }

        public AlertDialogPro create() {
            return dialog;
        }

        public AlertDialogPro show() {
            dialog.show();
            return dialog;
        }
    }
}
