package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class QRCode extends Barcode2D {

    /**
     * Left at the int default 0, so the constructor starts every element with style 0.
     */
    public static int KIND_NONE;

    public static int KIND_SOLID = 1;

    public static int KIND_DASHED = 2;

    public static int KIND_DOTTED = 3;

    public QRCode() {
        mode = 0;
        // Read when the element is built, so a later change to KIND_NONE leaves existing elements
        // as they are.
        style = KIND_NONE;
        count = 3;
        startOffset = 0;
        endOffset = 0;
        visible2 = false;
        sizeX = 0;
        sizeY = 0;
        sortOrder = 0;
        direction = 1;
    }

    private int mode;

    private int style;

    private int count;

    private int startOffset;

    private int endOffset;

    private boolean visible2;

    private int sizeX;

    private int sizeY;

    private int sortOrder;

    private int direction;



    /**
     * Block type 103. Mode and style go to offsets X and Y, and count goes to alignment.
     */
    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(103);
        textBlock.setOffsetX(this.mode);
        textBlock.setOffsetY(this.style);
        textBlock.setSecondary(this.visible2);
        textBlock.setLowBits(this.sizeX);
        textBlock.setHighBits(this.sizeY);
        textBlock.setLabelOffset(this.sortOrder);
        textBlock.setSubdivisions(this.direction);
        textBlock.setAlignment(this.count);
        textBlock.setMode(this.startOffset);
        textBlock.setModeArg(this.endOffset);
    }

    /**
     * Stored as given, with no range check.
     */
    public void setLayoutMode(int modeIdx) {
        mode = modeIdx;
    }

    /**
     * QR data mode as the widget view passes it (1-5, or 0); the same as setLayoutMode.
     */
    public void mapAlignment(int modeIdx) {
        setLayoutMode(modeIdx);
    }

    public void setStyle(int styleIdx) {
        style = styleIdx;
    }

}
