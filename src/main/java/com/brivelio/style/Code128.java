/*
 * Linear element whose variant picks the block type. Its two spacing fields are sent as the mode
 * and the mode argument.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class Code128 extends LinearBarcode {

    private int variant;

    private int spacingX;

    private int spacingY;

    public Code128() {
        this.type = 12;
        this.variant = 0;
        this.spacingX = 0;
        this.spacingY = 0;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        // Variants 0 to 3 map to block types 22 to 25, and any other value, such as 4 or -1, falls
        // back to 22.
        if (this.variant == 0) {
            textBlock.setType(22);
        } else if (this.variant == 1) {
            int codedValue = 23;
            textBlock.setType(codedValue);
        } else if (this.variant == 2) {
            int codeValue = 24;
            textBlock.setType(codeValue);
        } else if (this.variant == 3) {
            int codeValue = 25;
            textBlock.setType(codeValue);
        } else {
            textBlock.setType(22);
        }
        textBlock.setMode(this.spacingX);
        textBlock.setModeArg(this.spacingY);
    }
}
