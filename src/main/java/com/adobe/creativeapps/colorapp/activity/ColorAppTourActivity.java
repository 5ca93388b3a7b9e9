/*
 * Entry screen that shows a three-page tour with login and sign-up buttons and, once the user is
 * signed in, decides where they go next. onCreate sets the launch state, clears cached data and
 * assigns the inherited mStatusCallback before calling super.onCreate. When the callback reports a
 * login, launchCloudPicker refreshes the clouds and handleNewCloudList routes on their count: none
 * shows an access dialog and then logs out, one opens the main screen, and more than one caches
 * the list and opens the cloud picker in its special mode. Any failure logs out through
 * handleErrorWhileCloudSelection. m_isLoggingOut makes later login statuses be ignored until a
 * logged-out or failed-logout status clears it.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.analytics.AppAnalytics;
import com.adobe.creativeapps.colorapp.controller.AppController;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;
import com.adobe.creativeapps.colorapp.fragments.TourPagerAdapter;
import com.adobe.creativeapps.colorapp.utils.Navigator;
import com.adobe.creativeapps.colorapp.utils.UserProfileHandler;
import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloud;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudManager;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionHelper;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.kuler.AdobeKulerClient;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity which shows case the requirements for app.
 */
public class ColorAppTourActivity extends AbstractAuthenticationActivity implements View.OnClickListener {

    /**
     * Supplies the tour fragments to mViewPager.
     */
    private TourPagerAdapter tourPagerAdapter;
    /**
     * Wait overlay shown while cloud routing or logout is in progress; hidden when a logout
     * finishes or fails.
     */
    private View fetchingCloudWaitView;
    /**
     * Page indicator images; onPageSelected turns exactly one of them on for positions 0 to 2.
     */
    private ImageView selectorForFirstPage;
    private ImageView selectorForSecondPage;
    private ImageView selectorForthirdPage;
    private ViewPager mViewPager;
    /**
     * Request code shared by the login and sign-up launchers in onClick.
     */
    private static int DEFAULT_SIGN_IN_REQUEST_CODE = 2002;
    //This indicates that there is no need to do any further controlling after the cloud selection.
    private boolean m_isLoggingOut = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Marks the login stage; the status callback compares the state with MAIN_ACTIVITY to
        // avoid routing again once launchCameraActivity has set it.
        ColorApplication.setLaunchState(ColorApplication.LaunchState.LOGIN_ACTIVITY);
        // Tour activity will be the first one.
        AppController.deleteCachedData();

        // mStatusCallback is a field of the parent class and is assigned here, before
        // super.onCreate runs.
        mStatusCallback = new AdobeAuthSessionHelper.IAdobeAuthStatusCallback() {
            @Override
            public void call(AdobeAuthSessionHelper.AdobeAuthStatus status,
                             AdobeAuthException e) {
                // Example: a logged-in status while the launch state is LOGIN_ACTIVITY and no
                // logout is pending starts the cloud refresh. The same status during a logout
                // started by handleErrorWhileCloudSelection is ignored.
                if (AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedIn == status && !m_isLoggingOut) {
                    // After logged in, Launch cloud pick activity. Unless already on main activity.
                    if (ColorApplication.LaunchState.MAIN_ACTIVITY != ColorApplication.getLaunchState())
                        launchCloudPicker();

                } else if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedOut ||
                        status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLogoutAttemptFailed){
                    // A finished or failed logout clears the flag and hides the wait overlay, so
                    // the tour and its buttons can be used again.
                    m_isLoggingOut = false;
                    fetchingCloudWaitView.setVisibility(View.GONE);
                }
            }
        };
        super.onCreate(savedInstanceState);

        //Hide the status bar after super.onCreate.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Below Jelly Bean, setFlags is also applied with a full mask so that the fullscreen flag
        // is set explicitly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        //Inflate the layout for tour activity
        setContentView(R.layout.activity_tour);
        // Looked up after setContentView; onResume and the callbacks use this view.
        fetchingCloudWaitView  = findViewById(R.id.fetching_cloud);
        //Set layout for login button
        final View signInButton = findViewById(R.id.tourActivityLoginBtn);
        signInButton.setOnClickListener(this);

        //Set layout for signup button
        final View signUpButton = findViewById(R.id.tourActivitySignUpBtn);
        signUpButton.setOnClickListener(this);

        //Set the adapter and viewpager for tour fragments
        tourPagerAdapter = new TourPagerAdapter(getSupportFragmentManager());
        // The ViewPager uses the fragment manager's fragments through tourPagerAdapter.
        mViewPager = (ViewPager) findViewById(R.id.tourPager);
        mViewPager.setAdapter(tourPagerAdapter);

        selectorForFirstPage = (ImageView) findViewById(R.id.tourFirstPageIndicator);
        selectorForSecondPage = (ImageView) findViewById(R.id.tourSecondPageIndicator);
        selectorForthirdPage = (ImageView) findViewById(R.id.tourThirdPageIndicator);

        //Listener for page changing
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                //Change page indicators
                selectorForFirstPage.setImageResource(R.drawable.tour_icon_paging_off);
                selectorForSecondPage.setImageResource(R.drawable.tour_icon_paging_off);
                selectorForthirdPage.setImageResource(R.drawable.tour_icon_paging_off);
                switch (position) {
                    case 0:
                        selectorForFirstPage.setImageResource(R.drawable.tour_icon_paging_on);
                        break;
                    case 1:
                        selectorForSecondPage.setImageResource(R.drawable.tour_icon_paging_on);
                        break;
                    case 2:
                        selectorForthirdPage.setImageResource(R.drawable.tour_icon_paging_on);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Show the wait view only while already authenticated.
        fetchingCloudWaitView.setVisibility(View.GONE);
        // The overlay is visible only while a session is authenticated, which covers the time
        // before cloud routing moves the user on.
        if(AdobeUXAuthManager.getSharedAuthManager().isAuthenticated())
            fetchingCloudWaitView.setVisibility(View.VISIBLE);
        // The "activity." part is removed from the local class name, so a local name of
        // activity.ColorAppTourActivity is tracked as ColorAppTourActivity.
        AppAnalytics.trackViewLoadEvent(this.getLocalClassName().replace("activity.", ""));
    }

    /**
     * Refresh the cloud list and continue based on the clouds available.
     */
    private void launchCloudPicker() {
        final AdobeCloudManager acm = AdobeCloudManager.getSharedCloudManager();
        // The Handler is created on the calling thread; the success and error callbacks pass
        // control to handleNewCloudList or handleErrorWhileCloudSelection.
        acm.refreshClouds(new IAdobeGenericCompletionCallback<ArrayList<AdobeCloud>>() {
            @Override
            public void onCompletion(ArrayList<AdobeCloud> requestResult) {
                AdobeLogger.log(ColorApplication.LOG_LEVEL, "CloudSwitcher Splash", "OnCompletion called");
                handleNewCloudList(requestResult);
            }
        }, new IAdobeGenericErrorCallback<AdobeCSDKException>() {
            @Override
            public void onError(AdobeCSDKException error) {
                AdobeLogger.log(ColorApplication.LOG_LEVEL, "CloudSwitcher Splash", "OnError Called");
                handleErrorWhileCloudSelection();
            }
        }, new Handler());

    }

    /**
     * Shown when the user has no cloud; pressing its button leads to the same logout as a refresh
     * error.
     */
    private void showDeProvisionedErrorDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(ColorAppTourActivity.this);
        builder.setTitle(getResources().getString(R.string.access_required));
        builder.setMessage(getResources().getString(R.string.no_cloud_msg));
        builder.setPositiveButton(getResources().getString(R.string.got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                handleErrorWhileCloudSelection();
            }
        });
        builder.create().show();
    }



    private void handleErrorWhileCloudSelection() {
        // The flag is set before logout is requested, so any logged-in status that arrives
        // meanwhile does not start routing again.
        m_isLoggingOut = true;
        fetchingCloudWaitView.setVisibility(View.VISIBLE);
        AdobeUXAuthManager.getSharedAuthManager().logout();
    }

    private void handleNewCloudList(ArrayList<AdobeCloud> requestResult) {
        // Example: 0 clouds shows the access dialog, 1 cloud opens the main screen with the
        // current default cloud, and 3 clouds are appended to AppController.mCachedCloudList
        // before the picker opens in its special mode.
        if (requestResult.size() == 0) {
            showDeProvisionedErrorDialog();
        } else if (1 == requestResult.size()) {
            launchCameraActivity();
        } else {
            for (AdobeCloud cloud : requestResult) {
                // The picker in its special mode copies this shared cache instead of fetching the
                // clouds again.
                AppController.mCachedCloudList.add(cloud);
            }
            Navigator.goToCloudPickerActivity(this, true);
        }
    }

    /**
     * Launch the camera with current default cloud set in CloudManager.
     */
    private void launchCameraActivity() {
        // Update other managers also.
        UserProfileHandler.getSharedInstance();
        // The results of these getSharedInstance calls are discarded; the calls are made before
        // the main screen opens.
        LibraryManager.getSharedInstance();
        AdobeKulerClient.getSharedInstance();

        Navigator.goToMainActivity(this);
        // The launch state is set to MAIN_ACTIVITY after navigating, and from then on the status
        // callback no longer calls launchCloudPicker.
        ColorApplication.setLaunchState(ColorApplication.LaunchState.MAIN_ACTIVITY);
    }

    @Override
    public void onClick(View view) {
        //Called when either of login or sign up button is pressed. Bring up the SDK UI.
        if (view.getId() == R.id.tourActivityLoginBtn) {
            // Login and sign-up both start the SDK flow with this activity and the same request
            // code; sign-up goes through the restricted auth manager.
            AdobeUXAuthManager uxManager = AdobeUXAuthManager.getSharedAuthManager();
            uxManager.login(new AdobeAuthSessionLauncher.Builder().withActivity(this)
                    .withRequestCode(DEFAULT_SIGN_IN_REQUEST_CODE).build());
        } else if (view.getId() == R.id.tourActivitySignUpBtn) {
            AdobeUXAuthManagerRestricted uxManagerRestricted = AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted();
            uxManagerRestricted.promptForSignUp(new AdobeAuthSessionLauncher.Builder().withActivity(this).withRequestCode(DEFAULT_SIGN_IN_REQUEST_CODE).build());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
