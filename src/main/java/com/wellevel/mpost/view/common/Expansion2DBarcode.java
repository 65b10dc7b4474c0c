/*
 * Shows one 2D barcode enlarged, with a title, a size progress bar and minus, plus and close
 * buttons. onCreate inflates the layout, binds the views, sets the progress bar from barcodeSize
 * and then calls setupViews. setupViews passes the TYPE and CODE extras, a display scale and the
 * screen density to the barcode view. It also attaches the button listeners, each of which is
 * given this activity.
 */
package com.wellevel.mpost.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.net.Logger;

public class Expansion2DBarcode extends Activity {

	final String logTag = "MPost : " + getClass().getSimpleName();
	
	Context context;
	
	Intent intent;
	
	LinearLayout closeLayout;
	
	Barcode2DView barcodeView;
	
	TextView titleView;
	TextView subtitleView;
	
	ProgressBar sizeProgress;
	
	ImageButton sizeMinusButton;
	ImageButton sizePlusButton;
	
	TextView sizeLabel;
	
	/**
	 * Starting barcode size. onCreate maps 100, 150, 200 and 250 to progress 25, 50, 75 and 100,
	 * so with this initial value the bar starts at 50; any other value leaves the bar unchanged.
	 */
	float barcodeSize = 150;
	
	private final int getScaleForDisplay(){
		
		/* DISPLAY INFORMATION */
		DisplayMetrics display = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(display);
		
		int dpi = display.densityDpi;
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

		Display disp = wm.getDefaultDisplay();
		
		int result = -1;
		
		/* height*/
		int height = disp.getHeight();
		
		Logger.debug(new StringBuilder(logTag).append(" isDisplay()").toString(), " =======> " + height);
		   
		// The bands cover every height, so -1 is never returned: 481 to 1023 gives 1, 1024 or more
		// gives 2, and 480 or less gives 3. For example, 800 gives 1.
		if(height < 1024 && height > 480 ) {
			
			/* WVGA */
			result = 1;
			
		} else if(height >= 1024){
			
			result = 2;
			
		} else if(height <= 480 ) {
			
			result = 3;
			
		}
		
		return result;
				
		
	}
	
	private float getDensity(){
		
		/* DISPLAY INFORMATION */
		DisplayMetrics display = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(display);
		
		// density is the logical density factor, for example 1.5 on a 240 dpi screen, not
		// densityDpi.
		float dpi = display.density;
		
		return dpi;
	}
	
	/**
	 * Fills the barcode and title and sets the button handlers.
	 */
	public void setupViews() {
		
		/* set contents */
		barcodeView.setTypeClass(intent.getStringExtra("TYPE"));
		barcodeView.setCode(intent.getStringExtra("CODE"));
	
		/* set display scale */
		barcodeView.setScale(getScaleForDisplay());
		
		/* set dpi */
		barcodeView.setDpi(getDensity());
		
		/* set information */
		titleView.setText(intent.getStringExtra("TITLE"));
		
		/* size minus handler */
		sizeMinusButton.setOnClickListener(new Expansion2DSizeMinusListener(this));
				
		/* size plus handler */
		sizePlusButton.setOnClickListener(new Expansion2DSizePlusListener(this));
		
		/* close event handler */
		closeLayout.setOnClickListener(new Expansion2DCloseListener(this));
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.expansion_2d_barcode);
		
		/* variables */
		context = this;
		
		intent = getIntent();
		
		closeLayout = (LinearLayout) findViewById(R.id.barcode_2d_close);
		
		barcodeView = (Barcode2DView) findViewById(R.id.barcode_2d_img);
		
		titleView = (TextView) findViewById(R.id.barcode_2d_title);
		subtitleView = (TextView) findViewById(R.id.barcode_2d_name);
		
		sizeProgress = (ProgressBar) findViewById(R.id.xbar1);
		sizeMinusButton = (ImageButton) findViewById(R.id.xsizeminus);
		sizePlusButton = (ImageButton) findViewById(R.id.xsizeplus);
		sizeLabel = (TextView) findViewById(R.id.xsize);
		
		/* progress setting */
		if(barcodeSize == 150){
			
			sizeProgress.setProgress(50);
			
		} else if(barcodeSize == 100){
			
			sizeProgress.setProgress(25);
			
		} else if(barcodeSize == 200){
			
			sizeProgress.setProgress(75);
			
		} else if(barcodeSize == 250){
			
			sizeProgress.setProgress(100);
			
		}
		
		setupViews();
		
	}
	
}
