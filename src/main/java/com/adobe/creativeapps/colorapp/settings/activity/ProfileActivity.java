/*
 * Shows the signed-in user's profile screen with an avatar, Behance profile fields and Creative
 * Cloud storage usage, plus toolbar actions to edit the profile or sign out. onCreate binds the
 * views and starts asynchronous loads, and onResume refreshes the profile through the shared
 * UserProfileHandler and registers a logout observer that onPause removes again. Signing out runs
 * in a fixed order: a confirmation dialog, then syncOnLogout subscribes to LibraryManager and
 * forces a sync, then update() waits for the sync result before calling
 * CreativeCloudSource.logout. A successful logout reaches handleLogout, which clears the cached
 * profile and opens the login screen, while syncDialog and logoutDialog carry the dialogs across
 * these steps.
 */
package com.adobe.creativeapps.colorapp.settings.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;
import com.adobe.creativeapps.colorapp.controller.LibraryNotification;
import com.adobe.creativeapps.colorapp.settings.CircleTransform;
import com.adobe.creativeapps.colorapp.settings.CreativeCloudSource;
import com.adobe.creativeapps.colorapp.utils.Navigator;
import com.adobe.creativeapps.colorapp.utils.UserProfileHandler;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.IAdobeAuthLogoutObserver;
import com.adobe.creativesdk.foundation.internal.collaboration.models.AdobeGetUserProfilePic;
import com.adobe.creativesdk.foundation.internal.collaboration.models.IAdobeProfilePicCallback;
import com.adobe.creativesdk.foundation.storage.AdobeAssetException;
import com.alertdialogpro.AlertDialogPro;
import com.alertdialogpro.ProgressDialogPro;
import com.behance.sdk.BehanceSDK;
import com.behance.sdk.BehanceSDKUserProfile;
import com.behance.sdk.IBehanceSDKEditProfileListener;
import com.behance.sdk.IBehanceSDKUserCredentials;
import com.sage42.android.view.ui.CircularProgressBar;
import com.squareup.picasso.Picasso;

import java.util.Observable;
import java.util.Observer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the logout callback handed to CreativeCloudSource and as a java.util.Observer of
 * LibraryManager while the pre-logout sync runs.
 */
public class ProfileActivity extends ActionBarActivity implements
        CreativeCloudSource.ICreativeCloudLogoutCallback , Observer
{

    private Toolbar mToolbar;
    private TextView mTitle;
    private ImageView mProfileAccountImageView;
    private TextView mProfileNameTextView;
    private TextView mRoleNameTextView;
    private TextView mCompanyNameTextView;
    private TextView mAddressTextView;
    private TextView mProfileSubscriptionStatus;
    private TextView mStorageCloudName;
    private TextView mStorageInfoTextView;
    private CircularProgressBar mStorageUsageProgressBar;
    /**
     * Assigned in onCreate only after the avatar and storage requests have started, and later used
     * by onResume and its callbacks.
     */
    private UserProfileHandler mSharedInstance;

    /**
     * Built in onCreate, registered in each onResume and unregistered in onPause, so logout
     * results reach this screen only while it is in the foreground.
     */
    IAdobeAuthLogoutObserver mLogoutClient = null;

    /**
     * A single transform instance is reused for every downloaded avatar.
     */
    private CircleTransform circleTransform = new CircleTransform();

    /**
     * Stays null until the library sync completes, so handleLogout and the logout error path
     * dismiss it only if it was shown.
     */
    private ProgressDialogPro logoutDialog=null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        mToolbar = (Toolbar)findViewById(R.id.profile_toolbar);
        mTitle = (TextView) findViewById(R.id.profile_title);
        mTitle.setText(R.string.title_activity_profile);
        mToolbar.inflateMenu(R.menu.menu_profile);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return handleMenuOperations(item);
            }
        });
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mProfileAccountImageView       = (ImageView)findViewById(R.id.profileAccountImageView);

        mProfileNameTextView           = (TextView)findViewById(R.id.profileNameTextView);
        mRoleNameTextView              = (TextView) findViewById(R.id.roleNameTextView);
        mCompanyNameTextView           = (TextView)findViewById(R.id.companyNameTextView);
        mAddressTextView               = (TextView)findViewById(R.id.addressTextView);
        mProfileSubscriptionStatus     = (TextView) findViewById(R.id.profileSubscriptionStatus);
        mStorageCloudName              = (TextView)findViewById(R.id.storageCloudName);
        mStorageInfoTextView           = (TextView)findViewById(R.id.storageInfoTextView);
        mStorageUsageProgressBar       = (CircularProgressBar)findViewById(R.id.storageUsageProgressBar);

        // A local placeholder avatar is shown at once and is replaced later if updateProfilePic
        // receives a bitmap.
        Picasso.with(this).load(R.drawable.settings_sa).transform(new CircleTransform()).into(mProfileAccountImageView);


        // Both requests are asynchronous, and their callbacks fill in the views whenever they
        // return.
        updateProfilePic();
        updateCCStorageInfo();

        // Shows the cached profile right away; onResume then asks for a fresh copy.
        mSharedInstance = UserProfileHandler.getSharedInstance();
        updateBehanceProfileData(mSharedInstance.getUserProfile());

                // On success the user is sent to login; on error the progress dialog closes and a
                // toast appears, leaving the user signed in on this screen.
                mLogoutClient = new IAdobeAuthLogoutObserver() {
                    @Override
                    public void onSuccess() {
                        handleLogout();
                    }

                    @Override
                    public void onError(AdobeAuthException authError) {
                        Log.d("ProfileActivity", "Error in Logout: " + authError);
                        if (null != logoutDialog) {
                            logoutDialog.dismiss();
                        }
                        Toast.makeText(ProfileActivity.this, R.string.error_toast_logout, Toast.LENGTH_LONG).show();
                    }
                };

    }

    private void updateProfilePic(){
        AdobeGetUserProfilePic.getAvatarFromUserID(AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted().getAdobeID(), new IAdobeProfilePicCallback() {
            @Override
            public void onComplete(Bitmap image) {
                // A null image leaves the placeholder in place; otherwise a mutable copy of the
                // bitmap, not the downloaded one itself, is passed through the circle transform.
                if(image != null) mProfileAccountImageView.setImageBitmap(circleTransform.transform(image.copy(image.getConfig(),true)));
            }

            @Override
            public void onError() {}
        });
    }

    private void updateBehanceProfileData(final BehanceSDKUserProfile result)
    {
        // A null profile leaves every text view as it is.
        if(result != null) {

            mProfileNameTextView.setText(result.getFirstName() + " " + result.getLastName());
            // When occupation is present a newline is appended to it; when it is absent the view
            // is set to an empty string.
            mRoleNameTextView.setText(result.getOccupation() != null ? result.getOccupation() + "\n" : "");
            mCompanyNameTextView.setText(result.getCompany() != null ? result.getCompany() + "\n" : "");
            // For example, city Paris, state Ile-de-France and country France produce "Paris,
            // Ile-de-France, France"; each missing part contributes nothing.
            mAddressTextView.setText((result.getCity() != null ? result.getCity().getDisplayName() + ", " : "")
                            + (result.getState() != null ? result.getState().getDisplayName() + ", " : "")
                            + (result.getCountry() != null ? result.getCountry().getDisplayName() : "")
            );

        }
    }

    private void updateCCStorageInfo(){
        CreativeCloudSource.getInstance().getCCStorageInfo(new CreativeCloudSource.ICreativeCloudStorageInfoCallback() {
            @Override
            public void storageUpdateInfo(AdobeAssetException error, Number used, Number available, Number total) {
                if(error == null) {
                    // Percent used, truncated to an int, e.g. used 1.5 and total 20 give 0.075 ×
                    // 100 = 7.5, which becomes 7.
                    int progressValue = (int) ((used.floatValue()/total.floatValue()) * 100);
                    mStorageUsageProgressBar.setProgress(progressValue);
                    mStorageUsageProgressBar.setShowText(true);

                    // The total is shown as a whole number of GB, so 20.0 becomes "20".
                    String totalValueInString = "" + total.intValue();
                    String totalValueType = "GB";
                    float usedValueInFloat;
                    String usedValueType;

                    // Usage under 1 GB is converted to MB, e.g. 0.25 × 1024 = 256.0 MB; 1 GB and
                    // above stays in GB.
                    if(used.floatValue() < 1.0f) {
                        usedValueInFloat = used.floatValue()*1024;
                        usedValueType = "MB";
                    } else {
                        usedValueInFloat = used.floatValue();
                        usedValueType = "GB";
                    }

                    // Formats with one decimal place, e.g. 7.46 becomes "7.5".
                    String usedValueString = String.format("%.01f", usedValueInFloat);


                    mStorageCloudName.setText(getString(R.string.creative_cloud));
                    // The usage_info string takes four arguments in this order: used amount, its
                    // unit, total amount, its unit.
                    String usage_info = String.format(getString(R.string.usage_info), usedValueString, usedValueType, totalValueInString, totalValueType);
                    mStorageInfoTextView.setText(usage_info);
                    // A total above 2 GB is labelled as a subscriber; a total of 2 GB or less is
                    // labelled as the free tier.
                    if(total.doubleValue() > 2.0) {
                        mProfileSubscriptionStatus.setText(R.string.IDS_SETTINGS_CREATIVE_CLOUD_SUBSCRIBER);
                    } else {
                        mProfileSubscriptionStatus.setText(R.string.IDS_SETTINGS_CREATIVE_CLOUD_FREE);
                    }
                } else {
                    // On error only a log entry is written, and the storage views keep their
                    // layout defaults.
                    Log.d("ProfileActivity","Error in fetching storage info", error);
                }
            }
        });
    }

    /**
     * Edit and logout are consumed here; any other item falls through to the superclass's
     * onOptionsItemSelected.
     */
    public Boolean handleMenuOperations(MenuItem item) {
        Boolean handled = false;

        switch(item.getItemId()) {

            case R.id.action_edit:
                handled = true;
                editProfile();
                break;

            case R.id.action_logout:
                handled = true;
                logOut();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void editProfile(){

        // The Behance SDK is initialized again with Adobe-derived credentials each time, always
        // before the edit workflow is launched.
        BehanceSDK behanceSDK = BehanceSDK.getInstance();

        behanceSDK.initialize(new IBehanceSDKUserCredentials() {
            @Override
            public boolean isEnterpriseUser() {
                // A missing Adobe user profile is reported as a non-enterprise user.
                AdobeAuthUserProfile userProfile = AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted().getUserProfile();
                boolean retValue = false;
                if(userProfile != null){
                    retValue = userProfile.isEnterpriseUser();
                }
                return retValue;
            }

            @Override
            public boolean isBehanceAuth() {
                // Reports false; the account id, token and client id below all come from the Adobe
                // identity service.
                return false;
            }

            @Override
            public String getUserBehanceAccountId() {
                return AdobeAuthIdentityManagementService.getSharedInstance().getAdobeID();
            }


            @Override
            public String getUserAccessToken() {
                String accessToken = AdobeAuthIdentityManagementService.getSharedInstance().getAccessToken();

                // If the session is not authenticated or there is no token, it re-authenticates
                // and reads the token again, and the token returned can still be null.
                if (!AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted().isAuthenticated() || accessToken == null) {
                    AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted().reAuthenticate();
                    accessToken = AdobeAuthIdentityManagementService.getSharedInstance().getAccessToken();
                }
                return accessToken;
            }

            @Override
            public String getClientId() {
                return AdobeAuthIdentityManagementService.getSharedInstance().getClientID();
            }

        });

        behanceSDK.launchEditProfileWorkFlow(this, new IBehanceSDKEditProfileListener() {
            // Nothing is done on success; if the edit workflow covers this screen, onResume
            // reloads the profile when the user comes back.
            @Override
            public void onEditProfileSuccess() {
            }

            @Override
            public void onEditProfileFailure() {
                Log.d("ProfileActivity", "Error in Edit Profile");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A session ended elsewhere sends the user straight to login without refreshing the
        // profile.
        if (!CreativeCloudSource.getInstance().isLoggedIn()) {
            handleLogout();
        }
        else {
            UserProfileHandler.IAdobeGetUserProfileListener getUserProfileListener = new UserProfileHandler.IAdobeGetUserProfileListener() {
                @Override
                public void onGetUserProfileSuccess() {
                    updateProfilePic();
                    updateBehanceProfileData(mSharedInstance.getUserProfile());
                }
            };
            // Asynchronous refresh; on success both the avatar and the text fields are reloaded
            // from the handler's updated profile.
            mSharedInstance.updateUserProfile(getUserProfileListener);

            // Registered on every resume and paired with the unregister call in onPause, so
            // registrations do not build up.
            AdobeAuthManager.sharedAuthManager().registerLogoutClient(mLogoutClient);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdobeAuthManager.sharedAuthManager().unregisterLogoutClient(mLogoutClient);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Created by syncOnLogout and dismissed by update() on either sync-complete or sync-issue
     * notifications.
     */
    private AlertDialogPro syncDialog;
    private void syncOnLogout(){
        // The observer is added before forceSync so that notifications caused by that sync reach
        // update().
        LibraryManager.getSharedInstance().addObserver(this);

          syncDialog= new AlertDialogPro.Builder(this)
                .setTitle(getString(R.string.sync_libraries))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LibraryManager.getSharedInstance().removeObserver(ProfileActivity.this);
                    }
                })
                .show();

        LibraryManager.getSharedInstance().forceSync();

    }

    private void logOut(){
        // The dialog cannot be cancelled, so the user must choose; decline just closes it and
        // changes nothing.
        new AlertDialogPro.Builder(this)
                .setTitle(R.string.sign_out_dialog)
                .setMessage(R.string.sign_out_message)
                .setNegativeButton(R.string.decline, null)
                .setCancelable(false)
                .setPositiveButton(R.string.sign_out_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Logout itself is deferred until the library sync reports back in
                        // update().
                        syncOnLogout();
                    }
                })
                .show();
    }

    /**
     * Intentionally empty; the logout outcome is acted on through mLogoutClient's callbacks.
     */
    @Override
    public void didLogout(AdobeAuthException error)
    {
    }



    /**
     * Reached from onResume when no session exists and from the logout observer's success
     * callback; the profile cache is flushed before leaving for the login screen.
     */
    public void handleLogout(){

        if (null != logoutDialog) {
            logoutDialog.dismiss();
        }
        mSharedInstance.flush();
        Navigator.goToLoginActivity(this);
    }

    @Override
    public void update(Observable observable, Object data) {

        // Data that is not a LibraryNotification, and notification types other than the two below,
        // are ignored.
        if (data instanceof LibraryNotification) {
            final LibraryNotification notification = (LibraryNotification) data;
            if (notification.notificationType.equals("SyncCompleteNotification")) {

                // update() may run on whichever thread LibraryManager notifies from, so dialog and
                // UI work is posted to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncDialog.dismiss();
                        LibraryManager.getSharedInstance().removeObserver(ProfileActivity.this);
                        // The progress dialog is shown before logout starts, and handleLogout or
                        // the observer's onError dismisses it.
                        logoutDialog = ProgressDialogPro.show(ProfileActivity.this, null, getString(R.string.signing_out));
                        CreativeCloudSource.getInstance().logout(ProfileActivity.this);

                    }
                });
            }

            // On a sync problem the sign-out is abandoned: the observer is removed, the user stays
            // signed in and an error toast is shown.
            if (notification.notificationType.equals("LibrarySyncIssue")) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncDialog.dismiss();
                         LibraryManager.getSharedInstance().removeObserver(ProfileActivity.this);
                        Toast.makeText(ProfileActivity.this, getString(R.string.error_toast_logout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
