/*
 * Builds its page from the about-app layout. The features list is built from two parallel string
 * arrays, with dividers between rows. The usage-report switch mirrors the analytics preference and
 * starts or stops the analytics session when it changes. A clickable "learn more" span and three
 * link rows each open a URL string resource through ACTION_VIEW.
 */
package com.adobe.creativeapps.colorapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.analytics.AppAnalytics;

/**
 * Drawer page twin of AboutAppActivity: the features list, the usage-report switch and the links
 * to the legal pages. The host activity's toolbar replaces the layout's own, which is hidden.
 */
public class AboutAppFragment extends Fragment {

    /**
     * Kept as a field so the change listener can set the switch back to the stored value.
     */
    private SwitchCompat sendUsageReportsSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page has no menu of its own; it takes the options menu only to clear the host's.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item the host activity added, so its actions do not show over this page.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_about_app, container, false);
        rootView.findViewById(R.id.about_app_toolbar).setVisibility(View.GONE);

        LinearLayout featuresView = (LinearLayout) rootView.findViewById(R.id.featuresView);
        String[] features = getResources().getStringArray(R.array.list_of_features);
        String[] descriptions = getResources().getStringArray(R.array.list_of_feature_descriptions);
        // The arrays are read in parallel, so the descriptions array needs at least as many
        // entries as the features array.
        for (int i = 0; i < features.length; i++) {
            // Inflated without a parent, so the row's root layout attributes are dropped and
            // LinearLayout's default params apply when it is added.
            View v = inflater.inflate(R.layout.features_list_item, null);
            ((TextView) v.findViewById(R.id.featureName)).setText(features[i]);
            ((TextView) v.findViewById(R.id.featureDescription)).setText(descriptions[i]);
            featuresView.addView(v);
            // Dividers go only between rows: three features give row, divider, row, divider, row,
            // which is five children.
            if (i != features.length - 1) {
                featuresView.addView(inflater.inflate(R.layout.feature_list_divider, null));
            }
        }

        sendUsageReportsSwitch = (SwitchCompat) rootView.findViewById(R.id.sendUsageReportsSwitch);
        // Set before the listener is attached, so opening the page does not trigger a toggle.
        sendUsageReportsSwitch.setChecked(AppAnalytics.shouldSendUserReports());
        sendUsageReportsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean _isChecked) {
                // As in AboutAppActivity: the stored value is toggled and the switch re-set to it.
                boolean isChecked = !AppAnalytics.shouldSendUserReports();
                AppAnalytics.setSendUserReports(isChecked);
                if (isChecked) {
                    // The session is started or stopped at once, so the choice takes effect
                    // without restarting the app.
                    AppAnalytics.startAnalyticsSession(getActivity());
                } else {
                    AppAnalytics.stopAnalyticsSession(getActivity());
                }
                // When the stored value and the switch were in step, this value equals the tapped
                // state. For example, stored true and a tap to off give false, so setChecked
                // changes nothing and the listener does not fire again.
                sendUsageReportsSwitch.setChecked(isChecked);
            }
        });

        SpannableString usageReportString = new SpannableString(getString(R.string.usageReport));
        SpannableString learnMoreString = new SpannableString(getString(R.string.learn_more_small));
        usageReportString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.settings_light_text)), 0, usageReportString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        learnMoreString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accent)), 0, learnMoreString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The whole "learn more" text is one tap target.
        learnMoreString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(R.string.url_learnMore);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding replaces the default link drawing, so the text gets no underline and
                // keeps the accent colour from the span set above.
                ds.setUnderlineText(false);
            }
        }, 0, learnMoreString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView learnMore = (TextView) rootView.findViewById(R.id.usageReportLearnMore);
        learnMore.setText(TextUtils.concat(usageReportString, " ", learnMoreString));
        // A ClickableSpan only receives taps when the TextView has a link movement method.
        learnMore.setMovementMethod(LinkMovementMethod.getInstance());

        setUrlOnClick(rootView.findViewById(R.id.termsOfUse), R.string.url_termsOfUse);
        setUrlOnClick(rootView.findViewById(R.id.privacyPolicy), R.string.url_privacyPolicy);
        setUrlOnClick(rootView.findViewById(R.id.thirdPartyNotices), R.string.url_thirdPartyNotices);
        return rootView;
    }

    /**
     * The resource id is captured, and its string is read only when the row is tapped.
     */
    private void setUrlOnClick(View view, final int urlResId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(urlResId);
            }
        });
    }

    private void openUrl(int urlResId) {
        // The string resource is parsed as a URI, and the system picks an app that can view it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlResId))));
    }
}
