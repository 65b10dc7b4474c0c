/*
 * Base of the elements whose block type depends on unit length. It adds a unit, spacing, text
 * size, a second font and a text color to the linear settings.
 */
package com.brivelio.style;

import android.graphics.Typeface;

import com.draterel.render.core.LabelBlock;

public abstract class EANUPCBarcode extends LinearBarcode {

    protected float lineSpacing;

    protected float lineHeight;

    protected String unit;

    protected FontSpec font2;

    protected ColorValue addonTextColor;

    public EANUPCBarcode() {
        super();
        this.lineSpacing = 0.8f;
        this.lineHeight = 15;
        this.unit = "";
        this.font2 = new FontSpec("Arial", Typeface.NORMAL, 11);
        this.addonTextColor = ColorValue.BLACK;
    }

    @Override
    protected void applyTo(LabelBlock textBlock) {
        super.applyTo(textBlock);
        // A unit whose trimmed length is neither 2 nor 5, such as "123" or null, is cleared on the
        // field itself. A unit that passes is still sent untrimmed, so " 12" keeps its space.
        if (this.unit == null || (this.unit.trim().length() != 2 && this.unit.trim().length() != 5)) {
            this.unit = "";
        }
        textBlock.setSubtitle(unit);
        textBlock.setRadius(this.lineSpacing);
        textBlock.setTextSize(this.lineHeight);
        textBlock.setFont(this.font2);
        textBlock.setAddonTextColor(this.addonTextColor);
    }

    protected int getUnitLength() {
        if (this.unit == null || (this.unit.trim().length() != 2 && this.unit.trim().length() != 5)) {
            return 0;
        }
        return unit.trim().length();
    }

}
