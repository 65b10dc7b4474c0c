/*
 * Applies the LinearBarcode settings, then turns variant into one of five MSI block types;
 * ElementBase.msi reads that type to choose which check digits to append.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class MSI extends LinearBarcode {

    /**
     * Selects the check scheme: 1 maps to block type 32, for which ElementBase.msi appends two
     * mod-10 digits.
     */
    private int variant;

    public MSI() {
        super();
        this.type = 16;
        this.variant = 0;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        // Variants 0 to 4 map to block types 31 to 35; any other value, including negatives, falls
        // back to 31.
        if (this.variant == 0) {
            textBlock.setType(31);
        } else if (this.variant == 1) {
            int codedValue = 32;
            textBlock.setType(codedValue);
        } else if (this.variant == 2) {
            int codeValue = 33;
            textBlock.setType(codeValue);
        } else if (this.variant == 3) {
            int codeValue = 34;
            textBlock.setType(codeValue);
        } else if (this.variant == 4) {
            int codeValue = 35;
            textBlock.setType(codeValue);
        } else {
            textBlock.setType(31);
        }
    }

}
