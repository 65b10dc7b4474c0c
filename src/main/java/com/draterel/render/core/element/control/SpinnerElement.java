package com.draterel.render.core.element.control;

import com.draterel.render.core.element.ElementBase;

/** Type 53; no element type in the tree creates it. */
public class SpinnerElement extends ElementBase {
  private int orientation;

  public SpinnerElement() {
    super(53);
  }

  public void setOrientation(int i) {
    orientation = i;
  }
}
