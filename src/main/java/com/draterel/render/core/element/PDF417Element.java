package com.draterel.render.core.element;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.StandardCharsets;

/**
 * PDF417 (type 101). columns is the error correction level (0-8); the column count is chosen so
 * the symbol comes out as near square as it can (rows are three modules high).
 */
public class PDF417Element extends Element2D {
  public int rows;
  public int columns;
  public int cellMargin;
  public int gridLines;
  public boolean filled;

  public PDF417Element() {
    super(101);
  }

  @Override
  protected BitMatrix encodeData(String d, String addon) throws Exception {
    byte[][] best = null;
    for (int c = 1; c <= 30; c++) {
      PDF417 p = new PDF417(false);
      p.setDimensions(c, c, 90, 3);
      p.setEncoding(isLatin1(d) ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
      try {
        p.generateBarcodeLogic(d, Math.max(0, Math.min(8, columns)), !isLatin1(d));
      } catch (WriterException e) {
        continue;
      }
      byte[][] m = p.getBarcodeMatrix().getMatrix();
      if (best == null || Math.max(m[0].length, 3 * m.length) < Math.max(best[0].length, 3 * best.length)) best = m;
    }
    if (best == null) throw new WriterException("data does not fit PDF417");
    // zxing keeps the rows bottom-up
    int n = best.length;
    BitMatrix r = new BitMatrix(best[0].length, 3 * n);
    for (int y = 0; y < n; y++)
      for (int x = 0; x < best[y].length; x++) if (best[y][x] == 1) r.setRegion(x, 3 * (n - 1 - y), 1, 3);
    return pad(r, 2);
  }
}
