// Stand-in for the Creative SDK's sign-in launcher (the SDK is not served): the activity and request code of a sign-in.
package com.adobe.creativesdk.foundation.auth;

import android.app.Activity;

public class AdobeAuthSessionLauncher {
    private final Activity activity;
    private final int requestCode;

    private AdobeAuthSessionLauncher(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public static class Builder {
        private Activity activity;
        private int requestCode;

        public Builder() {
        }

        public Builder withActivity(Activity a) {
            activity = a;
            return this;
        }

        public Builder withRequestCode(int code) {
            requestCode = code;
            return this;
        }

        public AdobeAuthSessionLauncher build() {
            return new AdobeAuthSessionLauncher(activity, requestCode);
        }
    }
}
