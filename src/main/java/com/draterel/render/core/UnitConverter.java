package com.draterel.render.core;

/**
 * Conversion helpers between centimeters, inches and pixels at a given resolution
 * in dots per inch.
 *
 * <p>Integer results are truncated to whole pixels.</p>
 */
public class UnitConverter {

  /// Convert centimeters to inches (also turns dots per inch into dots per centimeter).
  public static float cmToInches(float cm) {
    return cm / 2.54f;
  }

  /// Convert a pixel count at dpi dots per inch into centimeters.
  public static float pixelsToCm(int dpi, int pixels) {
    return pixels / cmToInches(dpi);
  }

  /// Convert to integer pixels; when allowZero is false, results below 1 become 1.
  public static int toPixels(float value, boolean allowZero) {
    if (!allowZero /* No zero */ && (value < 1f))
      return 1;
    
    return (int) value;
  }

  /// Convert centimeters to integer pixels at dpi dots per inch.
  /// When allowZero is false (no zero result allowed), values below 1 px are clamped.
  public static int cmToPixels(int dpi, float cm, boolean allowZero) {
    int pixels = (int) (cm * cmToInches(dpi));
    
    if (!allowZero /* No zero */ && (pixels < 1))
      return 1;
    
    return pixels;
  }

  /// Convert a pixel count at dpi dots per inch into inches.
  public static float pixelsToInches(int dpi, int pixels) {
    return pixelsToCm(dpi, pixels) / 2.54f;
  }

  /// Convert inches to integer pixels at dpi dots per inch.
  public static int inchesToPixels(int dpi, float inches, boolean allowZero) {
    float cm = (float) (inches * 2.54) /* Inch -> Cm */;
    return cmToPixels(dpi, cm, allowZero);
  }

}
