package com.syderix.print.core.symbology;

import com.gs1.barcode.ElementParser;
import com.syderix.print.core.model.BarElement;
import com.syderix.print.core.model.TextResult;

/** Base of the in-tree linear writers: data tokens in, bar/space elements out. */
public abstract class ElementBase {
    public static final int typeGraphImage = 1;
    public static final int rightTab = 2;
    public static final int bottomBar = 1;

    /** Guard counter; stays 0. */
    public static int token;

    public int units;
    public boolean printText = true;
    public int barType;
    public int barAlign;
    public int textAlign;
    public int addonGap;
    public int leftMargin;
    public int rightMargin;
    public boolean checkEnabled;

    protected abstract boolean isAllowed(int value);

    public abstract int[] extractTokens(ElementParser parser);

    public abstract int[] stripMarkers(int[] input);

    public abstract TextResult[] buildResults(int[] mapChars, boolean firstOnly);

    public abstract int[] addChecksum(int[] mapChars);

    public abstract BarElement[] encode(int[] mapChars);

    /** True when every value is one this symbology can carry. */
    public boolean accepts(int[] values) {
        for (int v : values) if (!isAllowed(v)) return false;
        return values.length > 0;
    }
}
