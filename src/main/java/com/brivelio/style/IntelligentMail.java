/*
 * Applies the inherited linear settings, then sets block type 36, which ElementBase.checkRange
 * reports as non-zero and encodeData rejects with a LayoutException.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class IntelligentMail extends LinearBarcode {

    /**
     * Element type 8 always renders as block type 36.
     */
    public IntelligentMail() {
        super();
        this.type = 8;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(36);
    }

}
