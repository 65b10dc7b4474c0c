package com.gs1.barcode;

/** Parser switches: '~' escapes, "(AI)" bracket mode and the add-on suffix length. */
public class ParseOptions {
    private boolean escapeEnabled;
    private boolean bracketMode;
    private int suffixLength;

    public boolean isEscapeEnabled() { return escapeEnabled; }

    public boolean isBracketMode() { return bracketMode; }

    public void setSuffixLength(int length) { suffixLength = length; }

    /** Length of the add-on part at the end of the token stream, 0 when there is none. */
    public int getSecondaryLength() { return suffixLength; }

    public void setEscapeEnabled(boolean b) { escapeEnabled = b; }

    public void setBracketMode(boolean b) { bracketMode = b; }
}
