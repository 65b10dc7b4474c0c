/*
 * Applies the inherited linear settings, then block type 39, which ElementBase draws as a
 * three-row four-state symbol.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class RM4SCC extends LinearBarcode {

    /**
     * Element type 11 always renders as block type 39.
     */
    public RM4SCC() {
        super();
        this.type = 11;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(39);
    }
}
