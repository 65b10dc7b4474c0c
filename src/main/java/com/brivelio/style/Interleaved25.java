/*
 * Linear element with element type 5. It renders as block type 19 and sends thickness, default 2,
 * as the block's max width.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class Interleaved25 extends LinearBarcode {

    private float thickness;

    public Interleaved25() {
        super();
        this.type = 5;
        this.thickness = 2;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(19);
        textBlock.setMaxWidth(this.thickness);
    }

}
