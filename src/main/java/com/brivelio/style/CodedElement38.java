package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class CodedElement38 extends ScaledElement {

    /**
     * Element type 10 always renders as block type 38, with ScaledElement spacing.
     */
    public CodedElement38() {
        super();
        this.type = 10;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(38);
    }
}
