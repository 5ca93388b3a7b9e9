/*
 * Shows the themes of the current design library as a list and acts as the app's hub: a toolbar
 * drop-down switches or creates libraries, a rename mode edits the current library's name, a
 * navigation drawer swaps in profile, about and settings pages, and floating buttons start picking
 * an image from the cloud asset browser, the gallery or the camera. Work on themes and libraries
 * is handed to other activities through startActivityForResult, and onActivityResult matches each
 * request code to apply the result through the shared library manager. The activity observes both
 * the library manager and kulerClient, and update() posts library notifications to the UI thread
 * to refresh the title, the lists, the empty-library alert and the menu. The static activeTheme
 * links a theme action to its later result, and m_pending_CreateTheme holds a theme creation that
 * waits behind the first-theme coach mark until the library list returns.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.creative.apps.shape.common.utils.LollipopUtils;
import com.adobe.creativeapps.colorapp.CoachMark;
import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.analytics.AppAnalytics;
import com.adobe.creativeapps.colorapp.controller.AppController;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;
import com.adobe.creativeapps.colorapp.controller.LibraryNotification;
import com.adobe.creativeapps.colorapp.controller.PaletteAdapter;
import com.adobe.creativeapps.colorapp.controller.PopupAdapter;
import com.adobe.creativeapps.colorapp.fragments.AboutAppFragment;
import com.adobe.creativeapps.colorapp.fragments.PreferencesFragment;
import com.adobe.creativeapps.colorapp.fragments.ProfileFragment;
import com.adobe.creativeapps.colorapp.model.AdobeColor;
import com.adobe.creativeapps.colorapp.model.AdobeColorTheme;
import com.adobe.creativeapps.colorapp.settings.adapter.DrawerOptionAdapter;
import com.adobe.creativeapps.colorapp.utils.Keyboard;
import com.adobe.creativeapps.colorapp.utils.ScreenUtil;
import com.adobe.creativeapps.colorapp.utils.TextFilter;
import com.adobe.creativeapps.colorapp.utils.UserProfileHandler;
import com.adobe.creativeapps.colorapp.views.ColorThemeView;
import com.adobe.creativesdk.foundation.adobeinternal.cloud.AdobeCloudManager;
import com.adobe.creativesdk.foundation.internal.notification.AdobeInternalNotificationID;
import com.adobe.creativesdk.foundation.internal.notification.AdobeNotification;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.storage.AdobeAssetDesignLibraryItemFilter;
import com.adobe.creativesdk.foundation.storage.AdobeAssetDesignLibraryItemFilterType;
import com.adobe.creativesdk.foundation.storage.AdobeAssetDesignLibraryItemType;
import com.adobe.creativesdk.foundation.storage.AdobeLibraryComposite;
import com.adobe.creativesdk.foundation.storage.AdobeUXAssetBrowser;
import com.adobe.creativesdk.foundation.storage.AdobeUXAssetBrowserConfiguration;
import com.adobe.kuler.AdobeKulerClient;
import com.alertdialogpro.AlertDialogPro;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.solovyev.android.views.llm.LinearLayoutManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ThemeListActivity extends ActionBarActivity implements Observer, PaletteAdapter.ThemeClickListener, DrawerOptionAdapter.OnItemClickListener, PopupAdapter.LibraryClickListener {
    /**
     * The theme that the last info, edit or copy action started from; the THEME_COPY and
     * THEME_EDIT branches of onActivityResult read it back. Being static, it is shared by every
     * instance of this activity in the process.
     */
    private static AdobeColorTheme activeTheme;
    /**
     * True while the toolbar shows the library rename field. It gates options menu inflation and
     * makes Back leave rename mode instead of closing the screen. It is cleared in onStop and
     * goToPreviousActivity. Being static, it is shared across instances.
     */
    private static boolean bRenameLibraryCase = false;
    /**
     * Taken from the AppController singleton when the class is loaded, so every instance works on
     * the same manager and the same current library.
     */
    private static LibraryManager libraryManager = AppController.getSharedInstance().getLibraryManager();
    /**
     * Longest library name shown in a snackbar. Longer names keep their first 24 characters plus
     * an ellipsis: a 30-character name becomes 24 characters and "...", 27 in all.
     */
    private static int k_MAX_LIB_NAME_IN_MSG = 25;
    AdobeKulerClient kulerClient;
    MenuItem menu_leave;
    MenuItem menu_delete;
    MenuItem menu_collab;
    private PaletteAdapter themeAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView titleView;
    private View dropDown;
    private Toolbar mToolbar;
    private View library_name_toolbarView;
    /**
     * Toolbar content swapped in for library_name_toolbarView while rename mode is active.
     */
    private View library_rename_toolbarView;
    private View backBtn;
    private View confirmBtn;
    /**
     * Full-screen overlay shown during rename mode; its empty click listener consumes taps, so the
     * list underneath stays inert until the rename ends.
     */
    private View renameOverlayView;
    /**
     * Shown when the current library has no themes; see updateIfLibraryEmpty.
     */
    private View noThemeAlert;
    private EditText edit_nameView;

    /* Theme storage popup related*/
    private View createLibView;
    /**
     * List inside the library popup; its rows come from libAdapter and taps arrive in
     * onPopupLibraryClicked.
     */
    private RecyclerView libRecyclerView;
    /**
     * Created in onCreate and used to post the library coach mark from onWindowFocusChanged.
     */
    private Handler handler;

    /* navigation drawer related */
    private DrawerLayout mDrawerLayout;
    private RecyclerView mDrawerList;
    private String[] mColorOptions;
    private View main_theme_container;
    private View drawer_fragment_container;
    private View subview_theme_listView;
    /**
     * Plain toolbar title shown instead of the library title while a drawer page is visible;
     * updateToolbar sets its text.
     */
    private TextView subview_fragmentView;

    private ActionBarDrawerToggle mDrawerToggle;

    /* Floating button related */
    private FloatingActionsMenu floatingMenu;
    private FloatingActionButton CCLauncherButton;
    private FloatingActionButton GalleryLauncherButton;
    private FloatingActionButton CameraLauncherButton;

    /**
     * Support fragment manager. Its back stack holds the drawer page added by selectItem, and
     * onBackPressed pops it to return to the theme list.
     */
    FragmentManager fragmentManager = null;

    private String m_ThemeName;
    /**
     * Element id and name of the theme opened in ThemeInfoActivity. The result handler uses them
     * to detect a rename and to move the stored image path to the new id.
     */
    private String m_AssetId_for_Info;

    private PopupAdapter libAdapter;
    PopupWindow popupWindow;
    /**
     * Request codes passed to startActivityForResult. Each must stay distinct because
     * onActivityResult picks its branch by this value alone.
     */
    private final int THEME_COPY_REQUEST_CODE = 101;
    private final int THEME_EDIT_REQUEST_CODE = 102;
    private final int THEME_INFO_REQUEST_CODE = 201;
    private final int CREATIVE_ASSET_REQUEST_CODE = 202;
    private final int PHONE_GALLERY_ACTIVITY_REQUEST_CODE = 303;
    private final int CAMERA_CAPTURE_ACTIVITY_REQUEST_CODE = 304;
    private final int LIBRARY_LIST_REQUEST_CODE = 305;
    private final int PROFILE_PAGE_REQUEST_CODE = 306;
    private final int KULER_MIGRATION_CODE = 307;
    /**
     * Library coach mark. It is kept so Back and onDestroy can remove it, and so that
     * onWindowFocusChanged shows it only once per instance.
     */
    private CoachMark mCoach = null;
    /**
     * Non-null while the first-sync progress dialog is up, which holds back the library coach
     * mark. If the user cancels the dialog, the field stays set until a sync notification reaches
     * dismissProgressDialog.
     */
    private ProgressDialog mProgressDialog = null;
    private ProgressDialog mSignOutDialog = null;

    /**
     * Theme creation deferred by createNewTheme while the first-theme coach mark and the library
     * list are shown. It is run and cleared in the LIBRARY_LIST branch of onActivityResult, and
     * while it is set the library coach mark is held back.
     */
    private Runnable m_pending_CreateTheme = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getSupportFragmentManager();

        kulerClient = AdobeKulerClient.getSharedInstance();
        // Registers for kulerClient notifications handled in update(); onDestroy undoes this with
        // deleteObserver.
        kulerClient.addObserver(this);

        handler = new Handler();

        setContentView(R.layout.activity_themelist);

        main_theme_container = findViewById(R.id.main_theme_container);
        drawer_fragment_container = findViewById(R.id.drawer_fragment_container);

        noThemeAlert = findViewById(R.id.noThemeAlert);
        renameOverlayView = findViewById(R.id.rename_overlay);
        renameOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            /* Swallow click event */
            }
        });
        // Find our toolbar and set it to the default action bar
        mToolbar = (Toolbar) findViewById(R.id.theme_activity_toolbar);
        setSupportActionBar(mToolbar);
        // The library name views inside the toolbar serve as its title, so the default title text
        // is turned off.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        subview_theme_listView = findViewById(R.id.subview_theme_list);
        subview_fragmentView = (TextView) findViewById(R.id.subview_fragment);

        // setup Library quick edit view
        library_name_toolbarView = findViewById(R.id.library_name_toolbar);
        // setup popupwindow
        popupWindow = new PopupWindow(this);
        // Popup that lists the other libraries. It opens below the toolbar when the library title
        // is tapped, and a header row in it opens the create-library dialog.
        final ViewGroup popupContent = (ViewGroup) getLayoutInflater().inflate(R.layout.lib_popup, null);
        popupWindow.setContentView(popupContent);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult));
        createLibView = popupContent.findViewById(R.id.create_library);
        libRecyclerView = (RecyclerView) popupContent.findViewById(R.id.lib_popup_listView);
        createLibView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Dismissing the popup before opening the dialog leaves only the dialog on screen.
                popupWindow.dismiss();
                createLibraryDialog();
            }
        });
        libAdapter = new PopupAdapter(this);
        libAdapter.setLibraryClickListener(this);
        libRecyclerView.setAdapter(libAdapter);
        // Layout manager that caps the popup list at half the screen height. With a
        // 1920-pixel-tall screen the cap is 960: an offered height of 1200 is measured as 960 with
        // the same mode, while 700 passes through unchanged.
        libRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onMeasure(final RecyclerView.Recycler recycler, final RecyclerView.State state, final int widthSpec, final int heightSpec) {
                final int heightMode = View.MeasureSpec.getMode(heightSpec);
                final int heightSize = View.MeasureSpec.getSize(heightSpec);
                final int screen_height = (int) (ScreenUtil.getHeightInPx(ColorApplication.getOrientation()) / 2.0f);
                if (heightSize > screen_height) {
                    super.onMeasure(recycler, state, widthSpec, View.MeasureSpec.makeMeasureSpec(screen_height, heightMode));
                } else {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }
            }
        });
        // The popup is two thirds of the screen width. On a 1080-pixel-wide screen it is 720 wide,
        // and a drop-down offset of (1080 - 720) / 2 = 180 centers it horizontally.
        final float screenW = ScreenUtil.getWidthInPx(ColorApplication.getOrientation());
        final int dialogW = (int) (screenW * 2.0f / 3.0f);
        popupWindow.setWidth(dialogW);
        popupWindow.setFocusable(true);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        library_name_toolbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The popup list is refreshed before every showing so it reflects libraries added
                // or renamed, counts changed and a current library switched since the last time.
                libAdapter.dirtyPopupAdapterCache(true);
                libAdapter.notifyDataSetChanged();
                // The vertical offset pulls the popup up by three quarters of the toolbar height,
                // e.g. -126 for a 168-pixel toolbar, so it overlaps the toolbar instead of
                // starting below it.
                popupWindow.showAsDropDown(mToolbar, (int) ((screenW - dialogW) / 2.0f), -mToolbar.getHeight() * 3 / 4);
            }
        });

        titleView = (TextView) findViewById(R.id.lib_name);
        dropDown = findViewById(R.id.drop_down);

        // setup Library quick edit view
        library_rename_toolbarView = findViewById(R.id.library_rename_toolbar);
        backBtn = findViewById(R.id.action_back);
        edit_nameView = (EditText) findViewById(R.id.edit_name);
        confirmBtn = findViewById(R.id.confirm);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The back arrow in rename mode leaves without renaming and hides the keyboard.
                goToPreviousActivity(true);
            }
        });
        final ImageView confirm_btn = (ImageView) confirmBtn;
        edit_nameView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // The filtered text is written back into the field. The replace call fires
                // afterTextChanged again; on that pass the text already equals its filtered form,
                // which ends the recursion.
                final String filteredStr = TextFilter.getFilteredText(editable.toString());
                if (!filteredStr.equals(editable.toString())) {
                    editable.replace(0, editable.length(), filteredStr);
                }

                // The grey check mark shows that a blank name won't be accepted; performAction
                // ignores blank names.
                if (editable.toString().trim().isEmpty()) {
                    confirm_btn.setImageResource(R.drawable.ic_done_grey600_24dp);
                } else {
                    confirm_btn.setImageResource(R.drawable.ic_done_white_24dp);
                }
            }
        });
        edit_nameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                boolean handled = false;

                // The Done, Next and Go IME actions and a hardware Enter key-down all confirm the
                // rename. Other actions return false, so the system handles them.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO
                        || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    performAction(null);
                    handled = true;
                }

                return handled;
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                performAction(v);
            }
        });

        // The title shows a placeholder until the manager knows the current library; sync and
        // library notifications in update() set the real name later.
        final String currentLibraryName = libraryManager.getCurrentLibraryName();
        if (null == currentLibraryName) {
            titleView.setText(". . .");
        } else {
            titleView.setText(currentLibraryName);
        }

        // On a first launch with no libraries yet, a progress dialog covers the screen and a sync
        // is forced. update() dismisses the dialog on SyncCompleteNotification or
        // LibrarySyncIssue.
        if (!libraryManager.isFirstSyncDone() && !libraryManager.isDefaultLibCreated() && libraryManager.getLibraries().size() == 0) {
            showProgressDialog();
            libraryManager.forceSync();
        }

        recyclerView = (RecyclerView) findViewById(R.id.theme_listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        refreshLayout.setColorSchemeColors(0xff822c82);
        // Pull to refresh forces a sync. update() stops the spinner when the sync completes or
        // reports an issue.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                libraryManager.forceSync();
            }
        });

        themeAdapter = new PaletteAdapter(this);
        themeAdapter.setThemeClickListener(this);
        recyclerView.setAdapter(themeAdapter);
        recyclerView.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(this));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Drawer toggle tied to the toolbar's navigation icon. Both callbacks refresh the options
        // menu, and opening the drawer also collapses the floating action menu.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, 0, 0) {

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(final View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
                closeFloatingButton();
            }

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(final View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }
        };

        // syncState is posted so it runs after onCreate returns, once the drawer layout is set up,
        // and matches the icon to the drawer's open or closed state.
        mDrawerLayout.post(new Runnable() {
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerList = (RecyclerView) findViewById(R.id.left_drawer);

        // Set the adapter for the list view
        mColorOptions = getResources().getStringArray(R.array.drawer_options);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerList.setHasFixedSize(true);
        mDrawerList.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(this));
        mDrawerAdapter = new DrawerOptionAdapter(mColorOptions, this, this);
        mDrawerList.setAdapter(mDrawerAdapter);

        // Library notifications arrive in update(); onDestroy removes this observer.
        libraryManager.addObserver(this);

        /* Floating button related */
        floatingMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
        CCLauncherButton = (FloatingActionButton) findViewById(R.id.OpenCC);
        CCLauncherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no network a toast warns the user, and the asset browser is opened anyway.
                if (!(((ColorApplication) getApplication()).isNetworkAvailable())) {
                    Toast.makeText(ThemeListActivity.this, R.string.no_network, Toast.LENGTH_LONG).show();
                }

                final AdobeUXAssetBrowser sharedAssetBrowserInstance = AdobeUXAssetBrowser.getSharedInstance();
                final AdobeUXAssetBrowserConfiguration browserConfiguration = new AdobeUXAssetBrowserConfiguration();
                browserConfiguration.cloud = AdobeCloudManager.getSharedCloudManager().getDefaultCloud();
                // The browser is limited to design library items of the images type; its result
                // returns under CREATIVE_ASSET_REQUEST_CODE.
                browserConfiguration.designLibraryItemFilter =
                        AdobeAssetDesignLibraryItemFilter.createFromDesignLibraryItems(EnumSet.of(AdobeAssetDesignLibraryItemType.AdobeAssetDesignLibraryItemImages),
                                AdobeAssetDesignLibraryItemFilterType.ADOBE_ASSET_DESIGNLIBRARYITEM_FILTER_INCLUSION);

                // A failure to open the browser is only printed, and the floating menu is still
                // collapsed.
                try {
                    sharedAssetBrowserInstance.popupFileBrowser(ThemeListActivity.this, CREATIVE_ASSET_REQUEST_CODE, browserConfiguration);
                } catch (final AdobeCSDKException e) {
                    e.printStackTrace();
                }

                floatingMenu.collapse();
            }
        });

        GalleryLauncherButton = (FloatingActionButton) findViewById(R.id.OpenGallery);
        GalleryLauncherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openPhoneGallery();
                floatingMenu.collapse();
            }
        });

        CameraLauncherButton = (FloatingActionButton) findViewById(R.id.OpenCamera);
        CameraLauncherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openCamera();
                floatingMenu.collapse();
            }
        });

        /*
         * When Gallery and CC image is returned as theme then the theme is
		 * created here
		 */
        final Bundle newThemeInfo = getIntent().getExtras();
        // An intent from the image screens carries a new palette, which is turned into a theme
        // here. Publishing is forced off on a private cloud.
        if (newThemeInfo != null) {
            final int colors[] = newThemeInfo.getIntArray("colors");
            final String tags[] = newThemeInfo.getStringArray("tags");
            final String themeName = newThemeInfo.getString("themename");
            final String localImagePath = newThemeInfo.getString("localImagePath");
            boolean publish = newThemeInfo.getBoolean("publish");
            publish = publish && !AppController.getSharedInstance().isOnPrivateCloud();
            createNewTheme(colors, tags, themeName, localImagePath, publish);
        }

        // Shows or hides the empty-library alert at once when a current library is already known;
        // otherwise the sync notifications update it later.
        if (null != libraryManager.getCurrentLibrary()) {
            updateIfLibraryEmpty(libraryManager.countThemesInCurrentLibrary());
        }

        // Flag 1 puts the toolbar in theme-list mode.
        updateToolbar(1);
    }

    /**
     * Builds the first-theme coach mark. Its layout is inflated into a fresh FrameLayout and
     * handed to CoachMark, which calls cb when the user dismisses it.
     */
    private void showCreateThemeCoachMark(final CoachMark.CoachMarkCallback cb) {
        final FrameLayout fm = new FrameLayout(getApplicationContext());

        getLayoutInflater().inflate(R.layout.themecreated_coachmark_activity, fm);

        final CoachMark fscoach = new CoachMark(this);
        fscoach.showFullScreenCoachMark(cb, fm);
    }

    /**
     * Adds a theme built from the colors, tags and name to the current library. This happens at
     * once, or, the first time a theme is created, after the coach mark and the library chooser.
     * The new element id becomes the last folded view and is keyed to localImagePath in the theme
     * preferences; with isPublish the theme is also sent to kulerClient.
     */
    private void createNewTheme(final int colors[], final String tags[], final String themeName, final String localImagePath, final boolean isPublish) {
        final Runnable createTheme = new Runnable() {

            @Override
            public void run() {
                final AdobeColorTheme newTheme = new AdobeColorTheme(colors, true);
                newTheme.setThemeTags(Arrays.asList(tags));
                newTheme.setThemeName(themeName);
                // addNewTheme returns the new element id, which is the key for the image path and
                // the folded-view state, so those steps must come after it.
                final String newElementId = libraryManager.addNewTheme(newTheme);
                AppController.getSharedInstance().setLastFoldedViewId(newElementId);
                ThemeInfoActivity.updateThemePreferences(localImagePath, newElementId, null);

                if (isPublish) {
                    kulerClient.publishToKuler(newTheme);
                }
            }
        };

        // Before the first sync, while no default library exists, the theme is added at once.
        // Otherwise, if the theme coach mark is still due, creation is deferred. The runnable is
        // parked in m_pending_CreateTheme, and it runs once when LibraryListActivity returns: into
        // the new or switched library for those results, else (Back too) into the current one.
        if (!libraryManager.isFirstSyncDone() && !libraryManager.isDefaultLibCreated()) {
            createTheme.run();
        } else if (ColorApplication.shouldShowCoachMark_theme()) {
            m_pending_CreateTheme = createTheme;
            final CoachMark.CoachMarkCallback cb = new CoachMark.CoachMarkCallback() {

                @Override
                public void onDismiss() {
                    goToLibraryListActivity(null);
                }

            };
            // The coach mark is shown 100 ms later from a posted runnable. The flag is cleared
            // right away, so a second new theme isn't deferred again.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showCreateThemeCoachMark(cb);
                }
            }, 100);
            ColorApplication.setShowCoachMark_theme(false);
        } else {
            createTheme.run();
        }
    }

    private void closeFloatingButton() {
        floatingMenu.collapse();
    }

    @Override
    protected void onStop() {
        // Leaving the screen collapses the floating menu and drops rename mode, so a return starts
        // in normal mode.
        closeFloatingButton();
        bRenameLibraryCase = false;
        super.onStop();
    }

    /**
     * Asks ConnectivityManager for the active network; having none, or one not yet connected,
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view name is the class name relative to the app package with the "activity." prefix
        // removed, e.g. "activity.ThemeListActivity" becomes "ThemeListActivity".
        AppAnalytics.trackViewLoadEvent(getLocalClassName().replace("activity.", ""));
        if (!isNetworkAvailable()) {
            showSnackBar(getResources().getString(R.string.no_internet_connection), getResources().getColor(R.color.snackbar_no_internet_textcolor), getResources()
                    .getColor(R.color.snackbar_no_internet_backgroundcolor));
        }
        // The migration dialog is offered only when online and outside a private cloud, once both
        // coach marks are done, while kulerClient reports a pending migration and the dialog
        // hasn't been marked shown. A failed migration clears that mark in update(), so the dialog
        // can come back; a passed one turns the info off.
        if ((((ColorApplication) getApplication()).isNetworkAvailable()) && ColorApplication.shouldShowMigrationInfo() && !AppController.getSharedInstance().isOnPrivateCloud()
                && !ColorApplication.getMigrationShown() && !ColorApplication.shouldShowCoachMark_theme() && !ColorApplication.shouldShowCoachMark_lib()
                && AdobeKulerClient.getSharedInstance().isMigrationPending()) {

            final int count = kulerClient.getNumOfThemesToMigrate();
            if (count > 0) {

                String msg = "";
                // One theme uses the singular message. Otherwise the count fills the plural
                // format, e.g. 3 produces the message with 3 in it.
                if (1 == count) {
                    msg = getString(R.string.migration_msg_singular);
                } else {
                    msg = String.format(getString(R.string.migration_msg), count);
                }

                // The dialog can't be cancelled, so the user must pick Learn more or OK.
                new AlertDialogPro.Builder(ThemeListActivity.this).setTitle(R.string.migration).setMessage(msg).setCancelable(false)
                        .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_kuler_migration_learn_more)));
                                startActivity(browserIntent);
                            }
                        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // OK opens the library list in Kuler_Case mode to choose a library. The
                        // choice comes back under KULER_MIGRATION_CODE, and the dialog is marked
                        // shown.
                        final Intent intent = new Intent(ThemeListActivity.this, LibraryListActivity.class);
                        final Bundle extras = new Bundle();
                        extras.putBoolean("Kuler_Case", true);
                        intent.putExtras(extras);
                        startActivityForResult(intent, KULER_MIGRATION_CODE);
                        overridePendingTransition(R.anim.top_slide_in, R.anim.no_animation);
                        ColorApplication.setMigrationShown(true);
                    }
                }).show();
            }
        }

        // The drawer is redrawn now and again once the user profile has been fetched, so its rows
        // reflect the refreshed profile.
        mDrawerAdapter.notifyDataSetChanged();
        final UserProfileHandler.IAdobeGetUserProfileListener getUserProfileListener = new UserProfileHandler.IAdobeGetUserProfileListener() {

            @Override
            public void onGetUserProfileSuccess() {
                mDrawerAdapter.notifyDataSetChanged();
            }

        };
        UserProfileHandler.getSharedInstance().updateUserProfile(getUserProfileListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The sign-out dialog is dismissed here so it isn't left attached to a destroyed window.
        dismissSignOutDialog();

        if (mCoach != null) {
            mCoach.removeMe();
        }
        // Both observer registrations from onCreate are undone, so no further update() calls reach
        // this instance.
        libraryManager.removeObserver(this);
        kulerClient.deleteObserver(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a drawer page and restores the theme list, the toolbar and the drawer
        // highlight on row 1. Only when no page is showing does it end rename mode, or close the
        // drawer, or leave the screen, in that order of checks.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
            main_theme_container.setVisibility(View.VISIBLE);
            drawer_fragment_container.setVisibility(View.GONE);

            updateToolbar(1);
            invalidateOptionsMenu();
            mDrawerAdapter.setActiveRowIndex(1);
            mDrawerAdapter.notifyDataSetChanged();
        } else {
            closeFloatingButton();
            if (bRenameLibraryCase) {
                // Leaving rename mode through Back passes false, so this call doesn't hide the
                // keyboard.
                goToPreviousActivity(false);
            } else {
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    if (null != mCoach) {
                        mCoach.removeMe();
                    }

                    super.onBackPressed();
                }
            }

        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        // The library coach mark waits until the window has focus, no progress dialog is up, no
        // theme creation is pending and no coach mark exists yet. Posting with no delay runs it
        // after this focus callback returns.
        if (hasWindowFocus && ColorApplication.shouldShowCoachMark_lib() && null == mProgressDialog && null == m_pending_CreateTheme && null == mCoach) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The gap is 25 density-independent pixels, e.g. 50 pixels on a screen of
                    // density 2.0.
                    final int gap = (int) (25 * ScreenUtil.getScreenDensity());
                    mCoach = new CoachMark(ThemeListActivity.this);
                    mCoach.showCoachMarks(getString(R.string.themeList_coachmark_title), getString(R.string.themeList_coachmark_message), dropDown, false, gap);
                    // The flag is cleared once the coach mark is shown, so it appears a single
                    // time.
                    ColorApplication.setShowCoachMark_lib(false);
                }

            }, 0);

        }
    }

    /**
     * Forwards every extra from the asset browser result to ImageReadyActivity, with LocalMedia
     * false, unlike the gallery path, which sends true.
     */
    private void showGridViewOfSelectedAssets(final Intent data) {
        final Intent intent = new Intent(ThemeListActivity.this, ImageReadyActivity.class);
        final Bundle resultData = data.getExtras();
        intent.putExtra("LocalMedia", false);
        intent.putExtras(resultData);
        startActivity(intent);
    }

    private void showGridViewOfSelectedAssetsAfterDelay(final Intent data) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showGridViewOfSelectedAssets(data);
            }
        }, 0);
    }

    /**
     * Below API 19 the picker uses ACTION_GET_CONTENT; from API 19 on it uses ACTION_OPEN_DOCUMENT
     * with the openable category. Both report under PHONE_GALLERY_ACTIVITY_REQUEST_CODE.
     */
    private void openPhoneGallery() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            final Intent pictureGalleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pictureGalleryIntent.setType("image/*");
            startActivityForResult(pictureGalleryIntent, PHONE_GALLERY_ACTIVITY_REQUEST_CODE);
        } else { //For SDK version 19 and above
            final Intent pictureGalleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pictureGalleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            pictureGalleryIntent.setType("image/*");
            startActivityForResult(pictureGalleryIntent, PHONE_GALLERY_ACTIVITY_REQUEST_CODE);
        }

    }

    private void openCamera() {
        final Intent intent = new Intent(ThemeListActivity.this, CameraCaptureActivity.class);
        startActivityForResult(intent, CAMERA_CAPTURE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The asset browser result is handled in a posted runnable, so the next activity starts
        // after this callback returns.
        if (requestCode == CREATIVE_ASSET_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            showGridViewOfSelectedAssetsAfterDelay(data);
        } else if (requestCode == THEME_COPY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The chosen target library's id; a null id leaves the theme uncopied.
                final String libraryId = data.getStringExtra("LibraryId");

                if (libraryId != null) {
                    final Object library = libraryManager.getLibraryById(libraryId);
                    // copyThemeToLibrary returns the copy's element id. The source theme's image
                    // path is then stored under that id, the copy becomes the last folded view,
                    // and the list scrolls to the top.
                    final String newAssetId = libraryManager.copyThemeToLibrary(activeTheme, library);

                    String shrt = ((AdobeLibraryComposite) library).getName();
                    if (shrt.length() > k_MAX_LIB_NAME_IN_MSG) {
                        shrt = shrt.substring(0, k_MAX_LIB_NAME_IN_MSG - 1) + "...";
                    }
                    showSnackBar(String.format(getString(R.string.theme_copied_to_library), shrt));
                    final String path = ColorApplication.getThemeImagePathURIPreference(activeTheme.getThemeElementId(), null);
                    ThemeInfoActivity.updateThemePreferences(path, newAssetId, null);
                    AppController.getSharedInstance().setLastFoldedViewId(newAssetId);
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        } else if (requestCode == KULER_MIGRATION_CODE) {
            if (resultCode == RESULT_OK) {
                // The library id chosen in Kuler_Case mode goes to startMigration; update()
                // handles the KulerThemeMigrationPass and KulerThemeMigrationFail notifications
                // from kulerClient.
                final String libraryId = data.getStringExtra("LibraryId");
                if (libraryId != null) {
                    kulerClient.startMigration(libraryId);
                }
            }
        } else if (requestCode == THEME_INFO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                libraryManager.getColorThemeObject(m_AssetId_for_Info);

                if (data != null) { // if
                    // not
                    // canceled
                    // by
                    // user
                    final String themName = data.getStringExtra("themeName");

                    final String newAssetId = data.getStringExtra("newAssetId");
                    data.getBooleanExtra("publish", true);

                    /* Display theme renamed if name has changed */
                    if (themName != null && !themName.equals(m_ThemeName)) {
                        showSnackBar(getString(R.string.theme_renamed));
                    }

                    /**
                     * Code for retaining images: On theme info activity exit -
                     * get the image path for old asset from the preferences and
                     * save it for the new asset id.
                     */
                    final String oldAssetId = m_AssetId_for_Info;
                    final String localImagePath = ColorApplication.getThemeImagePathURIPreference(oldAssetId, null);
                    ThemeInfoActivity.updateThemePreferences(localImagePath, newAssetId, oldAssetId);
                    recyclerView.smoothScrollToPosition(0);
                }

                // The list is redrawn for any OK result, even when no data came back.
                themeAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == THEME_EDIT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                final Bundle reData = data.getExtras();
                final int colorsLen = reData.getInt("colorNum");
                // The returned colors are applied only when the edit screen reports as many colors
                // as the theme holds; otherwise the result is dropped.
                if (colorsLen == activeTheme._colors.size()) {
                    for (int i = 0; i < 5; i++) {
                        final int newC = reData.getInt("color" + i);
                        activeTheme._colors.get(i).setRGB(Color.red(newC), Color.green(newC), Color.blue(newC));
                    }

                    final int baseIndex = reData.getInt("baseIndex");
                    activeTheme._baseColorIndex = baseIndex;
                    final boolean bPublished = reData.getBoolean("published", false);
                    final String sPublishedThemeId = reData.getString("publishedThemeId", null);

                    final String localImagePath = ColorApplication.getThemeImagePathURIPreference(activeTheme.getThemeElementId(), null);
                    final String oldassetid =  activeTheme.getThemeElementId();
                    // updateTheme stores the changed theme and returns its new element id. The
                    // image path stored under the old id is then re-keyed to it, and the theme
                    // becomes the last folded view.
                    final String newassetid = libraryManager.updateTheme(activeTheme);
                    // A theme that the edit screen reports as published, with a published id, is
                    // published again with its new colors.
                    if (bPublished && null != sPublishedThemeId) {
                        kulerClient.publishToKuler(activeTheme);
                    }

                    /* Code to retain the theme image on update */
                    ThemeInfoActivity.updateThemePreferences(localImagePath, newassetid, oldassetid);

                    AppController.getSharedInstance().setLastFoldedViewId(newassetid);
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        } else if (requestCode == PHONE_GALLERY_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (null != data ) {
                    // The picked image is passed on as a URI string with LocalMedia true.
                    final Uri selectedImage = data.getData();

                    // To handle selection of null image.
                    if (selectedImage != null) {

                        final Intent intent = new Intent(ThemeListActivity.this, ImageReadyActivity.class);
                        intent.putExtra("LocalMedia", true);
                        intent.putExtra("LocalImageUri", selectedImage.toString());
                        startActivity(intent);
                    }
                }
            }
        } else if (requestCode == LIBRARY_LIST_REQUEST_CODE) {
            if (resultCode == RESULT_OK && null != data) {
                // mode tells what the user did in LibraryListActivity; kMODE_NewLibrary also shows
                // a snackbar.
                final String mode = data.getStringExtra("mode");
                if (null != mode && mode.equals(LibraryListActivity.kMODE_NewLibrary)) {
                    if (m_pending_CreateTheme != null) {
                        m_pending_CreateTheme.run();
                        m_pending_CreateTheme = null;
                    }

                    showSnackBar(getString(R.string.library_created));
                } else if (null != mode && mode.equals(LibraryListActivity.kMODE_LibChanged)) {
                    if (m_pending_CreateTheme != null) {
                        m_pending_CreateTheme.run();
                        m_pending_CreateTheme = null;
                    }
                }
            }
            if (m_pending_CreateTheme != null) {
                m_pending_CreateTheme.run();
                m_pending_CreateTheme = null;
            }
        } else if (requestCode == PROFILE_PAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // RESULT_OK from the profile page starts a sign-out progress dialog, which
                // onDestroy dismisses.
                showSignoutDialog();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // In rename mode no menu is inflated, so the toolbar shows only the rename views.
        if (!bRenameLibraryCase) {
            getMenuInflater().inflate(R.menu.menu_main, menu);

            menu_leave = menu.findItem(R.id.action_leave);
            menu_delete = menu.findItem(R.id.action_delete);
            menu_collab = menu.findItem(R.id.action_collaborate);

        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Returns false, so no menu is shown, in rename mode or while there is no current library.
        // Otherwise a library shared with the user offers Leave instead of Delete, Collaborate is
        // hidden on a private cloud, and Delete is hidden when only one library exists.
        boolean result = false;
        super.onPrepareOptionsMenu(menu);

        closeFloatingButton();

        if (!bRenameLibraryCase) {
            final AdobeLibraryComposite library = libraryManager.getCurrentLibrary();
            if (null != library) {
                if (libraryManager.isCollaboratedWithYou(library)) {
                    menu_leave.setVisible(true);
                    menu_delete.setVisible(false);
                } else {
                    menu_leave.setVisible(false);
                    menu_delete.setVisible(true);
                }
                if (AppController.getSharedInstance().isOnPrivateCloud()) {
                    menu_collab.setVisible(false);
                }

                final int count = libraryManager.getLibraries().size();
                if (1 == count) {
                    menu_delete.setVisible(false);
                }

                result = true;
            }
        }
        return result;
    }

    private void showSnackBar(final String textToShow) {
        SnackbarManager.show(Snackbar.with(this).text(textToShow), (ViewGroup) findViewById(R.id.floatingContainer));
    }

    /**
     * Variant with custom text and background colors, used for the no-connection message.
     */
    private void showSnackBar(final String textToShow, final int textcolor, final int backgroundColor) {
        SnackbarManager.show(Snackbar.with(this).text(textToShow).textColor(textcolor).color(backgroundColor), (ViewGroup) findViewById(R.id.floatingContainer));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        closeFloatingButton();
        switch (item.getItemId()) {
            case R.id.action_rename:
                // do rename and update
                confirmLibraryRename();
                break;

            case R.id.action_delete:
                confirmLibraryDelete();
                break;

            case R.id.action_leave:
                // leave the current library
                confirmLibraryLeave();
                break;

            case R.id.action_collaborate: {
                openCollaborator();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Opens ThemeInfoActivity for a theme. The id, name and first five colors travel in a bundle
     * nested under ExistingTheme_Info, and the id and name are kept in fields for the result
     * handler.
     */
    private void showThemeInfo(final AdobeColorTheme colorTheme) {
        activeTheme = colorTheme; // remember the active theme for later use

        final Intent intent = new Intent(this, ThemeInfoActivity.class);
        final Bundle extras = new Bundle();
        extras.putString("ElementId", colorTheme.getThemeElementId());
        extras.putString("ThemeName", colorTheme._label);
        final Object colorObjects[] = colorTheme._colors.toArray();
        final int colors[] = new int[5];
        for (int i = 0; i < 5; i++) {
            colors[i] = ((AdobeColor) colorObjects[i]).getColor();
        }
        extras.putIntArray("ColorArray", colors);
        intent.putExtra("ExistingTheme_Info", extras);

        m_AssetId_for_Info = colorTheme.getThemeElementId();
        m_ThemeName = colorTheme._label;
        startActivityForResult(intent, THEME_INFO_REQUEST_CODE);
        overridePendingTransition(R.anim.top_slide_in, R.anim.no_animation);
    }

    /**
     * Opens the library list in Theme_Copy_Case mode. The chosen library id comes back under
     * THEME_COPY_REQUEST_CODE, and the copy is made from activeTheme.
     */
    private void processThemeCopy(final AdobeColorTheme colorTheme) {
        activeTheme = colorTheme; // remember the active theme for later use
        final Intent intent = new Intent(this, LibraryListActivity.class);
        final Bundle extras = new Bundle();
        extras.putBoolean("Theme_Copy_Case", true);
        intent.putExtras(extras);

        startActivityForResult(intent, THEME_COPY_REQUEST_CODE);
        overridePendingTransition(R.anim.top_slide_in, R.anim.no_animation);
    }

    /**
     * Opens the color editor with the theme's colors as color0, color1 and so on, plus colorNum,
     * baseIndex, selectedIndex and the asset id. The THEME_EDIT branch reads the same keys back.
     */
    private void processThemeEdit(final AdobeColorTheme colorTheme) {
        activeTheme = colorTheme; // remember the active theme for later use
        final Intent intent = new Intent(this, ColorThemeEditActivity.class);
        final Bundle extras = new Bundle();
        final int colorLen = activeTheme._colors.size();
        extras.putInt("colorNum", colorLen);
        for (int i = 0; i < colorLen; i++) {
            extras.putInt("color" + i, activeTheme._colors.get(i).getColor());
        }

        extras.putInt("baseIndex", activeTheme._baseColorIndex);
        extras.putInt("selectedIndex", activeTheme._selectedIndex);
        extras.putString("themeAssetId", activeTheme.getThemeElementId());
        extras.putString("mode", "edit");
        intent.putExtras(extras);

        startActivityForResult(intent, THEME_EDIT_REQUEST_CODE);
    }

    /**
     * Enters rename mode: the drawer icon is disabled, the overlay blocks the list, the toolbar
     * shows the rename field and the keyboard opens. Clearing the field and then appending the
     * name leaves the cursor after the last character. The menu refresh lets onCreateOptionsMenu
     * drop the menu.
     */
    private void confirmLibraryRename() {
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        renameOverlayView.setVisibility(View.VISIBLE);
        bRenameLibraryCase = true;
        final AdobeLibraryComposite library = libraryManager.getCurrentLibrary();
        if (null != library) {
            final String libName = libraryManager.getLibraryName(library);
            library_name_toolbarView.setVisibility(View.GONE);
            library_rename_toolbarView.setVisibility(View.VISIBLE);
            edit_nameView.setText("");
            edit_nameView.append(libName);

            Keyboard.toggleSoftKeyboard(this);
            ActivityCompat.invalidateOptionsMenu(this);
        }

    }

    /**
     * Leaves rename mode and restores the normal toolbar. The title is read from the manager, so
     * it shows the new name after a rename or the unchanged one after a cancel.
     */
    public void goToPreviousActivity(final boolean bHideKeyboard) {
        renameOverlayView.setVisibility(View.GONE);
        bRenameLibraryCase = false;
        if (bHideKeyboard) {
            Keyboard.hideSoftKeyboard(this, edit_nameView);
        }
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        library_name_toolbarView.setVisibility(View.VISIBLE);
        library_rename_toolbarView.setVisibility(View.GONE);
        titleView.setText(libraryManager.getCurrentLibraryName());
        ActivityCompat.invalidateOptionsMenu(this);
    }

    /**
     * Renames the current library to the trimmed field text. Blank text does nothing and leaves
     * rename mode open. view is not read, so the editor action can pass null.
     */
    public void performAction(final View view) {
        final String newName = edit_nameView.getText().toString().trim();
        if (!newName.isEmpty()) {
            final AdobeLibraryComposite library = libraryManager.getCurrentLibrary();
            libraryManager.renameLibrary(library, newName);
            libAdapter.dirtyPopupAdapterCache(true);

            showSnackBar(getString(R.string.library_renamed));
            goToPreviousActivity(true);
            mDrawerAdapter.notifyDataSetChanged();
            renameOverlayView.setVisibility(View.GONE);
        }

    }

    /**
     * Asks before deleting the current library. The message names the library and its element
     * count in singular or plural form, and a collaborated library adds a further warning. Name
     * and id are captured before the dialog, so accepting deletes the library that was current
     * when it opened.
     */
    private void confirmLibraryDelete() {
        final AdobeLibraryComposite library = libraryManager.getCurrentLibrary();
        if (null != library) {
            final String libName = libraryManager.getLibraryName(library);
            final int count = libraryManager.getCountOfAllElements(library);
            final String libId = libraryManager.getLibraryId(library);
            String msg = "";
            if (1 == count) {
                msg = String.format(getString(R.string.delete_message1_singular), libName);
            } else {
                msg = String.format(getString(R.string.delete_message1), libName, count);
            }

            if (libraryManager.isCollaborated(library)) {
                msg += " " + getString(R.string.delete_message2);
            }

            new AlertDialogPro.Builder(this).setTitle(R.string.delete_dialog_title).setMessage(msg).setNegativeButton(R.string.decline, null)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            libraryManager.deleteLibrary(libId);
                            libAdapter.dirtyPopupAdapterCache(true);
                            String shrt = libName;
                            if (libName.length() > k_MAX_LIB_NAME_IN_MSG) {
                                shrt = libName.substring(0, k_MAX_LIB_NAME_IN_MSG - 1) + "...";
                            }
                            // After the delete, the library list opens with a snackbar message
                            // naming the library, shortened to 24 characters plus "..." when it is
                            // longer than k_MAX_LIB_NAME_IN_MSG.
                            goToLibraryListActivity(String.format(getString(R.string.library_deleted), shrt));
                        }
                    }).show();
        }
    }

    /**
     * Asks before leaving a library shared with the user. Accepting removes it through
     * deleteLibrary by id and opens the library list without a message.
     */
    private void confirmLibraryLeave() {
        final AdobeLibraryComposite library = libraryManager.getCurrentLibrary();
        if (null != library) {
            final String libId = libraryManager.getLibraryId(library);
            final String msg = getString(R.string.leave_message);
            new AlertDialogPro.Builder(this).setTitle(R.string.leave_dialog_title).setMessage(msg).setNegativeButton(R.string.decline, null)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            libraryManager.deleteLibrary(libId);
                            libAdapter.dirtyPopupAdapterCache(true);
                            goToLibraryListActivity(null);
                        }
                    }).show();
        }
    }

    /**
     * After the delete, the empty alert is refreshed with the new count, e.g. removing the last
     * theme shows noThemeAlert.
     */
    private void confirmThemeDelete(final AdobeColorTheme colorTheme) {
        new AlertDialogPro.Builder(this).setTitle(R.string.theme_dialog_title).setMessage(R.string.theme_delete_message).setNegativeButton(R.string.decline, null)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        libraryManager.deleteThemeFromCurrentLibrary(colorTheme);
                        showSnackBar(getString(R.string.theme_delete_snack_text));
                        updateIfLibraryEmpty(libraryManager.countThemesInCurrentLibrary());
                    }
                }).show();
    }

    /**
     * Opens LibraryListActivity under LIBRARY_LIST_REQUEST_CODE, whose result also runs any
     * deferred theme creation. The message is attached as toastMessage only when it is non-null.
     */
    public void goToLibraryListActivity(final String toastMessage) {
        closeFloatingButton();
        final Intent intent = new Intent(this, LibraryListActivity.class);
        final Bundle bund = new Bundle();
        if (null != toastMessage) {
            bund.putString("toastMessage", toastMessage);
            intent.putExtras(bund);
        }

        startActivityForResult(intent, LIBRARY_LIST_REQUEST_CODE);
        overridePendingTransition(R.anim.top_slide_in, R.anim.no_animation);
    }

    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setMessage(getString(R.string.cc_loading_message));
        mProgressDialog.show();
        mProgressDialog.setCancelable(true);
    }

    /**
     * Does nothing when no dialog is up, so both sync notifications can call it.
     */
    private void dismissProgressDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showSignoutDialog() {
        mSignOutDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        mSignOutDialog.setMessage(getString(R.string.signing_out));
        mSignOutDialog.show();
        mSignOutDialog.setCancelable(true);
    }

    private void dismissSignOutDialog() {
        if (null != mSignOutDialog) {
            mSignOutDialog.dismiss();
            mSignOutDialog = null;
        }
    }

    /**
     * Observer callback for the library manager, kulerClient and cloud notifications. Library
     * notifications touch views, so their work is posted with runOnUiThread.
     */
    @Override
    public void update(final Observable observable, final Object o) {
        if (o instanceof LibraryNotification) {
            final LibraryNotification notification = (LibraryNotification) o;
            if (notification.notificationType.equals("SyncCompleteNotification")) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A finished sync always updates the empty alert and closes the
                        // first-launch dialog. The title and list are refreshed here only after a
                        // pull to refresh.
                        updateIfLibraryEmpty(libraryManager.countThemesInCurrentLibrary());
                        dismissProgressDialog();
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                            titleView.setText(libraryManager.getCurrentLibraryName());
                            themeAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else if (notification.notificationType.equals("LibrarySyncIssue")) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        showSnackBar(getResources().getString(R.string.no_internet_connection), getResources().getColor(R.color.snackbar_no_internet_textcolor),
                                getResources().getColor(R.color.snackbar_no_internet_backgroundcolor));
                    }
                });
            } else if (notification.notificationType.equals("elementAdded") || notification.notificationType.equals("elementRemoved")
                    || notification.notificationType.equals("BulkElementUpdateFinished")) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        titleView.setText(libraryManager.getCurrentLibraryName());
                        updateIfLibraryEmpty(libraryManager.countThemesInCurrentLibrary());
                        try {
                            themeAdapter.notifyDataSetChanged();
                        } catch (final Exception e) {
                        }
                    }
                });
            } else if (notification.notificationType.equals("libraryAdded") || notification.notificationType.equals("libraryDeleted")
                    || notification.notificationType.equals("libraryChanged")) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        libAdapter.dirtyPopupAdapterCache(true);
                        mDrawerAdapter.notifyDataSetChanged();
                        // Service send multiple notification and currentLibrary is null at some of them.
                        // Added and changed libraries come with the library itself, deleted ones with the id only.
                        final String libId = null != notification.library ? notification.library.getLibraryId() : notification.libraryId;
                        if (null != libId && null != libraryManager.getCurrentLibrary()
                                && libId.equals(libraryManager.getCurrentLibrary().getLibraryId())) {
                            titleView.setText(libraryManager.getCurrentLibraryName());
                        }

                        // The menu is rebuilt because a change in libraries can flip the Leave,
                        // Delete and Collaborate items.
                        ActivityCompat.invalidateOptionsMenu(ThemeListActivity.this);

                        // An open popup is redrawn at once, since its cache was marked dirty
                        // above.
                        if (popupWindow.isShowing()) {
                            libAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if (o instanceof AdobeNotification) {
            final AdobeNotification notification = (AdobeNotification) o;
            if (notification.getId().equals(AdobeInternalNotificationID.AdobeCloudManagerDefaultCloudUpdatedNotification)) {
                // A change of default cloud marks the popup's library list for rebuilding on its
                // next showing.
                libAdapter.dirtyPopupAdapterCache(true);
            }
        } else if (o instanceof AdobeKulerClient.KulerClientNotification) {
            // Migration results are ignored on a private cloud. A failure resets the shown flag so
            // the migration dialog in onResume can appear again, and a success stops it from being
            // offered.
            if (!AppController.getSharedInstance().isOnPrivateCloud()) {
                final AdobeKulerClient.KulerClientNotification notification = (AdobeKulerClient.KulerClientNotification) o;
                if (notification.notificationType.equals("KulerThemeMigrationFail")) {
                    ColorApplication.setMigrationShown(false);
                    new AlertDialogPro.Builder(ThemeListActivity.this).setTitle(R.string.no_service).setMessage(R.string.no_publish).setPositiveButton(R.string.ok, null).show();
                } else if (notification.notificationType.equals("KulerThemeMigrationPass")) {
                    ColorApplication.setShowMigrationInfo(false);
                }

            }
        }
    }

    public void updateIfLibraryEmpty(final int count) {
        // INVISIBLE keeps the alert's space in the layout while themes exist; a count of 0 shows
        // it.
        noThemeAlert.setVisibility(count != 0 ? View.INVISIBLE: View.VISIBLE);
    }

    /**
     * Collaboration is offered only outside a private cloud and when a current library exists; the
     * library's id is passed as LibCollaboration.LIBRARY_ID.
     */
    private void openCollaborator() {
        if (!AppController.getSharedInstance().isOnPrivateCloud()) {
            final AdobeLibraryComposite library = libraryManager.getCurrentLibrary();
            if (null != library) {
                final Intent intent = new Intent(this, LibCollaboration.class);
                final String libraryId = libraryManager.getLibraryId(library);
                intent.putExtra(LibCollaboration.LIBRARY_ID, libraryId);
                startActivity(intent);
            }
        }
    }

    /**
     * Callback from the theme list. position indexes the current library's theme list, and the
     * tapped child's id picks the action: the palette itself animates, while the buttons open
     * info, edit or copy, or the delete prompt.
     */
    @Override
    public void onThemeClicked(final View view, final int position) {
        closeFloatingButton();
        // The theme is looked up once before the switch, so every button acts on the same row.
        final AdobeColorTheme colorTheme = (AdobeColorTheme) libraryManager.getCurrentLibraryThemes().get(position);
        switch (view.getId()) {
            case R.id.paletteView: {
                final List<Object> colorThemes = libraryManager.getCurrentLibraryThemes();
                if (null != colorThemes && colorThemes.size() > 0) {
                    final AdobeColorTheme theme = (AdobeColorTheme) colorThemes.get(position);
                    if (null != theme) {
                        final String themeElementId = theme.getThemeElementId();
                        final ColorThemeView colorThemeView = (ColorThemeView) view;
                        colorThemeView.animatePalette(themeElementId);
                    }
                }
            }
            break;
            case R.id.info_button: {
                showThemeInfo(colorTheme);
            }
            break;

            case R.id.edit_button: {
                processThemeEdit(colorTheme);
            }
            break;

            case R.id.copyTo_button: {
                processThemeCopy(colorTheme);
            }
            break;
            case R.id.delete_button: {
                confirmThemeDelete(colorTheme);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Switches the toolbar between the library title and a plain title for drawer pages. Flag
     * values match drawer positions: 1 theme list, 0 profile, 2 about, 3 settings. The profile
     * page drops the toolbar elevation to 0; the others use 4 dp, e.g. 12 pixels at density 3.0.
     */
    private void updateToolbar(final int flag) {
        switch (flag) {
            case 1:
                subview_theme_listView.setVisibility(View.VISIBLE);
                subview_fragmentView.setVisibility(View.GONE);
                LollipopUtils.setElevation(mToolbar, 4 * ScreenUtil.getScreenDensity());
                break;
            case 0:
                subview_theme_listView.setVisibility(View.GONE);
                subview_fragmentView.setVisibility(View.VISIBLE);
                LollipopUtils.setElevation(mToolbar, 0);
                subview_fragmentView.setText(R.string.title_activity_profile);
                break;
            case 2:
                subview_theme_listView.setVisibility(View.GONE);
                subview_fragmentView.setVisibility(View.VISIBLE);
                LollipopUtils.setElevation(mToolbar, 4 * ScreenUtil.getScreenDensity());
                subview_fragmentView.setText(R.string.title_activity_about_app);
                break;
            case 3:
                subview_theme_listView.setVisibility(View.GONE);
                subview_fragmentView.setVisibility(View.VISIBLE);
                LollipopUtils.setElevation(mToolbar, 4 * ScreenUtil.getScreenDensity());
                subview_fragmentView.setText(R.string.title_activity_settings);
                break;

            default:
                break;
        }
    }

    /**
     * Fragment class chosen by the latest selectItem call; null for the theme list and feedback
     * rows.
     */
    Class fragmentClass = null;
    /**
     * Handles a drawer row: positions 0, 2 and 3 show a page in drawer_fragment_container, 1
     * returns to the theme list, and 5 opens an email chooser for feedback without changing the
     * current view.
     */
    private void selectItem(final int position) {
        Fragment fragment = null;
        if (5 != position) {
            // If a page is showing and the tapped row's page is already the one shown, only the
            // drawer closes. Otherwise the shown page is popped first, so a new one replaces it
            // rather than stacking on it.
            if (0 < fragmentManager.getBackStackEntryCount()) {
                if (null != fragmentManager.findFragmentByTag("FragmentTag" + position)) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                    return;
                }
                fragmentManager.popBackStackImmediate();
            }
        }
        mDrawerLayout.closeDrawer(mDrawerList);

        switch (position) {
            case 0:
                fragmentClass = ProfileFragment.class;
                break;
            case 1:
                fragmentClass = null;
                main_theme_container.setVisibility(View.VISIBLE);
                drawer_fragment_container.setVisibility(View.GONE);
                break;
            case 2:
                fragmentClass = AboutAppFragment.class;
                break;
            case 3:
                fragmentClass = PreferencesFragment.class;
                break;
            case 5: {
                fragmentClass = null;
                // Feedback goes out as a mailto intent to the address in resources, with the app
                // name and version in the subject, through a chooser.
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getResources().getString(R.string.email_feedback), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.subject_feedback), getString(R.string.app_name) + " " + getString(R.string.version_number)));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.title_feedback_chooser)));
            }
            break;
            default:
                break;
        }

        if (null != fragmentClass) {
            try {
                // newInstance needs a public no-argument constructor; a failure is printed and
                // leaves fragment null.
                fragment = (Fragment) fragmentClass.newInstance();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            main_theme_container.setVisibility(View.GONE);
            drawer_fragment_container.setVisibility(View.VISIBLE);
            // The tag "FragmentTag" plus the position lets the early check in this method
            // recognise a page already on screen. Each page goes on the back stack, so Back can
            // remove it.
            if (null == fragmentManager.findFragmentByTag("FragmentTag" + position)) {
                fragmentManager.beginTransaction().add(R.id.drawer_fragment_container, fragment, "FragmentTag" + position).addToBackStack(null).commit();
            }
        }

        // The feedback row leaves the toolbar, menu and drawer highlight as they were.
        if (5 != position) {
            updateToolbar(position);
            invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            mDrawerAdapter.notifyDataSetChanged();
        }
    }

    private DrawerOptionAdapter mDrawerAdapter;
    @Override
    public void onClick(final View view, final int position) {
        selectItem(position);
    }

    /**
     * Builds the create-library dialog. Its Create button stays disabled until the filtered name
     * field holds non-blank text, and creation makes the new library current.
     */
    private void createLibraryDialog() {
        final View v = getLayoutInflater().inflate(R.layout.dialog_create_library, null);
        final EditText tv = (EditText) v.findViewById(R.id.editText);
        final AlertDialog alertDialog = new AlertDialogPro.Builder(this).setTitle(R.string.libraryDialogTitle).setCancelable(true).setView(v)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The name is trimmed. The button is enabled only for non-blank text, so a
                        // blank name can't arrive here from the button.
                        handleLibraryCreation(tv.getText().toString().trim());
                    }
                })
                .create();

        tv.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                final String filteredStr = TextFilter.getFilteredText(editable.toString());
                if (!filteredStr.equals(editable.toString())) {
                    editable.replace(0, editable.length(), filteredStr);
                }

                if (editable.toString().trim().isEmpty()) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

        tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                boolean handled = false;

                // The same confirm keys as in the rename field. Like the Create button, this path
                // needs a non-blank name and closes the dialog.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO
                        || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!tv.getText().toString().trim().isEmpty()) {
                        handleLibraryCreation(tv.getText().toString().trim());
                        alertDialog.dismiss();
                    }
                    handled = true;
                }

                return handled;
            }
        });
        Keyboard.attachSoftKeyboard(ThemeListActivity.this, v.findViewById(R.id.editText));
        alertDialog.show();
        // AlertDialog creates its buttons only when shown, so Create is disabled after show(); the
        // field starts empty.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Creates the library, makes it current and marks the popup cache dirty, then redraws the
     * drawer and the theme list for the new, empty library.
     */
    private void handleLibraryCreation(final String libName) {
        final AdobeLibraryComposite lib = libraryManager.createLibraryWithName(libName);
        libraryManager.setCurrentLibrary(lib);
        libAdapter.dirtyPopupAdapterCache(true);
        mDrawerAdapter.notifyDataSetChanged();
        themeAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a tapped popup row back to a library in getSortedLibraries order. With libraries A, B,
     * C and D and B current, the popup lists A, C and D: row 0 lies before B and maps to A, row 1
     * maps to index 2 (C), and row 2 maps to index 3 (D).
     */
    @Override
    public void onPopupLibraryClicked(final View view, final int position) {
        popupWindow.dismiss();
        mDrawerAdapter.notifyDataSetChanged();
        // the popup list leaves out the current library, so positions past it are shifted by one
        if (null != libraryManager.getCurrentLibrary()) {
            final List<? extends Object> libs = libraryManager.getSortedLibraries();
            int curLibPos = -1;
            for (int i = 0; i < libs.size(); i++) {
                if (libraryManager.getLibraryId(libs.get(i)).equals(libraryManager.getCurrentLibrary().getLibraryId())) {
                    curLibPos = i;
                    break;
                }
            }

            // When the current library isn't found in the sorted list, the tap changes nothing.
            if (-1 != curLibPos) {
                Object library;
                if (position < curLibPos) {
                    library = libs.get(position);
                } else {
                    library = libs.get(position + 1);
                }

                if (null != library) {
                    libraryManager.setCurrentLibrary(library);
                }
                themeAdapter.notifyDataSetChanged();
            }
        }
    }

}
