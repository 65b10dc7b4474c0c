/*
 * Maps an element type number to a new element: ISBN, ISSN and UPC-E numbers share a subclass that
 * keeps the number, the three 2D types get their own classes, and the other listed types get a
 * plain ElementBase.
 */
package com.draterel.render.core.element;

import com.draterel.render.core.LayoutException;

/** Element for a LabelBlock type number. */
public final class ElementFactory {
  private ElementFactory() {}

  public static ElementBase create(int type) throws LayoutException {
    switch (type) {
      case 0: return new CodabarElement();
      case 13: case 14: case 46: return new ISBNElement(type);
      case 15: case 16: case 47: return new ISSNElement(type);
      case 43: case 44: case 45: return new UPCEElement(type);
      case 101: return new PDF417Element();
      case 102: return new DataMatrixElement();
      case 103: return new QRCodeElement();
      case 1: case 2: case 3: case 4: case 5: case 7: case 8: case 9: case 10: case 11: case 12:
      case 18: case 19: case 20: case 21: case 22: case 23: case 24: case 25: case 26:
      case 31: case 32: case 33: case 34: case 35: case 36: case 37: case 38: case 39:
      case 40: case 41: case 42:
        return new ElementBase(type);
      default:
        // Unlisted numbers, such as 6, 17 or 27-30, end here as a layout error.
        throw new LayoutException(LayoutException.ERROR_LAYOUT);
    }
  }
}
