package com.gs1.barcode;

/** Parser switches: '~' escapes (hidden), "(AI)" bracket mode (strict) and the add-on suffix length. */
public class ParseOptions {
    private boolean hidden;
    private boolean strict;
    private int suffixLength;

    public boolean isEscapeEnabled() { return hidden; }

    public boolean isBracketMode() { return strict; }

    public void setSuffixLength(int length) { suffixLength = length; }

    /** Length of the add-on part at the end of the token stream, 0 when there is none. */
    public int getSecondaryLength() { return suffixLength; }

    public void setHidden(boolean b) { hidden = b; }

    public void setStrict(boolean b) { strict = b; }
}
