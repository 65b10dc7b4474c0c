package com.syderix.print.core.symbology.code128;

/**
 * Maps parser tokens to Code 128 symbol values: start code first, then data values, switching
 * between code sets A, B and C (C for runs of four or more digits). No check value is added.
 */
public final class Code128Mapper {
    private static final int FNC1 = -1;
    private static final int A = 0, B = 1, C = 2;

    private Code128Mapper() {}

    /**
     * @param tokens chars 0..127 plus parser markers
     * @param gs1 when true the GS1 AI markers become FNC1 (leading one and separators), others are dropped
     * @throws IllegalArgumentException for a char Code 128 can't carry, or no data
     */
    public static int[] toCodeValues(int[] tokens, boolean gs1) {
        int[] s = new int[tokens.length];
        int n = 0;
        for (int t : tokens) {
            if ((t >= 1704210 && t <= 1704215) || t == 1704224) {
                if (gs1) s[n++] = FNC1;
            } else if (t >= 0 && t <= 127) {
                s[n++] = t;
            } else if (t < 1704194) {
                throw new IllegalArgumentException("not in Code 128: " + t);
            }
        }
        int first = 0;
        while (first < n && s[first] == FNC1) first++;
        if (first == n) throw new IllegalArgumentException("no data");

        int[] out = new int[2 * n + 2];
        int o = 0;
        int run = digits(s, n, first);
        int set;
        if (run >= 4 && run % 2 == 0 || run == n - first && run % 2 == 0) {
            set = C;
        } else {
            set = needsA(s, n, first) ? A : B;
        }
        out[o++] = set == A ? 103 : set == B ? 104 : 105;
        int i = 0;
        while (i < n) {
            int c = s[i];
            if (c == FNC1) {
                out[o++] = 102;
                i++;
                continue;
            }
            if (set == C) {
                if (i + 1 < n && isDigit(c) && isDigit(s[i + 1])) {
                    out[o++] = (c - '0') * 10 + (s[i + 1] - '0');
                    i += 2;
                    continue;
                }
                set = needsA(s, n, i) ? A : B;
                out[o++] = set == A ? 101 : 100;
                continue;
            }
            run = digits(s, n, i);
            if (run >= 4 && run % 2 == 0) {
                set = C;
                out[o++] = 99;
                continue;
            }
            if (set == A && c >= 96) {
                set = B;
                out[o++] = 100;
            } else if (set == B && c < 32) {
                set = A;
                out[o++] = 101;
            }
            out[o++] = set == A && c < 32 ? c + 64 : c - 32;
            i++;
        }
        int[] r = new int[o];
        System.arraycopy(out, 0, r, 0, o);
        return r;
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    private static int digits(int[] s, int n, int i) {
        int k = i;
        while (k < n && isDigit(s[k])) k++;
        return k - i;
    }

    /** True when a control char comes before any lower-case char from i on. */
    private static boolean needsA(int[] s, int n, int i) {
        for (int k = i; k < n; k++) {
            if (s[k] >= 0 && s[k] < 32) return true;
            if (s[k] >= 96) return false;
        }
        return false;
    }
}
