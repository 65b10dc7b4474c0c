package com.wellevel.mpost.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.wellevel.mpost.R;

/**
 * The progress dialog class
 * @see android.app.Dialog
 * 
 * 
 */
public class LoadingDialog extends Dialog {
  /*
   * Whether the loading animation has been started and not yet stopped.
   */
  private boolean showing = false;

  public LoadingDialog(final Context context) {
    // The translucent theme lets the caller's screen show around the loading image.
    super(context, android.R.style.Theme_Translucent);
  }

  public LoadingDialog(final Context context, final boolean lCancelable) {
    super(context, android.R.style.Theme_Translucent);
    setCancelable(lCancelable);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, since window features cannot be requested once content is
    // set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.progress_dialog);
  }

  
  @Override
  protected void onStart() {
    super.onStart();
    // The flag belongs to this instance, so a dialog that is already started does not start its
    // animation again.
    if (!showing) {
      final ImageView img = (ImageView) findViewById(R.id.progress_image);
      img.setBackgroundResource(R.drawable.progress_loading);
      final AnimationDrawable animationLogo = (AnimationDrawable) img.getBackground();
      animationLogo.setCallback(img);
      animationLogo.setVisible(true, true);
      // Starting is posted so it runs once the image is attached and laid out.
      img.post(new Runnable() {
        @Override
        public void run() {
          animationLogo.start();
        }
      });
      showing = true;
    }

  }

  @Override
  protected void onStop() {
    super.onStop();
    showing = false;
  }

  @Override
  public void setCancelable(boolean cancel) {
    super.setCancelable(cancel);
  }

}
