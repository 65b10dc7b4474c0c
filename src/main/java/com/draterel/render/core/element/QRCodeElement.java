package com.draterel.render.core.element;

import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * QR Code (type 103). errorCorrectionLevel is 0-3 (L, M, Q, H); dataMode, the requested data mode,
 * is left to zxing's automatic mode choice.
 */
public class QRCodeElement extends Element2D {
  public int dataMode;
  public int subdivisions;
  public int errorCorrectionLevel;

  private static final ErrorCorrectionLevel[] LEVELS = {
      ErrorCorrectionLevel.L, ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H};

  public QRCodeElement() {
    super(103);
  }

  @Override
  protected BitMatrix encodeData(String d, String addon) throws Exception {
    d = utf8(d);
    ByteMatrix q = Encoder.encode(d, LEVELS[Math.max(0, Math.min(3, errorCorrectionLevel))],
        Collections.singletonMap(EncodeHintType.CHARACTER_SET, isLatin1(d) ? "ISO-8859-1" : "UTF-8")).getMatrix();
    BitMatrix m = new BitMatrix(q.getWidth(), q.getHeight());
    for (int y = 0; y < q.getHeight(); y++)
      for (int x = 0; x < q.getWidth(); x++) if (q.get(x, y) == 1) m.set(x, y);
    return pad(m, 4);
  }

  /**
   * The view hands over non-ASCII text as its UTF-8 bytes read as ISO-8859-1; such text goes back
   * to its characters, so it is encoded as the same bytes with a UTF-8 ECI that readers honour.
   */
  private static String utf8(String d) {
    boolean high = false;
    for (int i = 0; i < d.length(); i++) {
      if (d.charAt(i) > 0xFF) return d;
      high |= d.charAt(i) >= 0x80;
    }
    if (!high) return d;
    try {
      return StandardCharsets.UTF_8.newDecoder()
          .decode(ByteBuffer.wrap(d.getBytes(StandardCharsets.ISO_8859_1))).toString();
    } catch (CharacterCodingException e) {
      return d;
    }
  }
}
