package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class EAN128 extends LinearBarcode {

    private boolean escapeEnabled;

    public EAN128() {
        super();
        this.type = 13;
        this.escapeEnabled = false;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(26);
        // Runs after super.applyTo, so this flag replaces the value that Barcode set from its own
        // escapeEnabled field.
        textBlock.setEscapeEnabled(this.escapeEnabled);
    }

}
