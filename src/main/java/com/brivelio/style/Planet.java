package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class Planet extends ScaledElement {

    /**
     * Element type 9 always renders as block type 37, with ScaledElement spacing.
     */
    public Planet() {
        super();
        this.type = 9;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(37);
    }
}
