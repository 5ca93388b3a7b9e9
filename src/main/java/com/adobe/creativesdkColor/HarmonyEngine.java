/*
 * Wraps a native harmony controller that is reached through JNI. create builds the controller from
 * a HarmonyTheme and keeps its handle as a long. The other instance methods pass that handle to
 * native calls, and destroy frees it. Each instance method skips its native call while the handle
 * is 0, so calls made before create or after destroy do nothing. A color edit goes through
 * notifyColorChangedAtIndex, which updates one region and then re-applies the harmony. The static
 * ExtractColorFromImage needs no controller.
 */
package com.adobe.creativesdkColor;

import java.nio.ByteBuffer;

public class HarmonyEngine
{
    static {
        // The native library must be loaded before any native method here runs; the static block
        // loads it when the class is first initialized.
        System.loadLibrary("harmonycolorengine-jni");
    }

    public static native void ExtractColorFromImage(ByteBuffer imageData, int width, int height, ColorExtractRet result, int SelectionPolicy);
    private static native void updateRegionJNI(long controller_ptr, int index);
    private static native void resetBaseColorJNI(long controller_ptr);
    private static native void setHarmonyRuleJNI(long controller_ptr, int new_rule);
    private static native void updateFromHarmonyJNI(long controller_ptr);

    private static native long createHarmonyControllerJNI(HarmonyTheme theme);
    private static native void destroyHarmonyControllerJNI(long _harmonyController_ptr);

    private long _harmonyController_ptr = 0;

    public void create(HarmonyTheme selectedTheme) {
        _harmonyController_ptr = createHarmonyControllerJNI(selectedTheme);
    }

    public void destroy() {
        if(_harmonyController_ptr != 0)
            destroyHarmonyControllerJNI(_harmonyController_ptr);
        // Zeroing the handle makes a second destroy, and every later call, a no-op instead of
        // passing a freed handle to native code.
        _harmonyController_ptr = 0;
    }

    public void notifyColorChangedAtIndex(int index) {
        if(_harmonyController_ptr != 0) {
            updateRegionJNI(_harmonyController_ptr, index);
            // Re-applying the harmony right after the region update lets one edited color
            // propagate to the rest of the theme in a single call.
            updateFromHarmony();
        }
    }

    public void resetBaseColor() {
        if(_harmonyController_ptr != 0)
            resetBaseColorJNI(_harmonyController_ptr);
    }

    public void resetRule(Rule rule) {
        if(_harmonyController_ptr != 0)
            setHarmonyRuleJNI(_harmonyController_ptr, rule.nativeVal());
    }

    public void updateFromHarmony() {
        if(_harmonyController_ptr != 0)
            updateFromHarmonyJNI(_harmonyController_ptr);
    }

    public enum Rule {
        ANALOGOUS(0),
        MONOCHROMATIC(1),
        TRIAD(2),
        COMPLEMENTARY(3),
        COMPOUND(4),
        SHADES(5),
        CUSTOM(6);

        private int _val;
        Rule(int val) {
            _val = val;
        }

        /**
         * Linear search over the values. Any integer with no match, such as 7 or -1, maps to
         * CUSTOM rather than failing.
         */
        public static Rule fromVal(int from) {
            for(Rule rule : Rule.values())
                if(rule.nativeVal() == from)
                    return rule;

            return CUSTOM;
        }

        int nativeVal() {
            return _val;
        }
    }


    public enum Mood {
        CUSTOM(-1),
        DEFAULT(0),
        COLORFUL(0),
        BRIGHT(1),
        DARK(2),
        MUTE(3),
        DEEP(4)
        ;

        private final int id;
        Mood(int id) { this.id = id; }
        public int getValue() { return id; }
    }
}
