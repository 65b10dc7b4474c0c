/*
 * Draws a one-dimensional barcode for a string inside a custom Android view, with the symbology,
 * size preset and orientation chosen through setters. Callers supply the code through a
 * constructor or setCode, and set the type, scale and vertical flag before the next draw. The
 * constructors and setCode request a redraw; the other setters do not. Each onDraw hands control
 * to drawBarcode, which builds a fresh encoder for the current type and gives it the code. It then
 * applies the type-and-scale preset, then the vertical overrides, then the scale 15 overrides, so
 * later stages overwrite earlier ones, and finally paints the encoder onto the canvas at a
 * computed vertical offset.
 */
package com.wellevel.mpost.view.membership;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.barcodebase.encoding.error.BarcodeException;
import com.barcodedraw.render.linear.Barcode;
import com.barcodedraw.render.linear.BarcodeFont;
import com.barcodedraw.render.linear.Code128Barcode;
import com.barcodedraw.render.linear.Code25Barcode;
import com.barcodedraw.render.linear.Code39Barcode;
import com.barcodedraw.render.linear.Interleaved25Barcode;
import com.wellevel.mpost.common.net.DeviceInfo;

/**
 * Keeps all drawing settings as plain fields that are read only at draw time; nothing is measured
 * or cached between draws, so each draw reflects the current field values and the view's current
 * size.
 */
public class BarcodeView extends View {
	
	/**
	 * Used for logging the display metrics and, when scale is 15, for reading the screen size in
	 * drawBarcode.
	 */
	private Context context;
	/**
	 * getClass() returns the runtime class, so a subclass logs under its own name.
	 */
	private final String logTag = this.getClass().getName();
	private String code;
	private boolean vertical;
	/**
	 * Holds 128, 25, 250 or 39 after setTypeClass; until that is called it stays 0, which matches
	 * no case, so drawing falls to the default branches that use a Code 128 encoder.
	 */
	private int barcodeType;		// Barcode Source Type
	/**
	 * Selects a size preset in drawBarcode: 0 and 2 to 7 have their own branches, 15 is reworked
	 * after the vertical stage, and every other value, including 1, uses the default branch. It
	 * starts at 0.
	 */
	private int scale;				// Barcode Source Size
	/**
	 * drawBarcode replaces this on every call, so settings applied to it from outside are lost at
	 * the next draw.
	 */
	Barcode barcodeEncoder;			// encoder for the selected barcode type
	
	/**
	 * Filled by setLayoutParams from the raw params, so these may hold MATCH_PARENT (-1) or
	 * WRAP_CONTENT (-2) rather than pixel sizes.
	 */
	private int layoutWidth = 0;
	private int layoutHeight = 0;
	

	/**
	 * Constuctor for LayoutInflater
	 * @param context
	 * @param attrs
	 */
	public BarcodeView(Context context, AttributeSet attrs) {
		// The loop below reads attrs to log each attribute, so attrs must be non-null here; no
		// attribute is copied into a field, so code, type, scale and vertical keep their defaults
		// until their setters run.
		super(context, attrs);
		
		this.context = context;
		Log.d(logTag, "[Context Width] =======> " + this.context.getResources().getDisplayMetrics().widthPixels );
		
		// print debugging log
		Log.d(logTag + " : AttributeSet Values", "[");
		for ( int i = 0; i < attrs.getAttributeCount(); i++ ) {
			Log.d(logTag + " : AttributeSet Values", attrs.getAttributeName(i) + "/" + attrs.getAttributeValue(i));
		}
		Log.d(logTag + " : AttributeSet Values", "]");
		
		// code is still null at this point; setCode supplies it later.
		invalidate();
	}

	/**
	 * Constructor for programmatic use
	 * @param context
	 * @param code
	 */
	public BarcodeView(Context context, String code) {
		super(context);
		this.context = context;
		// The code is stored before invalidate so the first draw has data; type and scale keep
		// their defaults, which give a Code 128 encoder with the scale 0 preset of the default
		// type branch unless the setters run first.
		this.code = code;
		invalidate();
	}
	
	/**
	 * Constructor defined in android
	 * @param context
	 */
    public BarcodeView(Context context) {
        super(context);
        this.context = context;
        invalidate();
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Any exception from drawBarcode, including a BarcodeException from setData, is logged
		// here, so a bad code or an unusable type leaves the view blank with a log entry.
		try {
			drawBarcode(canvas);
		} catch (Exception e) {
			// drawing errors are logged
			Log.e(logTag, "[onDraw] barcode could not be drawn for code: " + code, e);
		}
	}
    
	/**
	 * Set Code to display [Barcode Value]
	 * @param code
	 */
    public void setCode(String code) {
		Log.d(logTag, "[setCode] =======> " + code);
    	this.code = code;
    	// This is the only setter that requests a redraw; setVertical, setScale and setTypeClass
    	// take effect at the next draw, so calling them before setCode gets every change into one
    	// redraw.
    	invalidate();
    }
	/**
	 * Set Declaration for Vertical display [true/false]
	 * @param vertical
	 */
    public void setVertical(boolean vertical) {
		Log.d(logTag, "[setVertical] =======> " + vertical);
    	// No redraw is requested; the flag is read only inside drawBarcode.
    	this.vertical = vertical;
    }
	/**
	 * Set BarcodeView display size [VIEW SIZE BY LAYOUT.XML]
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams value) {
		// The base call runs first so normal layout handling still applies; the raw width and
		// height are then copied, and value must be non-null because its fields are read.
		super.setLayoutParams(value);
		layoutHeight = value.height;
		layoutWidth = value.width;
	}
	/**
	 * Set Scale for Barcode Source Size
	 * @param scale
	 */
	public void setScale(int scale) {
		Log.d(logTag, "[setScale] =======> " + scale);
		this.scale = scale;
	}
	/**
	 * Set Barcode Source Type (int:CodeType).
	 * @param typeClass 
	 */
	public void setTypeClass(String typeClass){
		// Putting the constant first lets a null typeClass reach the final else instead of
		// throwing; null and any unknown name both map to 128.
		if("EAN128".equals(typeClass)){
			barcodeType = 128; 
		}else if("CODE25".equals(typeClass)){
			barcodeType = 25;
		}else if("INT2OF5".equals(typeClass)){
			barcodeType = 250;
		}else if("CODE39".equals(typeClass)){
			barcodeType = 39;
		}else {
			barcodeType = 128;
		}
	}
	
	/**
	 * Draw BarCode Source on View
	 * @param canvas
	 * @throws BarcodeException
	 */
	public void drawBarcode(Canvas canvas) throws BarcodeException {
		System.out.println("[Set BarCode type] ======> " + barcodeType);
		int fontSize = 30;
		// xCord is never reassigned, so the barcode's left edge is always at x = 0 and horizontal
		// placement comes only from the encoder's padding and width.
		float xCord = 0.0f;
		float yCord = 0.0f;
		
		/**
		 * Barcode Types : 
		 * 128 - Code 128, 25 - Code 2 of 5, 250 - Interleaved 2 of 5, 39 - Code 3 of 9
		 */
		switch(barcodeType){
			case 128:
				barcodeEncoder = new Code128Barcode();
				break;
			case 25:
				barcodeEncoder = new Code25Barcode();
				break;
			case 250:
				barcodeEncoder = new Interleaved25Barcode();
				break;
			case 39:
				barcodeEncoder = new Code39Barcode();
				break;
			default:
				barcodeEncoder = new Code128Barcode();
		}
		
		// These are the view's pixel sizes at draw time; both are 0 before layout, which pushes
		// yCord below zero whenever the encoder's height is positive.
		int barcodeWidth = getWidth();
		int barcodeHeight = getHeight();
		
		System.out.println("[BarCode type] ======> " + barcodeEncoder.getClass().getName());
		// setData runs before any sizing, so an encoding failure leaves drawBarcode before any
		// preset is applied.
		barcodeEncoder.setData(code);

		
		/**
		 * Configure padding, size, bar width and bar height for each type and scale
		 */
		
		switch(barcodeType){
			case 128:				
				switch(this.scale){
					case 0 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(3.5f);
						barcodeEncoder.setBarHeight(150.0f);
						fontSize = 40;
						// getHeight() is read after this case's setters, and the result centres
						// the barcode together with one line of text: a 400 px tall view, an
						// encoder height of 200 and fontSize 40 give (400 - 200 - 40) / 2 = 80.
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 2 :
						barcodeEncoder.setPaddingTop(0.0f);
						barcodeEncoder.setPaddingLeft(10.0f);
						barcodeEncoder.setPaddingRight(20.0f);
						barcodeEncoder.setPaddingBottom(0.0f);
						// Scale 2 uses a fixed 230 px width instead of the view width.
						barcodeEncoder.setWidth(230.0f);
						barcodeEncoder.setBarWidth(1.9f);
						barcodeEncoder.setBarHeight(41.0f);
						fontSize = 12;
						// This formula leaves fontSize out and lifts the result 4 px: a 100 px
						// view with an encoder height of 60 gives (100 - 60) / 2 - 4 = 16.
						yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-4;
						break;
					case 3 :
						barcodeEncoder.setWidth(barcodeWidth);
						// Scales 3, 6 and 7 also set an explicit height of 150; the other cases
						// leave the fresh encoder's height unset.
						barcodeEncoder.setHeight(150.0f);
						barcodeEncoder.setBarWidth(2f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 35;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 4 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(3f);
						barcodeEncoder.setBarHeight(100.0f);
						fontSize = 30;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 5 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(2.5f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 20;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 6 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setHeight(150.0f);
						barcodeEncoder.setBarWidth(3.0f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 35;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 7 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setHeight(150.0f);
						barcodeEncoder.setBarWidth(3.5f);
						barcodeEncoder.setBarHeight(100.0f);
						fontSize = 40;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					default :
						barcodeEncoder.setPaddingTop(0.0f);
						barcodeEncoder.setPaddingLeft(10.0f);
						barcodeEncoder.setPaddingRight(10.0f);
						barcodeEncoder.setPaddingBottom(10.0f);
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(2.5f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 24;
						// Every scale outside 0 and 2 to 7 lands here, including 15 before its own
						// block overrides it; padding is set on all four sides and the formula
						// subtracts 7 instead of fontSize, so a 120 px view with an encoder height
						// of 80 gives (120 - 80) / 2 - 7 = 13.
						yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-7;
				}
				break;
	
			case 25:
				// Code 2 of 5 presets: scales 0 and 2 and the default match Code 128, while scales
				// 3 to 7 use their own bar widths and font sizes.
				switch(this.scale){
					case 0 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(3.5f);
						barcodeEncoder.setBarHeight(150.0f);
						fontSize = 40;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 2 :
						barcodeEncoder.setPaddingTop(0.0f);
						barcodeEncoder.setPaddingLeft(10.0f);
						barcodeEncoder.setPaddingRight(20.0f);
						barcodeEncoder.setPaddingBottom(0.0f);
						barcodeEncoder.setWidth(230.0f);
						barcodeEncoder.setBarWidth(1.9f);
						barcodeEncoder.setBarHeight(41.0f);
						fontSize = 12;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-4;
						break;
					case 3 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setHeight(150.0f);
						barcodeEncoder.setBarWidth(2f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 24;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 4 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(2f);
						barcodeEncoder.setBarHeight(100.0f);
						fontSize = 30;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 5 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(1.9f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 20;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 6 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setHeight(150.0f);
						barcodeEncoder.setBarWidth(3.5f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 24;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 7 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setHeight(150.0f);
						barcodeEncoder.setBarWidth(3.5f);
						barcodeEncoder.setBarHeight(100.0f);
						fontSize = 30;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					default :
						barcodeEncoder.setPaddingTop(0.0f);
						barcodeEncoder.setPaddingLeft(10.0f);
						barcodeEncoder.setPaddingRight(10.0f);
						barcodeEncoder.setPaddingBottom(10.0f);
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(2.5f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 24;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-7;
				}
				break;

			case 250:
				// Interleaved 2 of 5 presets; here scales 6 and 7 are identical, both with 3 px
				// bars 80 px high and font size 30.
				switch(this.scale){
					case 0 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(3.5f);
						barcodeEncoder.setBarHeight(150.0f);
						fontSize = 40;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 2 :
						barcodeEncoder.setPaddingTop(0.0f);
						barcodeEncoder.setPaddingLeft(10.0f);
						barcodeEncoder.setPaddingRight(20.0f);
						barcodeEncoder.setPaddingBottom(0.0f);
						barcodeEncoder.setWidth(230.0f);
						barcodeEncoder.setBarWidth(1.9f);
						barcodeEncoder.setBarHeight(41.0f);
						fontSize = 12;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-4;
						break;
					case 3 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setHeight(150.0f);
						barcodeEncoder.setBarWidth(2f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 30;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 4 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(3f);
						barcodeEncoder.setBarHeight(100.0f);
						fontSize = 30;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 5 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(2f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 20;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 6 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setHeight(150.0f);
						barcodeEncoder.setBarWidth(3f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 30;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 7 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setHeight(150.0f);
						barcodeEncoder.setBarWidth(3f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 30;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					default :
						barcodeEncoder.setPaddingTop(0.0f);
						barcodeEncoder.setPaddingLeft(10.0f);
						barcodeEncoder.setPaddingRight(10.0f);
						barcodeEncoder.setPaddingBottom(10.0f);
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(2.5f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 24;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-7;
				}
				break;

			case 39:
				// Code 3 of 9 presets; scale 5 uses 1.5 px bars, the thinnest of any horizontal
				// preset, and scales 6 and 7 are identical.
				switch(this.scale){
					case 0 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(3.5f);
						barcodeEncoder.setBarHeight(150.0f);
						fontSize = 40;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 2 :
						barcodeEncoder.setPaddingTop(0.0f);
						barcodeEncoder.setPaddingLeft(10.0f);
						barcodeEncoder.setPaddingRight(20.0f);
						barcodeEncoder.setPaddingBottom(0.0f);
						barcodeEncoder.setWidth(230.0f);
						barcodeEncoder.setBarWidth(1.9f);
						barcodeEncoder.setBarHeight(41.0f);
						fontSize = 12;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-4;
						break;
					case 3 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setHeight(150.0f);
						barcodeEncoder.setBarWidth(2f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 35;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 4 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(2f);
						barcodeEncoder.setBarHeight(100.0f);
						fontSize = 30;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 5 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(1.5f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 25;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 6 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setHeight(150.0f);
						barcodeEncoder.setBarWidth(3.0f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 35;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 7 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setHeight(150.0f);
						barcodeEncoder.setBarWidth(3.0f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 35;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					default :
						barcodeEncoder.setPaddingTop(0.0f);
						barcodeEncoder.setPaddingLeft(10.0f);
						barcodeEncoder.setPaddingRight(10.0f);
						barcodeEncoder.setPaddingBottom(10.0f);
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(2.5f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 24;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-7;
				}
				break;
			default : 
				// Reached when barcodeType was never set and is still 0, paired with the Code 128
				// encoder chosen above; no case here sets an explicit height, scales 4 and 5 are
				// identical, and so are scales 6 and 7.
				switch(this.scale){
					case 0 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(3.5f);
						barcodeEncoder.setBarHeight(150.0f);
						fontSize = 40;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 2 :
						barcodeEncoder.setPaddingTop(0.0f);
						barcodeEncoder.setPaddingLeft(10.0f);
						barcodeEncoder.setPaddingRight(20.0f);
						barcodeEncoder.setPaddingBottom(0.0f);
						barcodeEncoder.setWidth(230.0f);
						barcodeEncoder.setBarWidth(1.9f);
						barcodeEncoder.setBarHeight(41.0f);
						fontSize = 12;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-4;
						break;
					case 3 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(2f);
						barcodeEncoder.setBarHeight(65.0f);
						fontSize = 30;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 4 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(2.5f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 20;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 5 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(2.5f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 20;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 6 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(3.5f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 30;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					case 7 :
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(3.5f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 30;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight() - fontSize) / 2.0f ;
						break;
					default :
						// Zero padding on all sides, 2.9 px bars 50 px high, and setWidth called
						// after the bar settings; the yCord formula matches the other default
						// branches.
						barcodeEncoder.setPaddingTop(0.0f);
						barcodeEncoder.setPaddingLeft(0.0f);
						barcodeEncoder.setPaddingRight(0.0f);
						barcodeEncoder.setPaddingBottom(0.0f);
						barcodeEncoder.setBarWidth(2.9f);
						barcodeEncoder.setBarHeight(50.0f);
						fontSize = 24;
						barcodeEncoder.setWidth(barcodeWidth);
						yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-7;
				}
				break;
						
		}
		
		// Vertical display rotates the barcode and shifts it with negative padding
		if(vertical){
			// This stage ignores barcodeType, so every type gets the same vertical settings;
			// orientation 3 is set in each case, and only the top and right padding are
			// overwritten, so the left and bottom padding from the preset above stay in effect.
			// Scales 0, 4 and 5 reach the default case.
			switch(this.scale){
					case 2 :
						barcodeEncoder.setOrientation(3);	//Set Orientation to vertical
						barcodeEncoder.setPaddingTop(-32.0f);
						// The negative right padding grows with scale: -235, -350, -500 and -650
						// for scales 2, 3, 6 and 7.
						barcodeEncoder.setPaddingRight(-235.0f);
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(1.0f);
						barcodeEncoder.setBarHeight(50.0f);
						fontSize = 20;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-7;
						break;
					case 3 :
						barcodeEncoder.setOrientation(3);	//Set Orientation to vertical
						barcodeEncoder.setPaddingTop(-50.0f);
						barcodeEncoder.setPaddingRight(-350.0f);
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(3.0f);
						barcodeEncoder.setBarHeight(80.0f);
						fontSize = 20;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-7;
						break;
					case 6 :
						barcodeEncoder.setOrientation(3);	//Set Orientation to vertical
						barcodeEncoder.setPaddingTop(-50.0f);
						barcodeEncoder.setPaddingRight(-500.0f);
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(3.0f);
						barcodeEncoder.setBarHeight(95.0f);
						fontSize = 25;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-7;
						break;
					case 7 :
						barcodeEncoder.setOrientation(3);	//Set Orientation to vertical
						barcodeEncoder.setPaddingTop(-50.0f);
						barcodeEncoder.setPaddingRight(-650.0f);
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(4.0f);
						barcodeEncoder.setBarHeight(100.0f);
						fontSize = 30;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-7;
						break;
					default :
						barcodeEncoder.setOrientation(3);	//Set Orientation to vertical
						barcodeEncoder.setPaddingTop(-50.0f);
						barcodeEncoder.setPaddingRight(-350.0f);
						barcodeEncoder.setWidth(barcodeWidth);
						barcodeEncoder.setBarWidth(2.3f);
						barcodeEncoder.setBarHeight(90.0f);
						fontSize = 20;
						yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-7;
			}
		}
		
		// Scale 15 picks the bar height from the screen size
		if(this.scale == 15){
			int[] iSize = DeviceInfo.getScreenSize(this.context);
			int width = iSize[0];
			int height = iSize[1];	
			// Both sides must exceed the threshold: 480x800 takes the 75 px branch, while 320x480
			// and 720x400 take the 55 px branch.
			if(width > 320 && height > 480){
				barcodeEncoder.setPaddingTop(0.0f);
				barcodeEncoder.setPaddingLeft(0.0f);
				barcodeEncoder.setPaddingRight(0.0f);
				barcodeEncoder.setPaddingBottom(0.0f);
				barcodeEncoder.setBarWidth(2.98f);
				barcodeEncoder.setBarHeight(75.0f);
				fontSize = 15;
				// The view size is read again here; the two branches differ only in bar height, 75
				// against 55.
				barcodeWidth = getWidth();
				barcodeHeight = getHeight();
				barcodeEncoder.setWidth(barcodeWidth);
				yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-7;
			}else{			
				barcodeEncoder.setPaddingTop(0.0f);
				barcodeEncoder.setPaddingLeft(0.0f);
				barcodeEncoder.setPaddingRight(0.0f);
				barcodeEncoder.setPaddingBottom(0.0f);
				barcodeEncoder.setBarWidth(2.98f);
				barcodeEncoder.setBarHeight(55.0f);
				fontSize = 15;
				barcodeWidth = getWidth();
				barcodeHeight = getHeight();
				barcodeEncoder.setWidth(barcodeWidth);
				yCord =  (barcodeHeight - barcodeEncoder.getHeight()) / 2.0f-7;
			}
		}
		
		// Text is switched on after every stage, so no preset can turn it off; the font uses style
		// 0 and the fontSize left by the last stage that set it.
		barcodeEncoder.setDrawingText(true);
		
		barcodeEncoder.setFont(new BarcodeFont("Arial", 0, fontSize));
		
		// Only left and top are computed, with x fixed at 0 and y taken from the last stage that
		// set yCord; right and bottom are passed as 0.
		RectF bounds = new RectF(xCord, yCord, 0, 0);
		barcodeEncoder.draw(canvas, bounds);
	}
}
