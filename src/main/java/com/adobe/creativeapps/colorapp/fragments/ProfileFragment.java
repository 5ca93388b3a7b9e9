/*
 * Shows the signed-in user's profile (name, role, company, location and avatar) from the shared
 * UserProfileHandler, plus a cloud info card whose parts are shown or hidden by the number of
 * clouds, whether the default cloud is private, and whether the user is an enterprise user.
 * onResume refreshes the profile and cloud list and registers mLogoutClient with the auth manager;
 * onPause cancels the sync timer and unregisters it. Signing out runs in order: logOut asks for
 * confirmation, syncOnLogout observes LibraryManager, starts a 30 s timer and forces a library
 * sync, and then doLogout runs on sync completion or timeout. doLogout shows a progress dialog and
 * calls CreativeCloudSource.logout, and mLogoutClient's success callback leads to handleLogout. A
 * LibrarySyncIssue notification stops this flow and shows a no-connection dialog instead.
 */
package com.adobe.creativeapps.colorapp.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;
import com.adobe.creativeapps.colorapp.controller.LibraryNotification;
import com.adobe.creativeapps.colorapp.settings.CircleTransform;
import com.adobe.creativeapps.colorapp.settings.CreativeCloudSource;
import com.adobe.creativeapps.colorapp.utils.Navigator;
import com.adobe.creativeapps.colorapp.utils.UserProfileHandler;
import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloud;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudManager;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudServiceType;
import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.IAdobeAuthLogoutObserver;
import com.adobe.creativesdk.foundation.internal.collaboration.models.AdobeGetUserProfilePic;
import com.adobe.creativesdk.foundation.internal.collaboration.models.IAdobeProfilePicCallback;
import com.adobe.creativesdk.foundation.internal.storage.model.services.AdobeStorageSession;
import com.adobe.creativesdk.foundation.internal.storage.model.services.IAdobeStorageSessionQuotaCallback;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.alertdialogpro.AlertDialogPro;
import com.alertdialogpro.ProgressDialogPro;
import com.behance.sdk.BehanceSDK;
import com.behance.sdk.BehanceSDKUserProfile;
import com.behance.sdk.IBehanceSDKEditProfileListener;
import com.behance.sdk.IBehanceSDKUserCredentials;
import com.behance.sdk.exception.BehanceSDKUserNotAuthenticatedException;
import com.behance.sdk.exception.BehanceSDKUserNotEntitledException;
import com.sage42.android.view.ui.CircularProgressBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that LibraryManager sync notifications reach update() while a sign-out
 * sync is pending.
 */
public class ProfileFragment extends Fragment implements CreativeCloudSource.ICreativeCloudLogoutCallback, Observer {
    /**
     * Used as both the duration and the tick interval of SyncTimeoutTimer, so sign-out goes ahead
     * 30 s after the sync starts unless a sync notification or the Cancel button comes first.
     */
    private static int SYNC_TIMEOUT_IN_MILLISECS = 30000;

    private ImageView mProfileAccountImageView;
    private TextView mProfileNameTextView;
    private TextView mRoleNameTextView;
    private TextView mCompanyNameTextView;
    private TextView mAddressTextView;
    private TextView mChangeCloud;
    /**
     * Created lazily by the first syncOnLogout and reused on later sign-out attempts; it stays
     * null until then.
     */
    private CountDownTimer mSyncTimeoutTimer;
    /**
     * Replaced on each syncOnLogout; doLogout, the Cancel button and the sync-issue path all close
     * or bypass it.
     */
    private AlertDialogPro syncDialog;

    private UserProfileHandler mSharedInstance;
    private AdobeUXAuthManagerRestricted _authManagerRestricted;

    private CircularProgressBar usageBarView;
    private TextView accountTypeView;
    private TextView cloudNameView;
    private TextView cloudUsageView;

    private BehanceSDKUserProfile mUserProfile;

    private Handler uiHandler;
    /**
     * Built in onCreateView and registered in onResume; it dismisses logoutDialog and then leaves
     * to the login screen on success, or shows a toast on error.
     */
    IAdobeAuthLogoutObserver mLogoutClient = null;
    private CircleTransform ct = new CircleTransform();
    /**
     * Stays null until doLogout first creates it, which is why both logout callbacks check it
     * before dismissing.
     */
    private ProgressDialogPro logoutDialog = null;
    /**
     * Pairs registerLogoutClient in onResume with unregisterLogoutClient in onPause, so the
     * observer is registered at most once while the fragment is resumed.
     */
    private boolean mRegistered = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // register for options menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A no-argument Handler binds to the current thread's Looper, here the main thread, and is
        // passed to the quota and cloud-refresh calls so their callbacks can update views.
        uiHandler = new Handler();
        View rootView = inflater.inflate(R.layout.activity_profile, container, false);

        mProfileAccountImageView = (ImageView) rootView.findViewById(R.id.profileAccountImageView);
        mProfileNameTextView = (TextView) rootView.findViewById(R.id.profileNameTextView);
        mRoleNameTextView = (TextView) rootView.findViewById(R.id.roleNameTextView);
        mCompanyNameTextView = (TextView) rootView.findViewById(R.id.companyNameTextView);
        mAddressTextView = (TextView) rootView.findViewById(R.id.addressTextView);

        mChangeCloud = (TextView) rootView.findViewById(R.id.cloud_selection_text);
        usageBarView = (CircularProgressBar) rootView.findViewById(R.id.cloud_info_bar);
        accountTypeView = (TextView) rootView.findViewById(R.id.cloud_info_ac_type);
        cloudNameView = (TextView) rootView.findViewById(R.id.cloud_info_name);
        cloudUsageView = (TextView) rootView.findViewById(R.id.cloud_info_usage);

        mChangeCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.goToCloudPickerActivity(getActivity(), false);
            }
        });

        _authManagerRestricted = AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted();
        // Puts the circular placeholder in first; updateProfilePic later replaces it with the real
        // avatar if one downloads.
        Picasso.with(getActivity()).load(R.drawable.settings_sa).transform(new CircleTransform()).into(mProfileAccountImageView);
        mSharedInstance = UserProfileHandler.getSharedInstance();
        // Shows any cached profile at once; onResume fetches a fresh copy and redraws the same
        // views.
        mUserProfile = mSharedInstance.getUserProfile();
        if (mUserProfile != null) {
            updateBehanceProfileData(mUserProfile);
            updateProfilePic(mUserProfile.getProfileImageUrl());
        }

        mLogoutClient = new IAdobeAuthLogoutObserver() {
            @Override
            public void onSuccess() {
                if (logoutDialog != null) {
                    logoutDialog.dismiss();
                }
                handleLogout();
            }

            @Override
            public void onError(AdobeAuthException authError) {
                AdobeLogger.log(ColorApplication.LOG_LEVEL, "ProfileActivity", "Error in Logout: " + authError);
                if (logoutDialog != null) {
                    logoutDialog.dismiss();
                }
                Toast.makeText(getActivity(), R.string.error_toast_logout,
                        Toast.LENGTH_LONG).show();
            }
        };

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the host activity or other fragments added, so only the profile menu's
        // edit and sign-out actions are shown.
        menu.clear();
        inflater.inflate(R.menu.menu_profile, menu);
    }

    /**
     * Update Info Card for individual cloud or multi-cloud
     *
     * @param numOfClouds, if <i>1</i> then individual cloud else would be for multi-cloud
     */
    private void updateCloudInfoCard(int numOfClouds) {
        // Storage quota is requested only for a non-private default cloud; private clouds never
        // show usage.
        if (!AdobeCloudManager.getSharedCloudManager().getDefaultCloud().isPrivateCloud()) {
            this.updateCCStorageInfo();
        }

        // A single public cloud shows only the usage bar and usage text. Every other case needs
        // the auth profile to choose the layout, for example an enterprise user on a private cloud
        // sees only the account type and cloud name.
        if (1 == numOfClouds && !AdobeCloudManager.getSharedCloudManager().getDefaultCloud().isPrivateCloud()) {
            this.showHideCloudInfoChildViews(
                    View.VISIBLE,    // Cloud Usage Bar
                    View.GONE,       // Account type
                    View.GONE,       // Cloud name
                    View.VISIBLE     // Cloud usage
            );
        } else {
            // With no auth profile the method returns early, and the four child views keep
            // whatever visibility they already had.
            if (_authManagerRestricted.getUserProfile() == null) {
                return;
            }
            // The cloud name is set here in the multi-cloud or private branch; the
            // single-public-cloud layout hides this view.
            cloudNameView.setText(AdobeCloudManager.getSharedCloudManager().getDefaultCloud().getName());
            if (_authManagerRestricted.getUserProfile().isEnterpriseUser()) {
                accountTypeView.setText(R.string.IDS_SETTINGS_CREATIVE_CLOUD_ENTERPRISE);
                if (AdobeCloudManager.getSharedCloudManager().getDefaultCloud().isPrivateCloud()) {
                    this.showHideCloudInfoChildViews(
                            View.GONE,       // Cloud Usage Bar
                            View.VISIBLE,         // Account type
                            View.VISIBLE,         // Cloud name
                            View.GONE        // Cloud usage
                    );
                } else {
                    this.showHideCloudInfoChildViews(
                            View.VISIBLE,    // Cloud Usage Bar
                            View.VISIBLE,    // Account type
                            View.VISIBLE,    // Cloud name
                            View.VISIBLE     // Cloud usage
                    );
                }
            } else if (AdobeCloudManager.getSharedCloudManager().getDefaultCloud().isPrivateCloud()) {
                this.showHideCloudInfoChildViews(
                        View.GONE,        // Cloud Usage Bar
                        View.GONE,        // Account type
                        View.VISIBLE,     // Cloud name
                        View.GONE         // Cloud usage
                );
            } else {
                this.showHideCloudInfoChildViews(
                        View.VISIBLE,    // Cloud Usage Bar
                        View.GONE,       // Account type
                        View.VISIBLE,    // Cloud name
                        View.VISIBLE     // Cloud usage
                );
            }
        }
    }

    /**
     * Show hide Cloud Info child nodes
     *
     * @param usageBarVisibility for usageBarView
     * @param accountTypeVisibility for accountTypeView
     * @param cloudNameVisibility for cloudNameView
     * @param cloudUsageVisibility for cloudUsageView
     */
    private void showHideCloudInfoChildViews(int usageBarVisibility, int accountTypeVisibility, int cloudNameVisibility, int cloudUsageVisibility) {
        // Each argument is passed straight to setVisibility, so callers give View.VISIBLE or
        // View.GONE for each of the four views.
        usageBarView.setVisibility(usageBarVisibility);
        accountTypeView.setVisibility(accountTypeVisibility);
        cloudNameView.setVisibility(cloudNameVisibility);
        cloudUsageView.setVisibility(cloudUsageVisibility);
    }

    private void updateProfilePic(String url) {
        // The avatar is fetched asynchronously from the profile's image URL, and the callback sets
        // the image view.
        AdobeGetUserProfilePic.getAvatarFromURL(url, new IAdobeProfilePicCallback() {
            @Override
            public void onComplete(Bitmap image) {
                if (image != null) {
                    // A mutable copy in the same config (second argument true) is handed to the
                    // transform, so the bitmap delivered by the callback is not the one passed on.
                    mProfileAccountImageView.setImageBitmap(ct.transform(image.copy(image.getConfig(), true)));
                }
            }

            // On failure the placeholder from onCreateView stays in place.
            @Override
            public void onError() {

            }
        });
    }

    private void updateBehanceProfileData(BehanceSDKUserProfile result) {
        if (result != null) {
            mProfileNameTextView.setText(result.getFirstName() + " " + result.getLastName());
            // Role and company each get a trailing newline when present and an empty string when
            // null.
            mRoleNameTextView.setText((result.getOccupation() != null ? result.getOccupation() + "\n" : ""));
            mCompanyNameTextView.setText((result.getCompany() != null ? result.getCompany() + "\n" : ""));
            // Address parts are joined with ", " separators. For example, city Paris, no state and
            // country France give "Paris, France".
            mAddressTextView.setText((result.getCity() != null ? result.getCity().getDisplayName() + ", " : "") +
                    (result.getState() != null ? result.getState().getDisplayName() + ", " : "") +
                    (result.getCountry() != null ? result.getCountry().getDisplayName() : ""));
        }
    }

    private void updateCCStorageInfo() {
        AdobeCloud defaultCloud = AdobeCloudManager.getSharedCloudManager().getDefaultCloud();
        // Without a storage session for the default cloud nothing is requested, and the usage bar
        // and text keep their current content.
        AdobeStorageSession storageSession = (AdobeStorageSession) defaultCloud.getSessionForService(AdobeCloudServiceType.AdobeCloudServiceTypeStorage);

        if (storageSession != null) {

            IAdobeStorageSessionQuotaCallback quotaDelegate = new IAdobeStorageSessionQuotaCallback() {

                String totalValueInString = "";
                String usedValueInString = "";

                @Override
                public void onCompletion(Number used, Number available, Number total) {
                    // Usage percent is used over total times 100, truncated by the int cast. For
                    // example, 2.5 used of 20 total gives 12.5, so the bar shows 12.
                    float progress = used.floatValue() / total.floatValue() * 100;
                    usageBarView.setProgress((int) progress);
                    usageBarView.setShowText(true);

                    String totalValueType = "GB";
                    String usedValueType = "GB";

                    // Total is labelled GB and truncated to a whole number by intValue, so 20.9
                    // shows as "20GB".
                    totalValueInString = "" + total.intValue();

                    float usedValueInFloat;
                    // Used amounts below 1 are shown in MB by multiplying by 1024. For example,
                    // 0.5 gives "512.0MB / 20GB", while 2.5 gives "2.5GB / 20GB" with one decimal
                    // from the format.
                    if (used.floatValue() < 1) {
                        usedValueInFloat = used.floatValue() * 1024;
                        usedValueType = "MB";
                    } else {
                        usedValueInFloat = used.floatValue();
                    }
                    usedValueInString = String.format("%.01f", usedValueInFloat);
                    cloudUsageView.setText(usedValueInString + usedValueType + " / " + totalValueInString + totalValueType);
                }

                @Override
                public void onError(AdobeCSDKException error) {
                    AdobeLogger.log(ColorApplication.LOG_LEVEL, "ProfileActivity", "Error in fetching storage info", error);
                }
            };
            // The quota callback is delivered through uiHandler, so the view updates above run on
            // the main thread.
            storageSession.getQuotaInformationOnCompletion(quotaDelegate, uiHandler);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so that edit and sign-out count as handled; only other items defer to the
        // superclass result.
        boolean processed = true;
        switch (item.getItemId()) {
            case R.id.action_edit:
                editProfile();
                break;
            case R.id.action_logout:
                logOut();
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    private void editProfile() {
        BehanceSDK behanceSDK = BehanceSDK.getInstance();
        // The Behance SDK is initialized on every edit, with credential callbacks that read the
        // client ID and Adobe ID from the identity management service when asked.
        behanceSDK.initialize(new IBehanceSDKUserCredentials() {
            @Override
            public String getClientId() {
                return AdobeAuthIdentityManagementService.getSharedInstance().getClientID();
            }

            @Override
            public String getUserBehanceAccountId() {
                return AdobeAuthIdentityManagementService.getSharedInstance().getAdobeID();
            }
        });

        // Entitlement and authentication failures are only printed; the user gets no on-screen
        // feedback.
        try {
            behanceSDK.launchEditProfileWorkFlow(getActivity(), new IBehanceSDKEditProfileListener() {
                @Override
                public void onEditProfileSuccess() {

                }

                @Override
                public void onEditProfileFailure() {

                    AdobeLogger.log(ColorApplication.LOG_LEVEL, "ProfileActivity", "Error in Edit Profile");
                }
            });
        } catch (BehanceSDKUserNotEntitledException e) {
            e.printStackTrace();
        } catch (BehanceSDKUserNotAuthenticatedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A session lost while the fragment was away sends the user straight to login; otherwise
        // the profile and clouds are refreshed.
        if (!CreativeCloudSource.getInstance().isLoggedIn()) {
            handleLogout();
        } else {
            UserProfileHandler.IAdobeGetUserProfileListener getUserProfileListener = new UserProfileHandler.IAdobeGetUserProfileListener() {
                @Override
                public void onGetUserProfileSuccess() {
                    mUserProfile = mSharedInstance.getUserProfile();
                    if (mUserProfile != null) {
                        updateProfilePic(mUserProfile.getProfileImageUrl());
                        updateBehanceProfileData(mUserProfile);
                    }
                }
            };
            mSharedInstance.updateUserProfile(getUserProfileListener);

            AdobeCloudManager.getSharedCloudManager().refreshClouds(new IAdobeGenericCompletionCallback<ArrayList<AdobeCloud>>() {
                @Override
                public void onCompletion(ArrayList<AdobeCloud> requestResult) {
                    // Two or more clouds make the cloud picker link visible. This code never hides
                    // it, so with one cloud it keeps its layout visibility.
                    if (requestResult.size() >= 2) {
                        mChangeCloud.setVisibility(View.VISIBLE);
                    }
                    updateCloudInfoCard(requestResult.size());
                }
            }, new IAdobeGenericErrorCallback<AdobeCSDKException>() {
                @Override
                public void onError(AdobeCSDKException error) {
                }
            }, uiHandler);
            // The flag stops a second registration if onResume runs again before onPause.
            if (!mRegistered) {
                AdobeAuthManager.sharedAuthManager().registerLogoutClient(mLogoutClient);
                mRegistered = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops a pending timeout from calling doLogout while paused, and nothing
        // in onResume restarts it.
        if (mSyncTimeoutTimer != null) {
            mSyncTimeoutTimer.cancel();
        }
        if (mRegistered) {
            AdobeAuthManager.sharedAuthManager().unregisterLogoutClient(mLogoutClient);
            mRegistered = false;
        }
    }

    /**
     * Reached from SyncCompleteNotification or the timer's onFinish. It stops the timer, closes
     * the sync dialog and stops observing before starting the sign-out, so a later sync
     * notification cannot start it again.
     */
    private void doLogout() {
        mSyncTimeoutTimer.cancel();
        syncDialog.dismiss();
        LibraryManager.getSharedInstance().removeObserver(this);

        // Kept in logoutDialog so that mLogoutClient can dismiss it when the auth manager reports
        // the result.
        logoutDialog = ProgressDialogPro.show(getActivity(), null, getString(R.string.signing_out));
        // Passing this registers didLogout as the callback; leaving the screen is driven by
        // mLogoutClient instead.
        CreativeCloudSource.getInstance().logout(this);
    }

    private void syncOnLogout() {
        // Observation starts before forceSync is called below, so the completion notification
        // cannot arrive unobserved.
        LibraryManager.getSharedInstance().addObserver(this);

        if (mSyncTimeoutTimer == null) {
            mSyncTimeoutTimer = new SyncTimeoutTimer(SYNC_TIMEOUT_IN_MILLISECS, SYNC_TIMEOUT_IN_MILLISECS);
        }
        // Cancel then start restarts the countdown from the full 30 s, even if a previous attempt
        // left the timer running.
        mSyncTimeoutTimer.cancel();
        mSyncTimeoutTimer.start();

        // The dialog cannot be dismissed by back or outside taps; its only button cancels the
        // sign-out by stopping the timer and the observation, which leaves the user signed in.
        syncDialog = new AlertDialogPro.Builder(getActivity())
                .setTitle(getString(R.string.sync_libraries))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        mSyncTimeoutTimer.cancel();
                        LibraryManager.getSharedInstance().removeObserver(ProfileFragment.this);
                    }
                })
                .show();
        LibraryManager.getSharedInstance().forceSync();
    }

    /**
     * Declining closes the dialog with no further action; accepting starts the sync-then-sign-out
     * sequence in syncOnLogout.
     */
    private void logOut() {
        new AlertDialogPro.Builder(getActivity())
                .setTitle(R.string.sign_out_dialog)
                .setMessage(R.string.sign_out_message)
                .setNegativeButton(R.string.decline, null)
                .setCancelable(false)
                .setPositiveButton(R.string.sign_out_accept,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            syncOnLogout();
                        }
                    }).show();
    }

    @Override
    public void didLogout(AdobeAuthException e) {

    }

    /**
     * Clears the cached user profile before opening the login screen, so a later sign-in does not
     * show the previous user's data.
     */
    public void handleLogout() {
        mSharedInstance.flush();
        Navigator.goToLoginActivity(getActivity());
    }

    private void displayNoInternetConnectionDialog() {
        new AlertDialogPro.Builder(getActivity())
                .setTitle(R.string.no_internet_connection)
                .setMessage(R.string.verify_internet_connectivity)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof LibraryNotification) {
            LibraryNotification notification = (LibraryNotification) data;
            // A completed sync goes on to sign-out through doLogout.
            if (notification.notificationType.equals("SyncCompleteNotification")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doLogout();
                    }
                });
            }
            // A sync failure abandons the sign-out: the timer, dialog and observation are torn
            // down, and the user stays signed in with a connection warning.
            if (notification.notificationType.equals("LibrarySyncIssue")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSyncTimeoutTimer.cancel(); // Stop the timer
                        syncDialog.dismiss();

                        LibraryManager.getSharedInstance().removeObserver(ProfileFragment.this);
                        displayNoInternetConnectionDialog();
                    }
                });
            }
        }
    }

    /**
     * A countdown whose finish forces sign-out even if the library sync never reports completion;
     * the ticks do nothing.
     */
    class SyncTimeoutTimer extends CountDownTimer {
        SyncTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Runs after the full duration unless cancelled by onPause, the Cancel button, a sync
            // issue or doLogout itself.
            doLogout();
        }
    }
}
