/*
 * ISSN element that picks block type 16 for a trimmed two-character unit and 47 for a
 * five-character one. Otherwise, including an empty unit, it uses 15.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class ISSN extends EANUPCBarcode {

    public ISSN() {
        super();
        this.type = 22;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        int unitType = this.getUnitLength();
        int codedType = unitType == 2? 16: ((unitType == 5)? 47: 15);
        textBlock.setType(codedType);
    }
}
