package com.draterel.render.core.element;

import com.google.zxing.common.BitMatrix;

/** ISSN (15, +2: 16, +5: 47) as EAN-13 977 + seven digits + 00. */
public class ISSNElement extends ElementBase {
  /** Shows "ISSN" and the number as given instead of the EAN digits. */
  public boolean showLabels = true;

  public ISSNElement(int type) {
    super(type);
  }

  @Override
  protected BitMatrix encodeData(String d, String addon) throws Exception {
    String s = d.replace("-", "").replace(" ", "");
    if (s.length() != 7 && s.length() != 8) throw new IllegalArgumentException(d);
    BitMatrix m = super.encodeData("977" + s.substring(0, 7) + "00", addon);
    if (showLabels && label != null) label = "ISSN " + d;
    return m;
  }
}
