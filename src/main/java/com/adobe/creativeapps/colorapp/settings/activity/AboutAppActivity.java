/*
 * Builds the about screen once in onCreate. It adds one row per feature from two parallel string
 * arrays, ties a switch to the analytics usage-report preference, and makes a "learn more" text
 * and three legal rows into taps that open web addresses. The switch listener flips the flag
 * stored in AppAnalytics and starts or stops the analytics session to match.
 */
package com.adobe.creativeapps.colorapp.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.analytics.AppAnalytics;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Displays information about the app - including list of its features, usage report (with option to enable/disable the
 * setting), link to various privacy policies.
 *
 */
public class AboutAppActivity extends ActionBarActivity {

    /**
     * Filled in onCreate from resources; features and descriptions are parallel arrays matched by
     * index.
     */
    private String[] mFeaturesList = null;
    private String[] mFeatureDescriptionsList = null;

    private Toolbar toolbar;
    private LinearLayout featuresView;

    private SwitchCompat sendUsageReportsSwitch;
    private TextView learnMore;
    private ClickableSpan learnMoreURL;

    private View termsOfUse;
    private View privacyPolicy;
    private View thirdPartyNotices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        toolbar = (Toolbar) findViewById(R.id.about_app_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // Tapping the toolbar's navigation arrow behaves exactly like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //
        // Set up the list of features
        //
        featuresView = (LinearLayout) findViewById(R.id.featuresView);
        mFeaturesList = getResources().getStringArray(R.array.list_of_features);
        mFeatureDescriptionsList = getResources().getStringArray(R.array.list_of_feature_descriptions);
        // Each index i takes its name from mFeaturesList and its text from
        // mFeatureDescriptionsList, so the descriptions array must be at least as long as the
        // features array or the lookup throws; an empty features array leaves the container empty.
        for (int i = 0; i < mFeaturesList.length; i++) {
            // Populate the list item
            View v = View.inflate(this, R.layout.features_list_item, null);
            TextView featureName = (TextView) v.findViewById(R.id.featureName);
            TextView featureDescription = (TextView) v.findViewById(R.id.featureDescription);
            featureName.setText(mFeaturesList[i]);
            featureDescription.setText(mFeatureDescriptionsList[i]);
            featuresView.addView(v);

            // Add divider between feature items
            if(i != mFeaturesList.length - 1) {
                // Skipping the last index keeps a divider from trailing the list: three features
                // give row, divider, row, divider, row.
                View divider = View.inflate(this, R.layout.feature_list_divider, null);
                featuresView.addView(divider);
            }
        }

        //
        // Configure if usage report
        //
        sendUsageReportsSwitch = (SwitchCompat) findViewById(R.id.sendUsageReportsSwitch);
        // The switch starts from the stored preference; the listener is attached only after this,
        // so this setChecked call does not reach it.
        sendUsageReportsSwitch.setChecked(AppAnalytics.shouldSendUserReports());
        final AboutAppActivity activity = this;
        sendUsageReportsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean  _isChecked) {
                // The argument _isChecked is not read; the new value is the negation of
                // AppAnalytics' stored flag, so each change flips the stored preference once.
                boolean isChecked = !AppAnalytics.shouldSendUserReports();
                AppAnalytics.setSendUserReports(isChecked);
                if(isChecked == false){
                    // user has disabled usage reporting, stop active session.
                    AppAnalytics.stopAnalyticsSession(activity);
                } else {
                    // user has opted in for usage reporting, start analytics session.
                    AppAnalytics.startAnalyticsSession(activity);
                }
                // Sets the switch to the value just stored, keeping the display in line with the
                // preference; when the switch already shows that value this call changes nothing
                // and the listener is not called again.
                sendUsageReportsSwitch.setChecked(isChecked);
            }
        });

        learnMore = (TextView) findViewById(R.id.usageReportLearnMore);
        SpannableString usageReportString = new SpannableString(getResources().getString(R.string.usageReport));
        SpannableString learnMoreString = new SpannableString(getResources().getString(R.string.learn_more_small));

        // Both colour spans cover their whole string: the usage-report text gets the light
        // settings colour and the learn-more text the accent colour.
        usageReportString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.settings_light_text)), 0, usageReportString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        learnMoreString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accent)), 0, learnMoreString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Tapping the learn-more words opens the url_learnMore address with ACTION_VIEW.
        learnMoreURL = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_learnMore)));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        learnMoreString.setSpan(learnMoreURL, 0, learnMoreString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // TextUtils.concat keeps the spans of both pieces and joins them with a single space.
        learnMore.setText(TextUtils.concat(usageReportString, " ", learnMoreString));
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        learnMore.setMovementMethod(LinkMovementMethod.getInstance());

        termsOfUse = findViewById(R.id.termsOfUse);
        privacyPolicy = findViewById(R.id.privacyPolicy);
        thirdPartyNotices = findViewById(R.id.thirdPartyNotices);

        //
        // On click listeners for the terms of use etc
        //
        termsOfUse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.url_termsOfUse))));
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.url_privacyPolicy))));
            }
        });

        thirdPartyNotices.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.url_thirdPartyNotices))));
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrap the context so that Calligraphy applies the custom font.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
