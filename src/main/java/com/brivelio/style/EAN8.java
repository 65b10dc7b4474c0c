/*
 * EAN8 element that picks block type 8 for a trimmed two-character unit and 9 for a five-character
 * one. Otherwise, including an empty unit, it uses 7.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class EAN8 extends EANUPCBarcode {

    public EAN8() {
        super();
        this.type = 17;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        int unitType = this.getUnitLength();
        int codedType = unitType == 2? 8: (unitType == 5)? 9: 7;
        textBlock.setType(codedType);
    }
}
