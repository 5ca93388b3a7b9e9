/*
 * Draws a hue/saturation colour wheel from a bitmap, with one or more draggable circular selectors
 * over it, each holding an HSV colour and a position on the wheel. The outer view reads its layout
 * attributes once in start and sizes the wheel in onSizeChanged. It then pushes the wheel radius
 * and centre into every selector, which recomputes its position from its stored colour. Touches
 * pick a selector, make it the selected one and move it; the selector turns its position into hue
 * and saturation and reports them through the shared OnChangeListener. Hue angles are remapped
 * between the wheel's layout and standard HSV hue by piecewise-linear functions.
 */
package com.adobe.creativesdkColor;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.adobe.creativeapps.colorapp.R;

public class HSPicker extends View
{
    //////////////// ///////////////////////// HSPicker-ColorSelector scoped arrays
    private float m_WheelRadius;
    
    //For base Selector
    private ColorSelector  m_BaseColorSector;
    
    /**
     * The one selector drawn on top and in its active style; null until setActive or a touch
     * chooses one.
     */
    private ColorSelector  m_SelectedColorSector;
    
    /**
     * Set on ACTION_DOWN to the touched selector or to null; move and up events only reposition
     * when it equals the selected selector, so a drag that starts off every selector does nothing.
     */
    private ColorSelector  m_DraggingColorSector;
    
    private Paint       m_bmpPaint= new Paint   ();
    
    private Rect        m_bitmapSize    = new Rect();
    
    private Rect        m_CanvasSize    = new Rect();
    
    private PointF      m_Canvascentre  = new PointF();
    
    /**
     * Destination square for the wheel bitmap, centred on the view, with a side of twice the wheel
     * radius.
     */
    private Rect        m_Wheel_Ds_rect = new Rect();
    
    private PointF      m_TouchPoint    = new PointF();
    
    private Paint		m_Bg_Paint		= new Paint();

    private Bitmap      m_bitmap;
    
    /**
     * One selector per colour, with the count taken from the cp0_selectorCount attribute (default
     * 1); its indices are the ones used by setColor, setActive, setBase and the listener
     * callbacks.
     */
    private ColorSelector[]   m_ColorSectorArr;
    
    private OnChangeListener m_change_listener = null;
    
    //////////////////////////////////////////
    
    
	private void start(Context ctx, AttributeSet attibs, int style)
	{
		// The typed array is passed to every ColorSelector constructor below, so it is only
		// recycled after the loop and after the border width has been read.
		TypedArray typedArray = ctx.getTheme().obtainStyledAttributes(attibs,R.styleable.ColorPicker, style, 0);
		
		// The cast requires the wheel image attribute to resolve to a BitmapDrawable.
		BitmapDrawable bd = (BitmapDrawable) typedArray.getDrawable(R.styleable.ColorPicker_cp1_wheelImage);
		
		m_bitmap     = bd.getBitmap();
		
		// Source rectangle covering the whole bitmap, scaled into m_Wheel_Ds_rect when drawn.
		m_bitmapSize.set(0, 0, m_bitmap.getWidth(), m_bitmap.getHeight());

		int numberOfColors = typedArray.getInteger(R.styleable.ColorPicker_cp0_selectorCount, 1);
		
		m_ColorSectorArr = new ColorSelector[numberOfColors];
		
		for (int i = 0; i < m_ColorSectorArr.length; i ++)
		{
			m_ColorSectorArr[i] = new ColorSelector(i,typedArray,this,style);
		}
		
		Resources resources = getContext().getResources();
		
		// Width of the ring stroked over the wheel's rim; falls back to a dimension resource when
		// the attribute is absent.
		float strokeWidth = typedArray.getDimensionPixelSize(R.styleable.ColorPicker_cp6_wheelBorder, resources.getDimensionPixelSize(R.dimen.wheel_image_antialias_border_default_width));
		
		typedArray.recycle();
		
		// onDraw draws this ring in the edit background colour over the edge of the wheel bitmap.
		m_Bg_Paint.setColor(resources.getColor(R.color.color_theme_edit_background_color));
		
		m_Bg_Paint.setStyle(Paint.Style.STROKE);
		
		m_Bg_Paint.setAntiAlias(true);
		
		m_Bg_Paint.setStrokeWidth(strokeWidth);
		
		// The wheel bitmap is drawn without anti-aliasing or filtering when it is scaled.
		m_bmpPaint.setAntiAlias(false);

		m_bmpPaint.setFilterBitmap(false);
	}
	
	public void setColor(int index, float h, float s, float v)
	{
		// Indices at or above the selector count are ignored silently.
		if(index < m_ColorSectorArr.length)
			m_ColorSectorArr[index].setColor(h, s, v);
	}
	
	/**
	 * The previous selection gets setInactive before the new one gets setActive, so the listener
	 * sees onInactive before onActive; choosing the index that is already selected fires both on
	 * the same selector.
	 */
	public void setActive(int index)
	{
		if(index < m_ColorSectorArr.length)
		{
			if( m_SelectedColorSector != null )
				m_SelectedColorSector.setInactive();
			
			m_SelectedColorSector = m_ColorSectorArr[index];
			
			m_SelectedColorSector.setActive();
		}
	}
	
	/**
	 * Same swap pattern for the base marker: the old base is reset, firing onResetBaseChange,
	 * before the new one is marked, firing onBaseChange, so changes made here leave one base.
	 */
	public void setBase(int index)
	{
		if(index < m_ColorSectorArr.length)
		{
			if( m_BaseColorSector != null )
				m_BaseColorSector.resetAsBase();
			
			m_BaseColorSector = m_ColorSectorArr[index];
			
			m_BaseColorSector.setAsBase();
		}
	}
	
    public HSPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Each constructor runs start after the View superclass constructor, so every
        // attribute-derived field exists before measuring or drawing.
        start(context, attrs, 0);
    }
    
    public HSPicker(Context context)
    {
        super(context);
        start(context, null, 0);
    }
    public HSPicker(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        start(context, attrs, defStyle);
    }
        
    /**
     * Callbacks raised by the selectors; index is the selector's position in m_ColorSectorArr.
     * onChange passes the hue after remapping to standard HSV degrees and the saturation as
     * distance over wheel radius.
     */
    public interface OnChangeListener
    {
    	void onActive        (int index, float hue, float saturation, float value);
    	void onInactive      (int index);
    	void onChange        (int index, float hue, float saturation);
    	void onBaseChange    (int index);
    	void onResetBaseChange(int index);
    }
    
    /**
     * Only one listener is kept; a later call replaces it, and null stops the callbacks.
     */
    public void setListener(OnChangeListener listener)
    {
    	m_change_listener = listener;
    }
    
    /**
     * The wheel centre is the view centre and its radius is 0.45 of the smaller of the view and
     * bitmap sizes, so the bitmap is drawn at most 0.9 of its own size. Example: a 400x300 view
     * with a 512x512 bitmap gives 400x300 and a radius of 135.
     */
    protected void    onSizeChanged(int w, int h, int oldw, int oldh)
    {
        m_CanvasSize.set(0, 0, w, h);      
        m_Canvascentre.set(m_CanvasSize.exactCenterX(), m_CanvasSize.exactCenterY());         
        int dstW = Math.min(w, m_bitmapSize.width());         
        int dstH = Math.min(h, m_bitmapSize.height());
        float rad =Math.min(dstH, dstW)*0.45f;       
        m_WheelRadius = rad;         
        m_Wheel_Ds_rect.set((int)(m_Canvascentre.x - rad), (int)(m_Canvascentre.y -rad), (int)(m_Canvascentre.x +rad), (int)(m_Canvascentre.y +rad));
        // Each selector re-places itself from its colour using the new radius and centre;
        // setWheelRadius and setWheelCentre each do this, so the first call briefly uses the old
        // centre.
        for(int i = 0; i < m_ColorSectorArr.length; i ++) 
        {
        	m_ColorSectorArr[i].setWheelRadius(rad);
        	m_ColorSectorArr[i].setWheelCentre(m_Canvascentre);
        }
    };


    /**
     * The natural size is the first selector's required size, twice its larger radius, which
     * replaces the bitmap size read just above. EXACTLY takes the spec, AT_MOST caps the natural
     * size, and UNSPECIFIED uses it as is.
     */
    protected void	  onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int bw = m_bitmapSize.width();         
        int bh = m_bitmapSize.height();
        
        // Element 0 is read without a length check, so the selector count must be at least 1.
        if( m_ColorSectorArr[0] != null )
            bw = m_ColorSectorArr[0].getRequiredWidth();
        
        if( m_ColorSectorArr[0] != null )
            bh = m_ColorSectorArr[0].getRequiredHeight();

        int w;
        int h;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) 
        {
            //Must be this size             
            w = widthSize;
        }
        else 
        	if (widthMode == MeasureSpec.AT_MOST) 
        	{
        		// Example: a first selector with an active radius of 30 and an inactive radius of
        		// 20 wants 60, so AT_MOST 500 gives a width of 60.
        		w = Math.min(bw, widthSize);
        	}
        	else
        	{
        		w = bw;
        	}
        
        if (heightMode == MeasureSpec.EXACTLY) 
        {
            //Must be this size             
            h = heightSize;         
        }
        else 
        	if (heightMode == MeasureSpec.AT_MOST) 
        	{
        		h = Math.min(bh, heightSize);
        	}
        	else
        	{
        		// bw and bh are equal here, because getRequiredHeight returns the required width.
        		h = bw;
        	}
        
        setMeasuredDimension(w,h);

    };

    /**
     * The draw order sets the layering: the wheel bitmap, the rim ring, every hinge triangle, then
     * every selector circle. The selected selector's hinge and circle are drawn last in their
     * passes, so they sit above the others.
     */
    protected void    onDraw(Canvas c)
    {        
        c.drawBitmap(m_bitmap, m_bitmapSize, m_Wheel_Ds_rect, m_bmpPaint);
        
        // The stroke is centred on the wheel's edge, so half its width covers the bitmap's
        // boundary pixels.
        c.drawCircle(m_Canvascentre.x, m_Canvascentre.y, m_WheelRadius, m_Bg_Paint);
        
        int i;
        for( i = 0; i < m_ColorSectorArr.length; i ++) 
        {
        	if( m_SelectedColorSector != m_ColorSectorArr[i] )
        		m_ColorSectorArr[i].drawBackGround(c, false);
        }
        
        if( m_SelectedColorSector != null )
        	m_SelectedColorSector.drawBackGround(c, true);
        
        for( i = 0; i < m_ColorSectorArr.length; i ++)
        {
        	if( m_SelectedColorSector != m_ColorSectorArr[i] )
        		m_ColorSectorArr[i].onDraw(c);
        }
        
        if( m_SelectedColorSector != null )
        	m_SelectedColorSector.onDraw(c);
    }

    /**
     * Always consumes the event: down picks a selector, and move and up drag it.
     */
    public boolean onTouchEvent(MotionEvent event) 
    {
        float x = event.getX();         
        float y = event.getY();
        
        m_TouchPoint.set(x,y);
                
        switch(event.getAction()) 
        {
        case MotionEvent.ACTION_DOWN:
        {
            ColorSelector selection = null;
            // The current selection is hit-tested first, since it is drawn on top of any selector
            // it overlaps.
            if( (m_SelectedColorSector != null) && m_SelectedColorSector.isHit(m_TouchPoint) )
            {
            	selection = m_SelectedColorSector;
            }
    		
            if( selection == null )
            {
            	// The others are tested from the last index down, matching the draw order in which
            	// later selectors cover earlier ones; the loop stops at the first hit.
            	for( int i = m_ColorSectorArr.length-1; (i >= 0) && (selection == null); i-- )
            		if( (m_ColorSectorArr[i] != m_SelectedColorSector) && m_ColorSectorArr[i].isHit(m_TouchPoint))
            		{
            			selection = m_ColorSectorArr[i];
            			break;
            		}
            }
            
            if(selection != null)
            {
            	if( m_SelectedColorSector != null )
            		m_SelectedColorSector.setInactive();
            	
            	m_DraggingColorSector = selection;
            	m_SelectedColorSector = selection;
            	// The touched selector jumps so its centre lies under the finger, which recomputes
            	// its colour and fires onChange before setActive fires onActive.
            	m_SelectedColorSector.setPosition(m_TouchPoint);
            	m_SelectedColorSector.setActive();
            }
            else
            {
            	// A down outside every selector keeps the current selection but disables dragging.
            	m_DraggingColorSector = null;
            }
        }
         break;
         case MotionEvent.ACTION_MOVE:
         //Check If it is       Dragging the already selected element 
        	 if((m_DraggingColorSector == m_SelectedColorSector) && (m_SelectedColorSector != null))
             {
        		 m_SelectedColorSector.setPosition(m_TouchPoint);
        		 return true;
             }
         break;
         case MotionEvent.ACTION_UP:
        	 if((m_DraggingColorSector == m_SelectedColorSector) && (m_SelectedColorSector != null))
             {
        		 // The release point is applied too, so the final colour matches where the finger
        		 // lifted.
        		 m_SelectedColorSector.setPosition(m_TouchPoint);
             }
         break;
        }
        
        return true;
    }
    
    /**
     * Maps s linearly from the range a1..a2 onto b1..b2. Example: mapRange(91, 60, 122, 35, 60) =
     * 35 + 31 * 25/62 = 47.5.
     */
    double mapRange(double s, double a1, double a2, double b1, double b2) 
    {
        return  (b1 + ((s - a1) * ((b2 - b1) / (a2 - a1))));
    };

    /**
     * Converts a wheel angle in degrees to standard HSV hue through linear segments whose
     * breakpoints pair 60 with 35, 122 with 60, 165 with 120, 218 with 180, 275 with 240, 330 with
     * 300 and 360 with 360; the first segment multiplies by 35/60. Example: 200 lies in 165..218
     * and gives 120 + 35 * 60/53, about 159.6.
     */
    double artisticToScientificSmooth(double angle) 
    {
        return
                angle < 60   ? (angle * 0.5833333333333334) :
                angle < 122  ? mapRange(angle, 60, 122, 35, 60) :
                angle < 165  ? mapRange(angle, 122, 165, 60, 120) :
                angle < 218  ? mapRange(angle, 165, 218, 120, 180) :
                angle < 275  ? mapRange(angle, 218, 275, 180, 240) :
                angle < 330  ? mapRange(angle, 275, 330, 240, 300) :
                               mapRange(angle, 330, 360, 300, 360);
    };

    /**
     * Inverse of artisticToScientificSmooth, segment for segment, with 60/35 as the first factor.
     * Example: hue 159.6 maps back to about 200.
     */
    double scientificToArtisticSmooth(double angle) 
    {
        return
                angle < 35   ? (angle * 1.7142857142857142) :
                angle < 60   ? mapRange(angle, 35, 60, 60, 122) :
                angle < 120  ? mapRange(angle, 60, 120, 122, 165) :
                angle < 180  ? mapRange(angle, 120, 180, 165, 218) :
                angle < 240  ? mapRange(angle, 180, 240, 218, 275) :
                angle < 300  ? mapRange(angle, 240, 300, 275, 330) :
                               mapRange(angle, 300, 360, 330, 360);
    };
    
    ////////////////////////////////////////ColorSelector starts
    class ColorSelector
    {
    	/**
    	 * Every selector reads the same selector image, radii and stroke attributes, so all
    	 * selectors share one look and differ only by index.
    	 */
    	ColorSelector(int index,TypedArray typedArray, HSPicker parent, int style)
    	{
    		m_index = index;
    		
    		Resources resources = HSPicker.this.getContext().getResources();
    		
    		BitmapDrawable csbd = (BitmapDrawable)typedArray.getDrawable(R.styleable.ColorPicker_cp2_selectorImage);
    		
    		// Both radii fall back to dimension resources when their attributes are missing.
    		int in_radius   = typedArray.getDimensionPixelSize(R.styleable.ColorPicker_cp4_inactiveRadius, resources.getDimensionPixelSize(R.dimen.col_selector_inactive_radius ));
    		
    		int ac_radius   = typedArray.getDimensionPixelSize(R.styleable.ColorPicker_cp3_activeRadius, resources.getDimensionPixelSize(R.dimen.col_selector_active_radius ));
    		
    	    float strokeWidth = typedArray.getDimensionPixelSize(R.styleable.ColorPicker_cp5_selectorStroke, resources.getDimensionPixelSize(R.dimen.col_selector_stroke_width));
    		
    		m_border_stroke_width = strokeWidth;
    		
    		m_Parent = parent;
    		
    		m_Col_Selector_Bmp = csbd.getBitmap();
    		
    		// Half the selector bitmap's size in whole pixels, used to centre the bitmap on m_Pos
    		// in onDraw.
    		m_BHalfW = m_Col_Selector_Bmp.getWidth() / 2;
    		
    		m_BHalfH = m_Col_Selector_Bmp.getHeight()/ 2;
    		
    		m_Selector_active_Radius 	= ac_radius;
    		
    		m_Selector_inactive_Radius 	= in_radius;
    		
    		m_Border_active_Paint.setStyle(Paint.Style.STROKE);
    		
    		m_Border_active_Paint.setColor(android.graphics.Color.WHITE);
    		
    		m_Border_active_Paint.setAntiAlias(true);
    		
    		m_Border_active_Paint.setStrokeWidth(m_border_stroke_width);
    		
    		m_Border_inactive_Paint.setStyle(Paint.Style.STROKE);
    		
    		m_Border_inactive_Paint.setColor(0xFFEEEEEE);
    		
    		m_Border_inactive_Paint.setAntiAlias(true);
    		
    		m_Border_inactive_Paint.setStrokeWidth(m_border_stroke_width);
    		
    		
    		m_Hinge_active_Paint.setStyle(Paint.Style.FILL);
    		
    		m_Hinge_active_Paint.setColor(android.graphics.Color.WHITE);
    		
    		m_Hinge_active_Paint.setAntiAlias(true);
    		
    		m_Hinge_inactive_Paint.setStyle(Paint.Style.FILL);
    		
    		m_Hinge_inactive_Paint.setColor(0xFFEEEEEE);
    		
    		m_Hinge_inactive_Paint.setAntiAlias(true);
    		
    		m_Hinge_active_Paint.setStrokeWidth(m_border_stroke_width);
    		
    		// m_Pos_hsv still holds its initial zeros here, so this is the colour before any
    		// setColor.
    		int color = getColor();
    		
    		m_Sele_Paint.setStyle(Paint.Style.FILL);
    		
    		m_Sele_Paint.setColor(color);
    		
    		m_Sele_Paint.setAntiAlias(true);
    		
    		m_baseMarkerActivePaint.setStyle(Paint.Style.FILL);
    		m_baseMarkerActivePaint.setColor(android.graphics.Color.WHITE);

    		m_baseMarkerInactivePaint.setStyle(Paint.Style.FILL);
    		m_baseMarkerInactivePaint.setColor(0xFFEEEEEE);

    	}
    	
    	//Stuff for Class ColorSelector only
    	private float 		  m_wheel_radius;
        /**
         * Copy of the parent's wheel centre, set by setWheelCentre.
         */
        private PointF        m_wheelCentre = new PointF();
        /**
         * Selector centre in view coordinates; setPosition keeps it within m_wheel_radius of the
         * centre.
         */
        private PointF        m_Pos = new PointF();
        private Paint         m_Sele_Paint = new Paint();
        private Paint         m_Border_active_Paint = new Paint();
        private Paint         m_Border_inactive_Paint = new Paint();
        private Paint         m_Hinge_active_Paint = new Paint();
        private Paint         m_Hinge_inactive_Paint = new Paint();
        
        /**
         * Reused triangle path, rebuilt on each drawBackGround.
         */
        private Path 		  hingPath = new Path();
        private boolean       m_isActive = false;
        private boolean       m_isBase   = false;
        /**
         * Hue in standard HSV degrees, saturation from 0 to 1 as distance over radius, and value,
         * which only setColor changes.
         */
        private float[] 	  m_Pos_hsv=new float[3];

        //For Base
        private float         m_baseXOffsetActive   = 0.f;
        /**
         * These base marker offsets are set in _calculatePositionFromColor to the radius times the
         * cosine and sine of baseAngle.
         */
        private float         m_baseYOffsetActive   = 0.f;
        private float         m_baseXOffsetInactive = 0.f;
        private float         m_baseYOffsetInactive = 0.f;
        
        private Path          m_baseMarkerActivePath   = new Path();
        private Path          m_baseMarkerInactivePath = new Path();
        
        private Paint         m_baseMarkerActivePaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint         m_baseMarkerInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        private final         float baseAngle = (float) Math.toRadians(65); // default rotation for base with respect to x-axis of color selector
        /**
         * Fraction of the selector radius below its centre where the base marker's inner tip sits.
         */
        private final         float baseHeight = 0.35f;

        private int 		  m_Selector_active_Radius;   
        private int 		  m_Selector_inactive_Radius; 
        private float         m_border_stroke_width;

        private HSPicker      m_Parent;
        private Bitmap 	      m_Col_Selector_Bmp;
        private int 		  m_index;
        private float m_BHalfW,m_BHalfH;
        

        
        //Functions
        int getRequiredWidth()
        {
        	// Diameter of the larger of the two selector circles; onMeasure uses it as the view's
        	// natural size.
        	return Math.max(m_Selector_inactive_Radius*2, m_Selector_active_Radius*2);
        }

        int getRequiredHeight()
        {
        	return getRequiredWidth();
        }

        /**
         * Turns m_Pos into hue and saturation: the angle runs counter-clockwise on screen, is
         * brought into 0..360, then is remapped by artisticToScientificSmooth; saturation is
         * distance over wheel radius.
         */
        void _calculateColorFromPosition()
        {
        	PointF relativePosition = new PointF (m_Pos.x - m_wheelCentre.x , m_Pos.y - m_wheelCentre.y);
        	
            // note: atan2 takes y first, def not a typo.
            // needs to be flipped around the X axis, so we don't flip the y value
            // to get the right hue value to match the angle
           
            // the angle of a vector from the centre of the wheel 
            // to the position of the touch event

        	double h = Math.atan2(relativePosition.y, relativePosition.x) * -1;
        	
            if(h >= 0 && h <= Math.PI)
            {
                h = Math.toDegrees(h);
            }
            else if (h < 0 && h >= -Math.PI)
            {
                // atan2 returns -π..π, and a negative angle becomes 180 plus the degrees of π + h,
                // which is 360 plus h. Example: h = -π/2 gives 180 + 90 = 270.
                h = 180 + Math.toDegrees(Math.PI + h);
            }

            // the distance between the touch position and the centre
            // can be anything from 0 to the radius of the wheel,
            // and it needs to be converted to a value between 0 and 1
            double s = relativePosition.length() / m_wheel_radius;
            
            
            // Because setPosition clamps m_Pos to the wheel, s stays between 0 and 1 when it calls
            // this.
            m_Pos_hsv[0] = (float)(artisticToScientificSmooth( h));
            m_Pos_hsv[1] = (float)(s);
            
            android.graphics.Color.HSVToColor(m_Pos_hsv);

            // The outer view's listener is read at each call, so a listener set after construction
            // still gets onChange.
            if ( m_Parent.m_change_listener != null)
            {
            	m_Parent.m_change_listener.onChange(m_index, m_Pos_hsv[0], m_Pos_hsv[1]);
            }
        };

        /**
         * Inverse of _calculateColorFromPosition: the hue goes back through
         * scientificToArtisticSmooth and is negated for screen y pointing down, and saturation
         * scales the wheel radius. Example: hue 0 with saturation 1 puts the selector on the
         * wheel's right edge.
         */
        void _calculatePositionFromColor()
        {
        	double radius = m_Pos_hsv[1] * m_wheel_radius;
        	double h = scientificToArtisticSmooth( m_Pos_hsv[0])* -1;
 
       	
        	m_Pos.x = m_wheelCentre.x + (float) (Math.cos( Math.toRadians(h)) * radius);
        	m_Pos.y = m_wheelCentre.y + (float) (Math.sin( Math.toRadians(h)) * radius);
        	
        	 // setPosition rebuilds the marker with these offsets without recomputing them, so
        	 // they come from the last run here, such as the one onSizeChanged triggers.
        	 float  sin_baseAngle = (float) Math.sin(baseAngle);
        	 float  cos_baseAngle = (float) Math.cos(baseAngle);
             m_baseXOffsetActive   = m_Selector_active_Radius * cos_baseAngle;
             m_baseYOffsetActive   = m_Selector_active_Radius * sin_baseAngle;
             m_baseXOffsetInactive = m_Selector_inactive_Radius * cos_baseAngle;
             m_baseYOffsetInactive = m_Selector_inactive_Radius * sin_baseAngle;

        	_calculateBaseMarkerFromPosition();
        };
        
        /**
         * Builds two marker shapes below m_Pos, one for each radius. From a tip 0.35 radius below
         * the centre, lines go to the two circle points at baseAngle either side of straight down,
         * joined by a quadratic curve with its control point 1.25 radius below. Example: radius 20
         * puts the tip 7 px down and the control point 25 px down.
         */
        void _calculateBaseMarkerFromPosition()
        {
            m_baseMarkerActivePath.reset();
            m_baseMarkerActivePath.moveTo(m_Pos.x, m_Pos.y + m_Selector_active_Radius * baseHeight);
            m_baseMarkerActivePath.lineTo(m_Pos.x + m_baseXOffsetActive, m_Pos.y + m_baseYOffsetActive);
            m_baseMarkerActivePath.quadTo(m_Pos.x, m_Pos.y + m_Selector_active_Radius * 1.25f, m_Pos.x - m_baseXOffsetActive, m_Pos.y + m_baseYOffsetActive);
            m_baseMarkerActivePath.lineTo(m_Pos.x, m_Pos.y + m_Selector_active_Radius * baseHeight);

            m_baseMarkerInactivePath.reset();
            m_baseMarkerInactivePath.moveTo(m_Pos.x, m_Pos.y + m_Selector_inactive_Radius * baseHeight);
            m_baseMarkerInactivePath.lineTo(m_Pos.x + m_baseXOffsetInactive, m_Pos.y + m_baseYOffsetInactive);
            m_baseMarkerInactivePath.quadTo(m_Pos.x, m_Pos.y + m_Selector_inactive_Radius * 1.25f, m_Pos.x - m_baseXOffsetInactive, m_Pos.y + m_baseYOffsetInactive);
            m_baseMarkerInactivePath.lineTo(m_Pos.x, m_Pos.y + m_Selector_inactive_Radius * baseHeight);
        }
        
        /**
         * Hue here is in the standard space. The fill paint, the position and the base marker all
         * follow, but unlike setPosition no listener is called.
         */
        void setColor(float h, float s, float v)
        {
        	m_Pos_hsv[0] = h;
        	m_Pos_hsv[1] = s;
        	m_Pos_hsv[2] = v;
        	m_Sele_Paint.setColor(android.graphics.Color.HSVToColor(m_Pos_hsv));
        	
        	_calculatePositionFromColor();
        	m_Parent.invalidate();
        };
        
        int getColor()
    	{
    		return android.graphics.Color.HSVToColor(m_Pos_hsv);
    	}
    	
    	/**
    	 * Radius and centre changes both re-place the selector from its colour, so colours survive
    	 * resizing while positions move.
    	 */
    	void setWheelRadius(float radius)
    	{
    		m_wheel_radius = radius;
    		_calculatePositionFromColor();
    		m_Parent.invalidate();
    	}
    	
    	void setWheelCentre(PointF centre)
    	{
    		m_wheelCentre.set(centre);
    		_calculatePositionFromColor();
    		m_Parent.invalidate();
    	}
    	
    	void setInactive()
    	{
    		m_isActive = false;
    		
    		// This is the outer view's listener field, reached directly from the inner class.
    		if( m_change_listener != null )
    			m_change_listener.onInactive(m_index);
    		
    		m_Parent.invalidate();
    	}

    	void resetAsBase()
    	{
    		m_isBase = false;
    		
    		if( m_change_listener != null )
    			m_change_listener.onResetBaseChange(m_index);
    		
    		m_Parent.invalidate();
    	}

    	void setActive()
    	{
    		m_isActive = true;
    		
    		// Reports the stored HSV, including the value, which only setColor changes.
    		if( m_change_listener != null )
    			m_change_listener.onActive(m_index, m_Pos_hsv[0],m_Pos_hsv[1],m_Pos_hsv[2]);
    		
    		m_Parent.invalidate();
    	}

    	void setAsBase()
    	{
    		m_isBase = true;
    		
    		if( m_change_listener != null )
    			m_change_listener.onBaseChange(m_index);
    		
    		m_Parent.invalidate();
    	}
    	
    	boolean isHit(PointF p)
    	{
    		PointF relativePosition = new PointF (p.x - m_Pos.x , p.y - m_Pos.y);
        	// Hits use the inactive radius, even while the selector is drawn at its active size.
        	return (relativePosition.length() <= m_Selector_inactive_Radius);
    	}

        /**
         * Points outside the wheel are projected onto its rim along the line from the centre.
         * Example: with radius 100, a touch 200 px right of the centre lands 100 px right.
         */
        void setPosition(PointF p)
    	{
        	PointF relativePosition = new PointF (p.x - m_wheelCentre.x , p.y - m_wheelCentre.y);
    		float relLength = relativePosition.length();
    		
    		if(relLength <= m_wheel_radius )
    		{
    			m_Pos.set(p);
    		}
    		else
    		{
    			relativePosition.x /= relLength;
    			relativePosition.y /= relLength;
    			m_Pos.x = m_wheelCentre.x  + relativePosition.x * m_wheel_radius;
    			m_Pos.y = m_wheelCentre.y  + relativePosition.y * m_wheel_radius;        		
    		}
    		
            _calculateColorFromPosition();
            _calculateBaseMarkerFromPosition();
            
            // The fill colour is refreshed with the new hue and saturation; the value is
            // unchanged.
            m_Sele_Paint.setColor(getColor());
            
            m_Parent.invalidate();
    	}
    	
    	PointF getBmpLeftTop(PointF p)
    	{
    		return new PointF ( p.x - m_BHalfW, p.y - m_BHalfH );        
    	}
    	
    	/**
    	 * Draws the hinge: a triangle from the wheel centre to two points either side of m_Pos,
    	 * perpendicular to the centre-to-selector direction, at the inactive radius plus half the
    	 * border stroke.
    	 */
    	void drawBackGround(Canvas canvas, boolean active)
    	{
    		PointF relativePosition = new PointF (m_Pos.x - m_wheelCentre.x , m_Pos.y - m_wheelCentre.y);
    		
    		float pointLen = relativePosition.length();
    		
    		relativePosition.x /= pointLen;
    		relativePosition.y /= pointLen;
    		
    		// perp1 and perp2 are the unit direction rotated by 90 degrees each way.
    		PointF perp1 = new PointF (relativePosition.y * -1.0f, relativePosition.x);
    		PointF perp2 = new PointF (relativePosition.y , relativePosition.x * -1.0f);
    		
    		float hingOffset = m_Selector_inactive_Radius + m_border_stroke_width * 0.5f;
    		
    		perp1.x = m_Pos.x + (perp1.x *hingOffset);
    		perp1.y = m_Pos.y + (perp1.y*hingOffset);
    		perp2.x = m_Pos.x + (perp2.x*hingOffset);
    		perp2.y = m_Pos.y + (perp2.y*hingOffset);
    		
    		hingPath.reset();
    		hingPath.moveTo(m_wheelCentre.x, m_wheelCentre.y);
    		hingPath.lineTo(perp1.x, perp1.y);
    		hingPath.lineTo(perp2.x, perp2.y);
    		hingPath.lineTo(m_wheelCentre.x, m_wheelCentre.y);
    		
    		if(active)
    			canvas.drawPath(hingPath, m_Hinge_active_Paint);
    		else
    			canvas.drawPath(hingPath, m_Hinge_inactive_Paint);
    	}
    	
    	/**
    	 * Active selectors use the larger radius and white paints, with the selector bitmap on
    	 * top; inactive ones use the smaller radius and light grey paints and no bitmap. The
    	 * border is stroked before the fill, so the fill covers the stroke's inner half.
    	 */
    	void onDraw(Canvas canvas)
    	{
    		PointF bmpT = getBmpLeftTop(m_Pos);
    		
    		if( m_isActive )
    		{
    			canvas.drawCircle(m_Pos.x,m_Pos.y, m_Selector_active_Radius, m_Border_active_Paint);
    			
    			canvas.drawCircle(m_Pos.x,m_Pos.y, m_Selector_active_Radius, m_Sele_Paint);
    			
    			if( m_isBase )
    			{
                    canvas.drawPath(m_baseMarkerActivePath, m_baseMarkerActivePaint);
    			}

    			canvas.drawBitmap(m_Col_Selector_Bmp, bmpT.x, bmpT.y, null);
    		}
    		else
    		{
    			canvas.drawCircle(m_Pos.x,m_Pos.y, m_Selector_inactive_Radius, m_Border_inactive_Paint);
    			
    			canvas.drawCircle(m_Pos.x,m_Pos.y, m_Selector_inactive_Radius, m_Sele_Paint);
    			
    			if( m_isBase )
    			{
    			    canvas.drawPath(m_baseMarkerInactivePath, m_baseMarkerInactivePaint);
    			}
    		}
    	}
    }
    ////////////////////////////////////////ColorSelector ends
}
