/*
 * Reads the descent and the leading from a paint's integer font metrics. Each call fetches fresh
 * metrics for the paint's current text settings.
 */
package com.brivelio.style;

import android.graphics.Paint;

public class FontMetricsUtil {

    public static int getDescent(Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return metrics.descent;
    }

    public static int getLeading(Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return metrics.leading;
    }
}
