package com.adobe.creativeapps.colorapp.activity;

import android.app.Activity;
import android.os.Bundle;

import com.adobe.creativeapps.colorapp.utils.Navigator;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

/**
 * The app's entry: goes to the main screen when a user is signed in, otherwise to the tour and
 * sign-in.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
            Navigator.goToMainActivity(this);
        } else {
            Navigator.goToLoginActivity(this);
        }
    }
}
