/*
 * Linear element with element type 4. It renders as block type 2 and sends lineWidth, default 2,
 * as the block's max width.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class Code25 extends LinearBarcode {

    private float lineWidth;

    public Code25() {
        super();
        this.type = 4;
        this.lineWidth = 2;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        int codedType = 2;
        textBlock.setType(codedType);
        textBlock.setMaxWidth(this.lineWidth);
    }
}
