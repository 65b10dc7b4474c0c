package com.wellevel.mpost.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.wellevel.mpost.R;

/**
 * The NumberPickerButton widget provides widget controls for the NumberPicker.
 * @see NumberPicker
 * 
 * 
 */
@Deprecated
public class NumberPickerButton extends ImageButton {
  private NumberPicker             picker;

  /**
   * Instantiates a new number picker button.
   * 
   * @param context
   *          the context
   */
  public NumberPickerButton(final Context context) {
    super(context);
  }

  /**
   * Instantiates a new number picker button.
   * 
   * @param context
   *          the context
   * @param attrs
   *          the attrs
   * 
   */
  public NumberPickerButton(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Instantiates a new number picker button.
   * 
   * @param context
   *          the context
   * @param attrs
   *          the attrs
   * @param defStyle
   *          the def style
   */
  public NumberPickerButton(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Sets the picker this button steps.
   * 
   * @param picker
   *          the picker to increment or decrement
   */
  public void setNumberPicker(final NumberPicker picker) {
    this.picker = picker;
  }

  /**
   * Invoke the increment or decrement of the current value.
   */
  private void triggerStep() {
    // Only buttons whose id is increment or decrement step the picker, and setNumberPicker must
    // have been called before such a button is released.
    if (R.id.increment == getId()) {
      picker.increment();
    } else if (R.id.decrement == getId()) {
      picker.decrement();
    }
  }

  /**
   * Checks if the current event is release to be trigger the change when ever the increment or
   * decrement is pressed.
   * 
   * @param event
   *          the current event viz. action up or click.
   */
  private void handleTouchRelease(final MotionEvent event) {
    // Only a release steps the value, so a step fires once per gesture rather than once per move
    // event; a cancelled gesture does not step.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      triggerStep();
    }
  }

  @Override
  public boolean onKeyUp(final int keyCode, final KeyEvent event) {
    // The step fires before super handles the key, so any click listener sees the value already
    // changed.
    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
      triggerStep();
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    handleTouchRelease(event);
    return super.onTouchEvent(event);
  }

  @Override
  public boolean onTrackballEvent(MotionEvent event) {
    handleTouchRelease(event);
    return super.onTrackballEvent(event);
  }

}
