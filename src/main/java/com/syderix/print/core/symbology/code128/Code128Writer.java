/*
 * Turns a sequence of Code 128 symbol values into bar and space widths. extractTokens converts
 * parser tokens to symbol values through Code128Mapper, the first of which is a start code (103,
 * 104 or 105); addChecksum appends the modulo 103 check value; encode then emits the start pattern
 * chosen by the first value, one six-element pattern per following value looked up in
 * symbolPatterns, and the seven-element stop pattern. encodedLength sizes the element array on
 * that layout. The public static singlePass value is shared by all instances and read at the top
 * of the looping methods.
 */
package com.syderix.print.core.symbology.code128;

import com.syderix.print.core.model.BarElement;
import com.syderix.print.core.model.TextResult;
import com.gs1.barcode.ElementParser;
import com.syderix.print.core.symbology.ElementBase;
import com.syderix.print.core.symbology.util.ArrayUtil;

/**
 * The Code128 printing verbalizer
 */

public class Code128Writer extends ElementBase {

    /**
     * Elements per symbol and per start pattern, used to size the output.
     */
    protected static int opCount = 6;
    private static int extra = 3;
    private static int extraEx = 4;
    /**
     * Start codes sit beyond the 0..102 range of symbolPatterns, so encode handles them through
     * their own patterns.
     */
    protected static int startCodeA = 103;
    protected static int startCodeB = 104;
    protected static int startCodeC = 105;
    protected static int codeA = 101;
    protected static int codeB = 100;
    protected static int codeC = 99;
    protected static int shiftB = 98;
    protected static int fnc1 = 102;
    protected static int fnc2 = 4096;
    protected static int fnc3 = 4097;
    public static int singlePass = 0;
    /**
     * Named widths used by the tables; like the other static widths, they must be declared before
     * the arrays that read them.
     */
    private static int unit = 1;
    private static int twoUnits = 2;
    private static int threeUnits = 3;
    private static int extraUnits = 4;
    private static int barUnit = 1;
    private static int spaceUnit = 2;
    /**
     * Each start pattern has six elements, so a start code takes the same room as any symbol.
     */
    protected static int[] startCodeAPattern = {twoUnits, barUnit, unit, extraEx, unit, spaceUnit};
    protected static int[] startCodeBPattern = {twoUnits, barUnit, unit, spaceUnit, unit, extraEx};
    protected static int[] startCodeCPattern = {twoUnits, barUnit, unit, spaceUnit, threeUnits, spaceUnit};
    /**
     * The stop pattern has seven elements, one more than a symbol, which encodedLength adds
     * separately.
     */
    protected static int[] stopPattern = {twoUnits, extra, threeUnits, barUnit, unit, barUnit, twoUnits};
    /**
     * One row per symbol value 0..102; each row alternates bar and space widths, six in all.
     */
    protected static int[][] symbolPatterns = {
            /* 0 */     {twoUnits, barUnit, twoUnits, spaceUnit, twoUnits, spaceUnit},
            /* 1 */     {twoUnits, spaceUnit, twoUnits, barUnit, twoUnits, spaceUnit},
            /* 2 */     {twoUnits, spaceUnit, twoUnits, spaceUnit, twoUnits, barUnit},
            /* 3 */     {unit, spaceUnit, unit, spaceUnit, twoUnits, extra},
            /* 4 */     {unit, spaceUnit, unit, extra, twoUnits, spaceUnit},
            /* 5 */     {unit, extra, unit, spaceUnit, twoUnits, spaceUnit},
            /* 6 */     {unit, spaceUnit, twoUnits, spaceUnit, unit, extra},
            /* 7 */     {unit, spaceUnit, twoUnits, extra, unit, spaceUnit},
            /* 8 */     {unit, extra, twoUnits, spaceUnit, unit, spaceUnit},
            /* 9 */     {twoUnits, spaceUnit, unit, spaceUnit, unit, extra},
            /* 10 */    {twoUnits, spaceUnit, unit, extra, unit, spaceUnit},
            /* 11 */    {twoUnits, extra, unit, spaceUnit, unit, spaceUnit},
            /* 12 */    {unit, barUnit, twoUnits, spaceUnit, threeUnits, spaceUnit},
            /* 13 */    {unit, spaceUnit, twoUnits, barUnit, threeUnits, spaceUnit},
            /* 14 */    {unit, spaceUnit, twoUnits, spaceUnit, threeUnits, barUnit},
            /* 15 */    {unit, barUnit, threeUnits, spaceUnit, twoUnits, spaceUnit},
            /* 16 */    {unit, spaceUnit, threeUnits, barUnit, twoUnits, spaceUnit},
            /* 17 */    {unit, spaceUnit, threeUnits, spaceUnit, twoUnits, barUnit},
            /* 18 */    {twoUnits, spaceUnit, threeUnits, spaceUnit, unit, barUnit},
            /* 19 */    {twoUnits, spaceUnit, unit, barUnit, threeUnits, spaceUnit},
            /* 20 */    {twoUnits, spaceUnit, unit, spaceUnit, threeUnits, barUnit},
            /* 21 */    {twoUnits, barUnit, threeUnits, spaceUnit, unit, spaceUnit},
            /* 22 */    {twoUnits, spaceUnit, threeUnits, barUnit, unit, spaceUnit},
            /* 23 */    {threeUnits, barUnit, twoUnits, barUnit, threeUnits, barUnit},
            /* 24 */    {threeUnits, barUnit, unit, spaceUnit, twoUnits, spaceUnit},
            /* 25 */    {threeUnits, spaceUnit, unit, barUnit, twoUnits, spaceUnit},
            /* 26 */    {threeUnits, spaceUnit, unit, spaceUnit, twoUnits, barUnit},
            /* 27 */    {threeUnits, barUnit, twoUnits, spaceUnit, unit, spaceUnit},
            /* 28 */    {threeUnits, spaceUnit, twoUnits, barUnit, unit, spaceUnit},
            /* 29 */    {threeUnits, spaceUnit, twoUnits, spaceUnit, unit, barUnit},
            /* 30 */    {twoUnits, barUnit, twoUnits, barUnit, twoUnits, extra},
            /* 31 */    {twoUnits, barUnit, twoUnits, extra, twoUnits, barUnit},
            /* 32 */    {twoUnits, extra, twoUnits, barUnit, twoUnits, barUnit},
            /* 33 */    {unit, barUnit, unit, extra, twoUnits, extra},
            /* 34 */    {unit, extra, unit, barUnit, twoUnits, extra},
            /* 35 */    {unit, extra, unit, extra, twoUnits, barUnit},
            /* 36 */    {unit, barUnit, twoUnits, extra, unit, extra},
            /* 37 */    {unit, extra, twoUnits, barUnit, unit, extra},
            /* 38 */    {unit, extra, twoUnits, extra, unit, barUnit},
            /* 39 */    {twoUnits, barUnit, unit, extra, unit, extra},
            /* 40 */    {twoUnits, extra, unit, barUnit, unit, extra},
            /* 41 */    {twoUnits, extra, unit, extra, unit, barUnit},
            /* 42 */    {unit, barUnit, twoUnits, barUnit, threeUnits, extra},
            /* 43 */    {unit, barUnit, twoUnits, extra, threeUnits, barUnit},
            /* 44 */    {unit, extra, twoUnits, barUnit, threeUnits, barUnit},
            /* 45 */    {unit, barUnit, threeUnits, barUnit, twoUnits, extra},
            /* 46 */    {unit, barUnit, threeUnits, extra, twoUnits, barUnit},
            /* 47 */    {unit, extra, threeUnits, barUnit, twoUnits, barUnit},
            /* 48 */    {threeUnits, barUnit, threeUnits, barUnit, twoUnits, barUnit},
            /* 49 */    {twoUnits, barUnit, unit, extra, threeUnits, barUnit},
            /* 50 */    {twoUnits, extra, unit, barUnit, threeUnits, barUnit},
            /* 51 */    {twoUnits, barUnit, threeUnits, barUnit, unit, extra},
            /* 52 */    {twoUnits, barUnit, threeUnits, extra, unit, barUnit},
            /* 53 */    {twoUnits, barUnit, threeUnits, barUnit, threeUnits, barUnit},
            /* 54 */    {threeUnits, barUnit, unit, barUnit, twoUnits, extra},
            /* 55 */    {threeUnits, barUnit, unit, extra, twoUnits, barUnit},
            /* 56 */    {threeUnits, extra, unit, barUnit, twoUnits, barUnit},
            /* 57 */    {threeUnits, barUnit, twoUnits, barUnit, unit, extra},
            /* 58 */    {threeUnits, barUnit, twoUnits, extra, unit, barUnit},
            /* 59 */    {threeUnits, extra, twoUnits, barUnit, unit, barUnit},
            /* 60 */    {threeUnits, barUnit, extraUnits, barUnit, unit, barUnit},
            /* 61 */    {twoUnits, spaceUnit, unit, extraEx, unit, barUnit},
            /* 62 */    {extraUnits, extra, unit, barUnit, unit, barUnit},
            /* 63 */    {unit, barUnit, unit, spaceUnit, twoUnits, extraEx},
            /* 64 */    {unit, barUnit, unit, extraEx, twoUnits, spaceUnit},
            /* 65 */    {unit, spaceUnit, unit, barUnit, twoUnits, extraEx},
            /* 66 */    {unit, spaceUnit, unit, extraEx, twoUnits, barUnit},
            /* 67 */    {unit, extraEx, unit, barUnit, twoUnits, spaceUnit},
            /* 68 */    {unit, extraEx, unit, spaceUnit, twoUnits, barUnit},
            /* 69 */    {unit, barUnit, twoUnits, spaceUnit, unit, extraEx},
            /* 70 */    {unit, barUnit, twoUnits, extraEx, unit, spaceUnit},
            /* 71 */    {unit, spaceUnit, twoUnits, barUnit, unit, extraEx},
            /* 72 */    {unit, spaceUnit, twoUnits, extraEx, unit, barUnit},
            /* 73 */    {unit, extraEx, twoUnits, barUnit, unit, spaceUnit},
            /* 74 */    {unit, extraEx, twoUnits, spaceUnit, unit, barUnit},
            /* 75 */    {twoUnits, extraEx, unit, spaceUnit, unit, barUnit},
            /* 76 */    {twoUnits, spaceUnit, unit, barUnit, unit, extraEx},
            /* 77 */    {extraUnits, barUnit, threeUnits, barUnit, unit, barUnit},
            /* 78 */    {twoUnits, extraEx, unit, barUnit, unit, spaceUnit},
            /* 79 */    {unit, extra, extraUnits, barUnit, unit, barUnit},
            /* 80 */    {unit, barUnit, unit, spaceUnit, extraUnits, spaceUnit},
            /* 81 */    {unit, spaceUnit, unit, barUnit, extraUnits, spaceUnit},
            /* 82 */    {unit, spaceUnit, unit, spaceUnit, extraUnits, barUnit},
            /* 83 */    {unit, barUnit, extraUnits, spaceUnit, unit, spaceUnit},
            /* 84 */    {unit, spaceUnit, extraUnits, barUnit, unit, spaceUnit},
            /* 85 */    {unit, spaceUnit, extraUnits, spaceUnit, unit, barUnit},
            /* 86 */    {extraUnits, barUnit, unit, spaceUnit, unit, spaceUnit},
            /* 87 */    {extraUnits, spaceUnit, unit, barUnit, unit, spaceUnit},
            /* 88 */    {extraUnits, spaceUnit, unit, spaceUnit, unit, barUnit},
            /* 89 */    {twoUnits, barUnit, twoUnits, barUnit, extraUnits, barUnit},
            /* 90 */    {twoUnits, barUnit, extraUnits, barUnit, twoUnits, barUnit},
            /* 91 */    {extraUnits, barUnit, twoUnits, barUnit, twoUnits, barUnit},
            /* 92 */    {unit, barUnit, unit, barUnit, extraUnits, extra},
            /* 93 */    {unit, barUnit, unit, extra, extraUnits, barUnit},
            /* 94 */    {unit, extra, unit, barUnit, extraUnits, barUnit},
            /* 95 */    {unit, barUnit, extraUnits, barUnit, unit, extra},
            /* 96 */    {unit, barUnit, extraUnits, extra, unit, barUnit},
            /* 97 */    {extraUnits, barUnit, unit, barUnit, unit, extra},
            /* 98 */    {extraUnits, barUnit, unit, extra, unit, barUnit},
            /* 99 */    {unit, barUnit, threeUnits, barUnit, extraUnits, barUnit},
            /* 100 */   {unit, barUnit, extraUnits, barUnit, threeUnits, barUnit},
            /* 101 */   {threeUnits, barUnit, unit, barUnit, extraUnits, barUnit},
            /* 102 */   {extraUnits, barUnit, unit, barUnit, threeUnits, barUnit}
    };

    /**
     * Class constructor.  Sets up the default values for the encoder.
     */
    public Code128Writer() {
        // units and printText differ from the Code 11 defaults; the layout settings are fields
        // inherited from ElementBase.
        units = 22;
        printText = false;
        barType = typeGraphImage;
        barAlign = rightTab;
        textAlign = rightTab;
        addonGap = rightTab;
        leftMargin = 2;
        rightMargin = 0;
    }

    private int encodedLength(int[] mapChars) {
        // Every value, including the start code and the check value, takes six elements, plus
        // seven for stop: a start code, two data values and a check value need 4*6 + 7 = 31.
        return mapChars.length * opCount + stopPattern.length;
    }

    /**
     * Fills consecutive elements from ptr, even positions as bars (color 0) and odd as spaces
     * (color 1), and returns the next free index so patterns can be chained.
     */
    protected int writePattern(BarElement[] barStrings, int ptr, int[] pattern, boolean lastFlag) {
        int temp = Code128Writer.singlePass;
        int index = 0;
        while (index < pattern.length) {
            if (index % 2 == 0) {
                barStrings[ptr].setColor(0);
                if (temp != 0) {
                    barStrings[ptr].setColor(1);
                }
            } else {
                barStrings[ptr].setColor(1);
            }
            barStrings[ptr].setWidth(pattern[index]);
            // Unlike the Code 11 writer, every element here is left without a character-end mark.
            barStrings[ptr].setCharacterEnd(false);
            ptr++;
            index++;
            if (temp != 0) {
                break;
            }
        }
        return ptr;
    }

    @Override
    protected boolean isAllowed(int elementValue) {
        // Accepts the 7-bit ASCII range 0..127.
        return elementValue >= 0 && elementValue <= 127;
    }

    @Override
    public int[] extractTokens(ElementParser theParser) {
        // Tokens are mapped to symbol values here, so encode and addChecksum work on values, not
        // characters.
        return Code128Mapper.toCodeValues(theParser.selectTokens(true), false);
    }

    @Override
    public int[] stripMarkers(int[] input) {
        return ElementParser.stripMarkers(input);
    }

    @Override
    public TextResult[] buildResults(int[] mapChars, boolean firstOnly) {
        TextResult[] theResults = {new TextResult()};
        // The text is built directly from the values given, with no check value added.
        theResults[0].text = ArrayUtil.toText(mapChars);
        theResults[0].placement = bottomBar;
        return theResults;
    }

    /**
     * Appends the modulo 103 check value, each symbol after the first weighted by its position.
     */
    @Override
    public int[] addChecksum(int[] mapChars) {
        int temp = Code128Writer.singlePass;
        // Requires at least one value, the start code, which is counted with weight 1.
        int sum = mapChars[0];
        int index = 1;
        while (index < mapChars.length) {
            // Each later value is weighted by its position: for [104, 33, 34] the sum is 104 +
            // 33*1 + 34*2 = 205.
            sum += mapChars[index] * index;
            index++;
            if (temp != 0) {
                break;
            }
        }
        // 205 % 103 = 102, so 102 is appended; the result is always in 0..102 and so has a row in
        // symbolPatterns.
        return ArrayUtil.append(mapChars, sum % 103);
    }

    @Override
    public BarElement[] encode(int[] mapChars) {
        int temp = Code128Writer.singlePass;
        // The array must have room for the start, every following value and the stop, as computed
        // by encodedLength.
        BarElement[] barStrings = new BarElement[encodedLength(mapChars)];
        int index = 0;
        while (index < barStrings.length) {
            barStrings[index] = new BarElement();
            index++;
            if (temp != 0) {
                break;
            }
        }
        int ptr = 0;
        // The first value selects which start pattern is drawn.
        if (mapChars[0] == startCodeA) {
            ptr = writePattern(barStrings, 0, startCodeAPattern, false);
        } else if (mapChars[0] == startCodeB) {
            ptr = writePattern(barStrings, ptr, startCodeBPattern, false);
        } else if (mapChars[0] == startCodeC) {
            ptr = writePattern(barStrings, ptr, startCodeCPattern, false);
        }
        index = 1;
        while (index < mapChars.length) {
            // Values after the first, including any appended check value, index symbolPatterns
            // directly, so each must lie in 0..102.
            ptr = writePattern(barStrings, ptr, symbolPatterns[mapChars[index]], false);
            index++;
            if (temp != 0) {
                break;
            }
        }
        // Writes the seven stop widths into the last seven elements; its return value is not
        // needed.
        writePattern(barStrings, ptr, stopPattern, true);
        return barStrings;
    }

}
