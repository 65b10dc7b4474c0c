/*
 * Shows up to three barcodes on one screen, each with a caption. onCreate picks a layout by screen
 * height and reads the title and each slot's type, code and name from Intent extras. It then binds
 * the views and calls setupViews, which needs those views already bound. setupViews sizes each
 * barcode to a third of the height left under the title and hides any slot without a code.
 */
package com.wellevel.mpost.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.AppInfo;
import com.wellevel.mpost.common.net.Logger;

public class ContentsBarcode extends Activity {

	private final String logTag = "MPost : " + getClass().getName();
	
	Context context;
	
	Intent intent;
	
	LinearLayout barcode1Layout;
	LinearLayout barcode2Layout;
	LinearLayout barcode3Layout;
	
	LinearLayout closeLayout;
	
	TextView titleView;
	
	BarcodeView code1View;
	TextView name1View;
	
	BarcodeView code2View;
	TextView name2View;
	
	BarcodeView code3View;
	TextView name3View;
	
	String title;
	
	String type1;
	String type2;
	String type3;
	
	String code1;
	String name1;
	
	String code2;
	String name2;
	
	String code3;
	String name3;
	
	/**
	 * Returns GONE when the code, passed through AppInfo.nullToEmpty, equals the empty string, and
	 * VISIBLE otherwise. The name argument does not affect the result, so a slot with a name but
	 * no code is hidden.
	 */
	private final int visibilityFor(String code, String name){
		
		int visibility;
		
		if("".equals(AppInfo.nullToEmpty(code))){
			visibility = View.GONE;
		} else {
			visibility = View.VISIBLE;
		}
		
		return visibility;
		
	}
	
	/**
	 * Picks the display type from the screen height.
	 * 
	 * @return 1, 2 or 3 depending on the screen height
	 */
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
		
		Logger.debug(new StringBuilder(logTag).append(" - isDisplay()").toString(), " =======> " + height);
		
		// Height bands: 800 to 1023 gives 1 and 321 to 799 gives 2. Anything else, including 320
		// or less and 1024 or more, gives 3; for example 480 gives 2 and 1280 gives 3.
		if(height >= 800 && height < 1024 ) {
			
			/* WVGA */
			result = 1;
			
		} else if(height > 320 && height < 800 ){
			
			result = 2;
			
		} else {
			
			result = 3;
			
		}
		
		return result;			
		
	}	
	
	/**
	 * Fills the title, barcodes and names and sets their visibility.
	 */
	public void setupViews() {

		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		
		int dpi = display.densityDpi;
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

		Display disp = wm.getDefaultDisplay();
			
		int type = getScaleForDisplay();
		
		// The display type sets the barcode scale: type 1 gives 4, type 2 gives 5 and type 3 gives
		// 6.
		int scale = 4;
		
		if(type == 2){
			scale = 5;
		} else if(type == 3){
			scale = 6;
		}
		
		/* title */
		if(AppInfo.nullToEmpty(title).length() > 0){

			titleView.setText(title);
		
		} else {
			
			titleView.setVisibility(View.GONE);
		}

		// Each of the three rows gets an equal share of the display height left after the title;
		// for example a height of 800 and a title height of 80 give 240 per barcode.
		int size = (disp.getHeight() - titleView.getHeight()) / 3;
		
		/* close event handler */
		closeLayout.setOnClickListener(new ContentsBarcodeCloseListener(this));
		
		/* set contents */
		code1View.setTypeClass(type1);
		code1View.setCode(code1);
		code1View.setScale(scale);
		// Width is passed as 0 and height as the row share computed above, and the same settings
		// are repeated for the other two slots.
		code1View.setSize(0, size);
		
		code2View.setTypeClass(type2);
		code2View.setCode(code2);
		code2View.setScale(scale);
		code2View.setSize(0, size);
		
		code3View.setTypeClass(type3);
		code3View.setCode(code3);
		code3View.setScale(scale);
		code3View.setSize(0, size);
		
		/* set information */
		name1View.setText(name1);
		name2View.setText(name2);
		name3View.setText(name3);
		
		/* check visibility */
		barcode1Layout.setVisibility(visibilityFor(code1, name1));
		barcode2Layout.setVisibility(visibilityFor(code2, name2));
		barcode3Layout.setVisibility(visibilityFor(code3, name3));
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Type 2 (height 321 to 799) uses the HVGA layout, while types 1 and 3 share the default
		// layout.
		switch(getScaleForDisplay()){
		
			// 화면별 Layout 
			case 1:
				setContentView(R.layout.contents_barcode);
				
				break;
			
			case 2:
				setContentView(R.layout.contents_barcode_hvga);
				
				break;
				
			default:
				setContentView(R.layout.contents_barcode);
		}
				
		context = this;
		
		intent = getIntent();
		
		/* title */
		this.title = intent.getStringExtra("TITLE");
		
		/* type */
		this.type1 = intent.getStringExtra("TYPE_01");
		this.type2 = intent.getStringExtra("TYPE_02");
		this.type3 = intent.getStringExtra("TYPE_03");
		
		/* code */
		this.code1 = intent.getStringExtra("CODE_01");
		this.name1 = intent.getStringExtra("NAME_01");
		
		this.code2 = intent.getStringExtra("CODE_02");
		this.name2 = intent.getStringExtra("NAME_02");
		
		this.code3 = intent.getStringExtra("CODE_03");
		this.name3 = intent.getStringExtra("NAME_03");
		
		/* layouts */
		barcode1Layout = (LinearLayout) findViewById(R.id.barcode1);
		barcode2Layout = (LinearLayout) findViewById(R.id.barcode2);
		barcode3Layout = (LinearLayout) findViewById(R.id.barcode3);
		
		closeLayout = (LinearLayout) findViewById(R.id.barcode_close);
		
		titleView = (TextView) findViewById(R.id.title);
		
		/* views */
		code1View = (BarcodeView) findViewById(R.id.code01);
		name1View = (TextView) findViewById(R.id.name01);
		
		code2View = (BarcodeView )findViewById(R.id.code02);
		name2View = (TextView) findViewById(R.id.name02);
		
		code3View = (BarcodeView) findViewById(R.id.code03);
		name3View = (TextView) findViewById(R.id.name03);
		
		// Runs last because setupViews dereferences every view found above and the extras stored
		// in the fields.
		setupViews();
		
	}
	
}
