/*
 * Codabar element using block type 0. Its two code characters are sent as prefix and suffix, and
 * lineWidth, default 2, is sent as max width.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class Codabar extends LinearBarcode {

    public static char DEFAULT_CODE1 = 'A';

    public static char DEFAULT_CODE2 = 'A';

    private char code1;

    private char code2;

    private float lineWidth;

    public Codabar() {
        super();
        this.type = 0;
        this.code1 = DEFAULT_CODE1;
        this.code2 = DEFAULT_CODE2;
        this.lineWidth = 2;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(0);
        // A code outside A to D is reset on the field itself, so 'E' becomes 'A' and stays 'A' for
        // every later draw.
        if (this.code1 != 'A' && this.code1 != 'B' && this.code1 != 'C' && this.code1 != 'D') {
            this.code1 = DEFAULT_CODE1;
        }
        textBlock.setPrefix(this.code1);
        if (this.code2 != 'A' && this.code2 != 'B' && this.code2 != 'C' && this.code2 != 'D') {
            this.code2 = DEFAULT_CODE2;
        }
        textBlock.setSuffix(this.code2);
        textBlock.setMaxWidth(this.lineWidth);
    }
}
