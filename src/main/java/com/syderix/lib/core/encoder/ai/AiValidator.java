package com.syderix.lib.core.encoder.ai;

/** GS1 application identifiers. */
public final class AiValidator {
    private AiValidator() {}

    /**
     * True when data of this AI has variable length, so an FNC1 separator must follow it before
     * the next AI. Fixed-length AIs are those whose first two digits are 00-04, 11-20, 31-36 or 41.
     */
    public static boolean needsSeparator(int ai) {
        int p = ai < 100 ? ai : ai < 1000 ? ai / 10 : ai < 10000 ? ai / 100 : ai / 1000;
        return !(p <= 4 || (p >= 11 && p <= 20) || (p >= 31 && p <= 36) || p == 41);
    }
}
