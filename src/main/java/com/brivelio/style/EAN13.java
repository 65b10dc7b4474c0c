/*
 * EAN13 element that picks block type 11 for a trimmed two-character unit and 12 for a
 * five-character one. Otherwise, including an empty unit, it uses 10.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class EAN13 extends EANUPCBarcode {

    public EAN13() {
        super();
        this.type = 18;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        int unitType = this.getUnitLength();
        int codeValue = unitType == 2? 11: (unitType == 5)? 12: 10;
        textBlock.setType(codeValue);
    }
}
