/*
 * Linear element with element type 7. It renders as block type 21 and sends bevel, default 2, as
 * max width.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class Leitcode extends LinearBarcode {

    private float bevel;

    public Leitcode() {
        super();
        this.type = 7;
        this.bevel = 2;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(21);
        textBlock.setMaxWidth(this.bevel);
    }

}
