/*
 * Holds a hue, saturation and value stored as fractions, which the accessors scale to 360, 100 and
 * 100. When it is linked to a Color, each read first calls its update_HSV, and each change calls
 * its valueChanged with Color.HSV.
 */
package com.adobe.creativesdkColor;

public class HSVColor{
	protected double _rawH;
	protected double _rawS;
	protected double _rawV;
	private Color _c; 
	
	protected double rawS() { if (_c != null) _c.update_HSV(); return _rawS; }
	protected double rawV() { if (_c != null) _c.update_HSV(); return _rawV; }
	
	//Hue [0,360]
	public double h() { if (_c != null) _c.update_HSV(); return _rawH*360; }
	//Saturation [0,100]
	public double s() { if (_c != null) _c.update_HSV(); return _rawS*100; }
	//Value [0,100]
	public double v() { if (_c != null) _c.update_HSV(); return _rawV*100; }
	
	public HSVColor(Color col){_c = col; _rawH = _rawS = _rawS = 0;}
	protected void setRawValue(double rawH, double rawS ,double rawV)
	{
		if(rawH != _rawH || rawS != _rawS || rawV != _rawV)
		{
			// Saturation and value are clamped to 0..1, but hue is stored unclamped. Example:
			// setValue(400, 120, 50) stores 400/360, 1 and 0.5.
			_rawH = rawH + 0;
			
			if(rawS < 0)_rawS = 0;
			else if(rawS > 1)_rawS = 1;
			else _rawS = rawS;
			if(rawV < 0)_rawV = 0;
			else if(rawV > 1)_rawV = 1;
			else _rawV = rawV;
			
			 if (_c != null) _c.valueChanged(Color.HSV);
		}	
	}
	//Sets HSV values and Updates all other color model values.
	public void setValue(double H, double S , double V) 
	{ 
		setRawValue(H/360, S/100, V/100);
	}
}
