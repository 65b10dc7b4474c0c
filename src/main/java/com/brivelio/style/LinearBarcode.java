/*
 * Adds the settings shared by one-dimensional elements to the base settings. Defaults are a module
 * width of 1, a height of 30, a size-11 Arial label, a gap of 6 and black text, with border and
 * fill shown. Subclasses call this applyTo first and then set their block type, so any setting
 * they repeat afterwards wins.
 */
package com.brivelio.style;

import android.graphics.Typeface;

import com.draterel.render.core.LabelBlock;

public abstract class LinearBarcode extends Barcode {

    protected float width;

    protected float height;

    protected boolean bold;

    protected boolean showBorder;

    protected boolean showFill;

    protected FontSpec font;

    protected float gap;

    protected ColorValue textColor;



    public LinearBarcode() {
        super();
        this.width = 1;
        this.height = 30;
        this.bold = false;
        this.showBorder = true;
        this.showFill = true;
        this.font = new FontSpec("Arial", Typeface.NORMAL, 11);
        this.gap = 6;
        this.textColor = ColorValue.BLACK;
    }

    /**
     * The flags go to differently named setters: bold to reversed, showBorder to auto-space and
     * showFill to visible.
     */
    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        textBlock.setInnerLeft(width);
        textBlock.setInnerTop(height);
        textBlock.setReversed(bold);
        textBlock.setAutoSpace(showBorder);
        textBlock.setVisible(showFill);
        textBlock.setLabelFont(font);
        textBlock.setMaxLabelWidth(gap);
        textBlock.setTextColor(textColor);
    }


    /**
     * Total width of the label (the view width); the same as setTotalWidth.
     */
    public void mapAlignment(float totalWidth) {
        // Only forwards to setTotalWidth. It shares the name of Barcode's private mapAlignment but
        // does not override it, since the parameter type and access differ.
        setTotalWidth(totalWidth);
    }

    public void setFont(FontSpec fontSpec) {
        font = fontSpec;
    }

    public void setShowBorder(boolean showFrame) {
        showBorder = showFrame;
    }

    public float getHeight() {
        return height;
    }

    public void setWidth(float moduleWidth) {
        width = moduleWidth;
    }

    public void setHeight(float height) {
        this.height = height;
    }

}
