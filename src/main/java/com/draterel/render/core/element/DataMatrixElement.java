/*
 * Encodes the text as a square Data Matrix through ZXing's writer and surrounds the result with
 * two blank modules per side.
 */
package com.draterel.render.core.element;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.util.EnumMap;
import java.util.Map;

/** Data Matrix (type 102), square symbols in the smallest size that fits. */
public class DataMatrixElement extends Element2D {
  public int tickStyle;
  public int tickMarker;

  public DataMatrixElement() {
    super(102);
  }

  @Override
  protected BitMatrix encodeData(String d, String addon) throws Exception {
    Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
    hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE);
    // Any character above 0xFF switches to UTF-8 with the compact hint; Latin-1 text gets no
    // charset hint.
    if (!isLatin1(d)) {
      hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
      hints.put(EncodeHintType.DATA_MATRIX_COMPACT, Boolean.TRUE);
    }
    // pad adds 2 blank modules per side, so a 10x10 matrix becomes 14x14.
    return pad(new DataMatrixWriter().encode(d, BarcodeFormat.DATA_MATRIX, 0, 0, hints), 2);
  }
}
