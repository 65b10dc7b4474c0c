/*
 * Linear element with element type 6. It renders as block type 20 and sends radius, default 2, as
 * max width.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class Identcode extends LinearBarcode {

    private float radius;

    public Identcode() {
        super();
        this.type = 6;
        this.radius = 2;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(20);
        textBlock.setMaxWidth(radius);
    }

}
