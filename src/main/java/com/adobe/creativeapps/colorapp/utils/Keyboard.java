/*
 * Shows, hides or toggles the soft keyboard through the activity's InputMethodManager.
 * attachSoftKeyboard installs a focus listener on the view and then requests focus so that
 * listener can fire. hideSoftKeyboard takes a window token from the given EditText, falling back
 * to the activity's focused view. Both of these catch and log any exception instead of throwing,
 * while toggleSoftKeyboard lets exceptions propagate.
 */
package com.adobe.creativeapps.colorapp.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

/**
 * This class is responsible for show and hide keyboard.
 */
public class Keyboard {

    private static final String TAG = Keyboard.class.getName();

    public static void attachSoftKeyboard(final Activity activity, final View view) {

        try {
            // setOnFocusChangeListener keeps a single listener, so this replaces any listener
            // already on the view.
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(final View v, final boolean hasFocus) {
                    // Posting runs the show request on the view's message queue after the focus
                    // change has been handled, not inside the callback.
                    v.post(new Runnable() {
                        public void run() {
                            // Losing focus does nothing here; hiding is left to hideSoftKeyboard.
                            if (hasFocus) {
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    });
                }
            });
            // Gaining focus triggers the listener set just above, which then shows the keyboard.
            view.requestFocus();
        } catch (Exception e) {
            AdobeLogger.log(Level.ERROR, TAG, "Exception while showing keyboard: " + e.getMessage());
        }
    }

    /**
     * Hides soft keyboard on Android phones.
     */
    public static void hideSoftKeyboard (final Activity activity, final EditText editText){
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A null EditText or one not attached to a window gives no token, so the focused view
            // is tried next.
            IBinder binder = editText != null ? editText.getWindowToken() : null;
            if(binder == null && activity.getCurrentFocus()!= null){
                binder = activity.getCurrentFocus().getWindowToken();
            }

            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
            inputMethodManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e){
            AdobeLogger.log(Level.ERROR, TAG, "Exception while closing keyboard: " + e.getMessage());
        }
    }

    /**
     * Toggles soft keyboard.
     */
    public static void toggleSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With zero flags this shows the keyboard if hidden and hides it if shown.
        imm.toggleSoftInput(0, 0);
    }

}
