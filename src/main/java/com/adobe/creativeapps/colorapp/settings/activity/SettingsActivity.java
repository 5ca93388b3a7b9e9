/*
 * Builds the settings screen: one row turns both coach-mark flags in ColorApplication back on and
 * shows a toast, and a switch shows and stores the save-to-gallery preference through
 * ColorApplication.
 */
package com.adobe.creativeapps.colorapp.settings.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * This class is responsible for incorporation of app settings
 *
 */
public class SettingsActivity extends ActionBarActivity {

    private Toolbar mToolbar;
    private RelativeLayout mResetCoachMark;
    private SwitchCompat mSaveToGallerySwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        mToolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // Tapping the toolbar's navigation arrow behaves exactly like the system back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mResetCoachMark = (RelativeLayout) findViewById(R.id.resetCoachMarks);
        // Sets both flags, setShowCoachMark_lib and setShowCoachMark_theme, to true and confirms
        // with a short toast; tapping again only sets them to true again.
        mResetCoachMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorApplication.setShowCoachMark_lib(true);
                ColorApplication.setShowCoachMark_theme(true);
                Toast.makeText(SettingsActivity.this, getString(R.string.coachmarks_reset_message),
                        Toast.LENGTH_SHORT).show();
            }
        });

        mSaveToGallerySwitch = (SwitchCompat) findViewById(R.id.saveToAlbumSwitch);

        // The initial state is set before the listener is attached below. Because of that order,
        // the stored preference is not rewritten while the screen opens.
        if(ColorApplication.isSaveToGalleryEnabled())
            mSaveToGallerySwitch.setChecked(true);
        else
            mSaveToGallerySwitch.setChecked(false);

        mSaveToGallerySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Every later change of the switch is written straight to the stored preference
                // with the switch's new state.
                ColorApplication.storeSaveToGalleryPreference(isChecked);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping with Calligraphy here, before onCreate runs, lets its custom font apply to the
        // views this screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
