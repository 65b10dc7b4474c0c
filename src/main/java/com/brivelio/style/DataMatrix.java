/*
 * Two-dimensional element that renders as block type 102. It forwards its seven int settings and
 * one boolean setting, all starting at 0 or false, to block setters after the Barcode2D border.
 */
package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class DataMatrix extends Barcode2D {

    private int segmentCount;

    private int segmentSize;

    private boolean snapToGrid;

    private int minValue;

    private int maxValue;

    private int stepValue;

    private int indexX;

    private int indexY;

    public DataMatrix() {
        super();
        this.segmentCount = 0;
        this.segmentSize = 0;
        this.snapToGrid = false;
        this.minValue = 0;
        this.maxValue = 0;
        this.stepValue = 0;
        this.indexX = 0;
        this.indexY = 0;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(102);
        // segmentCount is sent as offset X and segmentSize as marker, while indexX and indexY end
        // up as mode and mode argument.
        textBlock.setOffsetX(this.segmentCount);
        textBlock.setMarker(this.segmentSize);
        textBlock.setSecondary(this.snapToGrid);
        textBlock.setLowBits(this.minValue);
        textBlock.setHighBits(this.maxValue);
        textBlock.setLineStyle(this.stepValue);
        textBlock.setMode(this.indexX);
        textBlock.setModeArg(this.indexY);
    }

}
