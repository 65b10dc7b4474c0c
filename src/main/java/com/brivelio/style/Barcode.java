/*
 * Turns the shared barcode settings into drawing calls on a fresh LabelBlock. draw calls
 * prepareRenderer, which builds the block and passes it to applyTo. Subclasses override applyTo,
 * call super first, and then add or replace settings such as the block type. The block renders
 * onto the canvas inside the destination rectangle, and readBounds then stores a new BoxModel read
 * from that same block. Setters change the protected fields between draws, and the next draw picks
 * up the changes.
 */
package com.brivelio.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.draterel.render.core.LabelBlock;
import com.draterel.render.core.LayoutException;

import java.io.Serializable;

/**
 * Base of every barcode element. It holds the settings, copies them onto a new LabelBlock on
 * each draw, then records the bounds.
 */
public abstract class Barcode implements Serializable {

    /**
     * Element type code kept on the element. Each shown subclass assigns its own value in its
     * constructor. This is separate from the block type that applyTo passes to LabelBlock.setType.
     */
    protected int type;

    protected String text;

    protected boolean escapeEnabled;

    protected boolean enabled;

    protected int lineCount;

    protected int alignment;

    protected float padTop;

    protected float padLeft;

    protected float offsetY;

    protected float offsetX;

    protected int resolution;

    protected int rotation;

    protected float totalWidth;

    public float getTotalHeight() {
        return totalHeight;
    }

    public void setTotalHeight(float totalHeight) {
        this.totalHeight = totalHeight;
    }

    protected float totalHeight;

    protected ColorValue fillColor;

    protected ColorValue barColor;

    /**
     * Starts empty and is replaced by a new BoxModel after each draw that completes.
     */
    protected BoxModel bounds;

    /**
     * Set to a new LabelBlock at the start of each draw and kept after it.
     */
    protected LabelBlock renderer;


    public Barcode() {
        this.type = 1;
        this.text = "";
        this.escapeEnabled = false;
        this.enabled = false;
        this.lineCount = 1;
        this.alignment = 0;
        this.padTop = 0;
        this.padLeft = 0;
        this.offsetY = 0;
        this.offsetX = 0;
        this.resolution = 72;
        this.rotation = 0;
        this.totalWidth = 0;
        this.totalHeight = 0;
        this.fillColor = ColorValue.WHITE;
        this.barColor = ColorValue.BLACK;
        this.bounds = new BoxModel();
    }

    //swaps indices 1 and 2; any other index maps to 0
    private int mapAlignment(int alignmentIdx) {
        if (alignmentIdx == 0)
            return 0;
        else if (alignmentIdx == 1)
            return 2;
        else if (alignmentIdx == 2)
            return 1;
        return 0;
    }

    /**
     * Top comes from computeHeight and left from computeWidth, while bottom and right come from
     * the padded height and width.
     */
    private void readBounds(LabelBlock textBlock) {
        bounds = new BoxModel();
        bounds.setName(textBlock.getText());
        bounds.setTop(textBlock.computeHeight());
        bounds.setLeft(textBlock.computeWidth());
        bounds.setBottom(textBlock.getPaddedHeight());
        bounds.setRight(textBlock.getPaddedWidth());
    }

    private void prepareRenderer() {
        this.renderer = new LabelBlock();
        this.applyTo(renderer);
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * If render throws LayoutException, readBounds is skipped, so bounds keep the previous draw's
     * values while renderer already holds the new block.
     */
    public void draw(Canvas canvas, RectF destRect) throws LayoutException {
        prepareRenderer();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        this.renderer.render(canvas, paint, destRect);
        readBounds(renderer);
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Offsets and paddings are sent crosswise: offsetX goes to outer left, offsetY to outer right,
     * padLeft to outer top and padTop to outer bottom. The enabled flag sets auto-rotate and
     * lineCount sets the rotation step. Alignment index 1 arrives as layout type 2.
     */
    protected void applyTo(LabelBlock textBlock) {
        textBlock.setText(this.text);
        textBlock.setEscapeEnabled(this.escapeEnabled);
        textBlock.setAutoRotate(this.enabled);
        textBlock.setRotationStep(this.lineCount);
        int alignType = mapAlignment(this.alignment);
        textBlock.setLayoutType(alignType);
        textBlock.setOuterLeft(this.offsetX);
        textBlock.setOuterRight(this.offsetY);
        textBlock.setOuterTop(this.padLeft);
        textBlock.setOuterBottom(this.padTop);
        textBlock.setDpi(this.resolution);
        textBlock.setRotation(this.rotation);
        textBlock.setTotalWidth(this.totalWidth);
        textBlock.setTotalHeight(this.totalHeight);
        textBlock.setBarColor(this.barColor);
        textBlock.setBackgroundColor(this.fillColor);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public BoxModel getBounds() {
        return bounds;
    }

    public void setTotalWidth(float totalWidth) {
        this.totalWidth = totalWidth;
    }

    public float getTotalWidth() {
        return this.totalWidth;
    }

    public void setPadTop(float padding) {
        this.padTop = padding;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setPadLeft(float padding) {
        this.padLeft = padding;
    }
}
