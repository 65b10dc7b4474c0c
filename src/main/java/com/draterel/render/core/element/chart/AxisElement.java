package com.draterel.render.core.element.chart;

import com.draterel.render.core.element.ElementBase;

/** Base of the 2D elements: square modules, no text. */
public abstract class AxisElement extends ElementBase {
  protected AxisElement(int type) {
    super(type);
  }

  protected static boolean isLatin1(String d) {
    for (int i = 0; i < d.length(); i++) if (d.charAt(i) > 0xFF) return false;
    return true;
  }
}
