/*
 * Linear element that renders as block type 18 with padding 1 and lineWidth as max width.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class ITF14 extends LinearBarcode {

    private float scaleX;

    private float scaleY;

    private float lineWidth;

    public ITF14() {
        super();
        this.type = 15;
        this.scaleX = 1;
        this.scaleY = 1;
        this.lineWidth = 2;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(18);
        textBlock.setMaxWidth(this.lineWidth);
        textBlock.setPadding(1);
        // Both heights scale the module width from LinearBarcode. With width 1 and scales 1, max
        // and min height are each 1.
        textBlock.setMaxHeight(super.width * this.scaleX);
        textBlock.setMinHeight(super.width * this.scaleY);
    }

}
