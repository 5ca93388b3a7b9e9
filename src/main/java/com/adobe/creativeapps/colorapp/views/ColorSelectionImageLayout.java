/*
 * Shows a picture centred in the layout, with the color-marker overlay stretched over the whole
 * layout on top of it. onMeasure lets the overlay and the image size themselves up to the layout's
 * size. onLayout then centres the image by its measured size and passes the image's rectangle to
 * the overlay through setOverlayImageRect, so the overlay knows where the picture lies. The
 * constructor seeds the overlay with ColorThemeView.NUM centred markers and zero colors.
 */
package com.adobe.creativeapps.colorapp.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.adobe.creativeapps.colorapp.R;

import java.util.ArrayList;

public class ColorSelectionImageLayout extends FrameLayout {
	
	private Rect        m_ClipRect; 
	private ColorSelectionOverlayView      m_overlay;
	private ImageView          m_overlayImage;
	
	private int m_nestedControl;
	
	public ColorSelectionImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_ClipRect = new Rect();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.colorselectionimagelayout_config, this, true);
		m_overlay = (ColorSelectionOverlayView)findViewById(R.id.overlayView);
		m_overlayImage = (ImageView)findViewById(R.id.AAimageView);
		
		// Set some default values for the color selection overlay
		ArrayList<PointF> points = new ArrayList<PointF>();
		int[] colors = new int[ColorThemeView.NUM];
		for (int i = 0; i < ColorThemeView.NUM; i++) {
			points.add(new PointF(0.5f, 0.5f));
		}
		m_overlay.updateColorMarkers(points, colors, true);
	}
	
	public ColorSelectionOverlayView getControlOverlay() {
		return m_overlay;
	}
	
	public ImageView getImageOverlay() {
		return m_overlayImage;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		// The overlay gets the full bounds this layout was given.
		m_overlay.layout(left, top, right, bottom);
		int containerHeight = bottom - top;
		int containerWidth = right - left;
		int contHalfW = Math.round(containerWidth/2f);
        int contHalfH = Math.round(containerHeight/2f);
        
        int overIW = m_overlayImage.getMeasuredWidth();
        int overIH = m_overlayImage.getMeasuredHeight();
        int imaHalfW = Math.round(overIW/2f);
        int imaHalfH = Math.round(overIH/2f);
        
        // Centres the image by halves: a 1000x800 layout and a 600x400 image give il = 500 - 300 =
        // 200 and it = 400 - 200 = 200, so the image spans 200,200 to 800,600.
        int il = contHalfW - imaHalfW;
        int it = contHalfH - imaHalfH;
        int ir = il + overIW;
        int ib = it + overIH;
        
        m_overlayImage.layout(il, it, ir, ib);
        m_overlay.setOverlayImageRect(il, it, ir, ib);
        	
	}

	public Rect getVisibleCameraRect() {
		return m_ClipRect;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);

        int h = MeasureSpec.getSize(heightMeasureSpec);

        // Measured AT_MOST the layout's size, so the image may come out smaller than the layout
        // and is then centred.
        int wspec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
        int hspec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);

        m_overlay.measure(wspec, hspec);
        m_overlayImage.measure(wspec, hspec);
	}
	 
}
