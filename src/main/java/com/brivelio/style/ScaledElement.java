package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public abstract class ScaledElement extends StyledElement {

    protected float scale2; //default value

    public ScaledElement() {
        super();
        this.scale2 = 0.4f;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        // Spacing comes from scale2, default 0.4, after the StyledElement settings.
        textBlock.setSpacing(scale2);
    }
}
