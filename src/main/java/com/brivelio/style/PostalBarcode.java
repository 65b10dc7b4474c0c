package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public abstract class PostalBarcode extends LinearBarcode {

    protected float shortBarRatio; //default value

    public PostalBarcode() {
        super();
        this.shortBarRatio = 0.4f;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        // Spacing comes from shortBarRatio, default 0.4, after the LinearBarcode settings.
        textBlock.setSpacing(shortBarRatio);
    }
}
