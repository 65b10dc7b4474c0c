/*
 * LabelBlock stores the settings for one barcode-style label and turns them into a drawing when
 * render is called. Render loads the text and subtitle into an ElementParser, creates an element
 * for the current type through ElementFactory, and copies the type-specific fields onto that
 * element or onto parser options. It then checks and lays out the result through the BoxSize frame
 * and paints the background and frame on a Canvas. Lengths are kept as floats in the unit chosen
 * by layoutType (1 centimeters, 2 inches, anything else pixels) and are converted to pixels by
 * measure using dpi. Setters only store values, so nothing changes on screen until the next
 * render.
 */
package com.draterel.render.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.draterel.render.core.frame.BoxSize;
import com.draterel.render.core.element.ElementBase;
import com.draterel.render.core.element.ElementFactory;
import com.draterel.render.core.element.DataMatrixElement;
import com.draterel.render.core.element.PDF417Element;
import com.draterel.render.core.element.QRCodeElement;
import com.draterel.render.core.element.control.SpinnerElement;
import com.draterel.render.core.element.control.ToggleElement;
import com.draterel.render.core.element.Element2D;
import com.draterel.render.core.element.ISBNElement;
import com.draterel.render.core.element.UPCEElement;
import com.draterel.render.core.element.ISSNElement;
import com.draterel.render.core.element.CodabarElement;
import com.gs1.barcode.ElementParser;
import com.brivelio.style.ColorValue;
import com.brivelio.style.FontMetricsUtil;
import com.brivelio.style.FontSpec;

import java.io.Serializable;

/**
 * Single label definition with element data and layout settings.
 */
public class LabelBlock implements Serializable {
  /**
   * Shared counter, advanced after rendering while {@link ElementBase#counter} is set.
   */
  public static int renderCount;

  /**
   * Built once when the class loads. Index 2 is the family name for the four FontSpec fields,
   * index 1 is the default label and index 0 is the frame suffix text.
   */
  private static final String[] strings = new String[] {
      decode(""), decode(""),
      decode("")
  };


  // Element Block
  private boolean reversed;
  /**
   * Picks the element that ElementFactory builds and the branch of applyElementSettings that runs;
   * in render, type 26 forces mode 1.
   */
  private int type = -1; // element type
  private String text = ""; // element data
  private String subtitle = ""; // element data (second component)
  /**
   * Receives the pixel sizes, margins, element, fonts and colors, and does the layout checks and
   * the drawing.
   */
  private BoxSize frame = new BoxSize();
  /**
   * Holds the text and subtitle; render sets its escape and bracket options and
   * applyElementSettings sets element-specific options on it.
   */
  private ElementParser parser = new ElementParser();
  /**
   * Stays null until the first render, so the autoRotate margin override in applyLayout does
   * nothing when the constructor calls it.
   */
  private ElementBase element = null;
  private boolean visible = true;

  private float spacing = 0.4f;

  private float scale = 1f;

  private boolean wrap = true;

  /**
   * maxWidth goes to the element unconverted, while minHeight and maxHeight below pass through
   * measure.
   */
  private float maxWidth = 2.0f;
  private float minHeight = 1.0f;
  private float maxHeight = 1.0f;

  private int gap = 0; // UPCEElement

  // CodabarElement
  private char prefix = 'A';
  private char suffix = 'A';

  private float radius = 0.8f;
  private float textSize = 15.0f;
  private boolean underline = false; // ToggleElement

  // SpinnerElement
  private int orientation = 2;

  private boolean escapeEnabled = false;

  // DataMatrixElement, QRCodeElement, PDF417Element
  private int offsetX = 1;
  private int offsetY = 2;
  private int margin = 3;

  // PDF417Element
  private int dashLength = 5;
  private boolean dashed = false;

  private boolean customized = false;

  /**
   * For type 101 with customized set, these are combined as valueHigh * 100000 + valueLow, so 3
   * and 42 give 300042.
   */
  private int valueHigh = 0;
  private int valueLow = 0;

  // PDF417Element
  private int tickFlags = 0;

  // DataMatrixElement
  private int marker = 0;
  private boolean secondary = false;

  /**
   * Packed as (highBits << 16) + lowBits; the defaults 1 and 1 give 65537.
   */
  private int lowBits = 1;
  private int highBits = 1;
  private int lineStyle = 0;

  // QRCodeElement
  private int labelOffset = 0;
  private int subdivisions = 1;
  /**
   * The default 3 sends no alignment option for type 103; any other value is forwarded.
   */
  private int alignment = 3;

  // DataMatrixElement, QRCodeElement
  private int mode = 0;

  /**
   * Read only when mode is 2.
   */
  private int modeArg = 0;
  private int layoutType = 0;


  // Band Block
  private float totalWidth = 0f;
  private float totalHeight = 0f;
  private float innerLeft = 0f;
  private float innerTop = 0f;
  private float outerBottom = 0f;
  private float outerTop = 0f;
  private float outerRight = 0f;
  private float outerLeft = 0f;
  private float innerRight = 0f;
  private boolean autoRotate = false;
  private int rotationStep = 1;

  // Text & Char Block
  private ColorValue barColor = ColorValue.BLACK;
  private ColorValue backgroundColor = ColorValue.WHITE;
  private FontSpec font = new FontSpec(strings[2], Typeface.NORMAL, 12);
  private ColorValue textColor = ColorValue.BLACK;
  private ColorValue addonTextColor = ColorValue.BLACK;
  private boolean showLabels = true; // ISBNElement, ISSNElement
  private int labelStyle = 2;
  private String defaultLabel = strings[1];
  private FontSpec valueFont = new FontSpec(strings[2], Typeface.NORMAL, 12);
  private ColorValue centerAlign = ColorValue.BLACK;
  private int columnCount = 1;

  // Text Block
  private int dpi = 72;
  /**
   * Rotations 0 and 2 keep width and height when draw fills the background; any other value swaps
   * them.
   */
  private int rotation = 0;
  private int dividerIndex = -1;
  private int padding = 0;
  private boolean autoSpace = true;
  private FontSpec labelFont = new FontSpec(strings[2], Typeface.NORMAL, 24);

  // Char Block
  private boolean enabled = true;
  private int lineWidth = 3;
  private String suffixText = strings[0];
  private FontSpec titleFont = new FontSpec(strings[2], Typeface.NORMAL, 12);
  private ColorValue fillMode = ColorValue.RED;
  private int shadowSize = 0;

  // CodabarElement
  private float maxLabelWidth = -10000; // -1000 or below: use the default width


  //--------------------------------
  // Constructor
  //--------------------------------
  public LabelBlock() {
    // Takes a snapshot of the shared count before the layout with default values.
    // ElementBase.counter goes up only when renderCount was nonzero at construction.
    int count = renderCount;
    applyLayout();
    if (count != 0) ElementBase.counter++;
  }

  /// XOR-decode an embedded string constant.
  private static String decode(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 0) return s; // the stored strings are empty; the loop below needs one char
    int i = 0;
    do {
      int k;
      // The XOR key depends on the position modulo 5, so positions 0, 5, 10 and so on share a key.
      switch (i % 5) {
        case 0:
          k = 59;
          break;
        case 1:
          k = 10;
          break;
        case 2:
          k = 65;
          break;
        case 3:
          k = 91;
          break;
        default:
          k = 55;
          break;
      }
      cs[i] = (char) (cs[i] ^ k);
      i++;
    } while (i < cs.length);
    // Interning returns the pooled instance for equal contents.
    return new String(cs).intern();
  }

  /// Convert a value in the configured unit to pixels.
  private int measure(float f, boolean z) {
    // The boolean allows a zero result; when it is false, results under one pixel become 1. For
    // example, 5 cm at 72 dpi gives 5 * 72 / 2.54 ≈ 141.7, truncated to 141; in pixel mode 0.4
    // gives 0, or 1 when zero is not allowed.
    if (layoutType == 1) return UnitConverter.cmToPixels(dpi, f, z);
    if (layoutType == 2) return UnitConverter.inchesToPixels(dpi, f, z);
    return UnitConverter.toPixels(f, z);
  }

  /// Fill the label background and draw the frame; returns 0, or 65537 on failure.
  private int draw(Canvas g, Paint c, RectF r) {
    try {
      // Outer size in pixels is the frame's content size plus both outer margins on that axis.
      int x1 = frame.getWidth() + frame.outerLeft + frame.outerRight;
      int y1 = frame.getHeight() + frame.outerTop + frame.outerBottom;
      // The fill paint is always white here; backgroundColor reaches the frame in prepare instead.
      ColorValue.applyColor(ColorValue.WHITE, c);
      int x2 = (int) r.left;
      int y2 = (int) r.top;
      int w2, h2;
      // For quarter-turn rotations the rectangle takes height as width and width as height.
      if (rotation == 0 || rotation == 2) {
        w2 = x1;
        h2 = y1;
      } else {
        w2 = y1;
        h2 = x1;
      }
      g.drawRect(new RectF(x2, y2, x2 + w2, y2 + h2), c);
      if (renderCount != 0 && (rotation == 0 || rotation == 2))
        g.drawRect(new RectF(x2, y2, x2 + y1, y2 + x1), c);
      // Frame styling is copied just before frame.render, so setter calls between renders take
      // effect.
      frame.setEnabled(enabled);
      frame.setText(suffixText);
      frame.setFont(titleFont);
      frame.setFillColor(fillMode);
      frame.setLineWidth(lineWidth);
      frame.setShadowSize(shadowSize);
      frame.render(g, c, rotation, r);
      return 0;
    } catch (Exception e) {
      // Any exception while drawing becomes 65537; render ignores this return value, so such
      // failures do not reach the caller.
      return 65537;
    }
  }

  /// Update layout sizes based on the configured units.
  private void applyLayout() {
    // Content width/height without the outer margins
    float fw = totalWidth - outerLeft - outerRight;
    // Example: totalWidth 10 with outer margins 1 and 1 leaves 8 units of content.
    float fh = totalHeight - outerTop - outerBottom;
    // A result of zero or less leaves the frame's current width unchanged; the same holds for
    // height below.
    if (fw > 0)
      frame.setWidth(measure(fw, true));
    if (fh > 0)
      frame.setHeight(measure(fh, true));

    // Inner margins (at least 1 pixel)
    frame.innerLeft = measure(innerLeft, false);
    frame.innerTop = measure(innerTop, false);
    // Once an element exists, autoRotate replaces the measured inner margins with the minimum of
    // 1.
    if (element != null && autoRotate) { // auto rotation uses minimal inner margins
      frame.innerLeft = 1;
      frame.innerTop = 1;
    }

    // Outer margins (may be 0)
    frame.outerLeft = measure(outerLeft, true);
    frame.outerRight = measure(outerRight, true);
    frame.outerTop = measure(outerTop, true);
    frame.outerBottom = measure(outerBottom, true);

    // Heights and text size are measured allowing zero, so small values can truncate to 0 pixels.
    frame.minHeight = measure(minHeight, true);
    frame.maxHeight = measure(maxHeight, true);
    frame.textSize = measure(textSize, true);
  }

  /// Apply element settings from the configured fields.
  private int applyElementSettings() {
    // Snapshot of the shared count that selects the second width rule below.
    int count = renderCount;
    element.setVisible(visible);
    element.setMaxWidth(maxWidth);

    Paint p = new Paint();
    p.setAntiAlias(true);
    labelFont.applyToPaint(p);
    // The base label width is 5 pixels unless maxLabelWidth is above -1000.
    int w = 5;
    if (maxLabelWidth > -1000)
      w = measure(maxLabelWidth, true);
    if (!(Element2D.class.isInstance(element))) {
      // Font descent plus leading is rounded to the nearest pixel; for example 3.2 + 0.5 gives 4,
      // so w of 5 drops to 1.
      w -= (int)(FontMetricsUtil.getDescent(p) + FontMetricsUtil.getLeading(p) + .5);
      element.setWidth(w); // keep enough space for the label
    }
    // Reduces w again by (1 - ratio) times the innerTop pixels plus 0.9, truncated, and by the
    // descent and leading once more. With ratio 0.5 and innerTop of 4 px, the first part is 2. For
    // non-2D elements w has already been reduced above.
    if (Element2D.class.isInstance(element) || count != 0)
      element.setWidth(w - (int)((1.0 - element.getRatio()) * measure(innerTop, true) + 0.9) - (int)(FontMetricsUtil.getDescent(p) + FontMetricsUtil.getLeading(p) + .5));

    // These casts depend on ElementFactory returning the matching class for each type code; any
    // other class throws ClassCastException.
    if ((element.getType() == 43) || (element.getType() == 44) || (element.getType() == 45))
      ((UPCEElement) element).setGap(gap);

    if (element.usesSuffix())
      element.setSuffixSize(radius);

    if ((element.getType() == 13) || (element.getType() == 46) || (element.getType() == 14))
      ((ISBNElement) element).showLabels = showLabels;
    if ((element.getType() == 15) || (element.getType() == 16) || (element.getType() == 47))
      ((ISSNElement) element).showLabels = showLabels;

    if ((element.getType() == 3) || (element.getType() == 4)) {
      element.setScale(scale);
      element.setWrap(wrap);
    }

    // General flags
    if (element.getType() == 0) {
      ((CodabarElement) element).setPrefix(prefix);
      ((CodabarElement) element).setSuffix(suffix);
    }
    if (element.getType() == 51)
      ((ToggleElement) element).setUnderline(underline);
    if (element.getType() == 53)
      ((SpinnerElement) element).setOrientation(orientation);
    if ((element.getType() == 38) || (element.getType() == 37))
      element.setSpacing(spacing);

    // PDF417
    if (element.getType() == 101) {
      ((PDF417Element) element).rows = offsetX;
      ((PDF417Element) element).columns = offsetY;
      ((PDF417Element) element).cellMargin = margin;
      ((PDF417Element) element).gridLines = dashLength;
      ((PDF417Element) element).filled = dashed;
      // Without customized, type 101 stops after the element fields and sets no parser options.
      if (!customized)
        return 0;
      int i = (valueHigh * 100000 + valueLow);
      parser.getElements().setOption(2756608, i, 0);
      parser.getElements().setOption(2756609, tickFlags, 0);
      return 0;
    }

    // Data Matrix
    if (element.getType() == 102) {
      ((DataMatrixElement) element).tickStyle = offsetX;
      ((DataMatrixElement) element).tickMarker = marker;
      // Mode 1 and mode 2 send different options; only mode 2 passes modeArg.
      if (mode == 1)
        parser.getElements().setOption(2753537, 0, 0);
      else if (mode == 2)
        parser.getElements().setOption(2753538, modeArg, 0);
      if (!secondary)
        return 0;
      // Uses the same packing as the QR branch; the packed value and lineStyle are sent only when
      // secondary is set.
      int i = (highBits << 16) + lowBits;
      parser.getElements().setOption(2756608, i, 0);
      parser.getElements().setOption(2756609, lineStyle, 0);
      return 0;
    }

    // QR Code
    if (element.getType() == 103) {
      ((QRCodeElement) element).dataMode = offsetX;
      ((QRCodeElement) element).subdivisions = subdivisions;
      ((QRCodeElement) element).errorCorrectionLevel = offsetY;
      if (alignment != 3)
        parser.getElements().setOption(2753024, alignment, 0);
      if (mode == 1)
        parser.getElements().setOption(2753537, 0, 0);
      else if (mode == 2)
        parser.getElements().setOption(2753538, modeArg, 0);
      if (secondary) {
        int i = (highBits << 16) + lowBits;
        parser.getElements().setOption(2756608, i, 0);
      }
    }
    // Every path returns 0; render does not read this value.
    return 0;
  }

  /// Prepare and check internal data, raise exception on error.
  private int prepare() throws LayoutException {
    // The element must be attached before the syntax and range checks, and any nonzero check code
    // becomes ERROR_LAYOUT.
    frame.setElement(element);
    if (element.checkSyntax(parser) != 0)
      throw new LayoutException(LayoutException.ERROR_LAYOUT);

    if (element.checkRange(parser) != 0)
      throw new LayoutException(LayoutException.ERROR_LAYOUT);

    frame.labelFont = labelFont;
    frame.font = font;
    frame.prepareLayout(reversed, dividerIndex, padding, autoSpace);
    if (frame.bindParser(parser) != 0)
      throw new LayoutException(LayoutException.ERROR_LAYOUT);

    // The addon check runs only when the element uses a suffix and the parser has a non-empty one.
    if (element.usesSuffix() && (parser.getSuffix().length() > 0))
      if (frame.checkAddon(parser.selectTokens(false)) != 0)
        throw new LayoutException(LayoutException.ERROR_LAYOUT);

    // Tokens from selectTokens(true) and selectTokens(false) are passed together after the frame
    // is bound to the parser.
    frame.setData(parser.selectTokens(true), parser.selectTokens(false));
    frame.setBarColor(barColor);
    frame.setBackgroundColor(backgroundColor);
    frame.textColor = textColor;
    frame.addonTextColor = addonTextColor;
    frame.normalize();

    // Layout
    applyLayout();
    frame.finishLayout(reversed, dividerIndex, padding, autoSpace);
    frame.finish();

    // Inner size must be at least one pixel
    if ((frame.innerLeft < 1) || (frame.innerTop < 1))
      throw new LayoutException(LayoutException.ERROR_SIZE);
    // Runs last, after all sizes are final.
    frame.fitToBox(autoRotate, rotationStep);
    return 0;
  }

  public String getText() {
    return text;
  }

  public void setPrefix(char c) {
    prefix = c;
  }

  public void setSpacing(float f) {
    spacing = f;
  }

  public void setType(int i) {
    type = i;
  }

  /// Apply settings, lay out the element and draw it onto the canvas.
  public void render(Canvas g, Paint c, RectF r) throws LayoutException {
    // The count snapshot is taken before anything can change renderCount; it decides the early
    // return in mode 1 and the final increment.
    int count = renderCount;
    parser.getOptions().setEscapeEnabled(escapeEnabled);

    // Type 26 always runs in mode 1
    if (type == 26) mode = 1;
    // In mode 1, only types 26, 102 and 103 go on; other types return without drawing or an
    // exception.
    if (mode == 1) {
      if ((type != 26) && (type != 102) && (type != 103))
        return;
      parser.getOptions().setBracketMode(true);
      // In mode 1, render also returns silently when the shared count is nonzero or the parser
      // rejects the text.
      if (count != 0) return;
      if (!parser.isValid(text))
        return;
    }

    // Parser data must be set before the element is created and configured, because
    // applyElementSettings and prepare read from the parser.
    parser.setData(text, subtitle);
    element = ElementFactory.create(type);
    applyElementSettings();
    // Layout and validation errors reach the caller here as LayoutException.
    prepare();

    draw(g, c, r);
    // renderCount becomes the snapshot plus one only while ElementBase.counter is nonzero.
    if (ElementBase.counter != 0) renderCount = count + 1;
  }

  public void setBarColor(ColorValue c) {
    barColor = c;
  }

  public void setFont(FontSpec f) {
    font = f;
  }

  public void setText(String s) {
    text = s;
  }

  public void setReversed(boolean b) {
    reversed = b;
  }

  public void setSubtitle(String s) {
    subtitle = s;
  }

  /// Total label width in the configured unit (pixels, centimeters or inches).
  /// Converted from the current in-pixel width.
  public float computeWidth() {
    // Pixel layout returns the padded pixel width unchanged. In centimeter layout, 141 px at 72
    // dpi gives about 4.97.
    int x1 = frame.getWidth() + frame.outerLeft + frame.outerRight;
    if (layoutType == 0)
      return getPaddedWidth();
    if (layoutType == 1)
      return UnitConverter.pixelsToCm(dpi, x1);
    if (layoutType == 2)
      return UnitConverter.pixelsToInches(dpi, x1);
    // Any layoutType other than 0, 1 or 2 reports 0.
    return 0;
  }

  public void setSuffix(char c) {
    suffix = c;
  }

  public void setScale(float f) {
    scale = f;
  }

  public void setGap(int i) {
    gap = i;
  }

  public void setBackgroundColor(ColorValue c) {
    backgroundColor = c;
  }

  public void setLabelFont(FontSpec f) {
    labelFont = f;
  }

  public void setVisible(boolean b) {
    visible = b;
  }

  /// Total label height in the configured unit (pixels, centimeters or inches).
  /// Converted from the current in-pixel height.
  public float computeHeight() {
    // Follows the same unit rules as computeWidth, applied to the height and the top and bottom
    // margins.
    int y1 = frame.getHeight() + frame.outerTop + frame.outerBottom;
    if (layoutType == 0)
      return getPaddedHeight();
    if (layoutType == 1)
      return UnitConverter.pixelsToCm(dpi, y1);
    if (layoutType == 2)
      return UnitConverter.pixelsToInches(dpi, y1);
    return 0;
  }

  public void setMaxWidth(float f) {
    maxWidth = f;
  }

  public void setTextColor(ColorValue c) {
    textColor = c;
  }

  public void setWrap(boolean b) {
    wrap = b;
  }

  /// Total block width in pixels (including the outer margins).
  public int getPaddedWidth() {
    // This is the same sum that draw uses for the background width.
    return frame.getWidth() + frame.outerLeft + frame.outerRight;
  }

  public void setMinHeight(float f) {
    minHeight = f;
  }

  public void setOffsetX(int i) {
    offsetX = i;
  }

  public void setOffsetY(int i) {
    offsetY = i;
  }

  public void setAddonTextColor(ColorValue c) {
    addonTextColor = c;
  }

  public void setEscapeEnabled(boolean b) {
    escapeEnabled = b;
  }

  /// Total block height in pixels (including the outer margins).
  public int getPaddedHeight() {
    return frame.getHeight() + frame.outerTop + frame.outerBottom;
  }

  public void setMaxHeight(float f) {
    maxHeight = f;
  }

  public void setDashed(boolean b) {
    dashed = b;
  }

  public void setCustomized(boolean b) {
    customized = b;
  }

  public void setRadius(float f) {
    radius = f;
  }

  public void setTextSize(float f) {
    textSize = f;
  }

  public void setMargin(int i) {
    margin = i;
  }

  public void setSecondary(boolean b) {
    secondary = b;
  }

  public void setDashLength(int i) {
    dashLength = i;
  }

  public void setValueHigh(int i) {
    valueHigh = i;
  }

  public void setValueLow(int i) {
    valueLow = i;
  }

  public void setAutoRotate(boolean b) {
    autoRotate = b;
  }

  public void setTickFlags(int i) {
    tickFlags = i;
  }

  public void setAutoSpace(boolean b) {
    autoSpace = b;
  }

  public void setMarker(int i) {
    marker = i;
  }

  public void setLowBits(int i) {
    lowBits = i;
  }

  public void setHighBits(int i) {
    highBits = i;
  }

  public void setLineStyle(int i) {
    lineStyle = i;
  }

  public void setLabelOffset(int i) {
    labelOffset = i;
  }

  public void setSubdivisions(int i) {
    subdivisions = i;
  }

  public void setAlignment(int i) {
    alignment = i;
  }

  /**
   * Mode 1 and mode 2 change the parser options for types 102 and 103, and mode 1 also gates
   * render.
   */
  public void setMode(int i) {
    mode = i;
  }

  public void setModeArg(int i) {
    modeArg = i;
  }

  /**
   * Chooses the unit for every stored length, both in measure and in computeWidth and
   * computeHeight.
   */
  public void setLayoutType(int i) {
    layoutType = i;
  }

  public void setRotationStep(int i) {
    rotationStep = i;
  }

  public void setDpi(int i) {
    dpi = i;
  }

  /**
   * Read only by draw when it sizes the background and when it passes the rotation to
   * frame.render.
   */
  public void setRotation(int i) {
    rotation = i;
  }

  public void setPadding(int i) {
    padding = i;
  }

  public void setTotalWidth(float f) {
    totalWidth = f;
  }

  public void setTotalHeight(float f) {
    totalHeight = f;
  }

  public void setInnerLeft(float f) {
    innerLeft = f;
  }

  public void setInnerTop(float f) {
    innerTop = f;
  }

  public void setOuterLeft(float f) {
    outerLeft = f;
  }

  public void setOuterRight(float f) {
    outerRight = f;
  }

  public void setOuterTop(float f) {
    outerTop = f;
  }

  public void setOuterBottom(float f) {
    outerBottom = f;
  }

  /**
   * Values of -1000 or below keep the 5-pixel base width in applyElementSettings.
   */
  public void setMaxLabelWidth(float f) {
    maxLabelWidth = f;
  }
}
