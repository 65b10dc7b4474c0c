package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class Planet extends PostalBarcode {

    /**
     * Element type 9 always renders as block type 37, with PostalBarcode spacing.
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
