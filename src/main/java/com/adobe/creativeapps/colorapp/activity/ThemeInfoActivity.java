/*
 * Lets the user name, tag and optionally publish a color theme: either an existing library theme
 * (intent bundle "ExistingTheme_Info") or a new one built from color values (bundle
 * "ThemeToCreate_ColorValues"). onCreate wires the views and input filters and fills the fields
 * from whichever bundle is present. It also registers with the shared Kuler client, whose
 * notifications arrive in update() and switch between the published and to-publish rows. On
 * confirm, performAction either hands a new theme to ThemeListActivity in a fresh task, or updates
 * the library theme and returns the changes as the activity result. onDestroy removes the observer
 * added in onCreate.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.analytics.AppAnalytics;
import com.adobe.creativeapps.colorapp.controller.AppController;
import com.adobe.creativeapps.colorapp.controller.LibraryManager;
import com.adobe.creativeapps.colorapp.model.AdobeColorTheme;
import com.adobe.creativeapps.colorapp.utils.Keyboard;
import com.adobe.creativeapps.colorapp.utils.PathUtil;
import com.adobe.creativeapps.colorapp.views.ColorThemeView;
import com.adobe.kuler.AdobeKulerClient;
import com.alertdialogpro.AlertDialogPro;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ThemeInfoActivity extends ActionBarActivity implements Observer {

	/**
	 * Static, so it is resolved from the AppController singleton once, when the class is first
	 * loaded, and is shared by every instance.
	 */
	private static LibraryManager libraryManager = AppController.getSharedInstance().getLibraryManager();
	/**
	 * Static and mutable: update() overwrites it with the URL from a found-theme notification and
	 * viewOnWeb opens whatever value it holds last, across instances.
	 */
	public static String kuler_url = "http://www.google.com";

	AdobeKulerClient kulerClient;
	/**
	 * Both are set only by update() when the theme is found online; performAction republishes when
	 * both are set.
	 */
	boolean bPublished = false;
	String sPublishedThemeId = null;

	private Toolbar mToolbar;
	private View backBtn;
	private View confirmBtn;
	private EditText edit_nameView;
	private String _elementId;
	/**
	 * Replaced by the intent's "ColorArray", which can be null if the extra is absent;
	 * performAction copies it by length, so it must be non-null there.
	 */
	private int[] _colors = new int[5];
	private String localImagePath = null;
	private EditText tagsView = null;
	private ImageView imageView = null;
	private View capturedFromRow = null;
	private AdobeColorTheme theme = null;
	private TextView dateView;
	private TextView viewOnWebBtn;
	private View toPublishView = null;
	private View publishedView = null;
	private Switch kulerPublishSwitch = null;
	private boolean bNewThemeCase = false;

	private final String NAME_PATTERN = ("[\\sA-Za-z0-9_&!@#\\$\\^\\(\\)\\-\\u0081-\\uFFFF]{1,255}$");
	/**
	 * Same shape as the name rule, but also allows comma, backtick, pipe, semicolon, quote,
	 * brackets, braces, equals, plus and tilde, so comma-separated tags pass.
	 */
	private final String TAGS_PATTERN = ("[\\sA-Za-z0-9,`\\|;!@#\\$'&_\\^\\(\\)\\[\\]\\{\\}\\=\\+\\~\\-\\u0081-\\uFFFF]{1,255}$");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_info);

		kulerClient = AdobeKulerClient.getSharedInstance();
		// Paired with deleteObserver in onDestroy; without that the shared client would keep
		// notifying a finished activity.
		kulerClient.addObserver(this);

		bPublished = false;

		mToolbar = (Toolbar) findViewById(R.id.rename_toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		backBtn = findViewById(R.id.action_back);
		edit_nameView = (EditText) findViewById(R.id.edit_name);
		confirmBtn = findViewById(R.id.confirm);
		tagsView = (EditText) findViewById(R.id.tags);
		imageView = (ImageView) findViewById(R.id.imageView);
		capturedFromRow = findViewById(R.id.capturedFromRow);
		kulerPublishSwitch = (Switch) findViewById(R.id.kulerPublish);
		toPublishView = findViewById(R.id.to_publish);
		publishedView = findViewById(R.id.published);

		toPublishView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogIfNoNetwork();
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToPreviousActivity(v);
			}

		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performAction(v);
			}

		});

		dateView = (TextView) findViewById(R.id.date);
		viewOnWebBtn = (TextView) findViewById(R.id.view_on_web);
		viewOnWebBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		viewOnWebBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewOnWeb();
			}
		});

		// Assumes the confirm view in the layout is an ImageView; the watcher swaps its icon.
		final ImageView confirm_btn = (ImageView) confirmBtn;

		// Grey out the confirm button while the entered name is too short
		edit_nameView.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			// Example: "ab" greys the icon and "abc" turns it white. An empty field with a hint
			// leaves the icon as it is, because performAction will then use the hint as the name.
			public void afterTextChanged(Editable editable) {
				String str = editable.toString().trim();
				if (str.isEmpty()){
					if(edit_nameView.getHint() == null)
						confirm_btn.setImageResource(R.drawable.ic_done_grey600_24dp);
				}
				else if(str.length()<3){
					confirm_btn.setImageResource(R.drawable.ic_done_grey600_24dp);
				}else{
					confirm_btn.setImageResource(R.drawable.ic_done_white_24dp);
				}
			}
		});

		// add constraint to name field -- only allow characters matching NAME_PATTERN
		InputFilter nameFieldFilter = new InputFilter() {
			
			// Builds the text the edit would produce and validates it. For example, "abc" with "!"
			// inserted at 3 gives "abc!", which passes. Returning null keeps the edit; returning
			// "" drops inserted text. For a deletion the source is already empty, so "" changes
			// nothing and the deletion still happens even if the result is empty.
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				
				// Get new input
				String pre = dest.subSequence(0, dstart).toString();
				String in = source.subSequence(start, end).toString();
				String post = dest.subSequence(dend, dest.length()).toString();
				String res = pre + in + post;
				// Check input
				
				return (isAllowed(res) ? null : "");
			}

			private boolean isAllowed(String text){
				return Pattern.matches(NAME_PATTERN, text);
			}
		};

		// setFilters replaces the whole filter array, so this filter is the only one on the field.
		edit_nameView.setFilters(new InputFilter[] { nameFieldFilter });

		// Set up a filter to capture comma separated tags, and apply filter to edit view
		InputFilter tagsFieldFilter = new InputFilter() {
			
			// Same approach as the name filter, checked against TAGS_PATTERN; invalid insertions
			// are dropped, deletions always go through.
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				
				// Get new input
				String pre = dest.subSequence(0, dstart).toString();
				String in = source.subSequence(start, end).toString();
				String post = dest.subSequence(dend, dest.length()).toString();
				String res = pre + in + post;
				
				// Check input
				return (isAllowed(res) ? null : "");
			}

			private boolean isAllowed(String text) {
				return Pattern.matches(TAGS_PATTERN , text);
			}
		};
		tagsView.setFilters(new InputFilter[] { tagsFieldFilter });
		

		// Handle existing theme info
		Bundle extras = getIntent().getBundleExtra("ExistingTheme_Info");
		if (extras != null) {
			bNewThemeCase = false;
			// A missing name defaults to "", which fails NAME_PATTERN, so the numbered hint is
			// used instead.
			String themeName = extras.getString("ThemeName", "");

			if (themeName.matches(NAME_PATTERN))
			{
				edit_nameView.setText("");  // reset
				edit_nameView.append(themeName);
			}
			else {
				// Reads the stored counter (default "1"), shows it as the hint and stores the next
				// value. For example, stored "4" gives hint "Theme4" and stores "5".
				int count = Integer.parseInt(ColorApplication.getThemeCountPreference("1"));
				edit_nameView.setHint("Theme" + count);
				ColorApplication.storeThemeCountPreference(String.valueOf(count + 1));
			}

			_elementId = extras.getString("ElementId");
			theme = libraryManager.getColorThemeObject(_elementId);
			// Returning here also skips the new-theme bundle, the captured-from row, the switch
			// setup and the menu invalidation below.
			if (theme == null) {
				// *** ERROR: no color theme for this element id in library
				// ***
				return;
			}
			
			// The answer comes back asynchronously through update(), which fills the date, URL and
			// published row.
			if (! AppController.getSharedInstance().isOnPrivateCloud())
				kulerClient.getThemeInfoByAssetId(_elementId);
			
			localImagePath = ColorApplication.getThemeImagePathURIPreference(theme.getThemeElementId(), null);

			String sTags = theme.getThemeTags().toString();
			// A List's toString looks like "[a, b]"; dropping the first and last characters leaves
			// "a, b", the comma form that performAction splits again. An empty list "[]" becomes
			// "" and the field stays empty.
			sTags = sTags.substring(1, sTags.length() - 1);
			if (sTags.length() > 0)
				tagsView.setText(sTags);

			// The colors shown come from the intent extras, not from the library theme object.
			_colors = extras.getIntArray("ColorArray");
			if (_colors != null && _colors.length != 0) {
				ColorThemeView themeView = (ColorThemeView) findViewById(R.id.themeView);
				themeView.setClickable(false); // make theme view unresponsive
												// to touches
				themeView.addColorViewsWithColors(_colors, false);
			}

		}

		// Handle a new theme info
		extras = getIntent().getBundleExtra("ThemeToCreate_ColorValues");
		if (extras != null) {
			bNewThemeCase = true;
			theme = null; // saves time later, no need to compare.

			// Only off the private cloud is the publish row offered for a new theme.
			if (! AppController.getSharedInstance().isOnPrivateCloud()) {
				toPublishView.setVisibility(View.VISIBLE);
				publishedView.setVisibility(View.GONE);	
			}
			
			_elementId = null;
			String themeName = extras.getString("defaultThemeName");
			localImagePath = extras.getString("localImageSourcePath");
			if (themeName != null && !themeName.isEmpty() && themeName.matches(NAME_PATTERN)){
				edit_nameView.setText("");  // reset
				edit_nameView.append(themeName);
			}
			else {
				int count = Integer.parseInt(ColorApplication.getThemeCountPreference("1"));
				edit_nameView.setHint("Theme" + count);
				ColorApplication.storeThemeCountPreference(String.valueOf(count + 1));
			}

			_colors = extras.getIntArray("ColorArray");
			if (_colors != null && _colors.length != 0) {
				ColorThemeView themeView = (ColorThemeView) findViewById(R.id.themeView);
				themeView.setClickable(false); // make theme view unresponsive
												// to touches
				themeView.addColorViewsWithColors(_colors, false);
			}
		}

		// If a local image was captured, show the captured-from row
		hideShowCapturedFromRow();

		edit_nameView.requestFocus();

		// Publishing defaults to on for a new theme (no element id) and off for an existing one.
		if (_elementId == null) {
			kulerPublishSwitch.setChecked(true);
		} else {
			kulerPublishSwitch.setChecked(false);
		}

		// The switch is disabled only when the publish row is showing and there is no network.
		if (toPublishView.getVisibility() == View.VISIBLE && ! ((ColorApplication)getApplication()).isNetworkAvailable() )
			kulerPublishSwitch.setEnabled(false);
	
		ActivityCompat.invalidateOptionsMenu(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		kulerClient.deleteObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppAnalytics.trackViewLoadEvent(getLocalClassName().replace("activity.",""));
	}

	
	/**
	 * Returns true, after showing the dialog, when the network is unavailable; callers proceed
	 * only on false.
	 */
	private boolean showDialogIfNoNetwork() {
		boolean bNoNetwork = false;

		if (! ((ColorApplication)getApplication()).isNetworkAvailable() ) {
			new AlertDialogPro.Builder(this)
			.setTitle(R.string.no_service)
			.setMessage(R.string.no_publish)
			.setPositiveButton(R.string.ok, null)
			.show();
			bNoNetwork = true;
		}
		return bNoNetwork;
	}
	
	
	// After pressing the View on Web button, bring up browser for kuler theme
	// page
	private void viewOnWeb() {
		if ( this.showDialogIfNoNetwork() == false ) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(kuler_url));
			startActivity(browserIntent);
		}
	}

	// Since there is no local image for themes that were created within the
	// app, show this row only for themes captured from images
	private void hideShowCapturedFromRow() {
		// Hidden first, so a null or invalid image path leaves the row hidden.
		capturedFromRow.setVisibility(View.GONE);
		
		if (localImagePath != null)
		{
			Uri imageURI = Uri.parse(localImagePath);
			if ((imageURI != null) && PathUtil.isValidImageURI(imageURI))
			{
				capturedFromRow.setVisibility(View.VISIBLE);
				imageView.setImageURI(Uri.parse(localImagePath));
			}
		}
	}

	// Back out button is pressed
	public void goToPreviousActivity(View view) {
		_colors = null;
		_elementId = null;

		Keyboard.hideSoftKeyboard(this, edit_nameView);
		setResult(RESULT_OK, null);
		finish();
	}

	// If a local image path is known for this theme, show it in the source
	// image preview activity
	public void previewSourceImage(View view) {
		String path = null;
		
		// A new theme uses the path passed in; an existing one looks up the path stored under its
		// element id.
		if (theme == null)
			path = localImagePath; // use one selected 
		else {
			if (theme.getThemeElementId() != null)
				path = ColorApplication.getThemeImagePathURIPreference(theme.getThemeElementId(), null);
		}
		
		if (path != null) {
			Intent intent = new Intent(ThemeInfoActivity.this, SourceImagePreviewActivity.class);
			intent.putExtra("localImageSourcePath", path);
			startActivity(intent);
		}
	}

	/**
	 * Adds the theme to the library, then stores the image path under the returned element id. The
	 * old id is null, so nothing is removed.
	 */
	public String createNewTheme(String themeName, List<String> tags) {
		AdobeColorTheme newTheme = new AdobeColorTheme(_colors, true);
		newTheme.setThemeTags(tags);
		newTheme.setThemeName(themeName);

		String newElementId = libraryManager.addNewTheme(newTheme);
		updateThemePreferences(localImagePath, newElementId, null);

		return newElementId;
	}

	// Action to take when the confirm/done button is selected
	public void performAction(View view) {
		EditText et = (EditText) findViewById(R.id.edit_name);
		String enteredName = et.getText().toString().trim();
		
		// An empty field falls back to the hint, such as "Theme7". Names of one or two characters
		// return silently, matching the grey icon.
		if (enteredName.isEmpty()) {
			if (et.getHint() != null)
				enteredName = et.getHint().toString();
			else
				enteredName = "";
			if(enteredName.isEmpty())
				return;
		}else if(enteredName.length()<3){
			return;
		}
		String tagsStrWithWhiteSpace = tagsView.getText().toString().trim();
		// Commas with any surrounding spaces separate tags: "red , blue" gives ["red", "blue"]. An
		// empty field gives one empty string, and Arrays.asList wraps the array in a fixed-size
		// list.
		String[] tagArray = tagsStrWithWhiteSpace.split("\\s*,\\s*");
		List<String> list = Arrays.asList(tagArray);

		// When the theme has changed, will always want to update the library
		if (theme == null) {  // then new theme case

			Bundle bund = new Bundle();

			// Copies the colors and tags into new arrays for the bundle that ThemeListActivity
			// receives.
			int[] arrayInt = new int[_colors.length];
			System.arraycopy(_colors, 0, arrayInt, 0, _colors.length);

			String[] arrStr = new String[tagArray.length];
			System.arraycopy(tagArray, 0, arrStr, 0, tagArray.length);

			bund.putString("themename", new String(enteredName));
			bund.putStringArray("tags", arrStr);
			bund.putIntArray("colors", arrayInt);

			bund.putBoolean("publish", kulerPublishSwitch.isChecked());

			if (localImagePath != null)
				bund.putString("localImagePath", new String(localImagePath));

			Intent intent = new Intent(this, ThemeListActivity.class);
			intent.putExtras(bund);
			// Clearing the task makes ThemeListActivity the new root, so this activity is not
			// returned to.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			startActivity(intent);
			
		} else { // theme is already created

			// Tags are compared by their toString forms. An empty tags field gives [""], whose
			// toString "[]" equals that of an empty tag list, so it does not count as a change.
			boolean bThemeRenamed = enteredName.equals(theme.getThemeName()) ? false : true;
			boolean bTagsChanged = list.toString().equals(theme.getThemeTags().toString()) ? false : true;
			
			// Without a rename, a tag change or the switch on, the activity finishes without
			// setResult, so the caller gets the default canceled result.
			if (bThemeRenamed || bTagsChanged || kulerPublishSwitch.isChecked()) {
				theme.setThemeName(enteredName);
				theme.setThemeTags(list);
				
				// The returned asset id is remembered by the controller and sent back to the
				// caller.
				String newAssetId = libraryManager.updateTheme(theme);
				AppController.getSharedInstance().setLastFoldedViewId(newAssetId);
				
				if (!AppController.getSharedInstance().isOnPrivateCloud()) {
					// Republishes when the theme was already found online or when the user
					// switched publishing on.
					if ((bPublished && (sPublishedThemeId != null)) || kulerPublishSwitch.isChecked())
						kulerClient.publishToKuler(theme);
				}
				// Send updates to theme list
				Intent data = new Intent();
				data.putExtra("themeName", theme.getThemeName());
				data.putExtra("publish", kulerPublishSwitch.isChecked());
				data.putExtra("newAssetId", newAssetId);
				setResult(RESULT_OK, data);
			}
			
			finish();
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	// Capture the local source image path to be associated with the new asset
	// id
	public static void updateThemePreferences(String localImagePath, String newAssetId, String oldAssetId) {
		// A null path does nothing. Otherwise the old id's entry, if any, is removed before the
		// path is stored under the new id.
		if (localImagePath != null) {
			if (oldAssetId != null)
				ColorApplication.removeThemeImagePathURIPreference(oldAssetId); // remove old
			ColorApplication.storeThemeImagePathURIPreference(newAssetId, localImagePath); // store new
		}
	}

	// Handle info requests sent back from the Kuler client
	@Override
	public void update(Observable observable, Object data) {

		// Only client notifications are handled, and all of them are ignored on the private cloud.
		if (data instanceof AdobeKulerClient.KulerClientNotification) {
			
			if (AppController.getSharedInstance().isOnPrivateCloud())
				return;
			
			AdobeKulerClient.KulerClientNotification notification = (AdobeKulerClient.KulerClientNotification) data;
			if (notification.notificationType.equals("KulerThemeFoundByAssetId")) {
				
				// The client is shared, so only notifications for this theme's element id update
				// the screen.
				if (theme != null && theme.getThemeElementId().equals(notification.assetId)) {
					try {
						// Reparses the timestamp from year-month-day with time into
						// month/day/year; an unparseable value shows "Not Available".
						dateView.setText(new SimpleDateFormat("MM/dd/yyyy").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(notification.date)));
					} catch (ParseException e) {
						dateView.setText("Not Available");
					}

					kuler_url = notification.url;
					toPublishView.setVisibility(View.GONE);
					publishedView.setVisibility(View.VISIBLE);
					bPublished = true;
					sPublishedThemeId = notification.themeId;
				}
			}

			if (notification.notificationType.equals("KulerThemeNotFoundByAssetId")) {
				
				if (theme != null && theme.getThemeElementId().equals(notification.assetId)) {
					toPublishView.setVisibility(View.VISIBLE);
					publishedView.setVisibility(View.GONE);
					bPublished = false;
				}
			}
			
			// A create failure shows the no-publish dialog whatever asset id it carries.
			if (notification.notificationType.equals("KulerThemeCreateFail")) {
			
				new AlertDialogPro.Builder(this)
				.setTitle(R.string.no_service)
				.setMessage(R.string.no_publish)
				.setPositiveButton(R.string.ok, null)
				.show();
			}
		}
	}

}
