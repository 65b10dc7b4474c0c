/*
 * Linear element with element type 1 that adds only block type 1 to the linear settings.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class Code11 extends LinearBarcode {

    public Code11() {
        super();
        this.type = 1;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(1);
    }
}
