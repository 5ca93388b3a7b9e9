/*
 * Shows a static notice screen that offers to send the user to a store listing or on into the app.
 * onCreate inflates the layout, makes one image visible and wires two click targets: the "no
 * thanks" button opens SplashActivity, and the store image opens the listing for a fixed package
 * id. attachBaseContext wraps the context with Calligraphy before any view is inflated.
 */
package com.adobe.switchToCapture;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.activity.BaseActivity;
import com.adobe.creativeapps.colorapp.activity.SplashActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GatherSubAppsEOLActivity extends BaseActivity {

    public GatherSubAppsEOLActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gather_sub_apps_eol);
        setAdobeCaptureAppImage();
        handleButtons();
    }

    private void setAdobeCaptureAppImage() {
        ImageView adobeAppImage = ((ImageView) findViewById(R.id.interStaticImage));
        adobeAppImage.setVisibility(View.VISIBLE);
    }

    private void handleButtons() {
        Button noThnakButton = (Button) findViewById(R.id.noThanksButton);
        noThnakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // This activity is not finished here; it only starts SplashActivity with no extra
              // flags.
              startColorActivity();
            }
        });
        ImageView logoView=(ImageView) findViewById(R.id.playStoreImg);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchGatherApp();
            }
        });
    }
    public void launchGatherApp(){
        String asset_IdAdobe = "com.adobe.creativeapps.gather";
        Intent intentUri = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + asset_IdAdobe));
        // NEW_TASK with MULTIPLE_TASK starts the store in a task of its own. NO_HISTORY keeps the
        // store screen off the history once the user leaves it.
        intentUri.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intentUri);
        } catch (ActivityNotFoundException e) {
            // No store app on the device: the tap does nothing.
        }
    }

    public static void openUrlLinkInBrowser(Activity thisActivity, String url) {
        // Any exception from parsing or launching is swallowed, so a bad url or a missing browser
        // does nothing.
        try {
            Intent learnMoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            thisActivity.startActivity(learnMoreIntent);
        } catch (Exception e) {
        }
    }

    public void startColorActivity() {
        Intent intentApp = new Intent(this, SplashActivity.class);
        startActivity(intentApp);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrap must happen here, before inflation, so that Calligraphy can apply its font
        // handling to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public String getRawAssetPath(int id) {
        return "android.resource://" + this.getPackageName() + "/" + id;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
