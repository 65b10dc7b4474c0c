package com.draterel.render.core.frame;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.brivelio.style.ColorValue;
import com.brivelio.style.FontSpec;
import com.draterel.render.core.LayoutException;
import com.draterel.render.core.element.ElementBase;
import com.draterel.render.core.element.Element2D;
import com.google.zxing.common.BitMatrix;
import com.gs1.barcode.ElementParser;

/**
 * Lays out an element's module matrix and paints it onto a Canvas.
 *
 * <p>Horizontal margins are outerLeft/outerRight, vertical ones outerTop/outerBottom (as LabelBlock
 * sums them). innerLeft is the module width, innerTop the bar height of linear symbols. A width or
 * height set before finishLayout is the target box: linear symbols shrink their module to fit the
 * width, and with fitToBox(true, step) the module is fitted to the whole box. The symbol is
 * centred horizontally (2D: also vertically), the text goes under the bars.
 */
public class BoxSize extends BoxFrame {
  public int outerLeft;
  public int outerRight;
  public int outerTop;
  public int outerBottom;
  public int innerLeft = 1;
  public int innerTop = 1;
  /** ITF-14 bearer bar thickness, top (maxHeight) and bottom (minHeight). */
  public int minHeight;
  public int maxHeight;
  public int textSize;
  public FontSpec labelFont;
  public FontSpec font;
  public ColorValue textColor = ColorValue.BLACK;
  public ColorValue addonTextColor = ColorValue.BLACK;

  private ElementBase element;
  private int[] primary;
  private int[] secondary;
  private ColorValue barColor = ColorValue.BLACK;
  private ColorValue backColor = ColorValue.WHITE;
  private boolean showText = true;
  private BitMatrix matrix;
  private String label;
  private int targetWidth;
  private int targetHeight;
  private int module = 1;
  private int topBearer;
  private int bottomBearer;
  private int textGap;
  private int textAscent;
  private int textHeight;

  public void setElement(ElementBase e) { element = e; }

  public void prepareLayout(boolean reversed, int divider, int padding, boolean autoSpace) {
    showText = autoSpace;
  }

  /** Splits the parser's tokens into data and add-on; non-zero when there is no data. */
  public int bindParser(ElementParser parser) {
    int[] t = parser.getTokens();
    if (t == null || t.length == 0) return 1;
    parser.setTokens(t);
    return parser.selectTokens(true) == null || parser.selectTokens(true).length == 0 ? 1 : 0;
  }

  /** Checks the add-on tokens: 2 or 5 digits. */
  public int checkAddon(int[] addon) {
    if (addon == null || addon.length != 2 && addon.length != 5) return 1;
    for (int c : addon) if (c < '0' || c > '9') return 1;
    return 0;
  }

  public void setData(int[] primary, int[] secondary) {
    this.primary = primary;
    this.secondary = secondary;
  }

  /** Bar colour. */
  public void setBarColor(ColorValue c) { barColor = c; }

  /** Background colour. */
  public void setBackgroundColor(ColorValue c) { backColor = c; }

  /** Encodes the data into the module matrix. */
  public void normalize() throws LayoutException {
    matrix = element.encode(primary, secondary);
    label = element.label();
  }

  public void finishLayout(boolean reversed, int divider, int padding, boolean autoSpace) {
    targetWidth = getWidth();
    targetHeight = getHeight();
    module = Math.max(1, innerLeft);
    if (!is2D() && targetWidth > 0 && matrix.getWidth() * module > targetWidth)
      module = Math.max(1, targetWidth / matrix.getWidth());
    innerLeft = module;
    boolean bearers = element.getType() == 18;
    topBearer = bearers ? Math.max(1, maxHeight) : 0;
    bottomBearer = bearers ? Math.max(1, minHeight) : 0;
  }

  /** Final content size from the module size, bar height and text. */
  public void finish() {
    int w = matrix.getWidth() * module;
    int h;
    if (is2D()) {
      h = matrix.getHeight() * module;
    } else {
      h = topBearer + innerTop + bottomBearer;
      if (hasText()) {
        Paint p = new Paint();
        if (labelFont != null) labelFont.applyToPaint(p);
        Paint.FontMetricsInt fm = p.getFontMetricsInt();
        textAscent = -fm.ascent;
        textHeight = fm.descent - fm.ascent;
        textGap = Math.max(2, module);
        h += textGap + textHeight;
      }
    }
    setWidth(Math.max(w, targetWidth));
    setHeight(Math.max(h, targetHeight));
  }

  /** With auto set, fits the module to the target box (in whole steps), then sizes again. */
  public void fitToBox(boolean auto, int step) {
    if (!auto || targetWidth <= 0 && targetHeight <= 0) return;
    step = Math.max(1, step);
    int fit = Integer.MAX_VALUE;
    if (targetWidth > 0) fit = targetWidth / matrix.getWidth();
    if (is2D() && targetHeight > 0) fit = Math.min(fit, targetHeight / matrix.getHeight());
    if (fit == Integer.MAX_VALUE) return;
    module = Math.max(step, fit / step * step);
    innerLeft = module;
    finish();
  }

  // The caption parts are set but not drawn: the caption text is a hidden string.
  public void setEnabled(boolean b) {}

  public void setText(String s) {}

  public void setFont(FontSpec f) {}

  public void setFillColor(ColorValue c) {}

  public void setLineWidth(int i) {}

  public void setShadowSize(int i) {}

  /**
   * Paints at r.left/r.top; rotation 0-3 turns the label by that many quarter turns clockwise. Values 1 and 2
   * turn it within its box at r. Value 3 (the views' vertical barcodes) turns the canvas about the view's corner,
   * as a view turning its own canvas would, and takes r and the margins in that turned canvas: the views' negative
   * outerLeft (offsetX) is where the symbol starts, counted up from the corner, so the symbol runs from there
   * toward the view's top instead of being centred in the box the negative margin widened.
   */
  public void render(Canvas g, Paint c, int rotation, RectF r) {
    int w = getWidth(), h = getHeight();
    int tw = w + outerLeft + outerRight, th = h + outerTop + outerBottom;
    g.save();
    if (rotation == 3) {
      g.rotate(270);
    }
    g.translate(r.left, r.top);
    if (rotation == 1) {
      g.translate(th, 0);
      g.rotate(90);
    } else if (rotation == 2) {
      g.translate(tw, th);
      g.rotate(180);
    }
    g.translate(outerLeft, outerTop);
    c.setStyle(Paint.Style.FILL);
    ColorValue.applyColor(backColor, c);
    g.drawRect(0, 0, w, h, c);

    ColorValue.applyColor(barColor, c);
    int mw = matrix.getWidth(), mh = matrix.getHeight();
    int x0 = rotation == 3 ? 0 : (w - mw * module) / 2;
    int y0 = is2D() ? (h - mh * module) / 2 : topBearer;
    for (int y = 0; y < mh; y++) {
      int top = is2D() ? y0 + y * module : y0 + y * innerTop / mh;
      int bottom = is2D() ? top + module : y0 + (y + 1) * innerTop / mh;
      for (int x = 0; x < mw; x++) {
        if (!matrix.get(x, y)) continue;
        int e = x;
        while (e < mw && matrix.get(e, y)) e++;
        g.drawRect(x0 + x * module, top, x0 + e * module, bottom, c);
        x = e;
      }
    }
    if (topBearer > 0) {
      g.drawRect(x0, 0, x0 + mw * module, topBearer, c);
      g.drawRect(x0, topBearer + innerTop, x0 + mw * module, topBearer + innerTop + bottomBearer, c);
    }
    if (hasText()) {
      if (labelFont != null) labelFont.applyToPaint(c);
      ColorValue.applyColor(textColor, c);
      c.setTextAlign(Paint.Align.CENTER);
      g.drawText(label, x0 + mw * module / 2f, topBearer + innerTop + bottomBearer + textGap + textAscent, c);
    }
    g.restore();
  }

  private boolean is2D() {
    return element instanceof Element2D;
  }

  private boolean hasText() {
    return showText && label != null && !label.isEmpty() && !is2D();
  }
}
