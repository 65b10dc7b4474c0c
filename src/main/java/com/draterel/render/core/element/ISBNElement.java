package com.draterel.render.core.element;

import com.google.zxing.common.BitMatrix;

/** ISBN (13, +2: 46, +5: 14) as EAN-13 with the 978/979 prefix. */
public class ISBNElement extends ElementBase {
  /** Shows "ISBN" and the number as given instead of the EAN digits. */
  public boolean showLabels = true;

  public ISBNElement(int type) {
    super(type);
  }

  @Override
  protected BitMatrix encodeData(String d, String addon) throws Exception {
    String s = d.replace("-", "").replace(" ", "");
    if (s.length() == 9 || s.length() == 10) s = "978" + s.substring(0, 9);
    else if (!(s.length() == 12 || s.length() == 13) || !(s.startsWith("978") || s.startsWith("979")))
      throw new IllegalArgumentException(d);
    BitMatrix m = super.encodeData(s, addon);
    if (showLabels && label != null) label = "ISBN " + d;
    return m;
  }
}
