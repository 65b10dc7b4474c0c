/*
 * Applies the inherited LinearBarcode and Barcode settings to the LabelBlock first, then fixes its
 * block type.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class Code93 extends LinearBarcode {

    /**
     * Element type 3 always renders as block type 5.
     */
    public Code93() {
        super();
        this.type = 3;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(5);
    }
}
