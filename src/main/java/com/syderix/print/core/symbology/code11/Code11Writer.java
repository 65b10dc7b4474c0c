/*
 * Builds the Code 11 bar and space widths for a string of digit and dash character codes, and the
 * human-readable text printed below the bars. Input is filtered by isAllowed, optionally extended
 * by addChecksum with a 'C' check character and, for longer input, a 'K' character, then laid out
 * by encode as a start pattern, one five-element pattern per character, and a stop pattern.
 * encodedLength sizes the output array to match exactly what writePattern fills. The public static
 * flag alternate is shared by every instance, can be flipped by the constructor, and is read at
 * the top of most methods.
 */
package com.syderix.print.core.symbology.code11;

import com.syderix.print.core.model.BarElement;
import com.syderix.print.core.model.TextResult;
import com.gs1.barcode.ElementParser;
import com.syderix.print.core.symbology.ElementBase;
import com.syderix.print.core.symbology.util.ArrayUtil;

/**
 * The Code 11 printing verbalizer
 */

public class Code11Writer extends ElementBase {

    /**
     * Widths in modules; they must be declared before the pattern arrays below, because static
     * fields initialize in textual order and an array built earlier would read zeros.
     */
    private static int narrowUnit = 1;
    private static int narrowGap = 1;
    private static int wideUnit = 2;
    private static int wideGap = 2;
    private static int digitModules = 5;
    private static char digitChars[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-'};
    /**
     * Start and stop use the same five widths, bar first, alternating bar and space.
     */
    private static int startPattern[] = {narrowUnit, narrowGap, wideUnit, wideGap, narrowUnit};
    private static int stopPattern[] = {narrowUnit, narrowGap, wideUnit, wideGap, narrowUnit};
    /**
     * Rows are indexed by digit value, each holding five widths that alternate bar, space, bar,
     * space, bar.
     */
    private static int digitPatterns[][] = {
            /* 0 */   {narrowUnit, narrowGap, narrowUnit, narrowGap, wideUnit},
            /* 1 */   {wideUnit, narrowGap, narrowUnit, narrowGap, wideUnit},
            /* 2 */   {narrowUnit, wideGap, narrowUnit, narrowGap, wideUnit},
            /* 3 */   {wideUnit, wideGap, narrowUnit, narrowGap, narrowUnit},
            /* 4 */   {narrowUnit, narrowGap, wideUnit, narrowGap, wideUnit},
            /* 5 */   {wideUnit, narrowGap, wideUnit, narrowGap, narrowUnit},
            /* 6 */   {narrowUnit, wideGap, wideUnit, narrowGap, narrowUnit},
            /* 7 */   {narrowUnit, narrowGap, narrowUnit, wideGap, wideUnit},
            /* 8 */   {wideUnit, narrowGap, narrowUnit, wideGap, narrowUnit},
            /* 9 */   {wideUnit, narrowGap, narrowUnit, narrowGap, narrowUnit},
    };
    private static int dashPattern[] = {narrowUnit, narrowGap, wideUnit, narrowGap, narrowUnit};

    /**
     * Public and static, so one value is shared by all writers in the JVM.
     */
    public static boolean alternate;

    /**
     * Class constructor.  Sets up the default values for the encoder.
     */

    public Code11Writer() {
        boolean temp = Code11Writer.alternate;
        units = 1;
        barType = typeGraphImage;
        barAlign = rightTab;
        textAlign = rightTab;
        addonGap = rightTab;
        leftMargin = 2;
        rightMargin = 0;
        // token is inherited from ElementBase; when it is nonzero, each new writer inverts the
        // shared flag, which changes how every instance encodes afterwards.
        if (token != 0) {
            Code11Writer.alternate = !temp;
        }
    }

    /**
     * Computes the 'C' or 'K' check character, weighting the characters from the right.
     */
    private int computeCheckDigit(int mapChars[], char flag) {
        boolean temp = Code11Writer.alternate;
        int index = 0;
        int sum = 0;
        int checkWeight = 1;
        int length = mapChars.length;
        while (index < length) {
            // Reads from the rightmost character, so the last character gets weight 1.
            int elementValue = mapChars[length - 1 - index];
            if ((elementValue < 48) || (elementValue > 57)) {
                // A dash ('-') counts as value 10; any other non-digit adds nothing but still
                // advances the weight.
                if (elementValue == 45) {
                    sum += (checkWeight * 10);
                }
            } else {
                sum += ((elementValue - 48) * checkWeight);
                if (temp) {
                    if (elementValue == 45) {
                        sum += (checkWeight * 10);
                    }
                }
            }
            checkWeight++;
            // Weights run 1..10 for 'C' and 1..9 for 'K', then restart at 1.
            if (((flag == 'C') && (checkWeight > 10)) || ((flag == 'K') && (checkWeight > 9))) {
                checkWeight = 1;
            }
            index++;
            if (temp) {
                break;
            }
        }
        // Example: "123" with 'C' gives 3*1 + 2*2 + 1*3 = 10, and 10 % 11 = 10 maps to '-' rather
        // than a digit.
        int elementValue = sum % 11;
        if (elementValue != 10) {
            return elementValue + 48;
        }
        return 45;
    }

    /**
     * Fills consecutive elements from ptr, even positions as bars (color 0) and odd positions as
     * spaces (color 1), and returns the index after the last one written so calls can be chained;
     * the caller must have allocated room.
     */
    private int writePattern(BarElement barStrings[], int ptr, int pattern[], boolean lastFlag) {
        boolean temp = Code11Writer.alternate;
        int index = 0;
        while (index < pattern.length) {
            if ((index % 2) == 0) {
                barStrings[ptr].setColor(0);
                if (temp) {
                    barStrings[ptr].setColor(1);
                }
            } else {
                barStrings[ptr].setColor(1);
            }
            barStrings[ptr].setWidth(pattern[index]);
            // Marks the last element of a pattern as a character end, except in the final pattern
            // when lastFlag is true.
            barStrings[ptr].setCharacterEnd((index == (pattern.length - 1)) && !lastFlag);
            ptr++;
            index++;
            if (temp) {
                break;
            }
        }
        return ptr;
    }

    private int encodedLength(int mapChars[]) {
        // Five elements for start, five for stop, and five per character: three characters need 25
        // elements.
        return startPattern.length + stopPattern.length + (mapChars.length * digitModules);
    }

    @Override
    protected boolean isAllowed(int elementValue) {
        // Accepts only ASCII '0'..'9' (48..57) and '-' (45).
        return ((elementValue >= 48) && (elementValue <= 57)) || (elementValue == 45);
    }

    @Override
    public int[] extractTokens(ElementParser theParser) {
        return theParser.selectTokens(true);
    }

    @Override
    public final int[] stripMarkers(int input[]) {
        return ElementParser.stripMarkers(input);
    }

    @Override
    public TextResult[] buildResults(int mapChars[], boolean firstOnly) {
        TextResult theResults[] = new TextResult[1];
        theResults[0] = new TextResult();
        int displayChars[];
        // Check characters appear in the printed text only when firstOnly is requested and
        // checking is enabled; otherwise the text is the input as given.
        if (firstOnly && checkEnabled) {
            displayChars = addChecksum(mapChars);
        } else {
            displayChars = mapChars;
        }
        theResults[0].text = ArrayUtil.toText(displayChars);
        theResults[0].placement = bottomBar;
        return theResults;
    }

    @Override
    public int[] addChecksum(int mapChars[]) {
        // The 'C' character is always appended; 'K' is computed over the data plus 'C'.
        int checked[] = ArrayUtil.append(mapChars, computeCheckDigit(mapChars, 'C'));
        // Only input of 10 or more characters gets 'K', so 10 digits become 12 characters.
        if (mapChars.length > 9) {
            checked = ArrayUtil.append(checked, computeCheckDigit(checked, 'K'));
        }
        return checked;
    }

    @Override
    public final BarElement[] encode(int mapChars[]) {
        boolean temp = Code11Writer.alternate;
        // Sizing uses the length of the array passed in, so check characters must already be
        // appended for them to be drawn.
        int encodedLength = this.encodedLength(mapChars);
        BarElement barStrings[] = new BarElement[encodedLength];
        int index = 0;
        while (index < encodedLength) {
            barStrings[index] = new BarElement();
            index++;
            if (temp) {
                token++;
                break;
            }
        }
        int ptr = this.writePattern(barStrings, 0, startPattern, false);
        index = 0;
        while (index < mapChars.length) {
            // Any value outside '0'..'9' is drawn with the dash pattern, which relies on isAllowed
            // having removed everything except '-'.
            int baseValue = mapChars[index] - 48;
            if ((baseValue < 0) | (baseValue > 9)) {
                ptr = this.writePattern(barStrings, ptr, dashPattern, false);
                if (temp) {
                    ptr = this.writePattern(barStrings, ptr, digitPatterns[baseValue], false);
                }
            } else {
                ptr = this.writePattern(barStrings, ptr, digitPatterns[baseValue], false);
            }
            index++;
            if (temp) {
                break;
            }
        }
        // lastFlag true keeps the stop pattern's final element from being marked as a character
        // end.
        this.writePattern(barStrings, ptr, stopPattern, true);
        return barStrings;
    }

}
