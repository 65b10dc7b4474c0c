package com.draterel.render.core.element;

import com.google.zxing.common.BitMatrix;

/** UPC-E (43, +2: 44, +5: 45); six digits get the number system set by the gap (0 or 1). */
public class UPCEElement extends ElementBase {
  private int gap;

  public UPCEElement(int type) {
    super(type);
  }

  public void setGap(int i) {
    gap = i;
  }

  @Override
  protected BitMatrix encodeData(String d, String addon) throws Exception {
    return super.encodeData(d.length() == 6 ? gap + d : d, addon);
  }
}
