/*
 * Sign-in screen: when the auth session reports a logged-in status, the status callback sends the
 * user on to the main screen. The login and signUp actions start the shared auth manager's login
 * or sign-up flow from this activity. onCreate sets the callback, runs the base activity's setup,
 * lays out the screen and restyles the system action bar title with a bundled font when that view
 * exists. Both flows launch with the same request code.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.utils.Navigator;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionHelper;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

public class LoginActivity extends AbstractAuthenticationActivity {
    private static final String ACTION_BAR_NAME = "action_bar_title";
    private static final String DEF_PACKAGE = "android";
    private static final String ID = "id";
    /**
     * Request code given to both the login and the sign-up launcher.
     */
    private static int DEFAULT_SIGN_IN_REQUEST_CODE = 2002;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Only the logged-in status acts here, and every other status or exception is ignored. The
        // callback is assigned before super.onCreate, so the field is already set while the base
        // class's onCreate runs.
        mStatusCallback = new AdobeAuthSessionHelper.IAdobeAuthStatusCallback() {
            @Override
            public void call(AdobeAuthSessionHelper.AdobeAuthStatus status, AdobeAuthException exception) {
                if (AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedIn == status) {
                    Navigator.goToMainActivity(mActivity);
                }
            }
        };

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Looks up the platform's own action bar title id by name in the system package.
        // getIdentifier returns 0 when no such resource exists.
        int actionBarTitleId = Resources.getSystem().getIdentifier(ACTION_BAR_NAME, ID, DEF_PACKAGE);
        TextView actionBarTitle = (TextView)getWindow().findViewById(actionBarTitleId);
        // The title view may not be found, so the font is applied only when the lookup returns a
        // view.
        if(actionBarTitle != null) {
            actionBarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AdobeClean-Light.otf"));
        }

    }

    public void login(View v) {
        final AdobeUXAuthManager uxManager = AdobeUXAuthManager.getSharedAuthManager();

        AdobeAuthSessionLauncher launcher = new AdobeAuthSessionLauncher.Builder()
                .withActivity(this)
                .withRequestCode(DEFAULT_SIGN_IN_REQUEST_CODE)
                .build();
        // Hands the launcher to the shared auth manager, which starts the login flow from this
        // activity with the request code.
        uxManager.login(launcher);
    }

    public void signUp(View v) {
        final AdobeUXAuthManagerRestricted uxManagerRestricted = AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted();

        AdobeAuthSessionLauncher launcher = new AdobeAuthSessionLauncher.Builder()
                .withActivity(this)
                .withRequestCode(DEFAULT_SIGN_IN_REQUEST_CODE)
                .build();
        // Same launcher setup as login, but the restricted manager opens the sign-up flow instead.
        uxManagerRestricted.promptForSignUp(launcher);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action, and any other item falls through to
            // the base class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
