package com.adobe.creativesdkColor;

import android.content.Context;
import android.content.res.Resources;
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

/**
 * Horizontal bar whose value runs from 0 at the left edge to 1 at the right, drawn with the
 * current hue and saturation.
 */
public class ValueBar extends View {

    //Class Attributes
    private float m_value = 0; //from 0 to 1
    private float m_h = 0;
    private float m_s = 0;
    private float m_length_percent;
    private float m_height_percent;

    private Rect m_CanvasSize = new Rect();
    private RectF m_BarSize = new RectF();
    private int m_Selector_radius;
    private Paint m_Bar_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint m_Selector_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PointF m_select_pos = new PointF();
    private OnChangeListener m_ChangeListener = null;

    //Constructeurs (3 constructeurs pour pouvoir appeler dans XML et dans Code)
    public ValueBar(Context context) {
        super(context);
        start(context, null, 0);
    }

    public ValueBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        start(context, attrs, 0);
    }

    public ValueBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        start(context, attrs, defStyle);
    }

    //Private Methode to reset the color of the bar!
    private void reset_Bar_Color() {
        Shader shader;
        // The gradient runs left to right from brightness 0 to brightness 1 at the current hue and
        // saturation.
        float[] hsv = new float[3];
        hsv[0] = m_h;
        hsv[1] = m_s;
        hsv[2] = 0;
        int start_Color = android.graphics.Color.HSVToColor(hsv);
        hsv[2] = 1;
        int end_Color = android.graphics.Color.HSVToColor(hsv);
        shader = new LinearGradient(m_BarSize.left, m_BarSize.top, m_BarSize.right, m_BarSize.top, start_Color, end_Color, Shader.TileMode.REPEAT);
        m_Bar_Paint.setShader(shader);
    }

    //Public Methode to set the new HS of the bar and redraw it!
    public void set_HS(float h, float s) {
        //do some check about the h and s
        h = Math.min(Math.max(h, 0), 360);
        s = Math.min(Math.max(s, 0), 1);

        // Hue is clamped to 0..360 rather than wrapped, so -10 becomes 0, not 350.
        m_h = h;
        m_s = s;

        reset_Bar_Color();
        invalidate();
    }

    public void set_HSV(float h, float s, float v) {
        //do some check about the h , s and v
        h = Math.min(Math.max(h, 0), 360);
        s = Math.min(Math.max(s, 0), 1);
        v = Math.min(Math.max(v, 0), 1);

        m_h = h;
        m_s = s;
        m_value = v;

        reset_Bar_Color();
        // The value changed, so the selector has to move as well as the bar being recolored.
        calcPosFromValue(); //need to recalculate the new pos!
        invalidate();
    }

    //Set the listener for external use!
    public void setListener(OnChangeListener listener) {
        m_ChangeListener = listener;
    }

    // On change listener - Set a call back to get changes
    public interface OnChangeListener {
        public void onChange(float value);
    }

    //Private Methode to init the instance and we use it in the conctructors!
    private void start(Context ctx, AttributeSet attibs, int style) {

        final TypedArray typedArray = ctx.getTheme().obtainStyledAttributes(attibs, R.styleable.ValueBar, style, 0);
        final Resources resources = getContext().getResources();

        // Styleable index 0 is the length fraction (default 0.9), index 1 the height fraction
        // (default 0.6), index 2 the selector radius.
        m_length_percent = typedArray.getFloat(R.styleable.ValueBar_vb0_lengthFraction, 0.9f);
        m_height_percent = typedArray.getFloat(R.styleable.ValueBar_vb1_heightFraction, 0.6f);
        m_Selector_radius = typedArray.getDimensionPixelSize(R.styleable.ValueBar_vb2_selectorRadius, resources.getDimensionPixelSize(R.dimen.Selector_radius));
        typedArray.recycle();

        m_Selector_Paint.setColor(android.graphics.Color.WHITE);
    }

    //Call when the Size is decided by the layout controler!
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        m_CanvasSize.set(0, 0, w, h);
        m_BarSize.set(0, 0, w, h);
        // inset removes its amount from both sides, so a 1000 x 100 view with 0.9 and 0.6 gives an
        // inset of 100 and 40 per side: a bar 800 wide and 20 tall. The amounts are truncated to
        // int.
        m_BarSize.inset((int) (w * (1 - m_length_percent)), (int) (h * (1 - m_height_percent)));

        // Runs after the bar is laid out, because the position is derived from the bar's left edge
        // and width.
        calcPosFromValue(); //recalculate the new position of the thumb

        reset_Bar_Color();
        invalidate();
    }

    //Call when the Measure of the drawing is call! at first update ...
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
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
        c.drawRect(m_BarSize, m_Bar_Paint);
        c.drawCircle(m_select_pos.x, m_select_pos.y, m_Selector_radius, m_Selector_Paint);
    }

    //Methode to calculate the new value depending on the touch position!
    private void calcValueFromPos() {
        // With the bar spanning 100..900, a selector at x = 500 gives (500 - 100) / 800 = 0.5. The
        // listener fires on every call, even when the value is unchanged.
        m_value = (m_select_pos.x - m_BarSize.left) / m_BarSize.width();
        if (m_ChangeListener != null)
            m_ChangeListener.onChange(m_value);
    }

    //calcul position of selector depending on the new value ...
    private void calcPosFromValue() {
        // Inverse of calcValueFromPos; y is always the bar's vertical center.
        m_select_pos.x = m_value * m_BarSize.width() + m_BarSize.left;
        m_select_pos.y = m_BarSize.centerY();
    }

    //Set the selector position in function of a valide x,y on the screen
    private void Set_Selector_Pos(float x, float y) {
        float x_temp, y_temp;

        // Clamping x to the bar keeps the value derived from it within 0..1.
        x_temp = Math.min(m_BarSize.right, x);
        x_temp = Math.max(m_BarSize.left, x_temp);
        // The touch y is ignored; the selector always stays on the bar's center line.
        y_temp = m_BarSize.centerY();
        m_select_pos.set(x_temp, y_temp);
        calcValueFromPos();
        invalidate();
    }

    //Valide Touch Event to calculate and mofiy the position of the selector
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Down and move anywhere in the view move the selector; up is not handled, and true is
        // always returned so the move events keep arriving.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                Set_Selector_Pos(x, y);
                break;
        }
        return true;
    }
}
