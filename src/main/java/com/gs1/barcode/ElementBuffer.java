package com.gs1.barcode;

import java.util.ArrayList;
import java.util.List;

/** Side records of a parse: escape/marker entries and symbol options (ECI, FNC1 position, structured append). */
public class ElementBuffer {
    private final List<int[]> entries = new ArrayList<>();
    private final List<int[]> options = new ArrayList<>();

    public void add(int code, int value, int pos) {
        entries.add(new int[] {code, value, pos});
    }

    public void setOption(int key, int value, int extra) {
        options.add(new int[] {key, value, extra});
    }
}
