/*
 * UPCE element that picks block type 44 for a trimmed two-character unit, 45 for a five-character
 * one and 43 otherwise. It sends lineStyle as gap only when lineStyle is 0 or 1; any other value
 * leaves the gap unset.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class UPCE extends EANUPCBarcode {

    private int lineStyle;

    public UPCE() {
        super();
        this.type = 20;
        this.lineStyle = 0;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        int unitType = this.getUnitLength();
        int codedType = unitType == 2? 44 : (unitType == 5) ? 45: 43;
        textBlock.setType(codedType);
        if (this.lineStyle == 0 || this.lineStyle == 1) {
            textBlock.setGap(this.lineStyle);
        }
    }


}
