/*
 * Starts the app's screens from a given activity. The login, main and theme-list helpers share
 * launchActivity, which always adds NEW_TASK and can clear the task and finish the caller. The
 * cloud picker is started directly with a boolean extra and no flags.
 */
package com.adobe.creativeapps.colorapp.utils;

import android.app.Activity;
import android.content.Intent;

import com.adobe.creativeapps.colorapp.activity.CameraCaptureActivity;
import com.adobe.creativeapps.colorapp.activity.CloudPickerActivity;
import com.adobe.creativeapps.colorapp.activity.ColorAppTourActivity;
import com.adobe.creativeapps.colorapp.activity.ThemeListActivity;

public class Navigator {

    /**
     * FLAG_ACTIVITY_CLEAR_TASK only takes effect together with NEW_TASK, so NEW_TASK is set first
     * on every launch.
     */
    private static void launchActivity(Activity currentActivity, Class<?> activityClass, boolean bFinish) {
        Intent intent = new Intent(currentActivity, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (bFinish) {
            // The target becomes the only activity in its task, so Back does not return to earlier
            // screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            currentActivity.startActivity(intent);
            // Finishing after startActivity removes the caller even though the cleared task
            // already drops it.
            currentActivity.finish();
        } else {
            currentActivity.startActivity(intent);
        }

        // Passing 0, 0 turns off the transition animation for both the new activity and the
        // departing one.
        currentActivity.overridePendingTransition(0, 0);
    }

    public static void goToLoginActivity(Activity activity) {
        launchActivity(activity, ColorAppTourActivity.class, true);
    }

    /**
     * Does not go through launchActivity, so no task flags are set, the caller stays on the stack
     * and the default animation plays.
     */
    public static void goToCloudPickerActivity(Activity activity, boolean specialCase) {
        Intent intent = new Intent(activity, CloudPickerActivity.class);
        intent.putExtra("SpecialCase", specialCase);
        activity.startActivity(intent);
    }

    public static void goToMainActivity(Activity activity) {
        launchActivity(activity, CameraCaptureActivity.class, true);
    }

    public static void goToThemeListActivity(Activity activity, boolean bFinish) {
        launchActivity(activity, ThemeListActivity.class, bFinish);
    }

}
