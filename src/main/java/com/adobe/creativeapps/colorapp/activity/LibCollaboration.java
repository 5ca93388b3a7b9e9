/*
 * Takes a library id from the intent, looks it up in the shared LibraryManager and fills a name
 * view and a collaboration-state view. When the id is absent, the library store has not started,
 * or the lookup is not an AdobeLibraryComposite, the screen shows the missing-library text with an
 * empty state. The up arrow closes the screen, and the base context is wrapped so the app's
 * Calligraphy font applies.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.controller.AppController;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;
import com.adobe.creativesdk.foundation.internal.storage.model.resources.AdobeCollaborationType;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the library named by the LIBRARY_ID extra: its name and whether it is private or shared.
 */
public class LibCollaboration extends ActionBarActivity {

    /**
     * Callers must put the library id string under this key in the intent.
     */
    public static final String LIBRARY_ID = "LibraryId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lib_collaboration);
        // The action bar can be null when the theme provides none, so up navigation is enabled
        // only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView nameView = (TextView) findViewById(R.id.collab_library_name);
        TextView stateView = (TextView) findViewById(R.id.collab_state);
        String libraryId = getIntent().getStringExtra(LIBRARY_ID);
        LibraryManager libraryManager = AppController.getSharedInstance().getLibraryManager();
        // getLibraries is null until the library store has started; no library can be found then.
        Object library = (libraryId != null && libraryManager.getLibraries() != null) ? libraryManager.getLibraryById(libraryId) : null;
        // instanceof is also false for null, so one branch covers no id, a store that has not
        // started and an unknown id.
        if (library instanceof AdobeLibraryComposite) {
            AdobeLibraryComposite composite = (AdobeLibraryComposite) library;
            nameView.setText(composite.getName());
            // Any collaboration type other than private is shown as shared.
            stateView.setText(composite.getCollaboration() == AdobeCollaborationType.ADOBE_COLLABORATION_TYPE_PRIVATE
                    ? R.string.collab_private : R.string.collab_shared_with_user);
        } else {
            nameView.setText(R.string.collab_library_missing);
            stateView.setText("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just finishes, returning to the screen below rather
        // than starting a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping is what makes the default font set in ColorApplication apply to this screen's
        // text.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
