package com.draterel.render.core.element;

/** Base of the 2D elements: square modules, no text. */
public abstract class Element2D extends ElementBase {
  protected Element2D(int type) {
    super(type);
  }

  protected static boolean isLatin1(String d) {
    for (int i = 0; i < d.length(); i++) if (d.charAt(i) > 0xFF) return false;
    return true;
  }
}
