package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class Postnet extends PostalBarcode {

    /**
     * Element type 10 always renders as block type 38, with PostalBarcode spacing.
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
