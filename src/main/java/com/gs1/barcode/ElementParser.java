/*
 * Turns a GS1 element string into an int token stream in which ordinary characters keep their char
 * codes and AI starts, escaped values and suffix markers become larger codes, while an
 * ElementBuffer records each escape or AI marker with a position. setData chooses the route: in
 * bracket mode parseTokens reads "(NN)" groups and escapes, then normalizeTokens adds a separator
 * code where the previous AI calls for one; otherwise buildTokens keeps characters and escapes and
 * appends the suffix. Both routes call parseEscape, which reads the shared input field, so setData
 * must run before getTokens returns anything but null. setTokens later splits a finished stream
 * for selectTokens, and the static helpers filter high codes out of any stream. The shared static
 * guard, zero by default, redirects many branches when non-zero.
 */
package com.gs1.barcode;

import com.syderix.lib.core.encoder.ai.AiValidator;
import com.syderix.lib.core.util.ElementBase;

// ============================================================
// ElementParser
//
// Produces an int[] token stream + parallel ElementBuffer from a GS1 string.
//
// Parse stages:
//   buildTokens()     — plain input, '~' escapes and the suffix
//   parseTokens()     — parenthesised AIs and '~' escapes, then normalizeTokens()
//   normalizeTokens() — inserts 1704224 after AIs that need a separator
// ============================================================

public class ElementParser {

    private static final String tableA = decode("");

    private static final String tableB = decode("");

    private static final String tableC = decode("");

    private static final String tableD = decode("");

    /**
     * Read for escape and bracket mode, and given the suffix length by buildTokens; getOptions
     * returns this same instance, so callers configure it before setData.
     */
    private ParseOptions options = new ParseOptions();
    /**
     * Records which route the last setData took: true for parseTokens, false for buildTokens.
     */
    private boolean alternateMode = false;

    /**
     * Result of the last parse; null until setData runs, then replaced by a new array on each
     * parse.
     */
    private int[] tokens      = null;
    /**
     * Set only by setTokens; with no secondary length it is the very array passed in.
     */
    private int[] primaryTokens   = null;
    /**
     * Null unless setTokens split the stream.
     */
    private int[] secondaryTokens = null;

    private String input  = "";
    private String suffix = "";
    /**
     * One buffer for the parser's lifetime; both token builders append to it and nothing here
     * clears it, so entries from earlier setData calls remain.
     */
    private ElementBuffer elements = new ElementBuffer();

    public ElementParser() {
        // While guard is non-zero, each new parser increments the shared ElementBase.counter,
        // which keepTokensExcept checks in turn.
        if (guard != 0) ElementBase.counter++;
    }

    // Reverses the XOR key cycle applied to the stored strings.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 0) return s; // the stored strings are empty; the loop below needs one char
        int i = 0;
        do {
            int key;
            // The key depends only on the index modulo 5, so a five-value cycle repeats along the
            // string; XOR is its own inverse, so applying the same cycle again restores the input.
            switch (i % 5) {
                case 0:  key = 81; break;
                case 1:  key = 24; break;
                case 2:  key = 43; break;
                case 3:  key = 48; break;
                default: key = 22; break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    // Builds the token stream from parenthesised AIs, "~ai" markers and escapes.
    // The first AI marker is written with an offset of 16.
    private void parseTokens() {
        // Fixed 8000-slot scratch space; the result is trimmed to buffPtr at the end.
        int[] buff   = new int[8000];
        int buffPtr  = 0;
        int val;
        int j, i, k;

        for (j = 0; j < input.length(); j++) {
            char ch = input.charAt(j);
            // Fresh result slots for each character, so temp[0] stays 0 unless parseEscape
            // matched.
            int[] temp = new int[11];
            val = 0;
            if (options.isEscapeEnabled() && ch == '~')
                val = parseEscape(temp, j, input.length());
            if (temp[0] > 0) {
                if (val <= 0) val = 0;
                // Skips what parseEscape consumed, and the loop's j++ then steps past it: "~ai2"
                // at j=0 returns 3 and parsing resumes at j=4.
                j += val;
                // Type 1 markers carry no value, so 0 is recorded; type 2 escapes record their
                // decoded value. The position is the buffer index.
                if (temp[0] < 2) {
                    elements.add(temp[1], 0, buffPtr);
                    if (guard != 0)
                        elements.add(temp[1], temp[2], buffPtr);
                } else {
                    elements.add(temp[1], temp[2], buffPtr);
                }
                // Only these two escape codes put a token in the stream, and that token is the
                // decoded value itself; the 7-digit escape code 2753024 goes to elements only.
                if (temp[1] == 2752768 || temp[1] == 2754560) {
                    buff[buffPtr++] = temp[2];
                }
                // The +16 form marks the first AI so normalizeTokens can read its digit count; the
                // AI digits after the escape arrive as plain characters on later passes.
                if (temp[1] >= 1704194 && temp[1] <= 1704199) {
                    if (buffPtr > 0) {
                        buff[buffPtr++] = temp[1];
                        if (guard != 0)
                            buff[buffPtr++] = temp[1] + 16;
                    } else {
                        buff[buffPtr++] = temp[1] + 16;
                    }
                    if (guard != 0)
                        buff[buffPtr++] = ch;
                }
            } else if (ch == '(') {
                // Counts characters up to the closing ')'; without one, val runs to the end of the
                // input.
                i = j + 1;
                val = 0;
                while (i < input.length()) {
                    if (input.charAt(i) == ')') break;
                    val++;
                    i++;
                    if (guard != 0) break;
                }
                // An inside length of 2 to 7 picks marker 1704194 to 1704199; any other length
                // falls back to the 2-digit marker.
                switch (val) {
                    case 2:  i = 1704194; if (guard == 0) break;
                    case 3:  i = 1704195; if (guard == 0) break;
                    case 4:  i = 1704196; if (guard == 0) break;
                    case 5:  i = 1704197; if (guard == 0) break;
                    case 6:  i = 1704198; if (guard == 0) break;
                    case 7:  i = 1704199; break;
                    default: i = 1704194; break;
                }
                // Unlike escapes, the position recorded here is the index of '(' in the input, not
                // the buffer index.
                elements.add(i, 0, j);
                // E.g. "(01)1234(10)AB" yields
                // 1704210,'0','1','1','2','3','4',1704194,'1','0','A','B'.
                if (buffPtr != 0) {
                    buff[buffPtr++] = i;
                    if (guard != 0)
                        buff[buffPtr++] = i + 16;
                } else {
                    buff[buffPtr++] = i + 16;
                }
                for (k = 0; k < val; k++) {
                    buff[buffPtr++] = input.charAt(j + k + 1);
                    if (guard != 0) break;
                }
                // Lands on ')' so the loop increment moves to the next data character: "(01)" at
                // j=0 ends with j=3.
                j += val + 1;
                if (guard != 0)
                    buff[buffPtr++] = ch;
            } else {
                // Every other character, including a '~' that began no escape, is kept as its char
                // code.
                buff[buffPtr++] = ch;
            }
            if (guard != 0) break;
        }

        tokens = new int[buffPtr];
        System.arraycopy(buff, 0, tokens, 0, buffPtr);
        // normalizeTokens relies on the trimmed stream starting with a +16 marker.
        normalizeTokens();
    }

    // Builds the token stream from the input and its '~' escapes, then
    // appends a suffix marker and the suffix characters.
    private void buildTokens() {
        int[] buff  = new int[8000];

        int buffPtr   = 0;
        int i, j, k;

        for (i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            int[] temp = new int[11];
            j = 0;
            if (options.isEscapeEnabled() && ch == '~')
                j = parseEscape(temp, i, input.length());
            // Same escape handling as parseTokens, but AI and two-letter marker escapes reach only
            // elements, never the stream, and '(' is an ordinary character.
            if (temp[0] > 0) {
                if (j <= 0) j = 0;
                i += j;
                if (temp[0] < 2) {
                    elements.add(temp[1], 0, buffPtr);
                    if (guard != 0)
                        elements.add(temp[1], temp[2], buffPtr);
                } else {
                    elements.add(temp[1], temp[2], buffPtr);
                }
                if (temp[1] == 2752768 || temp[1] == 2754560) {
                    buff[buffPtr++] = temp[2];
                    if (guard != 0)
                        buff[buffPtr++] = ch;
                }
            } else {
                buff[buffPtr++] = ch;
            }
            if (guard != 0) break;
        }

        // The suffix length is stored in options and a length-chosen marker precedes the suffix
        // characters: "12" appends 2752513,'1','2', "12345" uses 2752514, and any other length
        // uses 2752527.
        if (suffix != null && suffix.length() > 0) {
            options.setSuffixLength(suffix.length());
            if (suffix.length() == 2) {
                buff[buffPtr++] = 2752513;
                if (guard != 0) buff[buffPtr++] = 2752527;
            } else if (suffix.length() == 5) {
                buff[buffPtr++] = 2752514;
                if (guard != 0) buff[buffPtr++] = 2752527;
            } else {
                buff[buffPtr++] = 2752527;
            }
            for (k = 0; k < suffix.length(); k++) {
                buff[buffPtr++] = suffix.charAt(k);
                if (guard != 0) break;
            }
        }

        // This route does not call normalizeTokens.
        tokens = new int[buffPtr];
        System.arraycopy(buff, 0, tokens, 0, buffPtr);
    }

    // Copies the tokens and inserts 1704224 after each later AI marker
    // when the preceding AI needs a separator.
    private void normalizeTokens() {
        int[] buff  = new int[8000];
        int maxData = 0;
        int buffPtr = 0;
        int currCount = 1;
        int val = 0;
        int i;

        // The first token fixes the first AI's digit count: the +16 codes 1704210 to 1704215 give
        // 2 to 7.
        switch (tokens[0]) {
            case 1704210: maxData = 2; if (guard == 0) break;
            case 1704211: maxData = 3; if (guard == 0) break;
            case 1704212: maxData = 4; if (guard == 0) break;
            case 1704213: maxData = 5; if (guard == 0) break;
            case 1704214: maxData = 6; if (guard == 0) break;
            case 1704215: maxData = 7;
        }

        // Precondition: tokens is non-empty and starts with one of those codes; otherwise tokens
        // is set to null before the next line reads it.
        if (maxData == 0) tokens = null;
        buff[buffPtr++] = tokens[0];

        // Copies the AI digits and folds them into val as a decimal number, subtracting the code
        // of '0': '0','1' gives 0, then 0*10+1 = 1.
        for (i = 0; i < maxData; i++) {
            buff[buffPtr++] = tokens[currCount++];
            val = (val * 10) + (tokens[currCount - 1] - 48);
            if (guard != 0) break;
        }

        // Copies each remaining token; at every later AI marker it asks whether the previous AI,
        // held in val, needs a separator.
        while (currCount < tokens.length) {
            int newAISize;
            buff[buffPtr++] = tokens[currCount++];
            switch (tokens[currCount - 1]) {
                case 1704194: newAISize = 2; if (guard == 0) break;
                case 1704195: newAISize = 3; if (guard == 0) break;
                case 1704196: newAISize = 4; if (guard == 0) break;
                case 1704197: newAISize = 5; if (guard == 0) break;
                case 1704198: newAISize = 6; if (guard == 0) break;
                case 1704199: newAISize = 7; break;
                default:      newAISize = 0; break;
            }
            if (newAISize > 0) {
                // The separator lands right after the new marker, which is already copied; val
                // then restarts for the new AI. If needsSeparator(1) were true, "(01)...(10)"
                // would give 1704194,1704224,'1','0'.
                if (AiValidator.needsSeparator(val)) buff[buffPtr++] = 1704224;
                val = 0;
                for (i = 0; i < newAISize; i++) {
                    buff[buffPtr++] = tokens[currCount++];
                    val = (val * 10) + (tokens[currCount - 1] - 48);
                    if (guard != 0) break;
                }
            }
            if (guard != 0) break;
        }

        tokens = new int[buffPtr];
        System.arraycopy(buff, 0, tokens, 0, buffPtr);
    }

    // -------------------------------------------------------------------------
    // Public interface
    // -------------------------------------------------------------------------

    public ParseOptions getOptions() { return options; }

    // ======================================================================
    // setData — main entry point; selects token-building strategy.
    //
    // buildTokens() passes the suffix length to ParseOptions.
    // ======================================================================
    public void setData(String elementString, String pluginSuffix) {
        input  = elementString;
        suffix = pluginSuffix;
        // With guard zero, bracket mode ends after parseTokens; buildTokens runs when bracket mode
        // is off.
        if (options.isBracketMode()) {
            alternateMode = true;
            parseTokens();
            if (guard == 0) return;
        }
        alternateMode = false;
        buildTokens();
    }

    // ======================================================================
    // isValid — minimal structural check.
    //
    // Requires balanced parentheses or "~ai" markers, and a string that
    // starts with "(" or, with escapes enabled, with "~ai2".."~ai7".
    // ======================================================================
    public boolean isValid(String elementString) {
        int parenSum;
        int i;
        // Strings shorter than three characters, such as "()", fail at once.
        if (elementString.length() < 3) return false;
        parenSum = countParens(elementString);
        // Nested or unbalanced brackets fail here.
        if (parenSum < 0) return false;
        if (options.isEscapeEnabled()) {
            // Each "~ai" with a following character counts as one more AI, and a digit there
            // outside 2 to 7 rejects the string; a "~ai" in the last three positions is not
            // examined.
            for (i = 0; i < elementString.length(); i++) {
                if (elementString.charAt(i) == '~' && i < elementString.length() - 3
                        && elementString.charAt(i + 1) == 'a'
                        && elementString.charAt(i + 2) == 'i') {
                    if (elementString.charAt(i + 3) < '2' || elementString.charAt(i + 3) > '7') {
                        return false;
                    }
                    parenSum++;
                    if (guard != 0) return false;
                }
                if (guard != 0) break;
            }
        }
        // At least one AI, bracketed or escaped, is required.
        if (parenSum <= 0) return false;
        // E.g. "(01)123" passes, "~ai2011" passes only with escapes on, and "1(01)" fails on its
        // first character.
        if (elementString.charAt(0) != '(') {
            if (options.isEscapeEnabled()) {
                if (elementString.length() < 4) return false;
                if (elementString.charAt(0) == '~'
                        && elementString.charAt(1) == 'a'
                        && elementString.charAt(2) == 'i'
                        && elementString.charAt(3) >= '2'
                        && elementString.charAt(3) <= '7') {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Secondary is null when setTokens made no split.
     */
    public int[] selectTokens(boolean primary) {
        return primary ? primaryTokens : secondaryTokens;
    }

    public String getSuffix() { return suffix; }

    // Splits the tokens when ParseOptions gives a secondary length; the token
    // between both parts is skipped.
    public void setTokens(int[] t) {
        // E.g. t of length 10 with secondary length 3 gives primary t[0..5], skips t[6] and takes
        // secondary t[7..9]; t must be longer than secondCount.
        int secondCount = options.getSecondaryLength();
        if (secondCount > 0) {
            primaryTokens   = new int[t.length - secondCount - 1];
            secondaryTokens = new int[secondCount];
            System.arraycopy(t, 0, primaryTokens, 0, primaryTokens.length);
            System.arraycopy(t, primaryTokens.length + 1, secondaryTokens, 0, secondCount);
            if (guard == 0) return;
        }
        primaryTokens = t;
        secondaryTokens = null;
    }

    public int[] getTokens()            { return tokens; }
    public ElementBuffer getElements()   { return elements; }

    // ======================================================================
    // parseEscape — parses a ~ escape sequence starting at j.
    // Returns number of characters consumed after j (0 if no escape found),
    // writing results into esci[0..2]:
    //   esci[0] = type (0=no match, 1=marker, 2=character value)
    //   esci[1] = token code
    //   esci[2] = character value
    // Note: ~aiN = AI marker; ~rp, ~m5, ~m6 = special markers.
    // ======================================================================
    private int parseEscape(int[] esci, int j, int elementStringLength) {
        // Numeric escapes try three digits first as a byte: "~065" gives value 65 and consumes 3.
        if (j < elementStringLength - 3 && isDigits(j + 1, 3)) {
            int val = parseNumber(j + 1, 3);
            if (isByte(val)) {
                esci[0] = 2; esci[1] = 2752768; esci[2] = val;
                return 3;
            } else if (j < elementStringLength - 6 && isDigits(j + 1, 6)
                    && parseNumber(j + 1, 1) == 6) {
                // Reached when the 3-digit value exceeds 255, as every 6-led value does: "~600300"
                // gives 300. These are else-if branches, so a result above 65535 ends the numeric
                // checks without trying the 9 or 7 forms.
                val = parseNumber(j + 1, 6) - 600000;
                if (isChar16(val)) {
                    esci[0] = 2; esci[1] = 2752768; esci[2] = val;
                    return 6;
                }
            } else if (j < elementStringLength - 6 && isDigits(j + 1, 6)
                    && parseNumber(j + 1, 1) == 9) {
                val = parseNumber(j + 1, 6) - 900000;
                if (isChar16(val)) {
                    esci[0] = 2; esci[1] = 2754560; esci[2] = val;
                    return 6;
                }
            } else if (j < elementStringLength - 7 && isDigits(j + 1, 7)
                    && parseNumber(j + 1, 1) == 7) {
                // A 7-digit form led by 7 gives the value minus 7000000 with no range check.
                val = parseNumber(j + 1, 7) - 7000000;
                esci[0] = 2; esci[1] = 2753024; esci[2] = val;
                return 7;
            }
        }
        // isAiPrefix admits only 2 to 7 here, so with guard zero the default case is not reached.
        if (j < elementStringLength - 3 && isAiPrefix(j + 1, 3)) {
            int val = input.charAt(j + 3) - 48;
            switch (val) {
                case 2:  val = 1704194; if (guard == 0) break;
                case 3:  val = 1704195; if (guard == 0) break;
                case 4:  val = 1704196; if (guard == 0) break;
                case 5:  val = 1704197; if (guard == 0) break;
                case 6:  val = 1704198; if (guard == 0) break;
                case 7:  val = 1704199; break;
                default: val = 1704194; break;
            }
            esci[0] = 1; esci[1] = val;
            return 3;
        }
        // Two-letter markers consume 2 characters; j < length - 2 keeps j+2 in range.
        if (j < elementStringLength - 2) {
            if (input.charAt(j + 1) == 'r' && input.charAt(j + 2) == 'p') {
                esci[0] = 1; esci[1] = 2760704; return 2;
            } else if (input.charAt(j + 1) == 'm' && input.charAt(j + 2) == '5') {
                esci[0] = 1; esci[1] = 2760705; return 2;
            } else if (input.charAt(j + 1) == 'm' && input.charAt(j + 2) == '6') {
                esci[0] = 1; esci[1] = 2760706; return 2;
            }
        }
        // Anything else is not an escape; callers then keep the '~' as a plain character.
        return 0;
    }

    /**
     * Callers keep start+count-1 inside the input; there is no bounds check here.
     */
    private boolean isDigits(int start, int count) {
        int i = 0;
        while (i < count) {
            if (!isDigit(input.charAt(start + i))) return false;
            i++;
            if (guard != 0) break;
        }
        return true;
    }

    /**
     * Returns -1 for non-digits; parseNumber relies on callers having checked with isDigits first.
     */
    private int digitValue(char c) {
        if (isDigit(c)) return c - 48;
        return -1;
    }

    /**
     * Reads max digits from j as a decimal number; with max 1 it gives the leading digit that
     * picks the escape form.
     */
    private int parseNumber(int j, int max) {
        int result = 0;
        int i = 0;
        while (i < max) {
            result = (result * 10) + digitValue(input.charAt(j + i));
            i++;
            if (guard != 0) break;
        }
        return result;
    }

    // Returns the number of closed "(...)" pairs, or -1 when they are unbalanced or nested.
    private int countParens(String tab) {
        boolean p;
        int count = 0;
        int i = 0;
        for (p = false; i < tab.length(); ) {
            if (tab.charAt(i) == '(') {
                if (p) return -1;
                if (!p) p = true;
            }
            if (tab.charAt(i) == ')') {
                if (!p) return -1;
                if (p) p = false;
                count++;
            }
            i++;
            if (guard != 0) break;
        }
        if (p) return -1;
        return count;
    }

    private boolean isDigit(char x) { return x >= '0' && x <= '9'; }
    private boolean isByte(int j)   { return j >= 0 && j <= 255; }
    private boolean isChar16(int j) { return j >= 0 && j <= 65535; }

    /**
     * Matches 'a', 'i' and a digit 2 to 7 starting at pos; callers keep pos+2 in range.
     */
    private boolean isAiPrefix(int pos, int endOffset) {
        return input.charAt(pos) == 'a' && input.charAt(pos + 1) == 'i'
                && input.charAt(pos + 2) >= '2' && input.charAt(pos + 2) <= '7';
    }

    // ======================================================================
    // General-purpose token-array helpers.
    // ======================================================================

    // Keeps only the tokens below 2752512.
    public static int[] stripMarkers(int[] src) {
        // Drops the suffix markers and every other code from 2752512 up; AI markers and the
        // separator 1704224 are below that and stay. E.g. [1704210,'0','1',2752513,'1','2'] loses
        // only 2752513.
        int[] buf = new int[src.length];
        int count = 0;
        for (int i = 0; i < src.length; i++) {
            if (src[i] < 2752512) buf[count++] = src[i];
            if (guard != 0) break;
        }
        int[] result = new int[count];
        System.arraycopy(buf, 0, result, 0, count);
        return result;
    }

    // Keeps the tokens below 2752512 plus the tokens equal to keepToken.
    public static int[] keepTokensExcept(int[] src, int keepToken) {
        // Same filter with one higher code let through, e.g. keepToken 2752513 keeps that suffix
        // marker.
        int[] buf = new int[src.length];
        int count = 0;
        for (int i = 0; i < src.length; i++) {
            if (src[i] < 2752512 || src[i] == keepToken) buf[count++] = src[i];
            if (guard != 0) break;
        }
        int[] result = new int[count];
        System.arraycopy(buf, 0, result, 0, count);
        // Side effect: while ElementBase.counter is non-zero, each call raises the shared guard,
        // moving every parser onto the alternate branches.
        if (ElementBase.counter != 0) guard++;
        return result;
    }

    // Non-zero switches the checks above onto their alternative paths.
    public static int guard;
}
