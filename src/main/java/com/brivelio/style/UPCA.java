/*
 * UPCA element that picks block type 41 for a trimmed two-character unit and 42 for a
 * five-character one. Otherwise, including an empty unit, it uses 40.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class UPCA extends EANUPCBarcode {

    public UPCA() {
        super();
        this.type = 19;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        int unitType = this.getUnitLength();
        int codedType = unitType == 2? 41: (unitType == 5)? 42: 40;
        textBlock.setType(codedType);
    }


}
