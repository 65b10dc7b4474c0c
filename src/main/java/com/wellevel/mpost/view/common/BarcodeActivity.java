/*
 * Shows up to three barcodes, each with a caption, under an optional title taken from the TITLE,
 * TYPE_0n, CODE_0n and NAME_0n intent extras. onCreate picks the layout from a screen-height
 * bucket, reads all extras, binds the views and then calls bindBarcodes, which needs both the
 * fields and the views to be set first. bindBarcodes turns the same bucket into a barcode scale,
 * gives each BarcodeView a third of the screen height and hides any row whose code is missing.
 */
package com.wellevel.mpost.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.CommonGlobal;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.view.widget.BarcodeView;

public class BarcodeActivity extends Activity {
	Context context;
	Intent intent;
	
	LinearLayout barcode1Layout;
	LinearLayout barcode2Layout;
	LinearLayout barcode3Layout;
	LinearLayout closeLayout;
	
	TextView titleView;
	
	BarcodeView code01View;
	TextView name01View;
	
	BarcodeView code02View;
	TextView name02View;
	
	BarcodeView code03View;
	TextView name03View;
	
	String title;
	
	String type01;
	String type02;
	String type03;
	
	String code01;
	String name01;
	
	String code02;
	String name02;
	
	String code03;
	String name03;

	private final String tag = "MPost : "+getClass().getName();
	
	/**
	 * Only the code decides visibility: a null or empty code hides the row whatever the name
	 * holds.
	 */
	private int getVisibilityFor(String code,String name){
		if("".equals(CommonGlobal.nullToEmpty(code)) ){
			return View.GONE;
		}else{
			return View.VISIBLE;
		}
	}

	private int getDisplayScale() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		Point smallSize = new Point();
		display.getSize(smallSize);
	    int height = smallSize.y;
		Logger.log(tag + " - isDisplay()", " =======> " + height);

		// Buckets the display height in pixels: 800 to 1023 gives 1, 321 to 799 gives 2, and
		// everything else, including 1024 and up and 320 or less, gives 3.
		if(height >=800 && height < 1024) return 1;
		else if(height > 320 && height < 800) return 2;
		else return 3;
	}
	
	
	public void bindBarcodes(){

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;


		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		// Scale rises with the bucket: bucket 1 keeps 4, bucket 2 gives 5 and bucket 3 gives 6;
		// e.g. a 720 px tall screen falls in bucket 2 and gets scale 5.
		int scale = 4;
		int index = getDisplayScale();
		if(index == 2) {
			scale = 5;
		} else if(index == 3) {
			scale = 6;
		}

		// An empty or missing title hides the title view instead of showing blank text.
		if(CommonGlobal.nullToEmpty(title).length()>0){
			titleView.setText(title);
		}else{
			titleView.setVisibility(View.GONE);
		}

		final Point smallSize = new Point();
		display.getSize(smallSize);
		// Each of the three rows gets an equal share of the height left after the title's current
		// measured height; e.g. 1920 px with a 120 px title yields 600 px per barcode.
		int viewHeight = (smallSize.y - titleView.getHeight()) / 3;

		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		code01View.setTypeClass(type01);
		code01View.setCode(code01);
		code01View.setScale(scale);
		code01View.setSize(0, viewHeight);

		code02View.setTypeClass(type02);
		code02View.setCode(code02);
		code02View.setScale(scale);
		code02View.setSize(0, viewHeight);

		code03View.setTypeClass(type03);
		code03View.setCode(code03);
		code03View.setScale(scale);
		code03View.setSize(0, viewHeight);


		name01View.setText(name01);
		name02View.setText(name02);
		name03View.setText(name03);


		// Rows are hidden after their views are filled, so a row with no code is still configured
		// but not shown.
		barcode1Layout.setVisibility(getVisibilityFor(code01,name01));
		barcode2Layout.setVisibility(getVisibilityFor(code02,name02));
		barcode3Layout.setVisibility(getVisibilityFor(code03,name03));
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Bucket 2 (321 to 799 px tall) gets the HVGA layout, while buckets 1 and 3 share the
		// default one; both layouts need every view id looked up below.
		switch(getDisplayScale()) {
			case 2: setContentView(R.layout.contents_barcode_hvga); break;
			default: setContentView(R.layout.contents_barcode); break;
		}
        context = this;
   		intent 	= this.getIntent();
   		
   		title 	= intent.getStringExtra("TITLE");

   		type01 	= intent.getStringExtra("TYPE_01");
   		type02 	= intent.getStringExtra("TYPE_02");
   		type03 	= intent.getStringExtra("TYPE_03");

   		
   		code01 = intent.getStringExtra("CODE_01");
		name01 = intent.getStringExtra("NAME_01");
		
		code02 = intent.getStringExtra("CODE_02");
		name02 = intent.getStringExtra("NAME_02");
		
		code03 = intent.getStringExtra("CODE_03");
		name03 = intent.getStringExtra("NAME_03");
		
        barcode1Layout= (LinearLayout) findViewById(R.id.barcode1);
        barcode2Layout = (LinearLayout) findViewById(R.id.barcode2);
        barcode3Layout = (LinearLayout) findViewById(R.id.barcode3);
        closeLayout = (LinearLayout) findViewById(R.id.barcode_close);
        
    	titleView 	= (TextView) findViewById(R.id.title);
		code01View 	= (BarcodeView) findViewById(R.id.code01);
		name01View 	= (TextView) findViewById(R.id.name01);
    	
		code02View 	= (BarcodeView) findViewById(R.id.code02);
		name02View 	= (TextView) findViewById(R.id.name02);
		
		code03View 	= (BarcodeView) findViewById(R.id.code03);
		name03View 	= (TextView) findViewById(R.id.name03);
		
		bindBarcodes();
    }
    
}
