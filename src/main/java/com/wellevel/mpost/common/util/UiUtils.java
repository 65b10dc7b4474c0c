/*
 * Static view helpers: bar-weight animation, keyboard show and hide, text shrinking, connectivity
 * checks, number parsing and formatting, a masking transformation and usage formatting.
 * showKeyboard waits on a worker thread, then hands the EditText to focusHandler, which requests
 * focus and opens the keyboard on the handler's thread. Methods taking a Context with view ids
 * cast it to Activity.
 */
package com.wellevel.mpost.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.method.TransformationMethod;
import android.text.style.UpdateLayout;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

public class UiUtils {
    /**
     * Built in the static initializer with new Handler(), so it binds to the Looper of the thread
     * that first loads UiUtils; that thread needs one, normally the main thread, or initialization
     * throws.
     */
    public static Handler focusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EditText e = (EditText) msg.obj;
            e.requestFocus();

            InputMethodManager imm = (InputMethodManager) e.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(e, InputMethodManager.SHOW_FORCED);

        }
    };

    private static class SpanRemover extends Handler
            implements UpdateLayout, Runnable {

        private Spannable spannable;

        @Override
        public void run() {
            this.spannable.removeSpan(this);
        }
    }

    public static void init(Context context) {

    }

    public static void animateBar(Context context, int normalBaseId, int normalWeight, int animId, int basicValue, int varIcon, float maxValue, int animValue) {
        // Example: basicValue 10, maxValue 20, animValue 5 give newWeight 10 * 0.25 = 2.5; the
        // base view gets normalWeight + 7.5 and the animated view 2.5, so their sum stays
        // normalWeight + basicValue. The division is float because maxValue is a float.
        float originWeight = (float) basicValue;
        float newWeight = originWeight * (animValue / maxValue);

        Activity a = (Activity) context;
        View v = a.findViewById(normalBaseId);

        android.widget.LinearLayout.LayoutParams p0 = (android.widget.LinearLayout.LayoutParams) v.getLayoutParams();
        p0.weight = normalWeight + (originWeight - newWeight);
        v.setLayoutParams(p0);

        v = a.findViewById(animId);
        p0 = (android.widget.LinearLayout.LayoutParams) v.getLayoutParams();
        p0.weight = newWeight;
        v.setLayoutParams(p0);

        ImageView iv = (ImageView) a.findViewById(varIcon);

        // Scales only vertically, from -1 (mirrored) to 1, pivoting on the icon's bottom-right
        // corner; it starts after 500 ms, lasts 500 ms, and fillAfter keeps the end state.
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.0f, -1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 1, ScaleAnimation.RELATIVE_TO_SELF, 1);
        scaleAnim.setFillAfter(true);
        scaleAnim.setDuration(500);
        scaleAnim.setStartOffset(500);
        iv.startAnimation(scaleAnim);
    }

    public static int toIntOrZero(String value) {
        // Null and "" give 0; other text goes through parseInt, so "3.7" gives 3 and non-numeric
        // text throws NumberFormatException.
        if (value != null && !"".equals(value)) {
            return UiUtils.parseInt(value);
        } else {
            return 0;
        }
    }

    public static void onMenuItemSelected(Context context, MenuItem menuItem) {

    }

    public static Menu prepareMenu(Menu menu, Context context, String pgName) {
        return menu;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    public static void showKeyboard(final EditText focusTo) {
        // The worker sleeps 100 ms, then sends the EditText to focusHandler, so focus and keyboard
        // calls run on the handler's thread; an interrupted sleep just sends early.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                }

                Message msg = focusHandler.obtainMessage(0, focusTo);
                focusHandler.sendMessage(msg);
            }
        }).start();
    }

    public static void shrinkTextSize(TextView view, int from, String txt, float textSize) {
        if(DataUtil.isEmpty(txt)) {
            // do nothing
        }
        else {
            int length = txt.length();
            if(length > from) {
                // One pixel smaller per character past from: from 10, a 14-character text and
                // textSize 40 give 36 px. A text of at most from characters leaves the current
                // size as it is rather than resetting it.
                float f = textSize - (length-from);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
            }
        }
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.isConnected()) {
                isConnected = true;
            }
        }

        return isConnected;
    }

    public static int parseInt(String str) {
        // Parsing through Double accepts decimals and exponents: "3.7" gives 3, "-3.7" gives -3,
        // and values outside int range clamp to Integer.MAX_VALUE or MIN_VALUE.
        return new Double(str).intValue();
    }

    public static class MaskTransformation implements TransformationMethod {
        private char maskChar = 0x2022;

        public CharSequence getTransformation(CharSequence source, View view) {
            return new MaskedCharSequence(source);
        }

        public void onFocusChanged(View view, CharSequence sourceText,
                                   boolean focused, int direction, Rect previouslyFocusedRect) {
            if (!focused && sourceText instanceof Spannable) {
                Spannable text = (Spannable) sourceText;
                SpanRemover[] remover = text.getSpans(0, text.length(),
                        SpanRemover.class);
                for (int i = 0; i < remover.length; i++) {
                    text.removeSpan(remover[i]);
                }
            }
        }

        /**
         * Keeps the source's length but reports maskChar at every index; subSequence wraps the
         * matching slice, so ranges stay masked too.
         */
        private class MaskedCharSequence implements CharSequence {
            private final CharSequence source;

            public MaskedCharSequence(CharSequence source) {
                this.source = source;
            }

            public char charAt(int index) {
                return maskChar;
            }

            public int length() {
                return source.length();
            }

            public CharSequence subSequence(int start, int end) {
                return new MaskedCharSequence(source.subSequence(start, end));
            }
        }

    }

    public static String formatNumber(int value, String pattern) {
        // With pattern "#,###", 1234567 gives "1,234,567" in an English default locale;
        // DecimalFormat uses the default locale's grouping symbol.
        DecimalFormat format = new DecimalFormat(pattern);
        return format.format(value);
    }

    public static TextView findTextView(Context context, int resId) {
        Activity a = (Activity) context;
        return (TextView) a.findViewById(resId);
    }

    public static String formatUsage(String type, String value, String suffix, Context context) {
        if (value == null || "".equals(value)) {
            value = "0";
        }

        if (type.equals("P")) {
            if(value.equals("999999999")) {
                value = "\ubb34\uc81c\ud55c";
            } else {
                double dValue = Double.parseDouble(value);
                // Halves the value, truncates it to int, then integer-divides by 1024: "4096"
                // gives 2048 / 1024 = 2, shown as "2MB"; "3000000" gives 1464, shown as "1,464MB".
                // suffix is not used here.
                value = UiUtils.formatNumber((int) (0.5D * dValue) / 1024, "#,###") + "MB";
            }
        } else if (type.equals("D")) {
            value = value + suffix;
        } else if (type.equals("W")) {
            value = formatNumber(Integer.parseInt(value), "#,###") + suffix;
        } else if (type.equals("V")) {
            // Splits seconds into minutes and remaining seconds, each followed by a fixed unit
            // text: 125 gives 2 and 5, then suffix. Any other type returns value as it stands.
            value = (Integer.parseInt(value) / 60) + "\ubd84 " + (Integer.parseInt(value) % 60) + "\ucd08" + suffix;
        }

        return value;
    }

}
