package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class CodedElement39 extends StyledElement {

    /**
     * Element type 11 always renders as block type 39.
     */
    public CodedElement39() {
        super();
        this.type = 11;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(39);
    }
}
