package com.adobe.creativeapps.colorapp.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose bounds are those of its image scaled to fit the space it is given, so the
 * view shows the whole image with no empty border.
 */
public class AutoAdjustImageView extends ImageView {

    public AutoAdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        int iw = d == null ? 0 : d.getIntrinsicWidth();
        int ih = d == null ? 0 : d.getIntrinsicHeight();
        if (iw <= 0 || ih <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int maxW = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? iw : MeasureSpec.getSize(widthMeasureSpec);
        int maxH = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? ih : MeasureSpec.getSize(heightMeasureSpec);
        float scale = Math.min(maxW / (float) iw, maxH / (float) ih);
        setMeasuredDimension(Math.round(iw * scale), Math.round(ih * scale));
    }
}
