/*
 * Shows the shared library list in a RecyclerView and lets the user pick a library, create one
 * through a dialog, or open a library's collaboration screen. Launch extras choose one of two
 * special modes, copy-to or save-to, which retitle the action bar and change the result. In normal
 * mode the result carries a "mode" extra saying whether a library was created or switched; in the
 * special modes it carries the chosen library's id. Either way the chosen library becomes the
 * manager's current one before the screen finishes. As an observer of the manager, the screen
 * refreshes its list on the main thread when a sync completes after the first sync.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.analytics.AppAnalytics;
import com.adobe.creativeapps.colorapp.controller.AppController;
import com.adobe.creativeapps.colorapp.controller.LibraryAdapter;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;
import com.adobe.creativeapps.colorapp.controller.LibraryNotification;
import com.adobe.creativeapps.colorapp.utils.Keyboard;
import com.adobe.creativeapps.colorapp.utils.TextFilter;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;
import com.alertdialogpro.AlertDialogPro;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import java.util.Observable;
import java.util.Observer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LibraryListActivity extends ActionBarActivity implements Observer, LibraryAdapter.LibraryClickListener
{
    /**
     * Static and fetched once when the class loads, so every instance of this screen observes and
     * changes the same manager.
     */
    private static LibraryManager libraryManager = AppController.getSharedInstance().getLibraryManager();
    /**
     * Values of the "mode" result extra in normal mode: the first after a library is created, the
     * second after an existing one is picked.
     */
    public static String kMODE_NewLibrary = "NEWLIBCREATED", kMODE_LibChanged = "LIBCHANGED";
    private RecyclerView recyclerView;
    private LibraryAdapter adapter;
    /**
     * These flags are static, so they outlive the instance. onStop (when finishing) and
     * onBackPressed clear them so a later launch without the extras starts in normal mode.
     */
    private static boolean bCopyToCase = false;
    private static boolean bKulerMigrationCase = false;
    /**
     * Created in onCreate on the main thread, so update() can post list refreshes to that thread
     * whichever thread sends the notification.
     */
    private Handler handler;
    /**
     * Kept from onCreateOptionsMenu so onPrepareOptionsMenu can show it; it stays null until the
     * menu is inflated.
     */
    MenuItem menu_migration;

    private void showSnackBar(String textToShow)
    {
        // The snackbar is attached to the view with id main_listView in this activity's layout.
        SnackbarManager.show(
                Snackbar.with(this).text(textToShow), (ViewGroup) findViewById(R.id.main_listView));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_librarylist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.libraries);
        Bundle extras = getIntent().getExtras();
        // Copy mode is checked first, so if both extras are true only the copy flag is set.
        // Without either extra, both static flags keep their current values.
        if(extras != null && extras.getBoolean("Theme_Copy_Case"))
        {
            bCopyToCase = true;
            getSupportActionBar().setTitle(R.string.copyTo);
        }
        else if(extras != null && extras.getBoolean("Kuler_Case"))
        {
            bKulerMigrationCase = true;
            getSupportActionBar().setTitle(R.string.saveTo);
        }
        recyclerView = (RecyclerView) findViewById(R.id.library_listView);
        adapter = new LibraryAdapter(LibraryListActivity.this);
        // Row clicks come back to onLibraryClicked and collaboration clicks to
        // onLibraryCollaborationClicked, each with the row position.
        adapter.setLibraryClickListener(LibraryListActivity.this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        handler = new Handler();
        // After this, update() receives library notifications, which drive the list refresh after
        // a sync. onDestroy removes it again.
        libraryManager.addObserver(this);

        // Show snack bar with the message passed in the extras
        if(extras != null){
            // The "toastMessage" extra is optional; without it no snackbar is shown.
            String tostMsg = extras.getString("toastMessage");
            if (tostMsg != null){
                showSnackBar(tostMsg);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Clearing the flags here covers exits that bypass onBackPressed, such as finish() after a
        // selection. A stop of a screen that is not finishing (Home, another screen on top) keeps
        // the mode.
        if (isFinishing()) {
            bCopyToCase = false;
            bKulerMigrationCase = false;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Without this removal the static manager would keep a reference to the destroyed activity
        // and go on calling its update().
        libraryManager.removeObserver(this);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        bCopyToCase = false;
        bKulerMigrationCase = false;
        // Replaces the default transition: no enter animation for the screen below, and this one
        // leaves with top_slide_out.
        overridePendingTransition(0, R.anim.top_slide_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lib_list, menu);
        menu_migration = menu.findItem(R.id.action_learn_more_kuler_migration);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // The item is only ever made visible here, never hidden, so outside migration mode its
        // visibility is whatever the menu resource gives it.
        if(bKulerMigrationCase){
            // Set Learn More option for kuler >> cc migration
            menu_migration.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Handled items return true to consume the event; any other id falls through to the
        // superclass.
        if (id == R.id.action_add)
        {
            createLibraryDialog();
        }
        else if(id == R.id.action_learn_more_kuler_migration){
            // Opens the learn-more URL from the string resources in whatever app handles
            // ACTION_VIEW for it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_kuler_migration_learn_more)));
            startActivity(browserIntent);
        }
        else if (item.getItemId() == android.R.id.home) {
            // Up navigation finishes without calling setResult, so the caller receives
            // RESULT_CANCELED.
            finish();
            overridePendingTransition(0, R.anim.top_slide_out);
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The tracked view name drops the "activity." prefix; a local class name of
        // "activity.LibraryListActivity" is tracked as "LibraryListActivity".
        AppAnalytics.trackViewLoadEvent(getLocalClassName().replace("activity.",""));
    }

    private void createLibraryDialog()
    {

        // Inflated with a null parent because the dialog, not a layout, will hold the view.
        final View v = getLayoutInflater().inflate(R.layout.dialog_create_library, null);
        final EditText tv = (EditText) v.findViewById(R.id.editText);

        final AlertDialog alertDialog = new AlertDialogPro.Builder(this )
        .setTitle(R.string.libraryDialogTitle)
                .setCancelable(true)
                .setView(v)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Create button is enabled only for non-blank text, so the trimmed
                        // name is non-empty here, and the dialog dismisses itself after a button
                        // click.
                        handleLibraryCreation(tv.getText().toString().trim());
                    }
                }).create();

        tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //unused
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //unused
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Replacing the text fires this watcher again; the nested call replaces nothing
                // when filtering the already filtered text leaves it unchanged.
                String filteredStr = TextFilter.getFilteredText(editable.toString());
                if (!filteredStr.equals(editable.toString()))
                {
                    editable.replace(0, editable.length(), filteredStr);
                }
                // Create is enabled only when the text has a non-whitespace character: "  " keeps
                // it disabled, while " a " enables it.
                if (editable.toString().trim().isEmpty()) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

        tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Operator && binds tighter than ||, so keyEvent is null-checked only for the
                // Enter branch. IME actions often pass a null event. Like the Create button, this
                // path needs a non-blank name, and it closes the dialog before the screen finishes.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        keyEvent != null &&
                                keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Blank input is still reported as handled, so the key does nothing further
                    // and the dialog stays open.
                    if (!tv.getText().toString().trim().isEmpty()) {
                        alertDialog.dismiss();
                        handleLibraryCreation(tv.getText().toString().trim());
                    }

                    handled = true;
                }
                return handled;
            }
        });

        Keyboard.attachSoftKeyboard(this, v.findViewById(R.id.editText));
        alertDialog.show();
        // getButton has a button to return only after show(), so the initial disable must come
        // afterwards; the watcher has not fired yet for the empty field.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    private void handleLibraryCreation(String libName)
    {
        // The new library becomes current before the result is set, so the caller can read it from
        // the manager as well as from the extras.
        AdobeLibraryComposite lib = libraryManager.createLibraryWithName(libName);
        libraryManager.setCurrentLibrary(lib);
        // Normal mode returns only the mode; copy and save-to modes return the new library's id
        // instead.
        if(!bCopyToCase && !bKulerMigrationCase)
        {
            Intent data = new Intent();
            data.putExtra("mode", kMODE_NewLibrary);
            setResult(RESULT_OK, data);
        }
        else
        {

            Intent data = new Intent();
            String libId =  libraryManager.getLibraryId(lib);
            data.putExtra("LibraryId", libId);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void update(Observable observable, Object data)
    {
        if (data instanceof LibraryNotification)
        {
            // Notifications that arrive before the first sync completes are ignored; after it,
            // only SyncCompleteNotification triggers a refresh.
            if (libraryManager.isFirstSyncDone())
            {
                LibraryNotification notification = (LibraryNotification) data;
                if (notification.notificationType.equals("SyncCompleteNotification"))
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Rebinds every row from the manager's current data.
                            adapter.notifyDataSetChanged();
                        }
                    });
            }
        }
    }

    @Override
    public void onLibraryClicked(View view, int position) {
        // The row position is used directly as an index into the manager's sorted library list.
        Object lib = libraryManager.getSortedLibraries().get(position);
        libraryManager.setCurrentLibrary(lib);
        if(!bCopyToCase && !bKulerMigrationCase)
        {
            Intent data = new Intent();
            data.putExtra("mode", kMODE_LibChanged);
            setResult(RESULT_OK, data);
        }
        else
        {
            Intent data = new Intent();
            String libId =  libraryManager.getLibraryId(lib);
            data.putExtra("LibraryId", libId);
            setResult(RESULT_OK, data);
        }
        /* Finish when user selects library irrespective of if his intent was to copy themes or not. */
        finish();
    }

    @Override
    public void onLibraryCollaborationClicked(View view, int position) {
        Object library = libraryManager.getSortedLibraries().get(position);
        AdobeLogger.log(ColorApplication.LOG_LEVEL, "Lib: ", libraryManager.getLibraryName(library));
        Intent intent = new Intent(LibraryListActivity.this, LibCollaboration.class);
        String libraryId = libraryManager.getLibraryId(library);
        // The collaboration screen receives only the library id, under its LIBRARY_ID key.
        intent.putExtra(LibCollaboration.LIBRARY_ID, libraryId);
        startActivity(intent);
    }
}
