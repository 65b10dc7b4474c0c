package com.draterel.render.core;

/**
 * Conversion helpers between centimeters, inches and pixels at a given resolution
 * in dots per inch.
 *
 * <p>Integer results are truncated to whole pixels.</p>
 */
public class UnitConverter {

  /// Convert centimeters to inches (also turns dots per inch into dots per centimeter).
  public static float cmToInches(float f) {
    float x1 = 1 * f;
    x1 /= 2.54f;
    return x1;
  }

  /// Convert a pixel count j at i dots per inch into centimeters.
  public static float ratioInUnits(int i, int j) {
    float x1 = i;
    float x2 = j;
    return x2 / cmToInches(x1);
  }

  /// Convert to integer pixels; when b is false, results below 1 become 1.
  public static int toPixels(float f, boolean b) {
    if (!b /* No zero */ && (f < 1f))
      return 1;
    
    return (int) f;
  }

  /// Convert centimeters to integer pixels at i dots per inch.
  /// When b is false (no zero result allowed), values below 1 px are clamped.
  public static int scaleToPixels(int i, float f, boolean b) {
    int x1 = i;
    float x2 = f;
    int x3 = (int) (x2 * cmToInches(x1));
    
    if (!b /* No zero */ && (x3 < 1))
      return 1;
    
    return x3;
  }

  /// Convert a pixel count j at i dots per inch into inches.
  public static float ratioInCm(int i, int j) {
    return ratioInUnits(i, j) / 2.54f;
  }

  /// Convert inches to integer pixels at i dots per inch.
  public static int scaleToPixelsCm(int i, float f, boolean b) {
    double d = f;
    float x1 = (float) (d * 2.54) /* Inch -> Cm */;
    return scaleToPixels(i, x1, b);
  }

}
