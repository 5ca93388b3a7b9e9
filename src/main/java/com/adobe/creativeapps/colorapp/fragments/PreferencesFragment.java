package com.adobe.creativeapps.colorapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;

/**
 * Drawer page twin of SettingsActivity: resetting the coach marks and the save-to-gallery switch.
 * The host activity's toolbar replaces the layout's own, which is hidden.
 */
public class PreferencesFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page has no menu of its own; it takes the options menu only to clear the host's.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_settings, container, false);
        rootView.findViewById(R.id.settings_toolbar).setVisibility(View.GONE);

        rootView.findViewById(R.id.resetCoachMarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorApplication.setShowCoachMark_lib(true);
                ColorApplication.setShowCoachMark_theme(true);
                Toast.makeText(getActivity(), getString(R.string.coachmarks_reset_message), Toast.LENGTH_SHORT).show();
            }
        });

        SwitchCompat saveToGallerySwitch = (SwitchCompat) rootView.findViewById(R.id.saveToAlbumSwitch);
        // Set before the listener is attached, so opening the page does not rewrite the preference.
        saveToGallerySwitch.setChecked(ColorApplication.isSaveToGalleryEnabled());
        saveToGallerySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ColorApplication.storeSaveToGalleryPreference(isChecked);
            }
        });
        return rootView;
    }
}
