/*
 * Builds a row of ColorThemeView.NUM ColorView swatches that can fold horizontally and reports
 * swatch choices. addColorViewsWithColors creates the swatches, and it must run before any method
 * that walks them, because those loops index all NUM entries. Swatch clicks, and selection or
 * color-change notifications that a ColorSelectionOverlayView sends through update, mark one
 * swatch active or recolor it. A click is also passed on to this view's own observers as a
 * ColorThemeViewNotification. animatePalette folds the row to 0.2 of its width or back, using the
 * AppController's record of the last folded view and id, so that folding one row unfolds the one
 * folded before.
 */
package com.adobe.creativeapps.colorapp.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.adobe.creativeapps.colorapp.controller.AppController;
import com.adobe.creativeapps.colorapp.utils.ViewDimension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ColorThemeView extends LinearLayout implements Observer {
	
	/**
	 * Observable.setChanged is protected, and notifyObservers does nothing unless it was called,
	 * so this subclass exposes it for postNotification.
	 */
	private class ObservableWrapper extends Observable {
		public void markChanged() {
			this.setChanged();
		}
	}
 
	/**
	 * Carries the index of the clicked swatch to observers.
	 */
	public class ColorThemeViewNotification {
		private int index = -1;
					
		// CONSTRUCTORS
		public ColorThemeViewNotification(int idx) {
			index = idx;
		}
		
		// ACCESS
		public final int getIndex() {
			return index;
				
		}		
	}
	
	static final int        NUM = 5;
	public static final float MAX_SCALE_X = 1.0f;
	public static final float MIN_SCALE_X = 0.2f;
	/**
	 * Tolerance that localFloatCompare uses to decide whether scaleX sits at a fold limit.
	 */
	public static final float EPSILON  = 0.000001f;
	private static final int ANIM_DURATION = 300;
	private List<View> colorViewList = new ArrayList<View>(NUM);
	private ObservableWrapper mObservable = null;

	private Context context;
	private AppController controller;
	private ValueAnimator animator;
	
	/**
	 * Returns 0 when the values differ by at most EPSILON, otherwise the sign of v1 - v2. For
	 * example, 0.2000005 and 0.2 differ by 5e-7, so they count as equal.
	 */
	private int localFloatCompare(float v1, float v2) {		
		return Math.abs(v1 - v2) > EPSILON ? (v1 - v2 > 0 ? 1 : -1) : 0;
	}
	
	public ColorThemeView(Context context) {
		super(context);
		this.context = context;
		controller = AppController.getSharedInstance();
		initAnimator();
	}

	public ColorThemeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// In the layout editor preview, neither the controller nor the animator is set up.
		if (isInEditMode() == false) {
			controller = AppController.getSharedInstance();
			initAnimator();
		}
	}
	
	/**
	 * Jumps to the unfolded width and cancels any running fold. The controller's fold record is
	 * left as it was.
	 */
	public void resetViewAnimation() {
		animator.cancel();
		setScaleX(MAX_SCALE_X);
	}
	
	/**
	 * Sets the folded width without animating, and also leaves the controller's record untouched.
	 */
	public void restoreFinalAnimatedState() {
		setScaleX(MIN_SCALE_X);
	}
	
	/**
	 * The observable is created on first use; until then postNotification does nothing.
	 */
	public void addObserver(Observer o) {
		if (mObservable == null)
			mObservable = new ObservableWrapper();
		
		mObservable.addObserver(o);
	}
	
	public void removeObserver(Observer o) {
		if (mObservable != null)
			mObservable.deleteObserver(o);
	}
	
	private void postNotification(Object arg) {
		if (mObservable != null) {
			mObservable.markChanged();
			mObservable.notifyObservers(arg);
		}
	}
	
	/**
	 * Returns the first active swatch, or null. It indexes all NUM entries, so the swatches must
	 * already exist.
	 */
	private ColorView getActivatedColorView() {
		ColorView v = null;
		for (int i = 0; i < NUM; i++) {
			if (((ColorView) colorViewList.get(i)).isActive() == true) {
				v = (ColorView) colorViewList.get(i);
				break;
			}
		}
		return v;
	}
	
	/**
	 * Slots whose background is not a ColorDrawable stay 0.
	 */
	public int[] getColors() {
		int[] res = new int[NUM];
		for (int i = 0; i < NUM; i++) {
			Drawable dbl = ((ColorView) colorViewList.get(i)).getBackground();
			if (dbl instanceof ColorDrawable) {
				res[i] = ((ColorDrawable) dbl).getColor();
			}
		}
		return res;
	}

	public void updateColor(int idx, int color) {
		ColorView v2 = (ColorView) colorViewList.get(idx);
		v2.setBackgroundColor(color);
		v2.invalidate();
	}

	public void resetSelection() {
		updateActiveColor(-1);
	}
	
	/**
	 * Clears the currently active swatch, then activates idx if it is in range, so -1 only clears,
	 * which is how resetSelection uses it.
	 */
	private void updateActiveColor(int idx) {
		
		ColorView v = getActivatedColorView();
		if (v != null) {
			v.setActive(false);
			v.invalidate();		
		}
		
		if (idx >= 0 && idx < colorViewList.size()) {
			ColorView v2 = (ColorView) colorViewList.get(idx);
			v2.setActive(true);
			v2.invalidate();
		}
		
	}
	
	public void addColorViewsWithColors(int[] colors, boolean bIsClickable) {
		AppController controller = AppController.getSharedInstance();
		ViewDimension dim = controller.getColorViewDimension();
		for (int i = 0; i < NUM; i++) {
			final int pos = i;
			
			ColorView v = new ColorView(context);
			// Inserts at position i, so a second call would put the new swatches ahead of the old
			// ones. colors needs at least NUM entries.
			colorViewList.add(i, v);
			
			if (bIsClickable) {
				// This listener replaces the swatch's own: it makes the clicked swatch the active
				// one and tells this view's observers.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateActiveColor(pos);
						v.invalidate();
						postNotification(new ColorThemeViewNotification(pos));
					}
				});
			}
			
			v.setClickable(bIsClickable);
						
			// The width is rounded up and the height truncated from the controller's dimension.
			v.setLayoutParams(new LinearLayout.LayoutParams((int)Math.ceil(dim.width),(int)dim.height));
			v.setBackgroundColor(colors[i]);			
			addView(v, i);			
		}
		
	}
	
	private void initAnimator() {
		
		// Animates scaleX from 1.0 to 0.2 over 300 ms; reverse() unfolds.
		animator = ObjectAnimator.ofFloat(this, "scaleX",	MAX_SCALE_X, MIN_SCALE_X );
		animator.setDuration(ANIM_DURATION);
		// Pivot values are in pixels, so the fold shrinks toward the left edge.
		setPivotX(0.5f);
		setPivotY(0.5f);
	}
	

	public void animatePalette(String elemId) {
														
		// This is the same row as the last folded one: it unfolds only when fully folded, and a
		// click during the animation is ignored.
		if ( elemId.equals(controller.getLastFoldedViewId()) ) {
			
			if ( localFloatCompare( MIN_SCALE_X, getScaleX() ) == 0 )  {
				// this is a case if we click on the same highlighted view to make it 
				// (1) Sliding back to original place
				animator.reverse();
				controller.setLastFoldedView(null);			
				controller.setLastFoldedViewId("");
			}					
		}

		// check if there is a previous highlighted view that hasn't been restored yet to its original place								
		else if ( !controller.getLastFoldedViewId().isEmpty() && ( 
				controller.getLastFoldedView() == null || 
				(localFloatCompare( MAX_SCALE_X, controller.getLastFoldedView().getScaleX() ) != 0) ) ) {
			// restore the previous known highlighted view back to its original place, then slide current view to new position;
			// if its sliding process hasn't finished yet, do nothing
			if ( !controller.getLastFoldedViewId().isEmpty() && 
					controller.getLastFoldedView() != null && 
					( localFloatCompare( MIN_SCALE_X, controller.getLastFoldedView().getScaleX() ) == 0 ) ) {										
				// Reached only when the previously recorded row is fully folded: this row folds
				// while that one unfolds. If that view is missing or still moving, nothing
				// happens.
				animator.start();
				controller.getLastFoldedView().animator.reverse();			
				controller.setLastFoldedView(this);			
				controller.setLastFoldedViewId(elemId);
			}
		}
		else if ( localFloatCompare( MAX_SCALE_X, getScaleX() ) == 0 ) {
			// No row is recorded as folded, or the recorded one is fully unfolded: this row folds,
			// if it is fully unfolded, and becomes the record.
			animator.start();									
			controller.setLastFoldedView(this);			
			controller.setLastFoldedViewId(elemId);			
		}
	}
	
	// Inherited from Observer
	@Override
	public void update(Observable object, Object data) {
		
		// test if data represents a message send by notification center
		if(data instanceof ColorSelectionOverlayView.Notification) {
			ColorSelectionOverlayView.Notification wrapped_data = (ColorSelectionOverlayView.Notification)data;
			HashMap<String, Object> info = (HashMap<String, Object>)wrapped_data.getInfo();
			// changeType is compared by identity to the enum constants; index picks a swatch, and
			// color gives that swatch's new value.
			Object changeType = info.get("changeType");
			if(info != null && changeType == ColorSelectionOverlayView.ColorMarkersViewChangeType.ColorMarkerSelected) {
				Integer index = (Integer)info.get("index");
				if(index != null) updateActiveColor(index);
			}
			if(info != null && changeType == ColorSelectionOverlayView.ColorMarkersViewChangeType.ColorMarkerColorChanged) {
				Integer index = (Integer)info.get("index");
				Integer color = (Integer)info.get("color");
				if(index != null) updateColor(index, color);
			}
		}
			
	}

}
