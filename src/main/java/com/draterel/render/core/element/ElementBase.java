/*
 * Turns parsed data tokens into a BitMatrix of modules for one fixed element type. encode converts
 * the tokens to strings, sends type 26 to the GS1-128 path and every other type to encodeData,
 * which a subclass may override, and wraps any other failure in a LayoutException. Each encodeData
 * branch sets label as a side effect, and the setters store options that its helpers read.
 */
package com.draterel.render.core.element;

import com.draterel.render.core.LayoutException;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCEWriter;
import com.gs1.barcode.ElementParser;
import com.syderix.print.core.model.BarElement;
import com.syderix.print.core.symbology.code11.Code11Writer;
import com.syderix.print.core.symbology.code128.Code128Mapper;
import com.syderix.print.core.symbology.code128.Code128Writer;

import java.util.Collections;

/**
 * A barcode element of one type: its settings, and the encoding of the data tokens into a module
 * matrix (plain Java; the frame paints it). This class serves the linear types; 2D types extend
 * Element2D. Type 36 (USPS Intelligent Mail) is refused.
 */
public class ElementBase {
  /** Guard counter; stays 0. */
  public static int counter;

  /**
   * Blank modules that row puts on each side of every single-row symbol, so 95 modules become a
   * matrix 115 wide.
   */
  private static final int QUIET = 10;

  /**
   * Fixed at construction; it chooses the encodeData branch, whether an add-on is passed, and the
   * checkRange result.
   */
  protected final int type;
  protected boolean visible = true;
  /**
   * std25 rounds this and uses at least 2; a rounded value above 4 makes its substring call throw,
   * which encode reports as a layout error.
   */
  protected float maxWidth = 2f;
  protected int width;
  protected float suffixSize = 0.8f;
  protected float scale = 1f;
  protected boolean wrap = true;
  /**
   * postal turns this into short-bar rows out of ten: the default 0.4 gives 4, and any value is
   * held to 1 through 9.
   */
  protected float spacing = 0.4f;
  /** Human-readable text of the last encode, or null for none. */
  protected String label;

  protected ElementBase(int type) {
    this.type = type;
  }

  /** Whether the human-readable text is drawn. */
  public void setVisible(boolean b) { visible = b; }

  /** Wide-to-narrow ratio (Standard 2 of 5). */
  public void setMaxWidth(float f) { maxWidth = f; }

  public void setWidth(int i) { width = i; }

  public float getRatio() { return 1f; }

  public int getType() { return type; }

  /** EAN/UPC/ISBN/ISSN types with a 2- or 5-digit add-on. */
  public boolean usesSuffix() {
    // encode passes the secondary tokens as the add-on only for the types listed here; all others
    // get an empty add-on.
    switch (type) {
      case 8: case 9: case 11: case 12: case 14: case 46: case 16: case 47:
      case 41: case 42: case 44: case 45:
        return true;
      default:
        return false;
    }
  }

  public void setSuffixSize(float f) { suffixSize = f; }

  /** Code 39 inter-character gap (1 = one module, the only one drawn). */
  public void setScale(float f) { scale = f; }

  /** Code 39: show the '*' start/stop in the text. */
  public void setWrap(boolean b) { wrap = b; }

  /** POSTNET/PLANET: short bar height as a share of the full bar. */
  public void setSpacing(float f) { spacing = f; }

  public int checkSyntax(ElementParser parser) {
    int[] t = parser.getTokens();
    return t == null || t.length == 0 ? 1 : 0;
  }

  /** Non-zero for types this engine doesn't draw (36, USPS Intelligent Mail). */
  public int checkRange(ElementParser parser) {
    return type == 36 ? 1 : 0;
  }

  /**
   * Module matrix of the symbol with its quiet zones: for linear types one row per bar-height
   * band (postal types more), for 2D types square modules.
   */
  public BitMatrix encode(int[] primary, int[] secondary) throws LayoutException {
    try {
      // Reset first, so a failed encode leaves no stale text from the previous one.
      label = null;
      // Type 26 takes the raw tokens because its marker values lie above 0xFFFF, which text drops;
      // without secondary tokens the add-on is empty, which ean treats as none.
      BitMatrix m = type == 26 ? gs1128(primary)
          : encodeData(text(primary), usesSuffix() && secondary != null ? text(secondary) : "");
      // Helpers still set label, but a hidden label is cleared afterwards so label() returns null.
      if (!visible) label = null;
      return m;
    } catch (LayoutException e) {
      throw e;
    } catch (Exception e) {
      LayoutException le = new LayoutException(LayoutException.ERROR_LAYOUT);
      le.initCause(e);
      throw le;
    }
  }

  /** Text to draw under the bars, or null. */
  public String label() { return label; }

  protected BitMatrix encodeData(String d, String addon) throws Exception {
    label = d;
    switch (type) {
      case 1: return code11(d);
      case 2: return row(std25(d), QUIET);
      case 3: case 4:
        // Only type 3 is checked against the Code 39 character set; type 4 goes to the writer
        // unchecked, and wrap adds the asterisks to the label alone.
        if (type == 3 && !d.matches("[0-9A-Z .$/+%-]+")) throw new IllegalArgumentException(d);
        if (wrap) label = "*" + d + "*";
        return row(new Code39Writer().encode(d), QUIET);
      case 5: return row(new Code93Writer().encode(d), QUIET);
      case 7: case 8: case 9:
        // withCheck appends the GS1 check digit to the label only for exactly 7 digits, e.g.
        // 9638507 gives 96385074.
        label = withCheck(d, 7);
        return ean(new EAN8Writer().encode(d), addon);
      case 10: case 11: case 12: case 13: case 14: case 46: case 15: case 16: case 47:
        label = withCheck(d, 12);
        return ean(new EAN13Writer().encode(d), addon);
      case 40: case 41: case 42:
        label = withCheck(d, 11);
        // UPC-A is drawn as EAN-13 with a leading 0, while the label keeps 11 or 12 digits:
        // 03600029145 is labelled 036000291452.
        return ean(new EAN13Writer().encode("0" + d), addon);
      case 43: case 44: case 45:
        return ean(new UPCEWriter().encode(d), addon);
      case 18: case 19: case 20: case 21:
        label = d = itfData(d);
        return row(new ITFWriter().encode(d), QUIET);
      case 22: {
        Code128Writer w = new Code128Writer();
        if (!w.accepts(w.stripMarkers(chars(d)))) throw new IllegalArgumentException(d);
        return row(bars(w.encode(w.addChecksum(Code128Mapper.toCodeValues(chars(d), false)))), QUIET);
      }
      case 23: case 24: case 25:
        return row(new com.google.zxing.oned.Code128Writer().encode(d,
            Collections.singletonMap(EncodeHintType.FORCE_CODE_SET, String.valueOf((char) ('A' + type - 23)))), QUIET);
      case 31: case 32: case 33: case 34: case 35: return row(msi(d), QUIET);
      case 37: case 38: return postal(d);
      case 39: return rm4scc(d);
      default: throw new LayoutException(LayoutException.ERROR_LAYOUT);
    }
  }

  // ---- helpers ----

  protected static String text(int[] t) {
    StringBuilder sb = new StringBuilder();
    if (t != null) for (int v : t) if (v >= 0 && v <= 0xFFFF) sb.append((char) v);
    return sb.toString();
  }

  private static int[] chars(String d) {
    int[] r = new int[d.length()];
    for (int i = 0; i < r.length; i++) r[i] = d.charAt(i);
    return r;
  }

  /** One row of modules with q blank modules either side. */
  protected static BitMatrix row(boolean[] b, int q) {
    BitMatrix m = new BitMatrix(b.length + 2 * q, 1);
    for (int i = 0; i < b.length; i++) if (b[i]) m.set(i + q, 0);
    return m;
  }

  /** Copy of m with q blank modules on every side. */
  protected static BitMatrix pad(BitMatrix m, int q) {
    BitMatrix r = new BitMatrix(m.getWidth() + 2 * q, m.getHeight() + 2 * q);
    for (int y = 0; y < m.getHeight(); y++)
      for (int x = 0; x < m.getWidth(); x++) if (m.get(x, y)) r.set(x + q, y + q);
    return r;
  }

  private static boolean[] modules(String s) {
    boolean[] b = new boolean[s.length()];
    for (int i = 0; i < b.length; i++) b[i] = s.charAt(i) == '1';
    return b;
  }

  private static boolean isDigits(String d) {
    return d.length() > 0 && d.matches("[0-9]+");
  }

  /** GS1 mod-10 check digit. */
  protected static int gs1Check(String d) {
    int sum = 0;
    for (int i = 0; i < d.length(); i++) {
      int v = d.charAt(d.length() - 1 - i) - '0';
      // Weights 3 and 1 alternate from the rightmost digit; 9638507 sums to 86, giving check 4.
      sum += i % 2 == 0 ? 3 * v : v;
    }
    return (10 - sum % 10) % 10;
  }

  private static String withCheck(String d, int n) {
    return d.length() == n && isDigits(d) ? d + gs1Check(d) : d;
  }

  /** Bar/space elements of an in-tree writer; a narrow gap follows each character end. */
  private static boolean[] bars(BarElement[] e) {
    int n = 0;
    for (BarElement b : e) n += b.getWidth() + (b.isCharacterEnd() ? 1 : 0);
    boolean[] r = new boolean[n];
    int p = 0;
    for (BarElement b : e) {
      for (int i = 0; i < b.getWidth(); i++) r[p++] = b.getColor() == 0;
      if (b.isCharacterEnd()) p++;
    }
    return r;
  }

  private BitMatrix code11(String d) {
    Code11Writer w = new Code11Writer();
    w.checkEnabled = true;
    int[] data = w.stripMarkers(chars(d));
    if (!w.accepts(data)) throw new IllegalArgumentException(d);
    label = w.buildResults(data, false)[0].text;
    return row(bars(w.encode(w.addChecksum(data))), QUIET);
  }

  private BitMatrix gs1128(int[] t) {
    // "(AI)data" again: an AI marker gives the digit count of the AI that follows
    StringBuilder lab = new StringBuilder();
    int open = 0;
    for (int v : t) {
      // Values 1704210-1704215 and 1704194-1704199 give n = 2 to 7, the digit count before the
      // closing parenthesis; other values above 0xFFFF leave no text.
      int n = v >= 1704210 && v <= 1704215 ? v - 1704208 : v >= 1704194 && v <= 1704199 ? v - 1704192 : 0;
      if (n > 0) {
        lab.append('(');
        open = n;
      } else if (v <= 0xFFFF) {
        lab.append((char) v);
        // Counts down the AI digits and closes the parenthesis after the n-th, e.g. n = 2 then
        // '0','1' gives (01).
        if (open > 0 && --open == 0) lab.append(')');
      }
    }
    label = lab.toString();
    Code128Writer w = new Code128Writer();
    return row(bars(w.encode(w.addChecksum(Code128Mapper.toCodeValues(t, true)))), QUIET);
  }

  private static final String[] TWO_OF_FIVE = {
      "00110", "10001", "01001", "11000", "00101", "10100", "01100", "00011", "10010", "01010"};

  /** Standard (Industrial) 2 of 5: bars carry the data, spaces are narrow. */
  private boolean[] std25(String d) {
    if (!isDigits(d)) throw new IllegalArgumentException(d);
    // Wide bar width in modules: maxWidth 2 gives 2, 2.6 gives 3, and 1 still gives 2.
    int wide = Math.max(2, Math.round(maxWidth));
    StringBuilder sb = new StringBuilder();
    String w = "1111".substring(0, wide);
    sb.append(w).append('0').append(w).append('0').append("10");
    for (int i = 0; i < d.length(); i++)
      for (char bit : TWO_OF_FIVE[d.charAt(i) - '0'].toCharArray()) sb.append(bit == '1' ? w : "1").append('0');
    sb.append(w).append('0').append("10").append(w);
    return modules(sb.toString());
  }

  /** ITF data: ITF-14 and Identcode/Leitcode get their check digit; odd lengths get a leading 0. */
  private String itfData(String d) {
    if (!isDigits(d)) throw new IllegalArgumentException(d);
    // ITF-14: 13 digits get a GS1 check digit, 14 are taken as they are, and other lengths fail.
    if (type == 18 && d.length() == 13) return d + gs1Check(d);
    if (type == 18 && d.length() != 14) throw new IllegalArgumentException(d);
    if (type == 20 || type == 21) {
      int n = type == 20 ? 11 : 13;
      if (d.length() == n) {
        int sum = 0;
        // Weights 4 and 9 alternate from the left; n + 1 digits are taken as already checked.
        for (int i = 0; i < n; i++) sum += (d.charAt(i) - '0') * (i % 2 == 0 ? 4 : 9);
        return d + (10 - sum % 10) % 10;
      }
      if (d.length() != n + 1) throw new IllegalArgumentException(d);
    }
    // ITF encodes digits in pairs, so an odd count gets a leading zero, e.g. 123 becomes 0123.
    return d.length() % 2 == 1 ? "0" + d : d;
  }

  private static int luhn(String d) {
    int sum = 0;
    for (int i = 0; i < d.length(); i++) {
      int v = d.charAt(d.length() - 1 - i) - '0';
      if (i % 2 == 0) v *= 2;
      // Digits in even positions from the right are doubled and their digit sums added; 1234 sums
      // to 16, giving 4.
      sum += v / 10 + v % 10;
    }
    return (10 - sum % 10) % 10;
  }

  private static int mod11(String d) {
    int sum = 0;
    // Weights 2 to 7 repeat from the rightmost digit; a remainder that gives 10 has no digit and
    // is refused.
    for (int i = 0; i < d.length(); i++) sum += (d.charAt(d.length() - 1 - i) - '0') * (2 + i % 6);
    int c = (11 - sum % 11) % 11;
    if (c == 10) throw new IllegalArgumentException(d);
    return c;
  }

  /** MSI Plessey; 31 mod 10, 32 mod 10/10, 33 mod 11, 34 mod 11/10, 35 no check. */
  private boolean[] msi(String d) {
    if (!isDigits(d)) throw new IllegalArgumentException(d);
    // Order matters: for type 34 the mod-10 digit is computed over the data plus its mod-11 digit.
    if (type == 31 || type == 32) d += luhn(d);
    if (type == 32) d += luhn(d);
    if (type == 33 || type == 34) d += mod11(d);
    if (type == 34) d += luhn(d);
    label = d;
    StringBuilder sb = new StringBuilder("110");
    for (int i = 0; i < d.length(); i++) {
      int v = d.charAt(i) - '0';
      // Each digit is written as four bits, most significant first, 1 as 110 and 0 as 100, so 5
      // becomes 100110100110; the string starts with 110 and ends with 1001.
      for (int b = 3; b >= 0; b--) sb.append((v >> b & 1) == 1 ? "110" : "100");
    }
    return modules(sb.append("1001").toString());
  }

  private static final String[] POSTNET = {
      "11000", "00011", "00101", "00110", "01001", "01010", "01100", "10001", "10010", "10100"};

  /** POSTNET (38) and PLANET (37): ten rows, short bars fill the lower share given by spacing. */
  private BitMatrix postal(String d) {
    int n = d.length();
    if (!isDigits(d) || (type == 38 ? n != 5 && n != 9 && n != 11 : n != 11 && n != 13))
      throw new IllegalArgumentException(d);
    int sum = 0;
    for (int i = 0; i < n; i++) sum += d.charAt(i) - '0';
    // The check digit lifts the digit sum to a multiple of 10: 12345 sums to 15 and gets 5.
    d += (10 - sum % 10) % 10;
    StringBuilder tall = new StringBuilder("1");
    for (int i = 0; i < d.length(); i++) {
      String p = POSTNET[d.charAt(i) - '0'];
      tall.append(type == 38 ? p : p.replace('1', 'x').replace('0', '1').replace('x', '0'));
    }
    tall.append('1');
    int rows = 10, low = Math.max(1, Math.min(9, Math.round(spacing * 10)));
    // Bars sit on every second column from column 2; 6 digits give 32 bars and a width of 67.
    BitMatrix m = new BitMatrix(2 * tall.length() - 1 + 4, rows);
    for (int i = 0; i < tall.length(); i++)
      m.setRegion(2 + 2 * i, tall.charAt(i) == '1' ? 0 : rows - low, 1, tall.charAt(i) == '1' ? rows : low);
    return m;
  }

  private static final String RM_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  private static final int[] RM_PAIRS = {3, 5, 6, 9, 10, 12};

  /** Royal Mail 4-state: rows ascender / tracker / descender. */
  private BitMatrix rm4scc(String d) {
    if (d.isEmpty()) throw new IllegalArgumentException(d);
    int top = 0, bottom = 0;
    int[] idx = new int[d.length() + 1];
    for (int i = 0; i < d.length(); i++) {
      int k = RM_CHARS.indexOf(d.charAt(i));
      if (k < 0) throw new IllegalArgumentException(d);
      idx[i] = k;
      // Row sums: k / 6 feeds the top total and k % 6 the bottom, each counted from 1.
      top += k / 6 + 1;
      bottom += k % 6 + 1;
    }
    top %= 6;
    bottom %= 6;
    // A sum that is 0 mod 6 counts as 6, and the two values pick the check character index.
    idx[d.length()] = ((top == 0 ? 6 : top) - 1) * 6 + (bottom == 0 ? 6 : bottom) - 1;
    int bars = 2 + 4 * idx.length;
    BitMatrix m = new BitMatrix(2 * bars - 1 + 4, 3);
    m.setRegion(2, 0, 1, 2); // start: ascender
    for (int i = 0; i < idx.length; i++) {
      for (int j = 0; j < 4; j++) {
        int x = 2 + 2 * (1 + 4 * i + j);
        m.set(x, 1);
        // Every bar has the tracker; bit 3 - j of the RM_PAIRS entry for k / 6 adds the ascender,
        // and for k % 6 the descender.
        if ((RM_PAIRS[idx[i] / 6] >> (3 - j) & 1) == 1) m.set(x, 0);
        if ((RM_PAIRS[idx[i] % 6] >> (3 - j) & 1) == 1) m.set(x, 2);
      }
    }
    m.setRegion(2 + 2 * (bars - 1), 0, 1, 3); // stop: full bar
    label = d + RM_CHARS.charAt(idx[d.length()]);
    return m;
  }

  private static final int[] EAN_L = {0x0D, 0x19, 0x13, 0x3D, 0x23, 0x31, 0x2F, 0x3B, 0x37, 0x0B};
  private static final String[] EAN5_PARITY = {
      "GGLLL", "GLGLL", "GLLGL", "GLLLG", "LGGLL", "LLGGL", "LLLGG", "LGLGL", "LGLLG", "LLGLG"};

  /** EAN/UPC symbol, followed by its 2- or 5-digit add-on when there is one. */
  private BitMatrix ean(boolean[] main, String addon) {
    if (addon.isEmpty()) return row(main, QUIET);
    if (!isDigits(addon) || addon.length() != 2 && addon.length() != 5) throw new IllegalArgumentException(addon);
    String parity;
    if (addon.length() == 2) {
      // Two-digit add-on parity comes from its value mod 4: 13 gives LG.
      parity = new String[] {"LL", "LG", "GL", "GG"}[Integer.parseInt(addon) % 4];
    } else {
      int s = 0;
      // Five-digit add-on: weights 3 and 9 alternate from the left, and the last digit of the sum
      // selects the parity.
      for (int i = 0; i < 5; i++) s += (addon.charAt(i) - '0') * (i % 2 == 0 ? 3 : 9);
      parity = EAN5_PARITY[s % 10];
    }
    StringBuilder sb = new StringBuilder("1011");
    for (int i = 0; i < addon.length(); i++) {
      if (i > 0) sb.append("01");
      int l = EAN_L[addon.charAt(i) - '0'];
      for (int b = 0; b < 7; b++) {
        // G is the mirror image of the complement of L
        boolean dark = parity.charAt(i) == 'L' ? (l >> (6 - b) & 1) == 1 : (l >> b & 1) == 0;
        sb.append(dark ? '1' : '0');
      }
    }
    boolean[] add = modules(sb.toString());
    boolean[] all = new boolean[main.length + 9 + add.length];
    System.arraycopy(main, 0, all, 0, main.length);
    System.arraycopy(add, 0, all, main.length + 9, add.length);
    if (label != null) label = label + " " + addon;
    return row(all, QUIET);
  }
}
