/*
 * Small int-array helpers: one turns each value into one char of a string, the other returns a
 * copy with a value added at the end.
 */
package com.syderix.print.core.symbology.util;

public final class ArrayUtil {
    private ArrayUtil() {}

    /** Each value as one char. */
    public static String toText(int[] values) {
        StringBuilder sb = new StringBuilder(values.length);
        for (int v : values) sb.append((char) v);
        return sb.toString();
    }

    public static int[] append(int[] values, int value) {
        // The input array is left unchanged; an empty input gives a one-element array.
        int[] out = new int[values.length + 1];
        System.arraycopy(values, 0, out, 0, values.length);
        out[values.length] = value;
        return out;
    }
}
