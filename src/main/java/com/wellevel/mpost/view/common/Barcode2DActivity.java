/*
 * Shows one barcode full screen from the launching intent's TYPE, CODE and TITLE extras, and lets
 * the user step its size with minus and plus buttons. onCreate binds the views, sets the progress
 * bar to match the starting xDensity, then calls setupBarcode. setupBarcode pushes the intent
 * values, a screen-height scale and the density into the Barcode2DView and installs the click
 * handlers. Each size click moves xDensity by 50 and the progress by 25 together, then reruns
 * setupBarcode so the view is reconfigured.
 */
package com.wellevel.mpost.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.view.widget.Barcode2DView;

public class Barcode2DActivity extends Activity{
	
	Context context;
	Intent intent;
	LinearLayout closeButton;
	Barcode2DView barcodeView;
	TextView titleView;
	TextView nameView;
	ProgressBar sizeProgress;
	ImageButton minusButton,plusButton;
	TextView sizeLabel;
	
	final String tag 		= "MPost : "+getClass().getSimpleName();
	
	/**
	 * Width setting sent to the view, changed in steps of 50 from 150; 150 goes with progress 50
	 * and the 100% label.
	 */
	float xDensity = 150.0f;

	private int getDisplayScale() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		Point smallSize = new Point();
		display.getSize(smallSize);
	    int height = smallSize.y;
		Logger.log(tag + " isDisplay()", " =======> " + height);

		// Buckets the display height in pixels: 481 to 1023 gives 1, 1024 and up gives 2, 480 or
		// less gives 3; e.g. an 800 px tall screen returns 1.
		if(height < 1024 && height > 480) return 1;
		else if(height >= 1024) return 2;
		else if(height <= 480) return 3;
		return 0;
	}


	/**
	 * Returns the logical density factor (1.0 at 160 dpi), which is handed to the barcode view
	 * through setDpi.
	 */
	private float getDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		return density;
	}
	
	/**
	 * Can be called repeatedly, since setOnClickListener replaces the earlier listener instead of
	 * adding another; each call reapplies the intent values and the current scale.
	 */
	public void setupBarcode(){
			
			barcodeView.setTypeClass(intent.getStringExtra("TYPE"));
			barcodeView.setCode(intent.getStringExtra("CODE"));
			barcodeView.setScale(getDisplayScale());
			barcodeView.setDpi(getDensity());
			titleView.setText(intent.getStringExtra("TITLE"));
			
			minusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Progress 25 is the floor, so shrinking stops at xDensity 100; e.g. from
					// progress 50 and xDensity 150, one press gives 25 and 100, labelled 50%.
					if(sizeProgress.getProgress()>25){
						xDensity	= xDensity-50.0f;
						barcodeView.setXdensity(xDensity);
						Log.d("cyj","xdensity = "+xDensity);
						sizeProgress.incrementProgressBy(-25);
						setupBarcode();
						// The label gives xDensity as a percent of the 150 default: 100 is 50%,
						// 200 is 150% and 250 is 200%.
						if(xDensity ==100.0f ){
							sizeLabel.setText("NOW : 50%");
						}else if(xDensity ==150.0f ){
							sizeLabel.setText("NOW : 100%");
						}else if(xDensity ==200.0f ){
							sizeLabel.setText("NOW : 150%");
						}else if(xDensity ==250.0f ){
							sizeLabel.setText("NOW : 200%");
						}
					}
				}
			});

			plusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Progress 100 is the ceiling, so growing stops at xDensity 250, two presses
					// above the start.
					if(sizeProgress.getProgress()<100){
						xDensity	= xDensity+50.0f;
						barcodeView.setXdensity(xDensity);
						Log.d("cyj","xdensity = "+xDensity);
						sizeProgress.incrementProgressBy(25);
						setupBarcode();
						if(xDensity ==100.0f ){
							sizeLabel.setText("NOW : 50%");
						}else if(xDensity ==150.0f ){
							sizeLabel.setText("NOW : 100%");
						}else if(xDensity ==200.0f ){
							sizeLabel.setText("NOW : 150%");
						}else if(xDensity ==250.0f ){
							sizeLabel.setText("NOW : 200%");
						}
					}
				}
			});

			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expansion_2d_barcode);
        
        context = this;
   		intent 	= this.getIntent();
   		
        closeButton = (LinearLayout) findViewById(R.id.barcode_2d_close);
        barcodeView = (Barcode2DView) findViewById(R.id.barcode_2d_img);
        titleView = (TextView) findViewById(R.id.barcode_2d_title);
        nameView = (TextView) findViewById(R.id.barcode_2d_name);
		sizeProgress = (ProgressBar) findViewById(R.id.xbar1);
		minusButton = (ImageButton) findViewById(R.id.xsizeminus);
		plusButton = (ImageButton) findViewById(R.id.xsizeplus);
		sizeLabel = (TextView) findViewById(R.id.xsize);

		// Syncs the progress bar to xDensity before the first setup; with the initial 150 it is
		// set to 50.
		if(xDensity == 150.0f){
			sizeProgress.setProgress(50);
		}else if(xDensity ==100.0f ){
			sizeProgress.setProgress(25);
		}else if(xDensity ==200.0f ){
			sizeProgress.setProgress(75);
		}else if(xDensity ==250.0f ){
			sizeProgress.setProgress(100);
		}
		setupBarcode();
    }
    
}
