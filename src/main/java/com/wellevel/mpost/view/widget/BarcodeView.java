/*
 * Draws a one-dimensional barcode for the text set by setCode onto the view's canvas. setTypeClass
 * turns a symbology name into an integer code, setScale picks a size preset and setVertical turns
 * on rotated layouts. On each onDraw, drawBarcode builds a new encoder for that code and applies a
 * bar-width, bar-height and font preset chosen by symbology and scale. It then lets the vertical
 * presets and then the scale-15 preset override that choice before drawing. Only setCode calls
 * invalidate(), so changes made with the other setters show at the next redraw.
 */
package com.wellevel.mpost.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.draterel.render.core.LayoutException;
import com.brivelio.style.Codabar;
import com.brivelio.style.Code11;
import com.brivelio.style.Code128;
import com.brivelio.style.Code25;
import com.brivelio.style.Code39;
import com.brivelio.style.Code93;
import com.brivelio.style.EAN128;
import com.brivelio.style.EAN13;
import com.brivelio.style.EAN8;
import com.brivelio.style.FontSpec;
import com.brivelio.style.ISBN;
import com.brivelio.style.ISSN;
import com.brivelio.style.ITF14;
import com.brivelio.style.Identcode;
import com.brivelio.style.IntelligentMail;
import com.brivelio.style.Interleaved25;
import com.brivelio.style.Leitcode;
import com.brivelio.style.LinearBarcode;
import com.brivelio.style.MSI;
import com.brivelio.style.Planet;
import com.brivelio.style.Postnet;
import com.brivelio.style.RM4SCC;
import com.brivelio.style.UPCA;
import com.brivelio.style.UPCE;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.common.util.SystemUtil;

public class BarcodeView extends View{
	/**
	 * Integer symbology code from setTypeClass; it stays 0 until that is called, and 0 matches no
	 * case in either switch, so it takes both default branches.
	 */
	private int barcodeType;
	private String code;
	private boolean vertical;
	/**
	 * Size preset from setScale: 0 and 2 to 7 have their own branches, 15 gets the screen-size
	 * preset at the end, and any other value takes each switch's default branch.
	 */
	private int scale;
	private Context context;
	private final String logTag = getClass().getName();
	/**
	 * Replaced at the start of every drawBarcode call, so settings from one draw never carry over
	 * to the next.
	 */
	LinearBarcode encoder;
	/**
	 * Set by setSize and setLayoutParams, but drawBarcode sizes everything from getWidth() and
	 * getHeight(), not from these two fields.
	 */
	private int width = 0;
	private int height = 0;
	
	public BarcodeView(Context context) {
		super(context);
		this.context = context;
		invalidate();
	}
	
	public BarcodeView(Context context, String code) {
		super(context);
		this.context = context;
		this.code = code;
		invalidate();
	}
	
	public BarcodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Logger.log(logTag, "[Context Width] =======> " + metrics.widthPixels);
		
		// Display AttributeSets.
		Logger.log(logTag + " : AttributeSet Values", "[");
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			String attrName = attrs.getAttributeName(i);
			String attrValue = attrs.getAttributeValue(i);
			Logger.log(logTag + " : AttributeSet Values", attrName + "/" + attrValue);
		}
		Logger.log(logTag + " : AttributeSet Values", "]");
		
		invalidate();
	}
	
	/**
	 * Only records and logs the size; it neither requests layout nor redraws.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		Logger.logErrorIfDebug(logTag, "[width/height] =======> " + this.width + "/" + this.height);
	}
	
	/**
	 * Steps run in a fixed order, each able to overwrite the one before: encoder choice, text, the
	 * per-symbology scale preset, the vertical preset, the scale-15 preset, then border and font.
	 * LayoutException from the encoder propagates to onDraw.
	 */
	public void drawBarcode(Canvas canvas) throws LayoutException {
		System.out.println("[Set BarCode type] ======> " + this.barcodeType);
		
		// Views tagged "membership" use a separate layout.
		Object classType = getTag();
		// True only when the tag is a String equal to "membership" in any letter case; a null or
		// non-String tag leaves it false.
		boolean isDraw = false;
		if ( classType instanceof String && ((String)classType).equalsIgnoreCase("membership") ) {
			isDraw = true;
		}
		
		// Values come from setTypeClass, which always sets one of these. 0, when it was never
		// called (the membership screens), gets plain Code 128 (as "Code128", 1004): card numbers
		// are plain text, which the GS1 encoder of 128 refuses, drawing nothing.
		switch (this.barcodeType) {
		case 39: encoder = new Code39();
			break;
		case 128: encoder = new EAN128();
			break;
		case 25: encoder = new Code25();
			break;
		case 250: encoder = new Interleaved25();
			break;
		
		case 1001: encoder = new Codabar();
			break;
		case 1002: encoder = new Code11();
			break;
		case 1003: encoder = new Code93();
			break;
		case 1004: encoder = new Code128();
			break;
		case 1005: encoder = new EAN8();
			break;
		case 1006: encoder = new EAN13();
			break;
		case 1007: encoder = new Identcode();
			break;
		case 1008: encoder = new IntelligentMail();
			break;
		case 1009: encoder = new ISBN();
			break;
		case 1010: encoder = new ISSN();
			break;
		case 1011: encoder = new ITF14();
			break;
		case 1012: encoder = new Leitcode();
			break;
		case 1013: encoder = new MSI();
			break;
		case 1014: encoder = new Planet();
			break;
		case 1015: encoder = new Postnet();
			break;
		case 1016: encoder = new RM4SCC();
			break;
		case 1017: encoder = new UPCA();
			break;
		case 1018: encoder = new UPCE();
			break;
			
		default: encoder = new Code128();
			break;
		}
		
		// Measured view size, which is 0 until the view has been laid out.
		int w = getWidth();
		int h = getHeight();
		float offsetY = 0;
		int fontSize = 20;
		
		encoder.setText(code);
		
		// Only 25, 39, 128 and 250 have their own size tables; Code 128 from the default (0) and
		// every code from 1001 to 1018 share the default table.
		switch (this.barcodeType) {
		case 25:
			switch (this.scale) {
			// Offsets reserve room for the text below the bars by subtracting the font size before
			// halving, e.g. a 300-pixel view with 150-pixel bars and font 40 gives (300 - 150 -
			// 40) / 2 = 55.
			case 0:
				encoder.mapAlignment(w);
				encoder.setWidth(3.5f);
				encoder.setHeight(150);
				offsetY = ((this.getHeight() - encoder.getHeight() - 40) / 2.0f);
				fontSize = 40;
				break;
			// Small preset maps alignment to a fixed 230 rather than the view width, so the layout
			// does not follow the view's size; membership views shift by X 20, Y 0 instead of X 3,
			// Y 5. A 60-pixel view with 41-pixel bars gives (60 - 41) / 2 - 4 = 5.5.
			case 2: // S
				encoder.setPadLeft(0.f);
				encoder.setPadTop(10.f);
				if(isDraw == true){
					encoder.setOffsetX(20);
					encoder.setOffsetY(0);
				} else {
					encoder.setOffsetX(3);
					encoder.setOffsetY(5);
				}
				encoder.mapAlignment(230.f);
				encoder.setWidth(1.9f);
				encoder.setHeight(41);
				offsetY = ((this.getHeight() - encoder.getHeight()) / 2.0f) - 4;
				fontSize = 12;
				break;
			case 3: // M
				encoder.mapAlignment(w);
				encoder.setTotalHeight(150);
				encoder.setWidth(2.0f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight() - 24) / 2.0f);
				fontSize = 24;
				break;
			case 4: // L
				encoder.mapAlignment(w);
				encoder.setWidth(2.5f);
				encoder.setHeight(100);
				offsetY = ((this.getHeight() - encoder.getHeight() - 30) / 2.0f);
				fontSize = 30;
				break;
			case 5: // XL
				encoder.mapAlignment(w);
				encoder.setWidth(1.7f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight() - 20) / 2.0f);
				fontSize = 20;
				break;
			case 6: // XXL
				encoder.mapAlignment(w);
				encoder.setTotalHeight(150);
				encoder.setWidth(3.5f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight() - 24) / 2.0f);
				fontSize = 24;
				break;
			case 7: // XXXL
				encoder.mapAlignment(w);
				encoder.setTotalHeight(150);
				encoder.setWidth(3.5f);
				encoder.setHeight(100);
				offsetY = ((this.getHeight() - encoder.getHeight() - 30) / 2.0f);
				fontSize = 30;
				break;
			// Reached for scale 1, for 8 and above and for 15 before its later override; unlike
			// most named presets it also sets padding and both offsets to 10.
			default:
				encoder.setPadLeft(0.f);
				encoder.setPadTop(10.f);
				encoder.setOffsetX(10);
				encoder.setOffsetY(10);
				encoder.mapAlignment(w);
				encoder.setWidth(2.5f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight()) / 2.0f) - 7;
				fontSize = 24;
				break;
			}
			break;
		case 39:
			switch (this.scale) {
			case 0:
				encoder.mapAlignment(w);
				encoder.setWidth(3.5f);
				encoder.setHeight(150);
				offsetY = ((this.getHeight() - encoder.getHeight() - 40) / 2.0f);
				fontSize = 40;
				break;
			case 2: // S
				encoder.setPadLeft(0.f);
				encoder.setPadTop(10.f);
				if(isDraw == true){
					encoder.setOffsetX(20);
					encoder.setOffsetY(0);
				} else {
					encoder.setOffsetX(3);
					encoder.setOffsetY(5);
				}
				encoder.mapAlignment(230.f);
				encoder.setWidth(1.9f);
				encoder.setHeight(41);
				offsetY = ((this.getHeight() - encoder.getHeight()) / 2.0f) - 4;
				fontSize = 12;
				break;
			case 3: // M
				encoder.mapAlignment(w);
				encoder.setTotalHeight(150);
				encoder.setWidth(2.0f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight() - 35) / 2.0f);
				fontSize = 35;
				break;
			case 4: // L
				encoder.mapAlignment(w);
				encoder.setWidth(2.0f);
				encoder.setHeight(100);
				offsetY = ((this.getHeight() - encoder.getHeight() - 30) / 2.0f);
				fontSize = 30;
				break;
			case 5: // XL
				encoder.mapAlignment(w);
				encoder.setWidth(1.5f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight() - 25) / 2.0f);
				fontSize = 25;
				break;
			case 6: // XXL
			// For Code 39, XXL and XXXL fall through to the same settings.
			case 7: // XXXL
				encoder.mapAlignment(w);
				encoder.setTotalHeight(150);
				encoder.setWidth(3.f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight() - 35) / 2.0f);
				fontSize = 35;
				break;
			default:
				encoder.setPadLeft(0.f);
				encoder.setPadTop(10.f);
				encoder.setOffsetX(10);
				encoder.setOffsetY(10);
				encoder.mapAlignment(w);
				encoder.setWidth(2.5f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight()) / 2.0f) - 7;
				fontSize = 24;
				break;
			}
			break;
		case 128:
			switch (this.scale) {
			case 0:
				encoder.mapAlignment(w);
				encoder.setWidth(3.5f);
				encoder.setHeight(150);
				offsetY = ((this.getHeight() - encoder.getHeight() - 40) / 2.0f);
				fontSize = 40;
				break;
			case 2: // S
				encoder.setPadLeft(0.f);
				encoder.setPadTop(10.f);
				if(isDraw == true){
					encoder.setOffsetX(20);
					encoder.setOffsetY(0);
				} else {
					encoder.setOffsetX(3);
					encoder.setOffsetY(5);
				}
				encoder.mapAlignment(230.f);
				encoder.setWidth(1.9f);
				encoder.setHeight(41);
				offsetY = ((this.getHeight() - encoder.getHeight()) / 2.0f) - 4;
				fontSize = 12;
				break;
			case 3: // M
				encoder.mapAlignment(w);
				encoder.setTotalHeight(150);
				encoder.setWidth(2.0f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight() - 35) / 2.0f);
				fontSize = 35;
				break;
			case 4: // L
				encoder.mapAlignment(w);
				// Membership views get wider bars here (3 instead of 2.5) at the same height.
				if (isDraw == true) {
					encoder.setWidth(3.f);
				} else {
					encoder.setWidth(2.5f);
				}
				encoder.setHeight(100);
				offsetY = ((this.getHeight() - encoder.getHeight() - 30) / 2.0f);
				fontSize = 30;
				break;
			case 5: // XL
				encoder.mapAlignment(w);
				encoder.setWidth(2.0f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight() - 20) / 2.0f);
				fontSize = 20;
				break;
			case 6: // XXL
				encoder.mapAlignment(w);
				encoder.setTotalHeight(150);
				encoder.setWidth(3.f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight() - 35) / 2.0f);
				fontSize = 35;
				break;
			case 7: // XXXL
				encoder.mapAlignment(w);
				encoder.setTotalHeight(150);
				encoder.setWidth(3.5f);
				encoder.setHeight(100);
				offsetY = ((this.getHeight() - encoder.getHeight() - 40) / 2.0f);
				fontSize = 40;
				break;
			default:
				encoder.setPadLeft(0.f);
				encoder.setPadTop(10.f);
				encoder.setOffsetX(10);
				encoder.setOffsetY(10);
				encoder.mapAlignment(w);
				encoder.setWidth(2.5f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight()) / 2.0f) - 7;
				fontSize = 24;
				break;
			}
			break;
		case 250:
			switch (this.scale) {
			case 0:
				encoder.mapAlignment(w);
				encoder.setWidth(3.5f);
				encoder.setHeight(150);
				offsetY = ((this.getHeight() - encoder.getHeight() - 40) / 2.0f);
				fontSize = 40;
				break;
			case 2: // S
				encoder.setPadLeft(0.f);
				encoder.setPadTop(10.f);
				if(isDraw == true){
					encoder.setOffsetX(20);
					encoder.setOffsetY(0);
				} else {
					encoder.setOffsetX(3);
					encoder.setOffsetY(5);
				}
				encoder.mapAlignment(230.f);
				encoder.setWidth(1.9f);
				encoder.setHeight(41);
				offsetY = ((this.getHeight() - encoder.getHeight()) / 2.0f) - 4;
				fontSize = 12;
				break;
			case 3: // M
				encoder.mapAlignment(w);
				encoder.setTotalHeight(150);
				encoder.setWidth(2.0f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight() - 30) / 2.0f);
				fontSize = 30;
				break;
			case 4: // L
				// Unlike the other L presets, this one also sets padding and offsets; membership
				// views get 100-pixel bars with font 30, others 80-pixel bars with font 24.
				encoder.setPadLeft(0.f);
				encoder.setPadTop(10.f);
				encoder.setOffsetX(10);
				encoder.setOffsetY(10);
				encoder.mapAlignment(w);
				if (isDraw == true) {
					encoder.setWidth(3.f);
					encoder.setHeight(100);
				} else {
					encoder.setWidth(2.5f);
					encoder.setHeight(80);
				}
				if (isDraw == true) {
					offsetY = ((this.getHeight() - encoder.getHeight() - 30) / 2.0f);
					fontSize = 30;
				} else {
					offsetY = ((this.getHeight() - encoder.getHeight() - 24) / 2.0f);
					fontSize = 24;
				}
				break;
			case 5: // XL
				encoder.mapAlignment(w);
				encoder.setWidth(2.0f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight() - 20) / 2.0f);
				fontSize = 20;
				break;
			case 6: // XXL
			case 7: // XXXL
				encoder.mapAlignment(w);
				encoder.setTotalHeight(150);
				encoder.setWidth(3.f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight() - 30) / 2.0f);
				fontSize = 30;
				break;
			default:
				encoder.setPadLeft(0.f);
				encoder.setPadTop(10.f);
				encoder.setOffsetX(10);
				encoder.setOffsetY(10);
				encoder.mapAlignment(w);
				encoder.setWidth(2.5f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight()) / 2.0f) - 7;
				fontSize = 24;
				break;
			}
			break;
		// Covers barcodeType 0 and 1001 to 1018.
		default:
			switch (this.scale) {
			case 0:
				encoder.mapAlignment(w);
				encoder.setWidth(3.5f);
				encoder.setHeight(150);
				offsetY = ((this.getHeight() - encoder.getHeight() - 40) / 2.0f);
				fontSize = 40;
				break;
			case 2: // S
				encoder.setPadLeft(0.f);
				encoder.setPadTop(10.f);
				if(isDraw == true){
					encoder.setOffsetX(20);
					encoder.setOffsetY(0);
				} else {
					encoder.setOffsetX(3);
					encoder.setOffsetY(5);
				}
				encoder.mapAlignment(230.f);
				encoder.setWidth(1.9f);
				encoder.setHeight(41);
				offsetY = ((this.getHeight() - encoder.getHeight()) / 2.0f) - 4;
				fontSize = 12;
				break;
			case 3: // M
				encoder.mapAlignment(w);
				encoder.setWidth(2.0f);
				encoder.setHeight(65);
				offsetY = ((this.getHeight() - encoder.getHeight() - 30) / 2.0f);
				fontSize = 30;
				break;
			case 4: // L
				encoder.mapAlignment(w);
				// Here membership views get the smaller preset (2.5 wide, 80 tall, font 20), the
				// reverse of the EAN128 L case.
				if (isDraw == true) {
					encoder.setWidth(2.5f);
					encoder.setHeight(80);
					offsetY = ((this.getHeight() - encoder.getHeight() - 20) / 2.0f);
					fontSize = 20;
				} else {
					encoder.setWidth(3.f);
					encoder.setHeight(100);
					offsetY = ((this.getHeight() - encoder.getHeight() - 30) / 2.0f);
					fontSize = 30;
				}
				break;
			case 5: // XL
				encoder.mapAlignment(w);
				encoder.setWidth(2.5f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight() - 20) / 2.0f);
				fontSize = 20;
				break;
			case 6: // XXL
				encoder.mapAlignment(w);
				encoder.setWidth(3.5f);
				encoder.setHeight(80);
				if (isDraw == true) {
					offsetY = ((this.getHeight() - encoder.getHeight() - 30) / 2.0f);
					fontSize = 30;
				} else {
					offsetY = ((this.getHeight() - encoder.getHeight() - 35) / 2.0f);
					fontSize = 35;
				}
				break;
			case 7: // XXXL
				encoder.mapAlignment(w);
				encoder.setWidth(3.5f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight() - 30) / 2.0f);
				fontSize = 30;
				break;
			default:
				// Membership views drop all padding and offsets and use 50-pixel bars;
				// mapAlignment runs after the branch so both sides share it.
				if (isDraw == true) {
					encoder.setPadLeft(0.f);
					encoder.setPadTop(0.f);
					encoder.setOffsetX(0);
					encoder.setOffsetY(0);
					encoder.setWidth(2.9f);
					encoder.setHeight(50);
				} else {
					encoder.setPadLeft(0.f);
					encoder.setPadTop(10.f);
					encoder.setOffsetX(10);
					encoder.setOffsetY(10);
					encoder.setWidth(2.5f);
					encoder.setHeight(80);
				}
				encoder.mapAlignment(w);
				offsetY = ((this.getHeight() - encoder.getHeight()) / 2.0f) - 7;
				fontSize = 24;
				break;
			}
			break;
		}
		
		// Runs after the size tables and replaces width, height, font and horizontal placement
		// with rotation 3 and negative offsets; padTop and offsetY set above are not reset here,
		// so they still apply. Scales 0, 4, 5 and 15 take the default branch.
		if(vertical){
			switch(scale) {
			case 2:
				encoder.setRotation(3);
				encoder.setPadLeft(-32);
				// The negative X offset grows with the preset: -235 for 2, -350 for 3 and default,
				// -500 for 6, -650 for 7.
				encoder.setOffsetX(-235);
				encoder.mapAlignment(w);
				encoder.setWidth(1.f);
				encoder.setHeight(50);
				offsetY = ((this.getHeight() - encoder.getHeight()) / 2.0f) - 7;
				fontSize = 20;
				break;
			case 3:
				encoder.setRotation(3);
				encoder.setPadLeft(-50);
				encoder.setOffsetX(-350);
				encoder.mapAlignment(w);
				encoder.setWidth(3.f);
				encoder.setHeight(80);
				offsetY = ((this.getHeight() - encoder.getHeight()) / 2.0f) - 7;
				fontSize = 20;
				break;
			case 6:
				encoder.setRotation(3);
				encoder.setPadLeft(-50);
				encoder.setOffsetX(-500);
				encoder.mapAlignment(w);
				encoder.setWidth(3f);
				encoder.setHeight(95);
				offsetY = ((this.getHeight() - encoder.getHeight()) / 2.0f) - 7;
				fontSize = 25;
				break;
			case 7:
				encoder.setRotation(3);
				encoder.setPadLeft(-50);
				encoder.setOffsetX(-650);
				encoder.mapAlignment(w);
				encoder.setWidth(4f);
				encoder.setHeight(100);
				offsetY = ((this.getHeight() - encoder.getHeight()) / 2.0f) - 7;
				fontSize = 30;
				break;
			default:
				encoder.setRotation(3);
				encoder.setPadLeft(-50);
				encoder.setOffsetX(-350);
				encoder.mapAlignment(w);
				encoder.setWidth(2.3f);
				encoder.setHeight(90);
				offsetY = ((this.getHeight() - encoder.getHeight()) / 2.0f) - 7;
				fontSize = 20;
				break;
			}
		}
		
		// Applied last, so it overrides every earlier size preset; the rotation set by the
		// vertical block is not reset, so a vertical view at scale 15 stays rotated.
		if(scale == 15) {
			// Display size check.
			int[] screenSize = SystemUtil.getScreenSize(context);
			int screenWidth = screenSize[0];
			int screenHeight = screenSize[1];
			
			// Both dimensions must exceed the limits: a 320x480 screen counts as small and gets
			// 55-pixel bars, a 480x800 screen large with 75-pixel bars.
			if (screenWidth > 320 && screenHeight > 480) {
				// Large screen.
				encoder.setPadLeft(0.f);
				encoder.setPadTop(0.f);
				encoder.setOffsetX(0);
				encoder.setOffsetY(0);
				
				encoder.setWidth(2.98f);
				encoder.setHeight(75);
			} else {
				// Small screen.
				encoder.setPadLeft(0.f);
				encoder.setPadTop(0.f);
				encoder.setOffsetX(0);
				encoder.setOffsetY(0);
				
				encoder.setWidth(2.98f);
				encoder.setHeight(55);
			}
			
			fontSize = 15;
			encoder.mapAlignment(getWidth());
			offsetY = ((this.getHeight() - encoder.getHeight()) / 2.0f) - 7;
		}
		
		// Border and font are set after all presets, so every branch gets them, with the font size
		// chosen by whichever branch ran last.
		encoder.setShowBorder(true);
		encoder.setFont(new FontSpec("Arial", Typeface.NORMAL, fontSize));
		
		// Only the top edge carries a value; offsetY can be negative when the view is shorter than
		// bars plus text, e.g. (100 - 150 - 40) / 2 = -45.
		RectF destRect = new RectF(0, offsetY, 0, 0);
		
		encoder.draw(canvas, destRect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			this.drawBarcode(canvas);
		} catch (Exception e) {
			Logger.logErrorIfDebug(logTag, "[drawBarcode] =======> " + e);
		}
	}

	/**
	 * The only setter that calls invalidate(), so calling it after setTypeClass, setScale and
	 * setVertical makes the next draw use all of them.
	 */
	public void setCode(String text) {
		Logger.log(logTag, "[setCode] =======> " + text);
		this.code = text;
		invalidate();
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		height = params.height;
		width = params.width;
	}
	
	/**
	 * Does not redraw; the new preset is used at the next onDraw.
	 */
	public void setScale(int scale) {
		Logger.log(logTag, "[setScale] =======> " + scale);
		this.scale = scale;
	}
	
	/**
	 * Names are compared exactly and case-sensitively; "Onecode" selects the IntelligentMail
	 * encoder, and null or any unknown name falls back to 128 (EAN128). No redraw is requested.
	 */
	public void setTypeClass(String type) {
		if ("EAN128".equals(type)) {
			this.barcodeType = 128;
		} else if ("CODE25".equals(type)) {
			this.barcodeType = 25;
		} else if ("INT2OF5".equals(type)) {
			this.barcodeType = 250;
		} else if ("CODE39".equals(type)) {
			this.barcodeType = 39;
		} else if ("Codabar".equals(type)) {
			this.barcodeType = 1001;
		} else if ("Code11".equals(type)) {
			this.barcodeType = 1002;
		} else if ("Code93".equals(type)) {
			this.barcodeType = 1003;
		} else if ("Code128".equals(type)) {
			this.barcodeType = 1004;
		} else if ("EAN8".equals(type)) {
			this.barcodeType = 1005;
		} else if ("EAN13".equals(type)) {
			this.barcodeType = 1006;
		} else if ("Identcode".equals(type)) {
			this.barcodeType = 1007;
		} else if ("Onecode".equals(type)) {
			this.barcodeType = 1008;
		} else if ("ISBN".equals(type)) {
			this.barcodeType = 1009;
		} else if ("ISSN".equals(type)) {
			this.barcodeType = 1010;
		} else if ("ITF14".equals(type)) {
			this.barcodeType = 1011;
		} else if ("Leitcode".equals(type)) {
			this.barcodeType = 1012;
		} else if ("MSI".equals(type)) {		// MSI
			this.barcodeType = 1013;
		} else if ("Planet".equals(type)) {
			this.barcodeType = 1014;
		} else if ("Postnet".equals(type)) {	// PostNet
			this.barcodeType = 1015;
		} else if ("RM4SCC".equals(type)) {		// RM4SCC
			this.barcodeType = 1016;
		} else if ("UPCA".equals(type)) {		// UPC-A
			this.barcodeType = 1017;
		} else if ("UPCE".equals(type)) {		// UPC-E
			this.barcodeType = 1018;
		} else {
			this.barcodeType = 128;
		}
	}
	
	/**
	 * Does not redraw; the vertical presets apply at the next onDraw.
	 */
	public void setVertical(boolean value) {
		Logger.log(logTag, "[setVertical] =======> " + value);
		this.vertical = value;
	}
}
