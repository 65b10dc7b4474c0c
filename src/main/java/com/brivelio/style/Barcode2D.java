/*
 * Adds a border width, default 2, to two-dimensional elements and sends it as both inner left and
 * inner top after the base settings.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public abstract class Barcode2D extends Barcode {

    protected float borderWidth; //default value

    public Barcode2D() {
        super();
        borderWidth = 2;
    }


    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setInnerLeft(borderWidth);
        textBlock.setInnerTop(borderWidth);
        textBlock.setEscapeEnabled(this.escapeEnabled);
    }

}
