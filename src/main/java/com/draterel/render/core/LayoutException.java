package com.draterel.render.core;

/** Raised when a label cannot be laid out: data the symbology can't carry, or a size below one pixel. */
public class LayoutException extends Exception {
  public static final int ERROR_LAYOUT = 1;
  public static final int ERROR_SIZE = 2;

  public LayoutException(int code) {
    super(code == ERROR_SIZE ? "label size below one pixel" : "data can't be laid out for this symbology");
  }
}
