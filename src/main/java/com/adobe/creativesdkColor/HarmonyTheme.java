/*
 * Holds five colors, a base color index and a harmony rule, which HarmonyEngine hands to its
 * native controller. The protected getters expose these values, with the rule given as its native
 * integer. The rule starts as CUSTOM and can be set either as a Rule or as a native integer;
 * fromVal maps an unknown integer to CUSTOM.
 */
package com.adobe.creativesdkColor;

public class HarmonyTheme
{
    public static final int NUMBER_OF_COLORS = 5;

    private Color[] m_Colors = new Color[NUMBER_OF_COLORS];
    private int m_baseColorIndex;
    private int m_HarmonyRule;
    private HarmonyEngine.Rule m_rule;
    public HarmonyTheme()
    {
        for(int i = 0; i < NUMBER_OF_COLORS; i++)
            m_Colors[i] = new Color(i);
        
        m_baseColorIndex = 0;
        m_rule = HarmonyEngine.Rule.CUSTOM;
    }
    
    public Color getColor(int i)
    {
        // Throws ArrayIndexOutOfBoundsException for i outside 0 to 4.
        return m_Colors[i];
    }

    public void setHarmonyRule(HarmonyEngine.Rule rule) {
        m_rule = rule;
    }

    protected HSVColor getHSVColor(int i)
    {
        return m_Colors[i].hsv();
    }

    protected int getHarmonyRule()
    {
        return m_rule.nativeVal();
    }

    protected int numberOfColors()
    {
        return m_Colors.length;
    }

    protected int baseColorIndex()
    {
        return m_baseColorIndex;
    }

    public void setBaseColorIndex(int newIndex)
    {
        // Stored without a range check.
        m_baseColorIndex = newIndex;
    }

    protected void setHarmonyRule(int rule)
    {
        m_rule = HarmonyEngine.Rule.fromVal(rule);
    }
}
