package com.draterel.render.core.frame;

/** Content size of a label in pixels, without its outer margins. */
public class BoxFrame {
  private int width;
  private int height;

  public int getWidth() { return width; }

  public int getHeight() { return height; }

  public void setWidth(int w) { width = w; }

  public void setHeight(int h) { height = h; }
}
