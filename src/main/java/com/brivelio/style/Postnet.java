package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class Postnet extends ScaledElement {

    /**
     * Element type 10 always renders as block type 38, with ScaledElement spacing.
     */
    public Postnet() {
        super();
        this.type = 10;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(38);
    }
}
