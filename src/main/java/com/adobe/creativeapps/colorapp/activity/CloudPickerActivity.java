/*
 * Lists the clouds the user can switch to and makes the tapped one the default cloud. onCreate
 * reads the SPECIAL_CASE extra and binds a RecyclerView adapter to _availableClouds.
 * updateCloudList then fills that list either from AppController.mCachedCloudList or from an
 * asynchronous refresh shown behind a progress dialog. A tap goes through onCloudClicked to
 * doCloudChange, which sets the default cloud and then either opens the main screen or closes the
 * picker. From onCreate to onDestroy the activity observes logout notifications and moves to the
 * login screen when one arrives; in the special case, pressing back starts that logout.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.controller.AppController;
import com.adobe.creativeapps.colorapp.controller.CloudListAdapter;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;
import com.adobe.creativeapps.colorapp.utils.Navigator;
import com.adobe.creativeapps.colorapp.utils.UserProfileHandler;
import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloud;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudManager;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeLocalNotificationCenter;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.kuler.AdobeKulerClient;
import com.alertdialogpro.AlertDialogPro;
import com.alertdialogpro.ProgressDialogPro;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * <p/>
 * Activity to show all the list of clouds available for user to switch to.
 */
public class CloudPickerActivity extends ActionBarActivity implements CloudListAdapter.CloudClickListener ,Observer {
    /**
     * Starts true and is set in onCreate to the inverse of mSpecialBehaviour; it is public and is
     * not read anywhere in this class.
     */
    public boolean mIndicateDefaultCloud = true;

    /**
     * True only when the launching intent carries SPECIAL_CASE as true. It decides what back does,
     * where the cloud list comes from, whether tapping the current default cloud is a shortcut,
     * and where the user goes after a change.
     */
    private boolean mSpecialBehaviour = false;
    public static final String SPECIAL_CASE = "SpecialCase";
    /**
     * The adapter is built over this same list object and is refreshed with notifyDataSetChanged
     * after each in-place change, so the list must be modified, never replaced.
     */
    private ArrayList<AdobeCloud> _availableClouds;
    private RecyclerView cloudsListView;
    private CloudListAdapter cloudsListAdapter;
    /**
     * Set once back has started a logout and never reset here. It stops logout from being
     * requested twice and makes onCloudClicked ignore taps while the logout is pending.
     */
    private boolean isLoggingOut = false;
    private ProgressDialogPro mProgressDialogPro;
    private Toolbar mToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_picker);

        // Registration is paired with removeObserver in onDestroy; update() below receives the
        // logout notification.
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().addObserver(AdobeInternalNotificationID.AdobeAuthLogoutNotification,this);
        mSpecialBehaviour = getIntent().getBooleanExtra(SPECIAL_CASE,false);
        mIndicateDefaultCloud = !mSpecialBehaviour;
        mToolbar = (Toolbar) findViewById(R.id.cloud_picker_toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudPickerActivity.this.onBackPressed();
            }
        });
        cloudsListView = (RecyclerView)findViewById(R.id.clouds_listView);
        // The list must exist before the adapter is constructed with it, and updateCloudList,
        // called last, needs both the adapter and the list.
        _availableClouds = new ArrayList<>();
        cloudsListAdapter = new CloudListAdapter(CloudPickerActivity.this,_availableClouds);
        cloudsListAdapter.setCloudClickListener(CloudPickerActivity.this);
        cloudsListView.setLayoutManager(new LinearLayoutManager(this));
        cloudsListView.setAdapter(cloudsListAdapter);
        updateCloudList();
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the shared notification center no longer calls update() on a destroyed
        // activity.
        AdobeLocalNotificationCenter.getDefaultNotificationCenter().removeObserver(AdobeInternalNotificationID.AdobeAuthLogoutNotification,this);
        super.onDestroy();
    }

    /*
     In the special case, back logs the user out instead of leaving the picker.
     */
    @Override
    public void onBackPressed() {


        // In the special case, back does not call super, so the activity stays open until the
        // logout notification reaches update() and moves to the login screen.
        if (mSpecialBehaviour) {
            if (!isLoggingOut) {
                AdobeUXAuthManager.getSharedAuthManager().logout();
                isLoggingOut = true;
            }
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void updateCloudList() {

        // Example: in the special case with 3 cached clouds, those 3 are copied and no network
        // call is made. In the normal case, or in the special case with an empty cache, the clouds
        // are refreshed from the cloud manager.
        if (mSpecialBehaviour &&  AppController.mCachedCloudList.size() > 0) {
            for( AdobeCloud cloud : AppController.mCachedCloudList){
                _availableClouds.add(cloud);
            }
            cloudsListAdapter.notifyDataSetChanged();
        }
        else{
            // A cancellable progress dialog is shown; cancelling it finishes the picker with the
            // slide-out animation, even while the refresh is still running.
            mProgressDialogPro = ProgressDialogPro.show(this, null, getString(R.string.cc_loading_message), false);
            mProgressDialogPro.setCancelable(true);
            mProgressDialogPro.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CloudPickerActivity.this.finish();
                    CloudPickerActivity.this.overridePendingTransition(0, R.anim.left_slide_in);
                }
            });
            AdobeCloudManager.getSharedCloudManager().refreshClouds(new IAdobeGenericCompletionCallback<ArrayList<AdobeCloud>>() {
                    @Override
                    public void onCompletion(ArrayList<AdobeCloud> requestResult) {
                        // The list is cleared and the adapter notified before the result is
                        // checked, so no entries from an earlier state stay visible.
                        _availableClouds.clear();
                        mProgressDialogPro.dismiss();
                        cloudsListAdapter.notifyDataSetChanged();
                        // A null or empty result shows a dialog that cannot be cancelled; only its
                        // button closes the picker.
                        if (requestResult == null || requestResult.size() < 1) {
                            new AlertDialogPro.Builder(CloudPickerActivity.this).setTitle(getString(R.string.access_required))
                                    .setMessage(R.string.no_cloud_msg)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.got_it),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    CloudPickerActivity.this.finish();
                                                    CloudPickerActivity.this.overridePendingTransition(0, R.anim.left_slide_in);
                                                }
                                            }
                                    ).show();
                        } else {
                            for (AdobeCloud cloud : requestResult) {
                                _availableClouds.add(cloud);
                            }
                            cloudsListAdapter.notifyDataSetChanged();
                        }
                    }
                }
                    ,
                    new IAdobeGenericErrorCallback<AdobeCSDKException>() {
                        @Override
                        public void onError(AdobeCSDKException error) {
                            // The list stays empty; back or a new visit tries again.
                            mProgressDialogPro.dismiss();
                            // On failure the picker stays open with an empty list and shows a long
                            // no-network toast.
                            Toast.makeText(CloudPickerActivity.this, R.string.no_network, Toast.LENGTH_LONG).show();
                        }
                    },
                    new Handler());
        }

        }
    /**
     * Do whatever needed for defaultCloud change.
     * @param newCloud Cloud which becomes the default one.
     */
    private void doCloudChange(AdobeCloud newCloud){

        // The default cloud is set before any navigation, so the next screen sees the new cloud.
        AdobeCloudManager.getSharedCloudManager().setDefaultCloud(newCloud);
        if(this.mSpecialBehaviour) {
            // Update other managers also.
            UserProfileHandler.getSharedInstance();
            LibraryManager.getSharedInstance();
            LibraryManager.getSharedInstance();
            AdobeKulerClient.getSharedInstance();

            Navigator.goToMainActivity(CloudPickerActivity.this);
        }
        else{
            // In the normal case the picker just closes, using the same slide animation as the
            // other exits.
            CloudPickerActivity.this.finish();
            CloudPickerActivity.this.overridePendingTransition(0, R.anim.left_slide_in);
        }
    }

    @Override
    public void onCloudClicked(AdobeCloud cloudChosen) {
        // Taps are ignored once back has started a logout.
        if(!isLoggingOut){
            if(!mSpecialBehaviour) {
                AdobeCloud existingDefaultCloud = AdobeCloudManager.getSharedCloudManager().getDefaultCloud();
                // Only in the normal case, choosing the cloud that is already the default closes
                // the picker without calling doCloudChange. Example: default GUID X and a tap on
                // the cloud with GUID X finishes at once, while a tap on GUID Y sets Y as the
                // default. A null on either side skips this shortcut.
                if (existingDefaultCloud != null && cloudChosen != null && existingDefaultCloud.getGUID().equals(cloudChosen.getGUID())) {
                    CloudPickerActivity.this.finish();
                    CloudPickerActivity.this.overridePendingTransition(0, R.anim.left_slide_in);
                    return;
                }
            }

            doCloudChange(cloudChosen);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any other notification or data type is ignored; only the logout ID leads to the login
        // screen.
        if(data instanceof AdobeNotification) {
            AdobeNotification notification = (AdobeNotification) data;
            if (notification.getId() == AdobeInternalNotificationID.AdobeAuthLogoutNotification) {
                Navigator.goToLoginActivity(this);
            }
        }
    }
}
