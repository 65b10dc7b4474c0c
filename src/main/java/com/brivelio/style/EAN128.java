package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class EAN128 extends LinearBarcode {

    private boolean hidden;

    public EAN128() {
        super();
        this.type = 13;
        this.hidden = false;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(26);
        // Runs after super.applyTo, so this flag replaces the hidden value that Barcode set
        // from visible.
        textBlock.setHidden(this.hidden);
    }

}
