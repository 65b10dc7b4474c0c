/*
 * Holds a font family, style and integer size and applies them to a paint. The size sets the text
 * size in pixels, and Typeface.create builds the typeface from family and style.
 */
package com.brivelio.style;

import android.graphics.Paint;
import android.graphics.Typeface;

public class FontSpec {

    private String family;
    private int style;
    private int size;

    public FontSpec(String family, int style, int size) {
        this.family = family;
        this.style = style;
        this.size = size;
    }

    public void applyToPaint(Paint paint) {
        paint.setTextSize(size);
        paint.setTypeface(Typeface.create(family, style));
    }

    public String toString() {
        return "name: " + family + "; size: " + size + "; style: " + style;
    }
}
