/*
 * Lets the user edit a five-color theme in HSV and keeps every control in step with a harmony
 * engine. loadTheme reads the colors from the launching intent, converts them to HSV in
 * m_ColorTheme, and seeds a HarmonyTheme and HarmonyEngine. Each picker, value bar, RGB field or
 * hex field edit writes the active color into m_ColorTheme and pushes it into the engine.
 * relayoutFromHarmony then copies the engine's five colors back and repaints all controls,
 * skipping the one the edit came from. editDone either returns the colors to the caller or opens
 * ThemeInfoActivity, and the Kuler client's notifications record whether the theme is published.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.analytics.AppAnalytics;
import com.adobe.creativeapps.colorapp.controller.AppController;
import com.adobe.creativeapps.colorapp.model.AdobeColorTheme;
import com.adobe.creativeapps.colorapp.utils.ViewDimension;
import com.adobe.creativesdkColor.HSPicker;
import com.adobe.creativesdkColor.HSVColor;
import com.adobe.creativesdkColor.HarmonyEngine;
import com.adobe.creativesdkColor.HarmonyTheme;
import com.adobe.creativesdkColor.RGBPicker;
import com.adobe.creativesdkColor.ValueBar;
import com.adobe.kuler.AdobeKulerClient;

import java.util.Observable;
import java.util.Observer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Serves as the listener for the HS picker, value bar and RGB picker, and as an Observer of the
 * shared Kuler client.
 */
public class ColorThemeEditActivity extends Activity implements HSPicker.OnChangeListener, ValueBar.OnChangeListener, RGBPicker.OnChangeListener, Observer{
	AdobeKulerClient kulerClient;
	/**
	 * Published state and theme id learned from Kuler notifications in update; editDone returns
	 * both to the caller.
	 */
	boolean bPublished = false;
	String sPublishedThemeId = null;

	private HSPicker m_hsPicker;
	private ValueBar m_vPicker;

	private RGBPicker m_rgbPicker;
	
	private TextView m_RVal;
	private TextView m_GVal;
	private TextView m_BVal;
	private TextView m_HexVal;
	
	private View m_DoneButton;
	
	private PopupWindow m_RuleMenuW;
	
	private ColorBlock[] m_ColorBlocks;
	private ViewGroup m_hsvCont;
	private ViewGroup m_rgbCont;
	/**
	 * Index of the picker's active color, or -1 when none is active; the value bar and RGB edits
	 * are ignored at -1.
	 */
	private int m_ActiveColorIndex = -1;
	private int m_BaseColorIndex = -1;
	/**
	 * Shared by all five ColorBlocks: each block's onSizeChanged writes into this one rectangle
	 * and each onDraw reads it.
	 */
	private Rect m_CanvasSize = new Rect();
	private HarmonyEngine.Rule m_CurrentRule;
	
	private AdobeColorTheme activeTheme = null;
	private String activeThemeId = null;
	private HarmonyEngine m_harmonyEngine;
	private HarmonyTheme m_harmonyTheme;
	
	/**
	 * Reacts only to Kuler client notifications about the theme being edited, and does nothing on
	 * a private cloud. A found result marks the theme as published and keeps its Kuler theme id. A
	 * not-found result clears the flag but leaves any earlier id in place.
	 */
	public void update(Observable observable, Object data) {
		if (data instanceof AdobeKulerClient.KulerClientNotification){
			if (!(AppController.getSharedInstance().isOnPrivateCloud())) {
                AdobeKulerClient.KulerClientNotification notification = (AdobeKulerClient.KulerClientNotification) data;
                if (notification.notificationType.equals("KulerThemeFoundByAssetId")) {
                    if (activeTheme != null && activeTheme.getThemeElementId().equals(notification.assetId)) {
                        bPublished = true;
                        sPublishedThemeId = notification.themeId;
                    }
                }
                if (notification.notificationType.equals("KulerThemeNotFoundByAssetId")) {
                    if (activeTheme != null && activeTheme.getThemeElementId().equals(notification.assetId)) {
                        bPublished = false;
                    }
                }
            }
		}
	}
	
	/**
	 * Looks up the platform's own navigation bar dimension by resource name and returns 0 when the
	 * platform defines no such resource.
	 */
	private int getNavigationBarHeight(Context context, int orientation) {
	    Resources resources = context.getResources();

	    int id = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape",
	            "dimen", "android");
	    
	    return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		kulerClient = AdobeKulerClient.getSharedInstance();

        // Registered before loadTheme runs, because loadTheme may ask the client for published
        // state, and the answer comes back through update.
        kulerClient.addObserver(this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.activity_color_theme_edit);
		
		
		m_hsPicker = (HSPicker) findViewById(R.id.HSPicker);
		m_vPicker = (ValueBar) findViewById(R.id.VPicker);

		m_ColorBlocks = new ColorBlock[5];
		
		AppController controller = AppController.getSharedInstance();
		ViewDimension dim = controller.getColorViewDimension();
		// Block width comes from the controller's color view width rounded up, so a width of 120.3
		// gives 121 pixels.
		int w = (int) Math.ceil(dim.width);

		ViewGroup cont = (ViewGroup) findViewById(R.id.colorBlocksContainer);
		// The blocks must exist before loadTheme, which sets their background colors;
		// ColorBlock.onDraw reads that background back as a ColorDrawable.
		for (int i = 0; i < 5; i++) {			
			m_ColorBlocks[i] = new ColorBlock(this, i);
            m_ColorBlocks[i].setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));
			cont.addView(m_ColorBlocks[i]);
		}
		
		View ruleButton = findViewById(R.id.Action_Rule);
		ruleButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The popup is built once on first tap and then reused; m_CurrentRule must already
				// be set, which loadTheme does.
				if (m_RuleMenuW == null) {
					LayoutInflater menuInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final ViewGroup layout = (ViewGroup) menuInflater.inflate(R.layout.color_theme_edit_rules_menu, null);
					
					m_RuleMenuW = new PopupWindow(ColorThemeEditActivity.this);
					m_RuleMenuW.setContentView(layout);
					m_RuleMenuW.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
					m_RuleMenuW.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
					m_RuleMenuW.setFocusable(true);
					
					m_RuleMenuW.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult));

					View.OnClickListener menuItemClick = new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							
							// Child 0 of each menu item is its check mark: the old rule's mark is
							// hidden, the tapped item's is shown, and then the rule is applied.
							ViewGroup currentMenu = (ViewGroup) findMenuItemByRule(layout, m_CurrentRule);
							currentMenu.getChildAt(0).setVisibility(View.INVISIBLE);
							((ViewGroup) v).getChildAt(0).setVisibility(View.VISIBLE);
							onRuleChanged(findRuleFromId(v.getId()));
							Handler handler = new Handler();
							// The popup is dismissed 100 ms after the tap rather than inside the
							// click handler.
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									m_RuleMenuW.dismiss();									
								}
							}, 100);
						}
					};
					
					layout.findViewById(R.id.Analogus).setOnClickListener(menuItemClick);
					layout.findViewById(R.id.Monochromatic).setOnClickListener(menuItemClick);
					layout.findViewById(R.id.Triad).setOnClickListener(menuItemClick);
					layout.findViewById(R.id.Complementary).setOnClickListener(menuItemClick);
					layout.findViewById(R.id.Compound).setOnClickListener(menuItemClick);
					layout.findViewById(R.id.Shades).setOnClickListener(menuItemClick);
					layout.findViewById(R.id.Custom_rule).setOnClickListener(menuItemClick);
				}
				 
				ViewGroup menuItem = (ViewGroup) findMenuItemByRule(m_RuleMenuW.getContentView(), m_CurrentRule);
				
				// Reopening the popup re-shows the current rule's check mark.
				menuItem.getChildAt(0).setVisibility(View.VISIBLE);
				int x = (int)(getResources().getDimension(R.dimen.color_theme_edit_rgb_bar_top_margin_size));
				// The popup sits at the bottom right, raised by a quarter of the toolbar height
				// plus the portrait navigation bar height.
				int y = (int)(getResources().getDimension(R.dimen.color_theme_edit_bottom_toolbar_height) * 0.25f);
				y += getNavigationBarHeight(ColorThemeEditActivity.this, Configuration.ORIENTATION_PORTRAIT);
				m_RuleMenuW.showAtLocation(m_RuleMenuW.getContentView(), Gravity.BOTTOM | Gravity.RIGHT , x, y);
				
			}
		});
		
		m_hsvCont = (ViewGroup) findViewById(R.id.hsv_container);
		m_rgbCont = (ViewGroup) findViewById(R.id.rgb_container);
		
		View gotoRGB = findViewById(R.id.go_to_rgb);
		gotoRGB.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_hsvCont.setVisibility(View.GONE);
				m_rgbCont.setVisibility(View.VISIBLE);
				
			}
		});
		
		View gotoHsv = findViewById(R.id.go_to_hsv);
		gotoHsv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_rgbCont.setVisibility(View.GONE);
				m_hsvCont.setVisibility(View.VISIBLE);
				
			}
		});
		
		m_rgbPicker = (RGBPicker) findViewById(R.id.RGBPicker);
		m_rgbPicker.setListener(this);
		
        // One filter instance is shared by the R, G and B fields; it rejects any edit that would
        // make the text a number above 255.
        InputFilter[] maxColor = new InputFilter[]{ new RangeFiler(255) };
		m_RVal =  (TextView) findViewById(R.id.RVal);
		m_RVal.setFilters(maxColor);
		
		m_GVal =  (TextView) findViewById(R.id.GVal);
		m_GVal.setFilters(maxColor);
        
		m_BVal =  (TextView) findViewById(R.id.BVal);
		m_BVal.setFilters(maxColor);
		
		m_HexVal =  (TextView) findViewById(R.id.HexVal);
		
		TextWatcher wat = new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// m_setRGBTextInProgress stops programmatic writes from updateRGBTextFields from
				// coming back in as user edits. Any parse failure, such as a field left empty, is
				// swallowed, so the edit is simply ignored.
				if (!m_setRGBTextInProgress && m_RVal.getText().toString() != ""  
											&& m_GVal.getText().toString() != "" 
											&& m_BVal.getText().toString() != "" ) { 
					try {
						int r = Integer.valueOf(m_RVal.getText().toString());
						int g = Integer.valueOf(m_GVal.getText().toString());
						int b = Integer.valueOf(m_BVal.getText().toString());
						float[] hsv = new float[3];
						Color.RGBToHSV(r, g, b, hsv);
						onRGBTextFieldChange(hsv);
					}
					catch(Exception e){
						
					}
				}
			}};
		m_RVal.addTextChangedListener(wat);
		m_GVal.addTextChangedListener(wat);
		m_BVal.addTextChangedListener(wat);
		
		TextWatcher watHex = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!m_setHexTextInProgress && m_HexVal.getText().toString() != ""  ) { 
					try {
						// The hex text is parsed as a base-16 int and split into channels. For
						// example, "FF8000" gives r=255, g=128 and b=0. Text too long for an int
						// throws, and the catch below ignores it.
						int col = Integer.valueOf(m_HexVal.getText().toString(), 16);
						float[] hsv = new float[3];
						Color.RGBToHSV(Color.red(col), Color.green(col), Color.blue(col), hsv);
						onHexTextFieldChange(hsv);
					}
					catch(Exception e){
						
					}
				}
			}
		};
		
		m_HexVal.addTextChangedListener(watHex);
		
		m_DoneButton = findViewById(R.id.Action_Done);
		m_DoneButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				editDone();				
			}
		});
		
		m_harmonyEngine = new HarmonyEngine();
		m_harmonyTheme  = new HarmonyTheme();
		
		// The HSV panel is shown first and the RGB panel is hidden; the go_to buttons swap them.
		m_rgbCont.setVisibility(View.GONE);
		m_hsvCont.setVisibility(View.VISIBLE);

		Bundle bundleData = getIntent().getExtras();
		loadTheme(bundleData);
	}
	
	/**
	 * Maps a rule to its popup row; the result stays null for a rule with no matching case.
	 */
	View findMenuItemByRule(View parent, HarmonyEngine.Rule rule) {
		View res = null;
		switch(rule) {
		case ANALOGOUS:
			res = parent.findViewById(R.id.Analogus);
			break;
		case MONOCHROMATIC:
			res = parent.findViewById(R.id.Monochromatic);
			break;
		case TRIAD:
			res = parent.findViewById(R.id.Triad);
			break;
		case COMPLEMENTARY:
			res = parent.findViewById(R.id.Complementary);
			break;
		case COMPOUND:
			res = parent.findViewById(R.id.Compound);
			break;
		case SHADES:
			res = parent.findViewById(R.id.Shades);
			break;
		case CUSTOM:
			res = parent.findViewById(R.id.Custom_rule);
		}
		return res;
	}
	
	/**
	 * Any id that is not one of the six named rows, including Custom_rule, maps to CUSTOM.
	 */
	HarmonyEngine.Rule findRuleFromId(int id) {
		HarmonyEngine.Rule res = null;
		switch(id) {
		case R.id.Analogus:
			res = HarmonyEngine.Rule.ANALOGOUS;
			break;
		case R.id.Monochromatic:
			res = HarmonyEngine.Rule.MONOCHROMATIC;
			break;
		case R.id.Triad:
			res = HarmonyEngine.Rule.TRIAD;
			break;
		case R.id.Complementary:
			res = HarmonyEngine.Rule.COMPLEMENTARY;
			break;
		case R.id.Compound:
			res = HarmonyEngine.Rule.COMPOUND;
			break;
		case R.id.Shades:
			res = HarmonyEngine.Rule.SHADES;
			break;
		default:
			res = HarmonyEngine.Rule.CUSTOM;
		}
		return res;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Reports the screen under its package-relative class name with the "activity." part
        // removed.
        AppAnalytics.trackViewLoadEvent(this.getLocalClassName().replace("activity.", ""));
		
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		        | View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Unregisters from the shared Kuler client so it no longer calls update on this finished
        // activity; then the engine is destroyed and released.
        kulerClient.deleteObserver(this);
		m_harmonyEngine.destroy();
		m_harmonyEngine = null;
		m_harmonyTheme = null;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			        | View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}
	}
	
	/**
	 * Each color in m_ColorTheme is converted back to an ARGB int with Color.HSVToColor. In edit
	 * mode the colors go back to the caller as "color0" to "color4" together with the base index
	 * and published state, and the activity finishes. In create mode they are wrapped as
	 * "ColorArray" in a nested bundle, and this activity stays open.
	 */
	void editDone() {
		if (m_ActivityForEdit){
		
			Intent resInt = new Intent();
			Bundle extras = new Bundle();
			float[] hsv = new float[3];
			
			extras.putInt("colorNum", 5);
			
			for (int i=0; i<5; i++){
			 	int newC;
				hsv[0] = m_ColorTheme[i][0];
				hsv[1] = m_ColorTheme[i][1];
				hsv[2] = m_ColorTheme[i][2];
				newC = Color.HSVToColor(hsv);
				extras.putInt("color" + i, newC);
			}
			
			extras.putInt("baseIndex", m_BaseColorIndex);
			extras.putBoolean("published", bPublished);
            extras.putString("publishedThemeId", sPublishedThemeId);

			resInt.putExtras(extras);
			setResult(Activity.RESULT_OK, resInt);
			finish();
		}
		else {
			//The activity is meant to create a theme - start "create new theme" activity
			Intent intent = new Intent(this, ThemeInfoActivity.class);
			Bundle extras = new Bundle();
			extras.putInt("colorNum", 5);
			int[] res = new int[5];
			float[] hsv = new float[3];
			for (int i=0; i<5; i++) {
				hsv[0] = m_ColorTheme[i][0];
				hsv[1] = m_ColorTheme[i][1];
				hsv[2] = m_ColorTheme[i][2];
				res[i] = Color.HSVToColor(hsv);
			}
			extras.putIntArray("ColorArray", res);
			intent.putExtra("ThemeToCreate_ColorValues", extras);
			startActivity(intent);			
		}
	}

	/**
	 * One row per color as Android HSV: hue in degrees, saturation and value from 0 to 1. The
	 * harmony engine uses 0 to 100 for S and V, hence the scaling by 100 wherever the two meet.
	 */
	private float[][] m_ColorTheme = new float[5][3];

	/**
	 * Does nothing unless "colorNum" is 5. The extras must include a "mode" string; only "edit"
	 * selects edit mode. Only the red, green and blue channels of each incoming color are kept, so
	 * its alpha is dropped.
	 */
	private void loadTheme(Bundle bundleData) {
		if (bundleData.getInt("colorNum") == 5){
			float[] hsv = new float[3];	
			for (int i = 0; i< 5; i++){
				int newC;
				newC = bundleData.getInt("color" + i);
				Color.RGBToHSV(Color.red(newC), Color.green(newC), Color.blue(newC), hsv);
				m_ColorTheme[i][0] = hsv[0];
				m_ColorTheme[i][1] = hsv[1];
				m_ColorTheme[i][2] = hsv[2];
				m_hsPicker.setColor(i, hsv[0], hsv[1], hsv[2]);
				m_ColorBlocks[i].setBackgroundColor(Color.HSVToColor(hsv));
			}
			
			m_ActiveColorIndex = bundleData.getInt("selectedIndex");
			m_BaseColorIndex = bundleData.getInt("baseIndex");
			m_ActivityForEdit = bundleData.getString("mode").equals("edit");
			
			activeThemeId = bundleData.getString("themeAssetId");
			
		    // Published state is only looked up when a theme asset id is given and the library
		    // knows that theme.
		    if (activeThemeId != null){
		    	activeTheme = AppController.getSharedInstance().getLibraryManager().getColorThemeObject(activeThemeId);
		    	// With no library theme for the id, only the published-state lookup is skipped; the
		    	// pickers and the harmony engine are set up as for any theme.
		    	if (activeTheme != null && !AppController.getSharedInstance().isOnPrivateCloud()) {
                    kulerClient.getThemeInfoByAssetId(activeThemeId);
                }
		    }
			
		    m_hsPicker.setListener(this);
			m_vPicker.setListener(this);
			m_hsPicker.setActive(m_ActiveColorIndex);
			m_hsPicker.setBase(m_BaseColorIndex);
	
			// The engine always starts under the CUSTOM rule, so the loaded colors are kept as
			// they are until the user picks another rule.
			m_CurrentRule = HarmonyEngine.Rule.CUSTOM;
			for (int i = 0; i < 5; ++i){
				HSVColor hrhsv = m_harmonyTheme.getColor(i).hsv();
				hrhsv.setValue(m_ColorTheme[i][0], m_ColorTheme[i][1] * 100, m_ColorTheme[i][2] * 100);
		
			} // end for
			m_harmonyTheme.setBaseColorIndex(m_BaseColorIndex);
			m_harmonyTheme.setHarmonyRule(m_CurrentRule);
			m_harmonyEngine.create(m_harmonyTheme);
			// The engine's output is mirrored into every control, including the RGB and hex fields
			// for the selected color.
			m_harmonyEngine.updateFromHarmony();
			relayoutFromHarmony(true, true, true);
		}
	}
	
	
	private boolean m_setRGBTextInProgress = false;
	/**
	 * Pads values below 10 to two digits, so 7 shows as "07" while 100 stays "100".
	 */
	private void updateRGBTextFields (float[] hsvColor) {
		m_setRGBTextInProgress = true;
		int currC = Color.HSVToColor(hsvColor);
		int r = Color.red(currC);
		int g = Color.green(currC);
		int b = Color.blue(currC);
		m_RVal.setText((r < 10? "0" + Integer.toString(r) : Integer.toString(r)));
		m_GVal.setText((g < 10? "0" + Integer.toString(g) : Integer.toString(g)));
		m_BVal.setText((b < 10? "0" + Integer.toString(b) : Integer.toString(b)));
		m_setRGBTextInProgress = false;
	}
	
	private boolean m_setHexTextInProgress = false;
	/**
	 * Writes two uppercase hex digits per channel; for example (10, 128, 255) shows as "0A80FF".
	 */
	private void updateHexTextFields (float[] hsvColor) {
		m_setHexTextInProgress = true;
		int currC = Color.HSVToColor(hsvColor);
		int r = Color.red(currC);
		int g = Color.green(currC);
		int b = Color.blue(currC);
		m_HexVal.setText(
			(r < 16? "0" + Integer.toHexString(r).toUpperCase() : Integer.toHexString(r).toUpperCase()) + 
	        (g < 16? "0" + Integer.toHexString(g).toUpperCase() : Integer.toHexString(g).toUpperCase()) +
	        (b < 16? "0" + Integer.toHexString(b).toUpperCase() : Integer.toHexString(b).toUpperCase())
		);
		m_setHexTextInProgress = false;
	}
	
	
	/**
	 * Reads the engine's five colors back into m_ColorTheme and scales S and V from 0–100 down to
	 * 0–1; for example, s=50 becomes 0.5. Blocks and the HS picker always update. The three flags
	 * let the control that made the edit be left alone, so it is not rewritten while in use.
	 */
	private void relayoutFromHarmony(boolean rgbPicker, boolean rbgFied, boolean hexfield) {
		for (int i = 0; i < 5; ++i){
			HSVColor hrhsv = m_harmonyTheme.getColor(i).hsv();
			m_ColorTheme[i][0] = (float) hrhsv.h();
			m_ColorTheme[i][1] = (float) hrhsv.s() / 100;
			m_ColorTheme[i][2] = (float) hrhsv.v() / 100;
			updateControlsforColors(i, m_ColorTheme[i], true, true, true, rgbPicker, rbgFied, hexfield);
		}
	}
	
	private void updateControlsforColors(int index, float[] hsvColor, boolean block, boolean hsPicker, boolean vPicker, boolean rgbPicker, boolean rgbTextField, boolean hexTextField) {

		int rgbColor = Color.HSVToColor(hsvColor);
		
		if (block)
		{
			m_ColorBlocks[index].setBackgroundColor(rgbColor);
		}
		if (hsPicker){
			m_hsPicker.setColor(index, hsvColor[0], hsvColor[1], hsvColor[2]);
		}

		// The value bar, RGB picker and both text fields show only the active color, so with no
		// active color none of them change.
		if (vPicker && index == m_ActiveColorIndex){
			m_vPicker.set_HSV(hsvColor[0], hsvColor[1], hsvColor[2]);
		}
		
		if (rgbPicker && index == m_ActiveColorIndex)
		{
			m_rgbPicker.setColor(hsvColor);
		}
		if (rgbTextField && index == m_ActiveColorIndex) {
			updateRGBTextFields(hsvColor);
		}
		if (hexTextField && index == m_ActiveColorIndex) {
			updateHexTextFields(hsvColor);
		}
	}
	
	void onRuleChanged(HarmonyEngine.Rule rule) {
		m_CurrentRule = rule;
		// The engine recomputes the theme under the new rule, and all controls are then refreshed
		// from its result.
		m_harmonyEngine.resetRule(m_CurrentRule);		
		relayoutFromHarmony(true, true, true);
	}

	/**
	 * Only forwards to the picker; m_ActiveColorIndex itself changes only through the onActive and
	 * onInactive callbacks.
	 */
	void onBlockSelected(int index){
		if (m_ActiveColorIndex != index) {
			m_hsPicker.setActive(index);
		}
	}

	void onBlockBaseChange(int index){
		if (m_BaseColorIndex != index){
			m_hsPicker.setBase(index);
			// setBase comes first, and the harmony theme gets m_BaseColorIndex as it stands
			// afterwards; only onBaseChange and onResetBaseChange assign that field.
			m_harmonyTheme.setBaseColorIndex(m_BaseColorIndex);
			m_harmonyEngine.resetBaseColor();
			relayoutFromHarmony(true, true, true);
		}
	}
	
	/**
	 * Expects a valid active index, which each caller checks first. When the active color is also
	 * the base color, the engine also resets its base color.
	 */
	private void notifyActiveColorChaneToHarmony(){
		HSVColor hrhsv = m_harmonyTheme.getColor(m_ActiveColorIndex).hsv();
		hrhsv.setValue(m_ColorTheme[m_ActiveColorIndex][0], m_ColorTheme[m_ActiveColorIndex][1] * 100, m_ColorTheme[m_ActiveColorIndex][2] * 100);
		m_harmonyEngine.notifyColorChangedAtIndex(m_ActiveColorIndex);
		if (m_ActiveColorIndex == m_BaseColorIndex)
			m_harmonyEngine.resetBaseColor();
	}
	
	/**
	 * The HS picker reports its newly active color. Every control except the HS picker itself is
	 * refreshed, and the harmony engine is not notified.
	 */
	public void onActive(int index, float h, float s, float v) {
		m_ActiveColorIndex = index;
		m_ColorTheme[m_ActiveColorIndex][0] = h;
		m_ColorTheme[m_ActiveColorIndex][1] = s;
		m_ColorTheme[m_ActiveColorIndex][2] = v;
		m_ColorBlocks[m_ActiveColorIndex].setSelected(true);		
		updateControlsforColors(m_ActiveColorIndex, m_ColorTheme[m_ActiveColorIndex], true, false, true, true, true, true);
	}
	
	/**
	 * Hue and saturation come from the HS picker and value is left unchanged; a drag on any color
	 * other than the active one is ignored.
	 */
	public void onChange(int index,float h, float s) {
		if (m_ActiveColorIndex == index){
			m_ColorTheme[m_ActiveColorIndex][0] = h;
			m_ColorTheme[m_ActiveColorIndex][1] = s;
			notifyActiveColorChaneToHarmony();
			relayoutFromHarmony(true, true, true);
		}
		
	}
	
	/**
	 * After this, value bar and RGB edits are ignored until a color becomes active again.
	 */
	public void onInactive(int index) {
		m_ColorBlocks[index].setSelected(false);
		m_ActiveColorIndex = -1;
	}
	
	public void onResetBaseChange(int index) {
		m_ColorBlocks[index].resetAsBase();
		m_BaseColorIndex = -1;
	}
	
	public void onBaseChange(int index) {
		m_ColorBlocks[index].setAsBase();
		m_BaseColorIndex = index;
	}
	
	/**
	 * Value bar edit: only V changes. The engine then recomputes the other colors, and all
	 * controls are refreshed.
	 */
	public void onChange(float va) {
		if (m_ActiveColorIndex != -1){
			m_ColorTheme[m_ActiveColorIndex][2] = va;
			notifyActiveColorChaneToHarmony();
			relayoutFromHarmony(true, true, true);
		}
	}
	
	public void onRGBChange(float[] newHSVColor){
		if (m_ActiveColorIndex != -1){
			m_ColorTheme[m_ActiveColorIndex][0] = newHSVColor[0];
			m_ColorTheme[m_ActiveColorIndex][1] = newHSVColor[1];
			m_ColorTheme[m_ActiveColorIndex][2] = newHSVColor[2];
			notifyActiveColorChaneToHarmony();
			// The RGB picker made this edit, so it is the one control not repainted.
			relayoutFromHarmony(false, true, true);
		}
	}
	
	public void onRGBTextFieldChange(float[] hsv){
		if (m_ActiveColorIndex != -1){
			m_ColorTheme[m_ActiveColorIndex][0] = hsv[0];
			m_ColorTheme[m_ActiveColorIndex][1] = hsv[1];
			m_ColorTheme[m_ActiveColorIndex][2] = hsv[2];
			notifyActiveColorChaneToHarmony();
			// The RGB fields made this edit and are skipped, which also keeps the user's cursor
			// and partial typing.
			relayoutFromHarmony(true, false, true);
		}
	}
	public void onHexTextFieldChange(float[] hsv){
		if (m_ActiveColorIndex != -1){
			m_ColorTheme[m_ActiveColorIndex][0] = hsv[0];
			m_ColorTheme[m_ActiveColorIndex][1] = hsv[1];
			m_ColorTheme[m_ActiveColorIndex][2] = hsv[2];
			notifyActiveColorChaneToHarmony();
			// The hex field made this edit and is skipped, so text being typed is not reformatted.
			relayoutFromHarmony(true, true, false);
		}
	}
/**
 * Defaults to edit mode until loadTheme reads "mode".
 */
private boolean m_ActivityForEdit = true;
	
	
	
	/*
	 * 
	 * View Helpers for layout
	 * 
	 */
	
	
	class ColorBlock extends View{
		private Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint m_BasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		private boolean m_isSelected = false;
		private boolean m_isBase = false;
		
		private Path m_BaseDrawPath = new Path();
		
		private int m_Index;		
		private ColorThemeEditActivity m_parent;
		
		public ColorBlock(final ColorThemeEditActivity parent, int index) {
			super(parent.getApplicationContext());
			m_Index = index;
			m_parent = parent;			
			setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{	
					// A tap only selects an unselected block: it marks itself and asks the picker
					// to switch the active color. The picker's callbacks later call setSelected on
					// the block that was previously active.
					if (m_isSelected == false)
					{
					    m_isSelected = true;
					    m_parent.onBlockSelected(m_Index);					
						invalidate();
					}
				}
			});
			setOnLongClickListener(new OnLongClickListener() {				
				@Override
				public boolean onLongClick(View v) {
					// A long press makes this block the harmony base color.
					m_parent.onBlockBaseChange(m_Index);
					return true;
				}
			});
			
			m_Paint.setColor(Color.WHITE);			
			m_Paint.setStyle(Paint.Style.STROKE);
			// The outline stroke is centered on the block's edge, so about half of its 10 px width
			// falls inside the view.
			m_Paint.setStrokeWidth(10);
			
			m_BasePaint.setStyle(Paint.Style.FILL);
			m_BasePaint.setColor(Color.WHITE);

		}
		
		
		public void setSelected(boolean state) {
			if (m_isSelected != state)	{
				m_isSelected = state;
				invalidate();
			}
		}
		
		public void setAsBase(){
			if (!m_isBase)	{
				m_isBase = true;
				invalidate();
			}			
		}
		
		public void resetAsBase(){
			if (m_isBase)	{
				m_isBase = false;
				invalidate();
			}			
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			m_CanvasSize.set(0, 0, w, h);
		}
		
		@Override
		protected void onDraw(Canvas c) {
			
			// Expects the background to be a ColorDrawable, which setBackgroundColor in loadTheme
			// and updateControlsforColors provides.
			int color = ((ColorDrawable)this.getBackground()).getColor();
			c.drawColor(color);
			if (m_isSelected){
				c.drawRect(m_CanvasSize, m_Paint);
			}
			
			if (m_isBase){
				// The base marker is a filled triangle hanging from the top edge. For a 100×200
				// block its corners are (40,0), (60,0) and (50,20).
				PointF p1 = new PointF(m_CanvasSize.centerX(), m_CanvasSize.height() * 0.1f);
				PointF p2 = new PointF(m_CanvasSize.width() * 0.4f, 0);
				PointF p3 = new PointF(m_CanvasSize.width() * 0.6f, 0);
				
				m_BaseDrawPath.reset();
				m_BaseDrawPath.moveTo(p1.x , p1.y);
				m_BaseDrawPath.lineTo(p2.x, p2.y);
				m_BaseDrawPath.lineTo(p3.x, p3.y);
				m_BaseDrawPath.lineTo(p1.x, p1.y);
				
				c.drawPath(m_BaseDrawPath, m_BasePaint);
			}
		}
	}
	
	public static class RangeFiler implements InputFilter {
	    private final int mMax;

	    public RangeFiler(int max) {
	        mMax = max;
	    }

	    /**
	     * Rebuilds the text as it would read after the edit and checks it against mMax. Returning
	     * null accepts the edit unchanged, and returning "" drops the inserted text. For example,
	     * with "25" in the field, typing "5" gives "255" and is accepted, while typing "6" gives
	     * "256" and is rejected.
	     */
	    public CharSequence filter(CharSequence source, int start, int end,
	                               Spanned dest, int dstart, int dend) {
	        // Removes string that is to be replaced from destination string.
	        String pre = dest.subSequence(0,dstart).toString();
	        String post = dest.subSequence(dend,dest.length()).toString();

	        // Add the new string in
	        String in = source.subSequence(start,end).toString();
	        String res = pre+in+post;

	        // An emptied field is kept, so a new value can be typed in its place.
	        int val = res.isEmpty() ? 0 : Integer.MAX_VALUE;
	        if (!res.isEmpty()){
		        try {
		        	// Text that does not parse as an int keeps Integer.MAX_VALUE and is rejected.
		        	val = Integer.parseInt(res);        	
		        } catch(Exception e){
		        	
		        }
	        }
	        
	        if(val <= mMax){
	            return null;
	        }
	        return ""; // String not valid, prevent change.
	    }
	}

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated by this activity get its
        // configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
