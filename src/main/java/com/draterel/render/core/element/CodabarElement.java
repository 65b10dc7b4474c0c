/*
 * Encodes Codabar data, wrapped in the prefix and suffix start/stop characters, into one module
 * row with ten blank modules on each side.
 */
package com.draterel.render.core.element;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;

/** Codabar (type 0) with start and stop characters A-D. */
public class CodabarElement extends ElementBase {
  private char prefix = 'A';
  private char suffix = 'A';

  public CodabarElement() {
    super(0);
  }

  public void setPrefix(char c) {
    prefix = c;
  }

  public void setSuffix(char c) {
    suffix = c;
  }

  @Override
  protected BitMatrix encodeData(String d, String addon) throws Exception {
    // Only digits and $:/.+- pass; the label holds the data without the start and stop characters.
    if (!d.matches("[0-9$:/.+-]+")) throw new IllegalArgumentException(d);
    label = d;
    return row(new CodaBarWriter().encode(prefix + d + suffix), 10);
  }
}
