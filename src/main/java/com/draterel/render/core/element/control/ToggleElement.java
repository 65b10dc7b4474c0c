package com.draterel.render.core.element.control;

import com.draterel.render.core.element.ElementBase;

/** Type 51; no element type in the tree creates it. */
public class ToggleElement extends ElementBase {
  private boolean underline;

  public ToggleElement() {
    super(51);
  }

  public void setUnderline(boolean b) {
    underline = b;
  }
}
