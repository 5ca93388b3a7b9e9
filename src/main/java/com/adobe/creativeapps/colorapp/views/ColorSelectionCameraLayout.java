/*
 * Stacks a camera preview screen: a top bar, a message box centred one box-height below it, a
 * bottom bar, and between the bars a hole where the camera preview, an image view and the
 * color-marker overlay show. onMeasure lets every child size itself up to this layout's size.
 * onLayout then places the children by those measured sizes, choosing one of three vertical
 * placements for the preview by how its height compares with the hole. Each layout pass records in
 * m_ClipRect which part of the preview, in the preview's own pixels, falls inside the hole, and
 * getVisibleCameraRect hands that out. The constructor seeds the overlay with ColorThemeView.NUM
 * markers at the centre and all-zero colors.
 */
package com.adobe.creativeapps.colorapp.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.creativeapps.colorapp.R;

import java.util.ArrayList;

public class ColorSelectionCameraLayout extends FrameLayout {
	
	/**
	 * Part of the camera preview that shows in the hole, in preview pixels. It is rewritten on
	 * every onLayout and returned as this same instance by getVisibleCameraRect.
	 */
	private Rect        m_ClipRect; 
	
	private LinearLayout       m_topCont;
	private LinearLayout       m_bottomCont;
	private LinearLayout	   m_msg_cont;
	private AutoAdjustCameraView   m_CameraView;
	private ColorSelectionOverlayView      m_overlay;
	private ImageView          m_overlayImage;
	
	
	public ColorSelectionCameraLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_ClipRect = new Rect();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.colorselectioncameralayout_config, this, true);
		m_CameraView = (AutoAdjustCameraView)findViewById(R.id.camera_surfaceView);
		m_overlay = (ColorSelectionOverlayView)findViewById(R.id.overlay_selection_View);
		m_overlayImage = (ImageView)findViewById(R.id.overlay_imageview);
		m_topCont = (LinearLayout) findViewById(R.id.top_container);
		m_bottomCont = (LinearLayout) findViewById(R.id.bottom_container);
		m_msg_cont = (LinearLayout) findViewById(R.id.message_container);
		
		// Set some default values for the color selection overlay
		ArrayList<PointF> points = new ArrayList<PointF>();
		// Marker positions are normalized, so 0.5,0.5 puts every marker at the overlay's centre;
		// the colors array stays zero-filled.
		int[] colors = new int[ColorThemeView.NUM];
		for (int i = 0; i < ColorThemeView.NUM; i++) {
			points.add(new PointF(0.5f, 0.5f));
		}
		if (null != m_overlay)
			m_overlay.updateColorMarkers(points, colors, true);
	}
	
	public ColorSelectionOverlayView getControlOverlay() {
		return m_overlay;
	}
	
	public TextView getMessage() {
		// Looked up by id on each call rather than kept in a field.
		return (TextView)findViewById(R.id.toast_message_text);
	}
	public View getMessageContainter() {
		return findViewById(R.id.message_container);
	}
	
	public ImageView getImageOverlay() {
		return m_overlayImage;
	}
	
	public AutoAdjustCameraView getCameraView() {
		return m_CameraView;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		int containerHeight = bottom - top;
		int containerWidth = right - left;
		int contHalfW = Math.round(containerWidth/2f);

		int camW = m_CameraView.getMeasuredWidth();
        int camH = m_CameraView.getMeasuredHeight();
        int camHalfW = Math.round(camW/2f);
        
        int topContW = m_topCont.getMeasuredWidth();
        int topContH = m_topCont.getMeasuredHeight();
        int botContW = m_bottomCont.getMeasuredWidth();
        int botContH = m_bottomCont.getMeasuredHeight();
        
        int overIW = m_overlayImage.getMeasuredWidth();
        int overIH = m_overlayImage.getMeasuredHeight();
        
        int mw = m_msg_cont.getMeasuredWidth();
        int mwh = Math.round(mw/2f);
        int mh = m_msg_cont.getMeasuredHeight();
        
        // Top container
        m_topCont.layout(left, top, left+topContW, top+topContH);
        // Centres the message box: with a width of 1080 and a box 400 wide, msgleft is left + 540
        // - 200 = left + 340. The box sits one box-height below the top bar, so the gap above it
        // equals its own height.
        int msgleft = left+contHalfW - mwh;
     // msg container
        m_msg_cont.layout(msgleft, top+topContH + mh, msgleft+mw, top+topContH + (2 * mh));
        // Bottom container
        m_bottomCont.layout(left, bottom-botContH, left+botContW, bottom);
        
        // Center hole
        int centreHoleHeight = containerHeight - topContH - botContH;
        // The hole is the space between the bars: a height of 1920 with bars of 200 and 300 gives
        // 1420. camLeft stays at left unless the preview is narrower than the layout, in which
        // case the preview is centred.
        int camLeft = left;
        // Case 1: the preview fits in the hole, so it starts right under the top bar and all of it
        // is visible.
        if (camH <= centreHoleHeight) {
        	// Camereview smaller than hole
        	if (camW < containerWidth) {
        		// center horizontally on narrower camera reviews
        		camLeft = left + contHalfW - camHalfW;
        		m_CameraView.layout(camLeft, top + topContH, camLeft+camW, top+topContH+camH);
        		m_overlayImage.layout(camLeft, top + topContH, camLeft+camW, top+topContH+camH);
        	}
        	else {
        		// align full width camera reviews to the left
        		m_CameraView.layout(camLeft, top + topContH, camLeft+camW, top+topContH+camH);
        		m_overlayImage.layout(camLeft, top + topContH, camLeft+camW, top+topContH+camH);
        	}
    		// The whole preview is visible, so the clip rect and the overlay both take the
    		// preview's size.
    		m_ClipRect.set(0, 0, camW, camH);
    		// overlay is always equalt to the camera rect here....
    		overIW = camW;
    		overIH = camH;
        }
        else {
        	// camera review is taller than the centre hole
        	if (camH <= centreHoleHeight + topContH) { 
        		// align the camera bottom with the bottom of the hole
        		int diffH = centreHoleHeight + topContH - camH;
            	// Case 2: the preview is taller than the hole but no taller than hole plus top
            	// bar. diffH shifts it down until its bottom meets the hole's bottom, and its top
            	// runs under the top bar. With a 1420 hole, a 200 bar and a 1600 preview, diffH =
            	// 20, so the preview spans top+20 to top+1620.
            	if (camW < containerWidth) {
            		// center on smaller images
            		camLeft = left + contHalfW - camHalfW;
            		m_CameraView.layout(camLeft, top+diffH, camLeft+camW, top+diffH+camH);
            		m_overlayImage.layout(camLeft, top + diffH, camLeft+camW, top+diffH+camH);
            	} else {
            		// align full width camera reviews to the left
            		m_CameraView.layout(camLeft, top+diffH, camLeft+camW, top+diffH+camH);
            		m_overlayImage.layout(camLeft, top + diffH, camLeft+camW, top+diffH+camH);
            	}
            	// Only the bottom hole-height rows of the preview show. With the numbers above
            	// this is 0,180 to camW,1600, and the overlay is cut to the hole's height.
            	m_ClipRect.set(0, camH - centreHoleHeight, camW, camH);
            	overIW = camW;
                overIH = centreHoleHeight;
        	} else {
        		// here camera review is bigger than the whole hole so align to the parent's top
            	if (camW < containerWidth) {
            		// center on smaller images
            		camLeft = left + contHalfW - camHalfW;
            		// Case 3: the preview is taller than hole plus top bar, so it starts at the
            		// layout's top and runs past the hole into the bottom bar.
            		m_CameraView.layout(camLeft, top, camLeft + camW, top+camH);
            		m_overlayImage.layout(camLeft, top, camLeft+camW, top+camH);
            	} else {
            		// align full width camera reviews to the left
            		m_CameraView.layout(camLeft, top, camLeft + camW, top+camH);
            		m_overlayImage.layout(camLeft, top, camLeft+camW, top+camH);
            	}
            	// In the preview's own coordinates the hole starts right under the top bar.
            	m_ClipRect.set(0, topContH, camW, topContH + centreHoleHeight);
            	overIW = camW;
                overIH = centreHoleHeight;
        	}
        }

        // the overlay is laid out horizontally like the camera image and covers the centre hole
        m_overlay.layout(camLeft, top + topContH, camLeft + overIW, top+topContH+overIH);
	}

	/**
	 * Returns the field itself, so callers see its contents change on the next layout pass. Before
	 * the first pass it is empty.
	 */
	public Rect getVisibleCameraRect() {
		return m_ClipRect;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);

        int h = MeasureSpec.getSize(heightMeasureSpec);

        // onLayout places children by their measured sizes, so every child it places must be
        // measured here. AT_MOST lets each child choose a smaller size.
        int wspec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
        int hspec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);

        m_topCont.measure(wspec, hspec);
        m_msg_cont.measure(wspec, hspec);
        m_bottomCont.measure(wspec, hspec);
        m_CameraView.measure(wspec, hspec);
        m_overlay.measure(wspec, hspec);
        m_overlayImage.measure(wspec, hspec);
	}
	
}
