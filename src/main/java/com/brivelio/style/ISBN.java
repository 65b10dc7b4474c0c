/*
 * ISBN element that picks block type 46 for a trimmed two-character unit and 14 for a
 * five-character one. Otherwise, including an empty unit, it uses 13.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class ISBN extends EANUPCBarcode {

    public ISBN() {
        super();
        this.type = 21;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        int unitType = this.getUnitLength();
        int codedType = (unitType == 2)? 46: ((unitType == 5)? 14: 13);
        textBlock.setType(codedType);
    }
}
