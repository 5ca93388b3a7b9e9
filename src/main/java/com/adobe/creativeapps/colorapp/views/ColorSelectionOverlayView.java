/*
 * Draws a row of colour markers over an image, lets the user drag one to pick the colour under it,
 * and shows a magnifying lens while dragging. Marker centres are kept as fractions of the overlay
 * image rectangle, or of the whole view when no rectangle is set, and are turned into view pixels
 * only when drawing or hit-testing. A drag runs from onTouchEvent through findTouchedColorMarker
 * and setSelectedMarkerPos, which clamps the position, samples the full-size bitmap and posts
 * notifications. onDraw uses a copy of that bitmap scaled to the display area as the lens texture,
 * so setColorLenseBitmap, setOverlayImageRect and onSizeChanged each rebuild that copy and its
 * shader. Markers exist only after the first successful updateColorMarkers; later calls recolour
 * them and move them with per-marker animators.
 */
package com.adobe.creativeapps.colorapp.views;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.adobe.creativeapps.colorapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Observes ColorThemeView to mirror its selection, and is itself observable through addObserver,
 * which gets a Notification for each colour, position, selection or background-tap change.
 */
public class ColorSelectionOverlayView extends View implements Observer,ValueAnimator.AnimatorUpdateListener{
	private final static String TAG = "ColorSelectionOverlayView";
	/**
	 * Default lens magnification when the lensZoom attribute is absent; 2 shows the image at twice
	 * its displayed size.
	 */
	private static final int LENSE_SCALE = 2;

	/**
	 * Default marker count; it also sizes the per-marker animator and evaluator arrays.
	 */
	private static final int COLOR_MARKERS_LIMIT = 5;

	/**
	 * Keys of the map inside each Notification; every notification this view posts includes the
	 * change-type key.
	 */
	public static final String kColorMarkerIndexKey = "index";
	public static final String kColorMarkerColorKey = "color";

	public static final String kColorMarkerPositionXKey = "positionX";
	public static final String kColorMarkerPositionYKey = "positionY";
	public static final String kColorMarkersViewChangeTypeKey = "changeType";

	/**
	 * When null, the whole view is the area that marker fractions refer to.
	 */
	private Rect m_OverlayImageRect = null;

	/**
	 * -1 means no marker is selected.
	 */
	private int mSelectedColorMarkerIndex = -1;

	/**
	 * The rectangle is in view pixels; the lens bitmap is rescaled to its size so one
	 * scaled-bitmap pixel matches one view pixel in the lens shader.
	 */
	public void setOverlayImageRect(int left,int top,int right, int bottom) {
		if(m_OverlayImageRect == null) {
			m_OverlayImageRect = new Rect();
		}
		m_OverlayImageRect.set(left, top, right, bottom);
		regenerateScaledownVersion();
		invalidate();
	}

	/**
	 * Rebuilds the lens texture at the size of the display area, the overlay rectangle or else the
	 * view, so onDraw can map marker positions straight onto bitmap pixels.
	 */
	private void regenerateScaledownVersion() {
		int actual_h = 0;
		int actual_w = 0;

		// Without a source bitmap nothing is rebuilt and the previous shader, if any, stays in
		// place.
		if (mColorLenseBitmap != null) {
			if (m_OverlayImageRect == null) {
				// canvas
				actual_w = m_CanvasSize.width();
				actual_h = m_CanvasSize.height();
			} else {
				actual_w = m_OverlayImageRect.width();
				actual_h = m_OverlayImageRect.height();
			}


			// Frees the last scaled copy before a new one replaces it, so repeated resizes do not
			// pile up bitmaps.
			if (mColorLenseBitmapDownSizedToDelete != null) {
				mColorLenseBitmapDownSizedToDelete.recycle();
			}

			// Example: a 1000x800 source shown in a 500x400 rectangle gets a 500x400 copy; a
			// source already 500x400 is used as is without copying. A zero width or height (before
			// layout) makes no copy.
			if (actual_w != mColorLenseBitmap.getWidth() || actual_h != mColorLenseBitmap.getHeight()) {
				if (actual_w > 0 && actual_h > 0) {
					mColorLenseBitmapDownSized = Bitmap.createScaledBitmap(mColorLenseBitmap, actual_w, actual_h, false);
				}
				mColorLenseBitmapDownSizedToDelete = mColorLenseBitmapDownSized;
			} else {
				mColorLenseBitmapDownSized = mColorLenseBitmap;
			}

			// CLAMP repeats edge pixels, so a lens near the image border shows the edge colour
			// instead of nothing.
			if (mColorLenseBitmapDownSized != null) {
				m_bitmapShader = new BitmapShader(mColorLenseBitmapDownSized, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP);
			}
		}
	}

	/**
	 * Shader over the scaled copy, read by the lens paint in onDraw.
	 */
	private BitmapShader m_bitmapShader;
	private Bitmap mColorLenseBitmapDownSized;
	/**
	 * Last scaled copy created, kept only so it can be recycled on the next rebuild.
	 */
	private Bitmap mColorLenseBitmapDownSizedToDelete;


	/**
	 * Sets the bitmap sampled by the lense and the marker colors.
	 */
	public void setColorLenseBitmap(Bitmap m_lenseBitmap) {
		// Colour sampling in setSelectedMarkerPos reads this full-size bitmap, while the lens
		// draws from the scaled copy built here; no redraw is requested.
		mColorLenseBitmap = m_lenseBitmap;
		regenerateScaledownVersion();
	}

	public Bitmap getColorLenseBitmap() {
		return mColorLenseBitmap;
	}

	private Bitmap mColorLenseBitmap;

	/**
	 * Created on the first addObserver; notifications posted before then go nowhere.
	 */
	private ObservableWrapper mObservable = null;

	public void addObserver(Observer observer) {
		if (mObservable == null) {
			mObservable = new ObservableWrapper();
		}
		mObservable.addObserver(observer);
	}

	public void removeObserver(Observer observer) {
		if (mObservable != null) {
			mObservable.deleteObserver(observer);
		}
	}

	/**
	 * Observable.notifyObservers does nothing unless setChanged was called first, and setChanged
	 * is protected, hence the wrapper's markChanged.
	 */
	private void postNotification(Object object) {
		if (mObservable != null) {
			mObservable.markChanged();
			mObservable.notifyObservers(object);
		}
	}

	/**
	 * Notification sent to the observers of this view.
	 */
	public class Notification {
		private Map<String, Object> _info = null;

		public Notification(Map<String, Object> info) {
			_info = info;
		}

		public final Map<String, Object> getInfo() {
			return _info;
		}
	}

	/**
	 * This class is used as an observable when notification are to be sent.
	 */
	private class ObservableWrapper extends Observable {
		/**
		 * Exposes the protected setChanged so the outer view can flag a change before notifying.
		 */
		public void markChanged() {
			super.setChanged();
		}
	}

	/**
	 * Stored under kColorMarkersViewChangeTypeKey in each notification's map.
	 */
	public static enum ColorMarkersViewChangeType {
		ColorMarkerAdded,
		ColorMarkerPositionChanged,
		ColorMarkerColorChanged,
		ColorMarkerSelected,
		OverlayClicked
	}
	
	/**
	 * Selects the marker whose index ColorThemeView reports, without posting anything back. The
	 * index must be within the created markers, otherwise the list lookup throws; -1 leaves the
	 * selection as it is.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof ColorThemeView.ColorThemeViewNotification) {
			ColorThemeView.ColorThemeViewNotification m = (ColorThemeView.ColorThemeViewNotification)data;
			int index = m.getIndex();
			if(index != -1) {
				ColorMarker cur_Marker = mColorMarkers.get(index);
				mSelectedColorMarker = cur_Marker;
				mSelectedColorMarkerIndex = index;
				invalidate();
			}
		}
	}

	/**
	 * All constructors route to init; a null attribute set makes every setting fall back to
	 * resource or built-in defaults.
	 */
	public ColorSelectionOverlayView(Context ct) {
		super(ct);
		init(ct, null);
	}

	public ColorSelectionOverlayView(Context ct, AttributeSet attrs) {
		super(ct, attrs);
		init(ct, attrs);
	}

	public ColorSelectionOverlayView(Context ct, AttributeSet attrs, int defStyle) {
		super(ct, attrs, defStyle);
		init(ct, attrs);
	}

	/**
	 * @param    dpi         number of dpi you want to convert both x and y
	 * @return   pixelsvalue of dpi at x or y resolution
	 */
	private int dpToPx(Context ct,int dpi) {
		DisplayMetrics dm = ct.getResources().getDisplayMetrics();
		float ppi_v = dm.xdpi;
		int dpix = Math.round(dpi * (ppi_v / DisplayMetrics.DENSITY_DEFAULT));
		return dpix;
	}

	/**
	 * mRadius is drawn for unselected markers; mSelectionRadius is drawn for the selected one and
	 * also serves as its hit radius and edge margin while dragging.
	 */
	private float mRadius; //inact radius
	private float mSelectionRadius;//act radius
	private int m_act_StrokeColor;
	private int m_inact_StrokeColor;

	private int mStrokeWidth;

	/**
	 * When disabled, updateColorMarkers moves markers instantly; mAnimationTime is the duration in
	 * milliseconds.
	 */
	private boolean mAnimationEnabled;
	private int mAnimationTime;


	private Paint mInnerCircleP;
	/**
	 * mArc1P draws the lens ring's upper half in the current colour and mArc2P the lower half in
	 * the colour from when the touch began.
	 */
	private Paint mArc1P;
	private Paint mArc2P;
	private Path m_LensePath = new Path();

	private int mLenseStrokeWidth;
	private float mLenseRadius;
	private float mLenseOffSetFromTop;
	private float mLenseOffSetFromleft;
	private float mLenseInnerCircleRadius;
	private int mLenseInnerCircleStrokeColor;
	private int mLenseInnerCircleStrokeWidth;

	/**
	 * Read as an int attribute but stored as a float, so 1 / mLenseImageScaleFactor in onDraw is a
	 * fractional division rather than integer division to zero.
	 */
	private float mLenseImageScaleFactor;

	private Bitmap mResampledBmp;
	private Paint mTexturePainter;

	/**
	 * Reused on every lens frame and rebuilt from reset, so no state carries over between frames.
	 */
	private Matrix m_LensShaderMatrix = new Matrix();


	/**
	 * Reads every styled attribute with a resource or constant fallback, builds the paints, then
	 * sizes the animator arrays. The marker count must be read before those arrays are created.
	 */
	private void init(Context ct, AttributeSet attrs) {

		TypedArray a = null;
		if (attrs != null) {
			a = ct.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorSelectionOverlayView, 0, 0);
		}

		Resources r = getContext().getResources();


		//Min radius of circle ,Drawn with stroke width
		mRadius = (a != null ? a.getDimensionPixelSize(R.styleable.ColorSelectionOverlayView_csov02_inactiveRadius, r.getDimensionPixelSize(R.dimen.col_marker_inactive_radius)) :
			r.getDimensionPixelSize(R.dimen.col_marker_inactive_radius));

		mSelectionRadius = (a != null ? a.getDimensionPixelSize(R.styleable.ColorSelectionOverlayView_csov01_activeRadius, r.getDimensionPixelSize(R.dimen.col_marker_active_radius)) :
			r.getDimensionPixelSize(R.dimen.col_marker_active_radius));

		m_act_StrokeColor = (a != null ? a.getColor(R.styleable.ColorSelectionOverlayView_csov03_activeColor, Color.WHITE) : Color.WHITE);
		m_inact_StrokeColor = (a != null ? a.getColor(R.styleable.ColorSelectionOverlayView_csov04_inactiveColor, Color.WHITE) : Color.WHITE);

		mStrokeWidth = (a != null ? a.getDimensionPixelSize(R.styleable.ColorSelectionOverlayView_csov05_strokeWidth, r.getDimensionPixelSize(R.dimen.col_marker_stroke_width)) :
			r.getDimensionPixelSize(R.dimen.col_marker_stroke_width));


		// Animation Code
		mAnimationEnabled = (a != null ? a.getBoolean(R.styleable.ColorSelectionOverlayView_csov07_animate, true) : true);
		mAnimationTime = (a != null ? a.getInt(R.styleable.ColorSelectionOverlayView_csov08_animationTime, 250) : 250);

		// updateColorMarkers accepts only lists of exactly this length.
		mColorMarkersCount = (a != null ? a.getInt(R.styleable.ColorSelectionOverlayView_csov00_markerCount, COLOR_MARKERS_LIMIT) : COLOR_MARKERS_LIMIT);

		mColorMarkers = new ArrayList<ColorMarker>(mColorMarkersCount);
		mColorMarkerPaintFill = new Paint();

		mColorMarkerPaintFill.setStyle(Paint.Style.FILL);
		mColorMarkerPaintFill.setAntiAlias(true);

		mColorMarkerPaintStroke_act = new Paint();
		mColorMarkerPaintStroke_act.setColor(m_act_StrokeColor);
		mColorMarkerPaintStroke_act.setStrokeWidth(mStrokeWidth);
		mColorMarkerPaintStroke_act.setStyle(Paint.Style.STROKE);
		mColorMarkerPaintStroke_act.setAntiAlias(true);

		mColorMarkerPaintStroke_inact = new Paint();
		mColorMarkerPaintStroke_inact.setColor(m_inact_StrokeColor);
		mColorMarkerPaintStroke_inact.setStrokeWidth(mStrokeWidth);
		mColorMarkerPaintStroke_inact.setStyle(Paint.Style.STROKE);
		mColorMarkerPaintStroke_inact.setAntiAlias(true);

		// Lense Paint
		mSelectedColorMarker = null;
		mTouchedColorMarkerMoving = false;

		mLenseStrokeWidth = (a != null ? a.getDimensionPixelSize(R.styleable.ColorSelectionOverlayView_csov13_lensStroke, r.getDimensionPixelSize(R.dimen.col_marker_lense_stroke_width)) :
			r.getDimensionPixelSize(R.dimen.col_marker_lense_stroke_width));

		mArc1P = new Paint();

		mArc1P.setStrokeWidth(mLenseStrokeWidth);
		mArc1P.setStyle(Paint.Style.STROKE);
		mArc1P.setAntiAlias(true);

		mArc2P = new Paint();
		mArc2P.setStrokeWidth(mLenseStrokeWidth);
		mArc2P.setStyle(Paint.Style.STROKE);
		mArc2P.setAntiAlias(true);

		mLenseRadius = (a != null ? a.getDimensionPixelSize(R.styleable.ColorSelectionOverlayView_csov09_lensRadius, r.getDimensionPixelSize(R.dimen.col_marker_lense_radius)) :
			r.getDimensionPixelSize(R.dimen.col_marker_lense_radius));

		mLenseOffSetFromTop = (a != null ? a.getDimensionPixelSize(R.styleable.ColorSelectionOverlayView_csov10_lensOffsetTop, r.getDimensionPixelSize(R.dimen.col_marker_lense_offsetFromTop)) :
			r.getDimensionPixelSize(R.dimen.col_marker_lense_offsetFromTop));

		mLenseOffSetFromleft = (a != null ? a.getDimensionPixelSize(R.styleable.ColorSelectionOverlayView_csov11_lensOffsetLeft, r.getDimensionPixelSize(R.dimen.col_marker_lense_offsetFromLeft)) :
			r.getDimensionPixelSize(R.dimen.col_marker_lense_offsetFromLeft));

		mLenseInnerCircleRadius = (a != null ? a.getDimensionPixelSize(R.styleable.ColorSelectionOverlayView_csov12_crossRadius, r.getDimensionPixelSize(R.dimen.col_marker_lense_innerCircleRadius)) :
			r.getDimensionPixelSize(R.dimen.col_marker_lense_innerCircleRadius));

		mLenseInnerCircleStrokeColor = (a != null ? a.getColor(R.styleable.ColorSelectionOverlayView_csov14_crossColor, Color.WHITE) : Color.WHITE);

		mLenseInnerCircleStrokeWidth = (a != null ? a.getDimensionPixelSize(R.styleable.ColorSelectionOverlayView_csov15_crossStroke, r.getDimensionPixelSize(R.dimen.col_marker_lense_innerCircle_stroke_width)) :
			r.getDimensionPixelSize(R.dimen.col_marker_lense_innerCircle_stroke_width));

		mLenseImageScaleFactor = (a != null ? a.getInt(R.styleable.ColorSelectionOverlayView_csov16_lensZoom, LENSE_SCALE) : LENSE_SCALE);
		// Recycling must come after the last attribute read, since the TypedArray cannot be used
		// afterwards.
		if (a != null) {
			a.recycle();
		}

		// inner circle
		mInnerCircleP = new Paint();
		mInnerCircleP.setAntiAlias(true);
		mInnerCircleP.setStyle(Paint.Style.STROKE);
		mInnerCircleP.setColor(mLenseInnerCircleStrokeColor);
		mInnerCircleP.setStrokeWidth(mLenseInnerCircleStrokeWidth);

		mResampledBmp = null;
		mTexturePainter = new Paint(Paint.ANTI_ALIAS_FLAG);

		// set up Value Animators

		m_markerAnimatorList = new CustValueAnimator[mColorMarkersCount];
		m_animationevals = new CustomPointFEvaluator[mColorMarkersCount];

		for (int markerindex = 0; markerindex < mColorMarkersCount; markerindex++) {
			m_markerAnimatorList[markerindex] = new CustValueAnimator(markerindex);
			m_animationevals[markerindex] = new CustomPointFEvaluator();
			m_markerAnimatorList[markerindex].addUpdateListener(this);
		}

	}

	/**
	 * The active radius rounded to whole pixels.
	 */
	public int getSelectionMargin() {
		return Math.round(mSelectionRadius);
	}

	private Paint mColorMarkerPaintStroke_act;
	private Paint mColorMarkerPaintFill;
	private Paint mColorMarkerPaintStroke_inact;

	private int mColorMarkersCount;

	/**
	 * Turns a marker fraction into a view x. Example: rectangle left 100 and width 400, fraction
	 * 0.25 gives 100 + 100 = 200; with no rectangle and an 800-wide view it gives 200 as well.
	 */
	private float convertXToOverlayCordinates(float f) {
		if (m_OverlayImageRect != null) {
			f = m_OverlayImageRect.left
					+ ((float) m_OverlayImageRect.width()) * f;
		} else {
			f = (float) m_CanvasSize.width()
					* f;
		}

		return f;
	}

	private float convertYToOverlayCordinates(float f) {
		if (m_OverlayImageRect != null) {
			f = ((float) m_OverlayImageRect.top)
					+ ((float) m_OverlayImageRect.height()) * f;
		} else {
			f = (float)  m_CanvasSize.height()
					* f;
		}
		return f;
	}

	/**
	 * Turns a view x into pixels from the rectangle's left edge, not into a fraction. Example:
	 * left 100, x 250 gives 150.
	 */
	private float convertXToImageCordinates(float f) {
		if (m_OverlayImageRect != null) {
			f = f - m_OverlayImageRect.left;
		}

		return f;
	}

	private float convertYToImageCordinates(float f) {

		if (m_OverlayImageRect != null) {
			f = f - m_OverlayImageRect.top;
		}
		return f;
	}

	/**
	 * Expects at least mColorMarkersCount positions and colours; every new marker starts with the
	 * inactive radius.
	 */
	private boolean createColorMarkers(ArrayList<PointF> positions, int[] colors) {
		mColorMarkers.clear();
		for(int i = 0;i < mColorMarkersCount;++i) {
			ColorMarker cm = new ColorMarker(positions.get(i).x, positions.get(i).y, mRadius, colors[i]);
			mColorMarkers.add(i, cm);
		}
		return true;
	}

	CustValueAnimator[] m_markerAnimatorList;
	CustomPointFEvaluator[] m_animationevals;

	/**
	 * Cancelling leaves each marker wherever its animation had reached.
	 */
	public void stopMarkerAnimation() {
		for (int markerindex = 0; markerindex < m_markerAnimatorList.length; markerindex++) {
			if (m_markerAnimatorList[markerindex].isRunning()) {
				m_markerAnimatorList[markerindex].cancel();
			}
		}
	}

	/**
	 * Returns false and changes nothing unless both inputs are non-null, equally long and exactly
	 * mColorMarkersCount in size. Markers are built on the first such call; later calls update
	 * them in place, so animations start from the current positions. Each marker also posts a
	 * colour-changed notification, even when its colour is unchanged.
	 */
	public boolean updateColorMarkers(ArrayList<PointF> positions, int[] colors, boolean dontanimate) {
		boolean result = false;

		if(positions != null && colors != null) {
			if(positions.size() == colors.length) {
				if(positions.size() == mColorMarkersCount) {
					if(mColorMarkers.size() == 0) {
						createColorMarkers(positions, colors);
					}
					for(int i = 0;i < positions.size();++i) {
						setMarkerColor(i, colors[i]);
						setPosition(i, positions.get(i), dontanimate);
					}
					invalidate();
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Any index below the marker count is accepted. The notification is posted whether or not the
	 * colour really changed.
	 */
	private boolean setMarkerColor(int idx , Integer color) {
		boolean result = false;

		if(idx < mColorMarkers.size()){
			result = true;
			mColorMarkers.get(idx).color = color;
			Map<String, Object> hmap = new HashMap<String, Object>();
			hmap.put(kColorMarkerIndexKey, idx);
			hmap.put(kColorMarkerColorKey, color);
			hmap.put(kColorMarkersViewChangeTypeKey, ColorMarkersViewChangeType.ColorMarkerColorChanged);
			postNotification(new Notification(hmap));
		}

		return result;
	}
	/**
	 * A ValueAnimator tagged with the index of the marker it moves.
	 */
	private class CustValueAnimator extends ValueAnimator{
		private int mindex;

		public CustValueAnimator(int index){
			mindex = index;
		}

		public int getindex() {
			return mindex;
		}
	}

	/**
	 * Only CustValueAnimators register this listener in init, so the cast holds. The x and y are
	 * copied out because the evaluator returns one shared PointF that it overwrites on each frame.
	 */
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		int index  = ((CustValueAnimator)animation).getindex();
		PointF p = (PointF) animation.getAnimatedValue();
		mColorMarkers.get(index).centerX = p.x;
		mColorMarkers.get(index).centerY = p.y;
		invalidate();
	}

	/**
	 * Linear interpolation that reuses a single PointF to avoid allocating one per frame. Example:
	 * (0.2, 0.4) to (0.6, 0.8) at fraction 0.5 gives (0.4, 0.6).
	 */
	private class CustomPointFEvaluator implements TypeEvaluator<PointF>{

		private PointF mPoint;

		public CustomPointFEvaluator() {
			mPoint = new PointF();
		}

		@Override
		public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
			float x = startValue.x + (endValue.x - startValue.x) * fraction;
			float y = startValue.y + (endValue.y - startValue.y) * fraction;
			mPoint.set(x, y);
			return mPoint;
		}

	}

	private boolean setPosition(int idx, PointF point, boolean dontAnimate) {
		boolean result = false;

		if(idx < mColorMarkers.size()) {
			int screen_height = m_CanvasSize.height();
			int screen_width = m_CanvasSize.width();

			if(mAnimationEnabled && !dontAnimate) {
				ColorMarker curColorMarker = mColorMarkers.get(idx);
				// The start point is captured before end(), so a new animation begins where the
				// marker was mid-flight, even though end() first snaps it to the old target.
				PointF p1F = new PointF(curColorMarker.centerX, curColorMarker.centerY);
				PointF p2F = new PointF(point.x, point.y);

				if(m_markerAnimatorList[idx].isRunning()){
					m_markerAnimatorList[idx].end();
				}

				m_markerAnimatorList[idx].setObjectValues(p1F, p2F);
				m_markerAnimatorList[idx].setEvaluator(m_animationevals[idx]);
				m_markerAnimatorList[idx].setDuration(mAnimationTime);
				m_markerAnimatorList[idx].start();

			} else {
				// Cancelling first keeps a running animation from overwriting this direct
				// placement on its next frame.
				if(m_markerAnimatorList[idx].isRunning()){
					m_markerAnimatorList[idx].cancel();
				}
				mColorMarkers.get(idx).centerX = (point.x);
				mColorMarkers.get(idx).centerY = (point.y);
			}

			result = true;
		}

		return result;
	}

	// Drawing Code

	private static class ColorMarker {
		float radius;
		float centerX;
		float centerY;
		Integer color = Color.BLACK;
		Integer oldColor;

		ColorMarker(float x, float y, float radius, Integer c) {
			this.radius = radius;
			this.centerX = x;
			this.centerY = y;
			this.color = c;
			this.oldColor = color;
		}

		@Override
		public String toString() {
			return "Circle[" + centerX + ", " + centerY + ", " + radius + "," + color + "]";
		}
	}

	private ArrayList<ColorMarker> mColorMarkers;

	private ColorMarker mSelectedColorMarker;

	/**
	 * Set in onSizeChanged and empty until the first layout, so conversions made before then yield
	 * 0.
	 */
	private Rect m_CanvasSize = new Rect();
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		m_CanvasSize.set(0, 0, w, h);
		regenerateScaledownVersion();
	}

	/**
	 * Unselected markers are drawn first and the selected one last, so it sits on top with the
	 * larger radius and active stroke. The lens appears only during a drag and only once a scaled
	 * bitmap exists.
	 */
	@Override
	public void onDraw(Canvas canv) {

		// canvas size
		int yValue = m_CanvasSize.height();
		int xvalue = m_CanvasSize.width();
		canv.drawColor(Color.TRANSPARENT);

		for(ColorMarker cm : mColorMarkers) {

			if(mSelectedColorMarker != cm) {
				mColorMarkerPaintFill.setColor(cm.color);
				float xpos = convertXToOverlayCordinates(cm.centerX);
				float ypos = convertYToOverlayCordinates(cm.centerY);
				canv.drawCircle(xpos,ypos, cm.radius, mColorMarkerPaintFill);
				canv.drawCircle(xpos,ypos, cm.radius, mColorMarkerPaintStroke_inact);
			}
		}

		if(mSelectedColorMarker != null) {

			mColorMarkerPaintFill.setColor(mSelectedColorMarker.color);
			float xpos = convertXToOverlayCordinates(mSelectedColorMarker.centerX);
			float ypos = convertYToOverlayCordinates(mSelectedColorMarker.centerY);
			canv.drawCircle(xpos, ypos, mSelectionRadius, mColorMarkerPaintFill);
			canv.drawCircle(xpos, ypos, mSelectionRadius, mColorMarkerPaintStroke_act);
		}

		if(mSelectedColorMarker != null && mTouchedColorMarkerMoving && mColorLenseBitmapDownSized != null) {

			// height and width of bmp
			float bmp_h = mColorLenseBitmapDownSized.getHeight();
			float bmp_w = mColorLenseBitmapDownSized.getWidth();
			// height and width of destination
			float dest_h = yValue;
			float dest_w = xvalue;
			float dest_diameter = mLenseRadius * 2;

			float xpos = convertXToOverlayCordinates(mSelectedColorMarker.centerX);
			float ypos = convertYToOverlayCordinates(mSelectedColorMarker.centerY);
			int touched_center_y = Math.round(ypos);
			int touched_center_x = Math.round(xpos);
			// offsets for placing lense
			int rtop = Math.round(touched_center_y - dest_diameter
					- mLenseOffSetFromTop);
			int rleft = Math.round(touched_center_x - mLenseRadius);
			int rect_boundry_for_lense_x = (int) dest_w;


			// adjust lense if it goes out of bound
			if (rleft < 0) {
				rleft = 0;
			}
			if (rleft + dest_diameter > rect_boundry_for_lense_x) {
				rleft = (int) (rect_boundry_for_lense_x - dest_diameter);
			}
			// With no room above, the lens goes to the top edge beside the finger, on the side
			// with more space. Example: view 800 wide, x 600, diameter 120, side offset 20 gives
			// left 460. This placement is applied after the horizontal clamp and is not clamped
			// again.
			if (rtop < 0) {

				if (touched_center_x > dest_w / 2) {
					rtop = 0;
					rleft = Math.round(touched_center_x - dest_diameter - mLenseOffSetFromleft);
				} else {
					rtop = 0;
					rleft = Math.round(touched_center_x + mLenseOffSetFromleft);
				}
			}

			float xlens = rleft+mLenseRadius  ; 
			float ylens = rtop + mLenseRadius ;

			// shader

			m_LensShaderMatrix.reset();
			
			float tempx = xlens;
			float tempy = ylens;

			float tempx2 = xpos;
			float tempy2 = ypos;

			// Offset from the lens centre to the marker in view pixels; removing the rectangle
			// origin turns it into scaled-bitmap coordinates, because that bitmap begins at the
			// rectangle's corner.
			tempy2 -= tempy;
			tempx2 -= tempx;
			
			if (m_OverlayImageRect != null) {
				tempx2 -= m_OverlayImageRect.left;
				tempy2 -= m_OverlayImageRect.top;
			}

			// Multiplied by s up front because the later 1/s scale also shrinks this translation.
			tempx2 *= (mLenseImageScaleFactor);
			tempy2 *= (mLenseImageScaleFactor);
			m_LensShaderMatrix.postTranslate(tempx2, tempy2);

			// Zoom around the lense centre
			m_LensShaderMatrix.postScale(1 / mLenseImageScaleFactor, 1 / mLenseImageScaleFactor, tempx, tempy);
			// setLocalMatrix takes a mapping from bitmap space to drawing space, the inverse of
			// the matrix built above.
			m_LensShaderMatrix.invert(m_LensShaderMatrix);
			m_bitmapShader.setLocalMatrix(m_LensShaderMatrix);

			// Paint it
			mTexturePainter.setShader(m_bitmapShader);

			// Drawing a circle with the shader paint limits the magnified texture to the lens
			// disc.
			canv.drawCircle(rleft + mLenseRadius, rtop + mLenseRadius,
					mLenseRadius, mTexturePainter);

			RectF oval = new RectF(rleft, rtop, rleft + dest_diameter, rtop
					+ dest_diameter);
			mArc1P.setColor(mSelectedColorMarker.color);
			m_LensePath.reset();
			// A negative sweep from 0° runs through the top of the oval, so the upper half shows
			// the current colour and the lower half, drawn next, the colour from the start of the
			// touch.
			m_LensePath.arcTo(oval, 0, -180, false);
			canv.drawPath(m_LensePath, mArc1P);
			mArc2P.setColor(mSelectedColorMarker.oldColor);
			m_LensePath.reset();
			m_LensePath.arcTo(oval, 0, 180, false);
			canv.drawPath(m_LensePath, mArc2P);
			// The small ring marks the exact point being sampled.
			canv.drawCircle(rleft + mLenseRadius, rtop + mLenseRadius,
					mLenseInnerCircleRadius, mInnerCircleP);// draw circle surrounding lense area
		}
	}

	/**
	 * True while a marker is being dragged; it gates both the lens and colour sampling.
	 */
	private boolean mTouchedColorMarkerMoving;

	/**
	 * Returns true for down, up, move and cancel, so the view keeps receiving the rest of a
	 * gesture; other actions return false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		final int actionIndex = event.getActionIndex();

		int yValue = getMeasuredHeight();
		int xvalue = getMeasuredWidth();


		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			final float xtouch = event.getX(0);
			final float ytouch = event.getY(0);
			mTouchedColorMarkerIndex = findTouchedColorMarker(xtouch,ytouch);

			// The moving flag is set before setSelectedMarkerPos so that the initial touch also
			// samples a colour. The marker then snaps its centre to the finger.
			if (mTouchedColorMarkerIndex != -1) {
				mSelectedColorMarker.oldColor = mSelectedColorMarker.color;
				mTouchedColorMarkerMoving = true;
				setSelectedMarkerPos(xtouch,ytouch);
				invalidate();
			}

			handled = true;
			break;
		}
		// Ends a drag; a release with no marker under the initial touch is reported to observers
		// as a tap on the overlay.
		case MotionEvent.ACTION_UP: {
			if (mTouchedColorMarkerIndex != -1) {
				mTouchedColorMarkerIndex = -1;
				mTouchedColorMarkerMoving = false;
				invalidate();
			} else {
				Map<String, Object> hmap = new HashMap<String, Object>();
				hmap.put(kColorMarkersViewChangeTypeKey, ColorMarkersViewChangeType.OverlayClicked);
				postNotification(new Notification(hmap));
			}
			handled = true;
			break;
		}
		// Each move re-clamps, re-samples and posts a position change for the dragged marker.
		case MotionEvent.ACTION_MOVE: {
			final float xtouch = event.getX();
			final float ytouch = event.getY();

			if (mTouchedColorMarkerIndex != -1) {
				mTouchedColorMarkerMoving = true;
				setSelectedMarkerPos(xtouch,ytouch);
				invalidate();
			}
			handled = true;
			break;
		}
		// Like a release, but never reported as an overlay tap.
		case MotionEvent.ACTION_CANCEL: {

			if (mTouchedColorMarkerIndex != -1) {
				mTouchedColorMarkerIndex = -1;
				mTouchedColorMarkerMoving = false;
				invalidate();
			}
			handled = true;
			break;
		}
		}

		return handled;
	}

	/**
	 * Posts a selection notification only when the hit marker differs from the current selection;
	 * touching the selected marker again posts nothing.
	 */
	private int findTouchedColorMarker(float x, float y) {
		int index = getTouchedColorMarker(x,y);

		if (-1 != index) {
			// a color marker was actually touched
			if (index != mSelectedColorMarkerIndex) {
				mSelectedColorMarker = mColorMarkers.get(index);
				mSelectedColorMarkerIndex = index;
				Map<String, Object> hmap = new HashMap<String, Object>();
				hmap.put(kColorMarkersViewChangeTypeKey, ColorMarkersViewChangeType.ColorMarkerSelected);
				hmap.put(kColorMarkerIndexKey, mSelectedColorMarkerIndex);
				postNotification(new Notification(hmap));
			}
		}
		return index;
	}

	/**
	 * Converts a view touch point into a marker fraction, clamped so the selected circle (active
	 * radius) stays inside the display area. The right and bottom checks run before the left and
	 * top ones, so if the area is narrower than two radii, the left and top clamps win.
	 */
	private void setSelectedMarkerPos( float x, float y) {

		if(mSelectedColorMarker != null) {
			// Setting up the newly selected position.

			float newMarkerX = 0;
			float newMarkerY = 0;

			int viewWidth = m_CanvasSize.width();
			int viewHeight = m_CanvasSize.height();

			if (m_OverlayImageRect == null) {
				// using canvas size
				newMarkerX = x / viewWidth;
				newMarkerY = y / viewHeight;

				// Handling out of bounds
				if (x + mSelectionRadius > viewWidth) {
					newMarkerX = ((float) viewWidth - mSelectionRadius)
							/ ((float) viewWidth);
				}

				if (y + mSelectionRadius > viewHeight) {
					newMarkerY = ((float)viewHeight - mSelectionRadius)
							/ (float)viewHeight;
				}

				if (x - mSelectionRadius < 0) {
					newMarkerX = (mSelectionRadius) / ((float)viewWidth);
				}

				if (y - mSelectionRadius < 0) {
					newMarkerY = (mSelectionRadius) / (float)viewHeight;
				}

			} else {

				// using image rects

				float imageX = convertXToImageCordinates(x);
				float imageY = convertYToImageCordinates(y);

				newMarkerX = imageX / (float)m_OverlayImageRect.width();
				newMarkerY = imageY / (float)m_OverlayImageRect.height();

				// Handling out of bounds, in view coordinates
				if (x + mSelectionRadius > m_OverlayImageRect.right) {
					newMarkerX = ((float) m_OverlayImageRect.width() - mSelectionRadius)
							/ ((float) m_OverlayImageRect.width());
				}

				if (y + mSelectionRadius > m_OverlayImageRect.bottom) {
					newMarkerY = ((float) m_OverlayImageRect.height() - mSelectionRadius)
							/ ((float) m_OverlayImageRect.height());
				}

				if (x - mSelectionRadius < m_OverlayImageRect.left) {
					newMarkerX = (mSelectionRadius) / ((float) m_OverlayImageRect.width());
				}

				if (y - mSelectionRadius < m_OverlayImageRect.top) {
					newMarkerY = (mSelectionRadius) / ((float) m_OverlayImageRect.height());
				}
			}

			mSelectedColorMarker.centerX = newMarkerX;
			mSelectedColorMarker.centerY = newMarkerY;

			// Samples the full-size source at the same fraction; example: 0.5 of a 2000-wide
			// bitmap reads column 1000. With a positive radius the clamping keeps each fraction
			// strictly between 0 and 1, so the index stays inside the bitmap.
			if (mTouchedColorMarkerMoving && mColorLenseBitmap != null) {
				int x_pos = (int) (mSelectedColorMarker.centerX * mColorLenseBitmap.getWidth());
				int y_pos = (int) (mSelectedColorMarker.centerY * mColorLenseBitmap.getHeight());
				int colorToSet = mColorLenseBitmap.getPixel(x_pos, y_pos);

				if(colorToSet != mSelectedColorMarker.color) {
					setMarkerColor(mSelectedColorMarkerIndex,colorToSet);
				}
			}

			// Posted on every call, even when the clamped position did not change.
			Map<String, Object> hmap = new HashMap<String, Object>();
			hmap.put(kColorMarkersViewChangeTypeKey, ColorMarkersViewChangeType.ColorMarkerPositionChanged);
			hmap.put(kColorMarkerIndexKey, mSelectedColorMarkerIndex);
			hmap.put(kColorMarkerPositionXKey, mSelectedColorMarker.centerX);
			hmap.put(kColorMarkerPositionYKey, mSelectedColorMarker.centerY);
			postNotification(new Notification(hmap));
		}
	}

	/**
	 * Index of the marker grabbed on touch-down; -1 when no drag is in progress.
	 */
	private int mTouchedColorMarkerIndex = -1;

	// the selected marker is hit-tested first with the larger selection radius
	private int getTouchedColorMarker( float x, float y) {
		int result = 0;
		int index = -1;
		PointF touchPoint = new PointF(x, y);
		PointF tempPoint1 = new PointF();
		PointF tempPoint2 = new PointF();
		if(mSelectedColorMarker != null) {
			float selectedColorMarkerX = convertXToOverlayCordinates(mSelectedColorMarker.centerX);
			float selectedColorMarkerY = convertYToOverlayCordinates(mSelectedColorMarker.centerY);
			tempPoint1.set(selectedColorMarkerX, selectedColorMarkerY);
			tempPoint2.set(touchPoint.x - tempPoint1.x, touchPoint.y - tempPoint1.y);

			result = (tempPoint2.length() < mSelectionRadius) ? 1 : 0;
			if(result > 0) {
				index = mSelectedColorMarkerIndex;
			}
		}

		// Else check if touched the other color markers
		if(result == 0) {
			// Other markers are tested with their own radius in list order, and the first hit wins
			// where they overlap. A touch exactly on a circle's edge misses because the test is
			// strictly less than.
			for(int j = 0; j < mColorMarkers.size(); ++j) {
				if(j != mSelectedColorMarkerIndex) {
					ColorMarker touchedColorMarker = mColorMarkers.get(j);
					float newmarkerX = convertXToOverlayCordinates(touchedColorMarker.centerX);
					float newmarkerY = convertYToOverlayCordinates(touchedColorMarker.centerY);
					tempPoint1.set(newmarkerX, newmarkerY);
					tempPoint2.set(touchPoint.x - tempPoint1.x, touchPoint.y - tempPoint1.y);

					result = (tempPoint2.length() < touchedColorMarker.radius) ? 1 : 0;
					if(result > 0) {
						index = j;
						break;
					}
				}
			}
		}
		return index;
	}

	/**
	 * Clears the selection without notifying observers; every marker is then drawn with the
	 * inactive radius.
	 */
	public void resetSelection() {
		mSelectedColorMarker = null;
		mSelectedColorMarkerIndex = -1;
		invalidate();
	}
}
