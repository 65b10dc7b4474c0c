package com.brivelio.style;

import com.draterel.render.core.LabelBlock;

public class QRCode extends Barcode2D {

    /**
     * Left at the int default 0, so the constructor starts every element with level 0 (L).
     */
    public static int ERROR_CORRECTION_L;

    public static int ERROR_CORRECTION_M = 1;

    public static int ERROR_CORRECTION_Q = 2;

    public static int ERROR_CORRECTION_H = 3;

    public QRCode() {
        mode = 0;
        // Read when the element is built, so a later change to ERROR_CORRECTION_L leaves existing
        // elements as they are.
        errorCorrectionLevel = ERROR_CORRECTION_L;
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

    private int errorCorrectionLevel;

    private int count;

    private int startOffset;

    private int endOffset;

    private boolean visible2;

    private int sizeX;

    private int sizeY;

    private int sortOrder;

    private int direction;



    /**
     * Block type 103. Mode and error correction level go to offsets X and Y, and count goes to
     * alignment.
     */
    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setType(103);
        textBlock.setOffsetX(this.mode);
        textBlock.setOffsetY(this.errorCorrectionLevel);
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

    public void setErrorCorrectionLevel(int level) {
        errorCorrectionLevel = level;
    }

}
