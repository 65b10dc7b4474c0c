/*
 * Wraps one packed Android color int and applies it to a Paint. A color comes either from a packed
 * ARGB int, used as given, or from red, green and blue parts, which Color.rgb packs with full
 * alpha. applyColor leaves the paint untouched when the color is null; otherwise the color first
 * clears any shader so the plain color shows. toString unpacks the channels through Color.
 */
package com.brivelio.style;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * A color. This class tracks Android color values.
 */
public class ColorValue {

    /**
     * constant for black
     */
    public static ColorValue BLACK = new ColorValue(0xFF000000);

    /**
     * constant for grey
     */
    public static ColorValue GRAY = new ColorValue(0xFF888888);

    /**
     * constant for light grey
     */
    public static ColorValue LIGHT_GRAY = new ColorValue(0xFFCCCCCC);

    /**
     * constant for dark grey
     */
    public static ColorValue DARK_GRAY = new ColorValue(0xFF444444);

    /**
     * constant for white
     */
    public static ColorValue WHITE = new ColorValue(0xFFFFFFFF);

    /**
     * constant for blue
     */
    public static ColorValue BLUE = new ColorValue(0xFF0000FF);

    /**
     * constant for yellow
     */
    public static ColorValue YELLOW = new ColorValue(0xFFFFFF00);

    /**
     * constant for green
     */
    public static ColorValue GREEN = new ColorValue(0xFF00FF00);

    /**
     * constant for pink
     */
    public static ColorValue PINK = new ColorValue(0xFFFFAFAF);

    /**
     * constant for red
     */
    public static ColorValue RED = new ColorValue(0xFFFF0000);

    /**
     * constant for orange
     */
    public static ColorValue ORANGE = new ColorValue(0xFFFFC800);

    /**
     * Whether built from components or from packed ints, each constant ends up as one packed int,
     * and every packed form here carries alpha 0xFF.
     */
    public static final ColorValue MAROON = new ColorValue(128, 0, 0);
    public static final ColorValue CRIMSON = new ColorValue(192, 0, 0);
    public static final ColorValue LIGHT_RED = new ColorValue(0xFFFF4040);
    public static final ColorValue SALMON = new ColorValue(0xFFFF8080);
    public static final ColorValue OLIVE = new ColorValue(128, 128, 0);
    public static final ColorValue DARK_YELLOW = new ColorValue(192, 192, 0);
    public static final ColorValue LIGHT_YELLOW = new ColorValue(255, 255, 64);
    public static final ColorValue PALE_YELLOW = new ColorValue(0xFFFFFF80);
    public static final ColorValue DARK_GREEN = new ColorValue(0, 128, 0);
    public static final ColorValue MEDIUM_GREEN = new ColorValue(0, 192, 0);
    public static final ColorValue LIGHT_GREEN = new ColorValue(0xFF40FF40);
    public static final ColorValue PALE_GREEN = new ColorValue(0xFF80FF80);
    public static final ColorValue TEAL = new ColorValue(0, 128, 128);
    public static final ColorValue CYAN_DARK = new ColorValue(0, 192, 192);
    public static final ColorValue CYAN_LIGHT = new ColorValue(0xFF40FFFF);
    public static final ColorValue CYAN_PALE = new ColorValue(0xFF80FFFF);
    public static final ColorValue NAVY = new ColorValue(0, 0, 128);
    public static final ColorValue BLUE_DARK = new ColorValue(0, 0, 192);
    public static final ColorValue BLUE_LIGHT = new ColorValue(0xFF4040FF);
    public static final ColorValue BLUE_PALE = new ColorValue(0xFF8080FF);
    public static final ColorValue PURPLE = new ColorValue(128, 0, 128);
    public static final ColorValue MAGENTA_DARK = new ColorValue(192, 0, 192);
    public static final ColorValue MAGENTA_LIGHT = new ColorValue(0xFFFF40FF);
    public static final ColorValue MAGENTA_PALE = new ColorValue(0xFFFF80FF);

    /**
     * Holds alpha as well as red, green and blue, in Android's packed ARGB layout.
     */
    private int rgb;

    /**
     * The no-argument form gives 0, which is fully transparent black.
     */
    public ColorValue() {
        rgb = 0;
    }

    public ColorValue(int argb) {
        rgb = argb;
    }

    /**
     * Color.rgb sets alpha to 255, so (0, 128, 0) yields 0xFF008000.
     */
    public ColorValue(int r, int g, int b) {
        rgb = Color.rgb(r, g, b);
    }

    public int getAlpha() {
        return Color.alpha(rgb);
    }

    /**
     * The shader is cleared first because a Paint with a shader draws the shader's colors instead
     * of the flat color.
     */
    public void applyToPaint(Paint paint) {
        paint.setShader(null);
        paint.setColor(rgb);
    }

    public static void applyColor(ColorValue color, Paint paint) {
        if (color == null) {
            return;
        }
        color.applyToPaint(paint);
    }

    /**
     * Channels print as decimals from 0 to 255, so WHITE gives r: 255, g: 255, b:255, alpha:255.
     */
    public String toString() {
        return "AndroidColor color: r: " + Color.red(rgb) + ", g: " + Color.green(rgb) + ", b:" +
               Color.blue(rgb) + ", alpha:" + getAlpha();
    }
}
