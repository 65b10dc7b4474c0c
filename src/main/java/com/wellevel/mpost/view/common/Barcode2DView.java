/*
 * Renders a two-dimensional symbol for the string in code. setTypeClass turns a type string into
 * typeCode. On each draw, drawCode creates and configures a fresh encoder for that type, passes it
 * the data, sizes it from xDensity times dpi and paints it centred in the view. setCode alone
 * calls invalidate, so other setter changes appear on the next draw. Exceptions during drawing are
 * logged in onDraw and the symbol is left undrawn.
 */
package com.wellevel.mpost.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.b.a.a.ab;
import com.b.a.a.ae;
import com.wellevel.mpost.common.net.Logger;

import java.io.UnsupportedEncodingException;

public class Barcode2DView extends View {
	final private String logTag = "MPost : " + this.getClass().getSimpleName();
	/**
	 * Replaced with a new instance on every drawCode call, so no encoder settings carry over
	 * between draws.
	 */
	com.b.a.a.a_2 encoder;
	String code;
	int typeCode;
	float dpi;
	private final int CODE_0 = 0; private final int CODE_1 = 1;
	private final int CODE_2 = 2; private final int CODE_3 = 3;
	private final int CODE_4 = 4; private final int CODE_5 = 5;
	private final int CODE_6 = 6; private final int CODE_7 = 7;
	private float xDensity = 150.0f;
	int scale = 1;
	
	public Barcode2DView(Context context) {
		super(context);
		invalidate();
	}
	
	public Barcode2DView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(logTag, "[Context Width] =======> " + context.getResources().getDisplayMetrics().widthPixels);
		Log.d(logTag + " : AttributeSet Values", "[");
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			Log.d(logTag + " : AttributeSet Values", (attrs.getAttributeName(i) + "/" + attrs.getAttributeValue(i)));			
		}
		Log.d(logTag + " : AttributeSet Values", "]");
		invalidate();
	}

	public Barcode2DView(Context context, String code) {
		super(context);
		this.code = code;
		invalidate();
	}
	
	public void setXdensity(float xDensity){
		this.xDensity = xDensity;
	}

	// 2차원 바코드의 코드타입을 설정한다.
	public void setTypeClass(String type) {
		// Both numeric strings and two names are accepted. "6" maps to CODE_0, and any other
		// value, null included, falls back to CODE_2. Until this is called, typeCode keeps its int
		// default of 0.
		if ("1".equals(type)) {
			typeCode = CODE_1;
		} else if ("2".equals(type)) {
			typeCode = CODE_2;
		} else if ("3".equals(type)) {
			typeCode = CODE_3;
		} else if ("4".equals(type)) {
			typeCode = CODE_4;
		} else if ("5".equals(type)) {
			typeCode = CODE_5;
		} else if ("6".equals(type)) {
			typeCode = CODE_0;
		} else if ("DATAMETRIX".equals(type)) {
			typeCode = CODE_6;
		} else if ("PDF417".equals(type)) {
			typeCode = CODE_7;
		} else {
			typeCode = CODE_2;
		}
	}

	// 2차원 바코드의 스케일크기를 설정한다.
	public void setScale(int scale) {
		Log.d(logTag, "[setScale] =======> " + scale);
		this.scale = scale;
	}
	
	public void drawCode(Canvas canvas) throws com.a.a.a.a_2, UnsupportedEncodingException {
		Logger.log(logTag, "[Set BarCode type] ======> " + typeCode);
		
		// converted locally so that repeated draws do not re-encode the stored code
		String data = code;
		// Each case value equals the CODE_ constant of the same number. Every branch except 3, 6
		// and 7 re-decodes the platform-default bytes of the code as ISO-8859-1. In those branches
		// a null code makes getBytes throw NullPointerException, which onDraw catches.
		switch (typeCode) {
		case 0: {
			encoder = new ae();
			((ae) encoder).b(0);
			((ae) encoder).c(ae.v);
			data = new String(data.getBytes(), "ISO-8859-1");
			break;
		}	
		case 1: {
			encoder = new ae();
			((ae) encoder).b(1);
			((ae) encoder).c(ae.v);
			data = new String(data.getBytes(), "ISO-8859-1");
			break;
		}
		case 2: {
			encoder = new ae();
			((ae) encoder).b(2);
			((ae) encoder).c(ae.v);
			data = new String(data.getBytes(), "ISO-8859-1");
			break;
		}
		case 3: {
			encoder = new ae();
			((ae) encoder).b(3);
			((ae) encoder).c(ae.v);
			break;
		}
		case 4: {
			encoder = new ae();
			((ae) encoder).b(4);
			((ae) encoder).c(ae.v);
			data = new String(data.getBytes(), "ISO-8859-1");
			break;
		}
		case 5: {
			encoder = new ae();
			((ae) encoder).b(5);
			((ae) encoder).c(ae.v);
			data = new String(data.getBytes(), "ISO-8859-1");
			break;
		}	
		case 6: {		
			encoder = new com.b.a.a.o();			
			break;
		}	
		case 7: {
			encoder = new ab();			
			break;
		}	
		default: {
			encoder = new ae();
			((ae) encoder).b(0);
			((ae) encoder).c(ae.v);
			data = new String(data.getBytes(), "ISO-8859-1");
			break;
		}
		}
		
		Logger.log(logTag, "[width/height] =======> " + this.getWidth() + "/" + this.getHeight());

		encoder.a(data);
		
		Log.d("dbg", "dpi: " + dpi);
		
		// Both calls receive the same product: with xDensity 150 and dpi 2 that is 300. A dpi
		// never set through setDpi stays 0 and makes both values 0.
		encoder.a(xDensity * dpi); 		
		encoder.b(xDensity * dpi);
		encoder.a(true);
		// Centres by halving the free space: a view 400 high with encoder.a() returning 240 gives
		// boundsTop 80. The same is done horizontally with encoder.c(), and a result larger than
		// the view makes the offset negative.
		float boundsTop = (getHeight() - encoder.a()) / 2.0f;
		float boundsLeft = (getWidth() - encoder.c()) / 2.0f;
		Logger.log(logTag, "[boundsTop/boundsLeft] =======> " + boundsTop + "(" + encoder.b().a() + ")/" + boundsLeft + "(" + encoder.b().b() + ")");
		// Only left and top carry the offset; right and bottom are passed as 0.
		RectF bounds = new RectF(boundsLeft, boundsTop, 0, 0);
		encoder.a(canvas, bounds);
		
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			drawCode(canvas);
		} catch (Exception e) {
			Log.e(logTag, "[onDraw] drawCode failed", e);
		}
	}
    public void setDpi(float dpi){
    	this.dpi = dpi;
    }
	// 2차원 바코드 문자열 값을 설정한다.
	public void setCode(String code) {
		Log.d(logTag, "[setCode] =======> " + code);
		this.code = code;
		invalidate();
	}

}
