/*
 * Draws three vertical slider bars for red, green and blue, each with a round thumb, and reports
 * the mixed color as HSV. setColor brings a color in: it turns HSV into channel fractions from 0
 * to 1, places the thumbs and repaints each bar's gradient. Touch works the other way: isHit picks
 * a channel on press, setSelectorPos moves that thumb and recomputes all three fractions, and the
 * listener receives the result. The fractions, thumb points and bar rectangles are shared state.
 * Positions and gradients mean nothing until onSizeChanged sizes the bars, so it reruns both.
 */
package com.adobe.creativesdkColor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.adobe.creativeapps.colorapp.R;

public class RGBPicker extends View {

    /**
     * Half of each bar's width as a fraction of the view width, so each bar is 4% wide. At a width
     * of 500 the red bar runs from x 90 to 110.
     */
    private final float m_Bar_haf_Width_percent = 0.02f;
    /**
     * Bar centers sit at 20%, 50% and 80% of the view width.
     */
    private final float m_Red_Bar_Loc = 0.2f;
    private final float m_Green_Bar_Loc = 0.5f;
    private final float m_Blue_Bar_Loc = 0.8f;
    /**
     * Bars span 4% to 96% of the view height. At a height of 1000 that is y 40 to 960, a 920-pixel
     * bar.
     */
    private final float m_Bar_Y_Start = 04.f / 100;
    private final float m_Bar_Y_End = 96.f / 100;

    /**
     * Current channel values as fractions kept within 0 to 1. A value of 1 puts that thumb at the
     * top of its bar.
     */
    private float m_CurrentColorR;
    private float m_CurrentColorG;
    private float m_CurrentColorB;

    private Rect m_CanvasSize = new Rect();
    private RectF m_RedBarSize = new RectF();
    private RectF m_GreenBarSize = new RectF();
    private RectF m_BlueBarSize = new RectF();

    private Paint m_Selector_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint m_RedBar_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint m_GreenBar_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint m_BlueBar_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float m_Selector_radius;
    private float m_curved_radius;
    /**
     * The channel being dragged: 1 red, 2 green, 3 blue, or -1 after a missed press or a lift. It
     * is 0 before the first press, and 0 is also treated as no drag.
     */
    private int m_Active_Channel_Selector;
    private PointF m_Red_select_pos = new PointF();
    private PointF m_Green_select_pos = new PointF();
    private PointF m_Blue_select_pos = new PointF();

    private OnChangeListener m_Listener;

    /**
     * Receives the new color as hue 0-360, saturation 0-1 and value 0-1 after each thumb move made
     * by touch. setColor does not call it.
     */
    public interface OnChangeListener {
        public void onRGBChange(float[] hsv);
    }

    public RGBPicker(Context context) {
        super(context);
        start(context, null, 0);
    }

    public RGBPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        start(context, attrs, 0);
    }

    public RGBPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        start(context, attrs, defStyle);
    }


    /**
     * Shared setup for all three constructors. It reads the selector radius from the styled
     * attributes and falls back to the Selector_radius dimension when none is set.
     */
    private void start(Context ctx, AttributeSet attibs, int style) {
        final TypedArray typedArray = ctx.getTheme().obtainStyledAttributes(attibs, R.styleable.ValueBar, style, 0);

        m_Selector_radius = typedArray.getDimensionPixelSize(R.styleable.ValueBar_vb0_lengthFraction, getContext().getResources().getDimensionPixelSize(R.dimen.Selector_radius));
        typedArray.recycle();
        m_RedBar_Paint.setColor(android.graphics.Color.WHITE);
        m_Selector_Paint.setColor(android.graphics.Color.WHITE);
    }

    public void setColor(float[] hsv) {
        // HSVToColor yields channels from 0 to 255, which are divided by 255 into fractions. For
        // example, hsv {0, 1, 1} gives red 255, so R=1 and G=B=0. The thumbs and gradients are
        // rebuilt from these fractions before the redraw.
        int currC = android.graphics.Color.HSVToColor(hsv);
        float r = (float) android.graphics.Color.red(currC);
        float g = (float) android.graphics.Color.green(currC);
        float b = (float) android.graphics.Color.blue(currC);

        r /= 255;
        g /= 255;
        b /= 255;

        m_CurrentColorR = Math.max(Math.min(r, 1), 0);
        m_CurrentColorG = Math.max(Math.min(g, 1), 0);
        m_CurrentColorB = Math.max(Math.min(b, 1), 0);
        reCalculateSelectorPosFromColor();
        reset_Bar_Color();
        invalidate();
    }

    public void setListener(OnChangeListener listener)
    {
        m_Listener = listener;
    }

    /**
     * Each gradient runs vertically, with the same x at both ends. It goes from its channel at 255
     * at the top to 0 at the bottom, with the other two channels held at their current values, so
     * a bar previews what dragging its thumb would produce. It must run after any channel change
     * and after the bar rectangles are sized.
     */
    private void reset_Bar_Color() {
        Shader rs, gs, bs;

        int r = Math.round(m_CurrentColorR * 255);
        int g = Math.round(m_CurrentColorG * 255);
        int b = Math.round(m_CurrentColorB * 255);

        rs = new LinearGradient(m_RedBarSize.left, m_RedBarSize.top, m_RedBarSize.left, m_RedBarSize.bottom, android.graphics.Color.rgb(255, g, b), android.graphics.Color.rgb(0, g, b), Shader.TileMode.REPEAT);
        m_RedBar_Paint.setShader(rs);

        gs = new LinearGradient(m_GreenBarSize.left, m_GreenBarSize.top, m_GreenBarSize.left, m_GreenBarSize.bottom, android.graphics.Color.rgb(r, 255, b), android.graphics.Color.rgb(r, 0, b), Shader.TileMode.REPEAT);
        m_GreenBar_Paint.setShader(gs);

        bs = new LinearGradient(m_BlueBarSize.left, m_BlueBarSize.top, m_BlueBarSize.left, m_BlueBarSize.bottom, android.graphics.Color.rgb(r, g, 255), android.graphics.Color.rgb(r, g, 0), Shader.TileMode.REPEAT);
        m_BlueBar_Paint.setShader(bs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Lays out the three bars for the new size, then places the thumbs and rebuilds the
        // gradients. Both depend on the bar rectangles, which have zero size until this runs.
        m_CanvasSize.set(0, 0, w, h);

        float rPosX = m_CanvasSize.width() * m_Red_Bar_Loc;
        float gPosX = m_CanvasSize.width() * m_Green_Bar_Loc;
        float bPosX = m_CanvasSize.width() * m_Blue_Bar_Loc;

        float posY1 = m_CanvasSize.height() * m_Bar_Y_Start;
        float posY2 = m_CanvasSize.height() * m_Bar_Y_End;

        m_RedBarSize.set(rPosX - m_CanvasSize.width() * m_Bar_haf_Width_percent, posY1, rPosX + m_CanvasSize.width() * m_Bar_haf_Width_percent, posY2);
        m_GreenBarSize.set(gPosX - m_CanvasSize.width() * m_Bar_haf_Width_percent, posY1, gPosX + m_CanvasSize.width() * m_Bar_haf_Width_percent, posY2);
        m_BlueBarSize.set(bPosX - m_CanvasSize.width() * m_Bar_haf_Width_percent, posY1, bPosX + m_CanvasSize.width() * m_Bar_haf_Width_percent, posY2);
        reCalculateSelectorPosFromColor();
        reset_Bar_Color();
    }

    /**
     * Maps each fraction to a height measured up from the bar's bottom. With a bar from 40 to 960,
     * R=0.5 gives y = 960 - 0.5 × 920 = 500. The x coordinate is the bar's center.
     */
    private void reCalculateSelectorPosFromColor() {
        m_Red_select_pos.x = m_CanvasSize.width() * m_Red_Bar_Loc;
        m_Red_select_pos.y = m_RedBarSize.bottom - m_CurrentColorR * m_RedBarSize.height();

        m_Green_select_pos.x = m_CanvasSize.width() * m_Green_Bar_Loc;
        m_Green_select_pos.y = m_GreenBarSize.bottom - m_CurrentColorG * m_GreenBarSize.height();

        m_Blue_select_pos.x = m_CanvasSize.width() * m_Blue_Bar_Loc;
        m_Blue_select_pos.y = m_BlueBarSize.bottom - m_CurrentColorB * m_BlueBarSize.height();
    }

    private void reCalculateColorFromSelector() {
        // Inverse of reCalculateSelectorPosFromColor: y 500 on a 40..960 bar gives (960 - 500) /
        // 920 = 0.5. All three channels are recomputed even though only one thumb moved, and
        // clamping keeps each within 0 to 1.
        float r = (m_RedBarSize.bottom - m_Red_select_pos.y) / m_RedBarSize.height();
        float g = (m_GreenBarSize.bottom - m_Green_select_pos.y) / m_GreenBarSize.height();
        float b = (m_BlueBarSize.bottom - m_Blue_select_pos.y) / m_BlueBarSize.height();

        m_CurrentColorR = Math.max(Math.min(r, 1), 0);
        m_CurrentColorG = Math.max(Math.min(g, 1), 0);
        m_CurrentColorB = Math.max(Math.min(b, 1), 0);
    }

    private void notifyListenersNewColor() {
        float[] hsv = new float[3];

        // Rounds the fractions back to 0-255 before RGBToHSV, so the listener sees the same
        // quantized color the gradients use.
        int r = Math.round(m_CurrentColorR * 255);
        int g = Math.round(m_CurrentColorG * 255);
        int b = Math.round(m_CurrentColorB * 255);

        android.graphics.Color.RGBToHSV(r, g, b, hsv);

        if(m_Listener != null)
            m_Listener.onRGBChange(hsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes from the measure specs as given and ignores the modes, so the view fills
        // whatever space its parent offers.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int chosenWidth = widthSize;
        int chosenHeight = heightSize;

        setMeasuredDimension(chosenWidth, chosenHeight);
    }

    //override the onDraw method
    @Override
    protected void onDraw(Canvas c) {
        // Each bar is drawn before its thumb so the thumb sits on top.
        c.drawRect(m_RedBarSize, m_RedBar_Paint);
        c.drawCircle(m_Red_select_pos.x, m_Red_select_pos.y, m_Selector_radius, m_Selector_Paint);


        c.drawRect(m_GreenBarSize, m_GreenBar_Paint);
        c.drawCircle(m_Green_select_pos.x, m_Green_select_pos.y, m_Selector_radius, m_Selector_Paint);

        c.drawRect(m_BlueBarSize, m_BlueBar_Paint);
        c.drawCircle(m_Blue_select_pos.x, m_Blue_select_pos.y, m_Selector_radius, m_Selector_Paint);
    }

    private void setSelectorPos(int channel, float x, float y) {
        // Clamps y into the chosen bar's top-to-bottom range, then recomputes the color, rebuilds
        // the gradients, redraws and notifies. x is ignored because thumbs move only vertically,
        // and channel numbers other than 1 to 3 do nothing.
        if (channel == 1) {
            m_Red_select_pos.y = Math.min(y, m_RedBarSize.bottom);
            m_Red_select_pos.y = Math.max(m_Red_select_pos.y, m_RedBarSize.top);

            reCalculateColorFromSelector();

            reset_Bar_Color();
            invalidate();

            notifyListenersNewColor();
        } else if (channel == 2) {
            m_Green_select_pos.y = Math.min(y, m_GreenBarSize.bottom);
            m_Green_select_pos.y = Math.max(m_Green_select_pos.y, m_GreenBarSize.top);

            reCalculateColorFromSelector();

            reset_Bar_Color();
            invalidate();

            notifyListenersNewColor();
        } else if (channel == 3) {
            m_Blue_select_pos.y = Math.min(y, m_BlueBarSize.bottom);
            m_Blue_select_pos.y = Math.max(m_Blue_select_pos.y, m_BlueBarSize.top);

            reCalculateColorFromSelector();

            reset_Bar_Color();
            invalidate();

            notifyListenersNewColor();
        }
    }

    private int isHit(float x, float y) {
        // Returns 1, 2 or 3 for the first of red, green and blue whose bar contains the point or
        // whose thumb lies within the selector radius, and -1 otherwise. Red wins where hit areas
        // overlap, then green.
        int result = -1;

        PointF disFromRedPt = new PointF(x - m_Red_select_pos.x, y - m_Red_select_pos.y);
        float disFromRed = disFromRedPt.length();

        PointF disFromGreenPt = new PointF(x - m_Green_select_pos.x, y - m_Green_select_pos.y);
        float disFromGreen = disFromGreenPt.length();

        PointF disFromBluePt = new PointF(x - m_Blue_select_pos.x, y - m_Blue_select_pos.y);
        float disFromBlue = disFromBluePt.length();

        if (m_RedBarSize.contains(x, y) || disFromRed <= m_Selector_radius) {
            result = 1;
        } else if (m_GreenBarSize.contains(x, y) || disFromGreen <= m_Selector_radius) {
            result = 2;
        } else if (m_BlueBarSize.contains(x, y) || disFromBlue <= m_Selector_radius) {
            result = 3;
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        // A press picks the channel and jumps its thumb to the touch point. Moves keep dragging
        // that channel even if the finger leaves its bar, and lifting ends the drag.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                m_Active_Channel_Selector = isHit(x, y);

                if (m_Active_Channel_Selector > 0) {
                    setSelectorPos(m_Active_Channel_Selector, x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (m_Active_Channel_Selector > 0) {
                    setSelectorPos(m_Active_Channel_Selector, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                m_Active_Channel_Selector = -1;
                break;
        }

        // Returning true consumes the gesture, so later move and up events keep arriving here.
        return true;
    }
}
