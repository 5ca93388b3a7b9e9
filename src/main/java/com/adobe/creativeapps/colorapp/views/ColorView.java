/*
 * Draws a plain colored swatch with a white rectangular border when it is marked active; setActive
 * triggers a redraw. The view registers itself as its own click listener with an empty handler,
 * which makes it clickable until the listener is replaced or setClickable is called.
 */
package com.adobe.creativeapps.colorapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View implements View.OnClickListener {
	
	private boolean bActive;
	private Context context;
	
	public boolean isActive() {
		return bActive;
	}
	public void setActive(boolean bActive) {
		this.bActive = bActive;
		invalidate();
	}

	private void drawBorder(Canvas canvas) {
		
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		
		Rect rect = new Rect(0,0,w,h);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// The stroke is centred on the view's edge, so about half of the 20-pixel width falls
		// inside the view.
		paint.setStrokeWidth((float)20.0);
		paint.setStyle(Paint.Style.STROKE);

		canvas.drawRect(rect, paint);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
   		if (bActive) {
   			drawBorder(canvas);
   		}
        super.onDraw(canvas);
	}
	
	public ColorView(Context context) {
		super(context);
		this.context = context;
		setOnClickListener(this);
	}

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}
}
