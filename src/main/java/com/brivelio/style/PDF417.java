/*
 * Two-dimensional element that renders as block type 101. It forwards its grid and range settings
 * after the Barcode2D border. Defaults are columns 1, rows 2, depth 3 and gap 5.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class PDF417 extends Barcode2D {

    private int columnCount;

    private int rowCount;

    private int depth;

    private int gap;

    private boolean sortDescending;

    private boolean showLabels;

    private int startIndex;

    private int endIndex;

    private int stepCount;

    private float ratio; //divisor for innerTop



    /**
     * The implicit super() call sets the border width to 2 before these defaults run.
     */
    public PDF417() {
        this.columnCount = 1;
        this.rowCount = 2;
        this.depth = 3;
        this.gap = 5;
        this.sortDescending = false;
        this.showLabels = false;
        this.startIndex = 0;
        this.endIndex = 0;
        this.stepCount = 0;
        this.ratio = 0.3333333f;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(101);
        textBlock.setOffsetX(this.columnCount);
        textBlock.setOffsetY(this.rowCount);
        textBlock.setMargin(this.depth);
        textBlock.setDashLength(this.gap);
        // sortDescending is sent as dashed and showLabels as customized, while startIndex goes to
        // value high and endIndex to value low.
        textBlock.setDashed(this.sortDescending);
        textBlock.setCustomized(this.showLabels);
        textBlock.setValueHigh(this.startIndex);
        textBlock.setValueLow(this.endIndex);
        textBlock.setTickFlags(this.stepCount);
        // Replaces the inner top set by Barcode2D. With the default border width 2, this
        // gives 2 / 0.3333333, about 6.0. A ratio of 0 would give infinity.
        textBlock.setInnerTop(this.borderWidth / this.ratio);
    }
}
