/*
 * Linear element that uses block type 4 when reversed and 3 otherwise. It sends startValue as
 * scale, endValue as max width and filled as wrap.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class Code39 extends LinearBarcode {

    private boolean reversed;

    private float startValue;

    private float endValue;

    private boolean filled;

    /**
     * With these defaults the block gets scale 1, max width 2 and wrap on.
     */
    public Code39() {
        super();
        this.type = 2;
        this.reversed = false;
        this.startValue = 1;
        this.endValue = 2;
        this.filled = true;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        int codedType = this.reversed == true ? 4: 3;
        textBlock.setType(codedType);
        textBlock.setScale(this.startValue);
        textBlock.setMaxWidth(endValue);
        textBlock.setWrap(filled);
    }

}
