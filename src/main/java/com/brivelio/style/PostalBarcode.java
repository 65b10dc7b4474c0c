package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public abstract class PostalBarcode extends LinearBarcode {

    protected float scale2; //default value

    public PostalBarcode() {
        super();
        this.scale2 = 0.4f;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        // Spacing comes from scale2, default 0.4, after the LinearBarcode settings.
        textBlock.setSpacing(scale2);
    }
}
