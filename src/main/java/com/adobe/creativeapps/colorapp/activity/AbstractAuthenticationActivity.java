/*
 * Forwards each lifecycle step and each activity result to one AdobeAuthSessionHelper, always
 * after the base class has handled it. The helper captures the value mStatusCallback has during
 * onCreate, so assigning the field afterwards does not reach the helper.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionHelper;

/**
 * Base of the sign-in screens. Subclasses set mStatusCallback before calling super.onCreate; the
 * auth-session helper made here reports the sign-in status to it.
 */
public abstract class AbstractAuthenticationActivity extends BaseActivity {

    protected AdobeAuthSessionHelper.IAdobeAuthStatusCallback mStatusCallback;
    protected Activity mActivity;
    private AdobeAuthSessionHelper mAuthSessionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The helper keeps this callback, so it must already be set by the subclass.
        mAuthSessionHelper = new AdobeAuthSessionHelper(mStatusCallback);
        mAuthSessionHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume, pause and destroy are passed on in step with the activity, so the helper follows
        // the screen's lifetime.
        mAuthSessionHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAuthSessionHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAuthSessionHelper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper receives results of screens started for sign-in through this.
        mAuthSessionHelper.onActivityResult(requestCode, resultCode, data);
    }
}
