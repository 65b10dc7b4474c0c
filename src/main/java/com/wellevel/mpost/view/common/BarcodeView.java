/*
 * Draws a one-dimensional barcode for code inside the view. setTypeClass maps a type name to the
 * integer barcodeType. drawCode, run from onDraw, builds a new encoder for that type, then picks
 * width, size values, offsets and a font size from barcodeType and scaleMode before painting. Only
 * types 128, 39, 25 and 250 have their own layout tables; every other type uses the default table.
 * setCode triggers a redraw, while setTypeClass and setScale only store values for the next draw.
 */
package com.wellevel.mpost.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.b.a.a.aa;
import com.b.a.a.ac;
import com.b.a.a.ad;
import com.b.a.a.af;
import com.b.a.a.ag;
import com.b.a.a.ah;
import com.b.a.a.x;
import com.b.a.a.y;
import com.b.a.a.z;

public class BarcodeView extends View {
	private final String logTag = this.getClass().getName();
	/**
	 * Recreated on each drawCode call, so its settings always come from the current barcodeType
	 * and scaleMode.
	 */
	com.b.a.a.e encoder;
	private String code;
	private int barcodeType;
	private int scaleMode;
	/**
	 * Filled by setSize and setLayoutParams; drawCode measures with getWidth() and getHeight()
	 * instead.
	 */
	private int width = 0;
	private int height = 0;

	public BarcodeView(Context context) {
		super(context);
		invalidate();
	}

	public BarcodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		invalidate();
	}

	public BarcodeView(Context context, String code) {
		super(context);
		this.code = code;
		invalidate();
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public void drawCode(Canvas canvas) throws com.a.a.a.a_2 {
		float boundsTop = 0;
		int fontSize = 0;

		// Chooses the encoder class only; layout is set in the second switch. Type 0, the value
		// before setTypeClass runs, lands in default and gets the same class as 128, while
		// "Code128" (1004) gets a different one.
		switch (barcodeType) {
		case 25: {
			encoder = new com.b.a.a.l();
			break;
		}
		case 39: {
			encoder = new com.b.a.a.m();
			break;
		}
		case 128: {
			encoder = new com.b.a.a.p();
			break;
		}
		case 250: {
			encoder = new x();
			break;
		}
		case 1001: {
			encoder = new com.b.a.a.i();
			break;
		}
		case 1002: {
			encoder = new com.b.a.a.j();
			break;
		}
		case 1003: {
			encoder = new com.b.a.a.n();
			break;
		}
		case 1004: {
			encoder = new com.b.a.a.k();
			break;
		}
		case 1005: {
			encoder = new com.b.a.a.r();
			break;
		}
		case 1006: {
			encoder = new com.b.a.a.q();
			break;
		}
		case 1007: {
			encoder = new com.b.a.a.w();
			break;
		}
		case 1008: {
			encoder = new aa();
			break;
		}
		case 1009: {
			encoder = new com.b.a.a.t();
			break;
		}
		case 1010: {
			encoder = new com.b.a.a.u();
			break;
		}
		case 1011: {
			encoder = new com.b.a.a.v();
			break;
		}
		case 1012: {
			encoder = new y();
			break;
		}
		case 1013: {
			encoder = new z();
			break;
		}
		case 1014: {
			encoder = new ac();
			break;
		}
		case 1015: {
			encoder = new ad();
			break;
		}
		case 1016: {
			encoder = new af();
			break;
		}
		case 1017: {
			encoder = new ag();
			break;
		}
		case 1018: {
			encoder = new ah();
			break;
		}
		default: {
			encoder = new com.b.a.a.p();
			break;
		}
		}

		// The laid-out width is passed to encoder.b in every mode except 2, which uses a fixed
		// 230.
		int w = this.getWidth();

		// The code is handed over before any sizing call. It is null if neither setCode nor the
		// String constructor supplied one.
		encoder.a(code);
		// Each per-type table follows the same pattern by scaleMode. Modes 0, 5 and 6, and 4
		// except for type 250, leave f, c, d and e unset and centre encoder.e() plus fontSize
		// vertically. Mode 2 and the default set f, c, d and e explicitly, centre only
		// encoder.e(), then shift up by 4 or 7. Modes 1, 3 and any other value fall to default.
		switch (barcodeType) {
		case 128: {
			switch (scaleMode) {
			case 0: {
				encoder.b(w);
				encoder.g(3.5f);
				encoder.h(150.0f);
				fontSize = 40;
				// Worked case: a view 400 high, encoder.e() returning 150 and fontSize 40 gives
				// (400 - 150 - 40) / 2 = 105.
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			// Mode 2 is identical across all five tables and is the only mode whose width is not
			// tied to the view size.
			case 2: {
				encoder.f(0.0f);
				encoder.c(10.0f);
				encoder.d(3.0f);
				encoder.e(5.0f);
				encoder.b(230.0f);
				encoder.g(1.9f);
				encoder.h(41.0f);
				fontSize = 12;
				// Here fontSize is not subtracted: with height 100 and encoder.e() returning 41,
				// the top is (100 - 41) / 2 - 4 = 25.5.
				boundsTop = (getHeight() - encoder.e()) / 2.0f - 4.0f;
				break;
			}
			case 4: {
				encoder.b(w);
				encoder.g(2.5f);
				encoder.h(100.0f);
				fontSize = 30;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			case 5: {
				encoder.b(w);
				encoder.g(2.0f);
				encoder.h(80.0f);
				fontSize = 20;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			case 6: {
				encoder.b(w);
				encoder.g(3.0f);
				encoder.h(80.0f);
				fontSize = 35;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			default: {
				encoder.f(0.0f);
				encoder.c(10.0f);
				encoder.d(10.0f);
				encoder.e(10.0f);
				encoder.b(w);
				encoder.g(2.5f);
				encoder.h(80.0f);
				fontSize = 24;
				boundsTop = (getHeight() - encoder.e()) / 2.0f - 7.0f;
				break;
			}
			}
			break;
		}
		case 39: {
			switch (scaleMode) {
			case 0: {
				encoder.b(w);
				encoder.g(3.5f);
				encoder.h(150.0f);
				fontSize = 40;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			case 2: {
				encoder.f(0.0f);
				encoder.c(10.0f);
				encoder.d(3.0f);
				encoder.e(5.0f);
				encoder.b(230.0f);
				encoder.g(1.9f);
				encoder.h(41.0f);
				fontSize = 12;
				boundsTop = (getHeight() - encoder.e()) / 2.0f - 4.0f;
				break;
			}
			case 4: {
				encoder.b(w);
				encoder.g(2.0f);
				encoder.h(100.0f);
				fontSize = 30;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			case 5: {
				encoder.b(w);
				encoder.g(1.5f);
				encoder.h(80.0f);
				fontSize = 25;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			case 6: {
				encoder.b(w);
				encoder.g(3.0f);
				encoder.h(80.0f);
				fontSize = 35;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			default: {
				encoder.f(0.0f);
				encoder.c(10.0f);
				encoder.d(10.0f);
				encoder.e(10.0f);
				encoder.b(w);
				encoder.g(2.5f);
				encoder.h(80.0f);
				fontSize = 24;
				boundsTop = (getHeight() - encoder.e()) / 2.0f - 7.0f;
				break;
			}
			}
			break;
		}
		case 25: {
			switch (scaleMode) {
			case 0: {
				encoder.b(w);
				encoder.g(3.5f);
				encoder.h(150.0f);
				fontSize = 40;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			case 2: {
				encoder.f(0.0f);
				encoder.c(10.0f);
				encoder.d(3.0f);
				encoder.e(5.0f);
				encoder.b(230.0f);
				encoder.g(1.9f);
				encoder.h(41.0f);
				fontSize = 12;
				boundsTop = (getHeight() - encoder.e()) / 2.0f - 4.0f;
				break;
			}
			case 4: {
				encoder.b(w);
				encoder.g(2.5f);
				encoder.h(100.0f);
				fontSize = 30;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			case 5: {
				encoder.b(w);
				encoder.g(1.7f);
				encoder.h(80.0f);
				fontSize = 20;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			case 6: {
				encoder.b(w);
				encoder.g(3.5f);
				encoder.h(80.0f);
				fontSize = 24;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			default: {
				encoder.f(0.0f);
				encoder.c(10.0f);
				encoder.d(10.0f);
				encoder.e(10.0f);
				encoder.b(w);
				encoder.g(2.5f);
				encoder.h(80.0f);
				fontSize = 24;
				boundsTop = (getHeight() - encoder.e()) / 2.0f - 7.0f;
				break;
			}
			}
			break;
		}
		case 250: {
			switch (scaleMode) {
			case 0: {
				encoder.b(w);
				encoder.g(3.5f);
				encoder.h(150.0f);
				fontSize = 40;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			case 2: {
				encoder.f(0.0f);
				encoder.c(10.0f);
				encoder.d(3.0f);
				encoder.e(5.0f);
				encoder.b(230.0f);
				encoder.g(1.9f);
				encoder.h(41.0f);
				fontSize = 12;
				boundsTop = (getHeight() - encoder.e()) / 2.0f - 4.0f;
				break;
			}
			// For this type, mode 4 repeats the default block exactly, rather than the 100-unit h
			// value the other tables use for mode 4.
			case 4: {
				encoder.f(0.0f);
				encoder.c(10.0f);
				encoder.d(10.0f);
				encoder.e(10.0f);
				encoder.b(w);
				encoder.g(2.5f);
				encoder.h(80.0f);
				fontSize = 24;
				boundsTop = (getHeight() - encoder.e()) / 2.0f - 7.0f;
				break;
			}
			case 5: {
				encoder.b(w);
				encoder.g(2.0f);
				encoder.h(80.0f);
				fontSize = 20;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			case 6: {
				encoder.b(w);
				encoder.g(3.0f);
				encoder.h(80.0f);
				fontSize = 30;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			default: {
				encoder.f(0.0f);
				encoder.c(10.0f);
				encoder.d(10.0f);
				encoder.e(10.0f);
				encoder.b(w);
				encoder.g(2.5f);
				encoder.h(80.0f);
				fontSize = 24;
				boundsTop = (getHeight() - encoder.e()) / 2.0f - 7.0f;
				break;
			}
			}
			break;
		}
		// Every type outside 128, 39, 25 and 250, including all of 1001 to 1018, takes this table.
		default: {
			switch (scaleMode) {
			case 0: {
				encoder.b(w);
				encoder.g(3.5f);
				encoder.h(150.0f);
				fontSize = 40;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			case 2: {
				encoder.f(0.0f);
				encoder.c(10.0f);
				encoder.d(3.0f);
				encoder.e(5.0f);
				encoder.b(230.0f);
				encoder.g(1.9f);
				encoder.h(41.0f);
				fontSize = 12;
				boundsTop = (getHeight() - encoder.e()) / 2.0f - 4.0f;
				break;
			}
			case 4: {
				encoder.b(w);
				encoder.g(3.0f);
				encoder.h(100.0f);
				fontSize = 30;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			case 5: {
				encoder.b(w);
				encoder.g(2.5f);
				encoder.h(80.0f);
				fontSize = 20;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			case 6: {
				encoder.b(w);
				encoder.g(3.5f);
				encoder.h(80.0f);
				fontSize = 35;
				boundsTop = (getHeight() - encoder.e() - fontSize) / 2.0f;
				break;
			}
			default: {
				encoder.f(0.0f);
				encoder.c(10.0f);
				encoder.d(10.0f);
				encoder.e(10.0f);
				encoder.b(w);
				encoder.g(2.5f);
				encoder.h(80.0f);
				fontSize = 24;
				boundsTop = (getHeight() - encoder.e()) / 2.0f - 7.0f;
				break;
			}
			}
			break;
		}
		}

		// Applied after the per-mode settings, so every type and mode share it. The com.b.a.a.g
		// passed next is built from "Arial", 0 and the chosen fontSize.
		encoder.b(true);
		encoder.a(new com.b.a.a.g("Arial", 0, fontSize));
		// Left is always 0, so the drawing is anchored at the view's left edge and only the
		// vertical offset varies. Right and bottom are passed as 0.
		RectF margin = new RectF(0, boundsTop, 0, 0);
		encoder.a(canvas, margin);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// Any exception from drawCode is logged with its stack trace, and the barcode is not
			// drawn for that frame.
			drawCode(canvas);
		} catch (Exception e) {
			Log.e(logTag, "Failed to draw barcode", e);
		}
	}

	public void setCode(String code) {
		// Invalidating here makes the new value appear on the next draw; setTypeClass and setScale
		// do not do this.
		this.code = code;
		invalidate();
	}

	public void setTypeClass(String type) {
		// Name matching is case-sensitive. Null and unrecognised names fall back to 128, the
		// EAN128 value.
		if ("EAN128".equals(type)) {
			barcodeType = 128;
		} else if ("CODE25".equals(type)) {
			barcodeType = 25;
		} else if ("INT2OF5".equals(type)) {
			barcodeType = 250;
		} else if ("CODE39".equals(type)) {
			barcodeType = 39;
		} else if ("Codabar".equals(type)) {
			barcodeType = 1001;
		} else if ("Code11".equals(type)) {
			barcodeType = 1002;
		} else if ("Code93".equals(type)) {
			barcodeType = 1003;
		} else if ("Code128".equals(type)) {
			barcodeType = 1004;
		} else if ("EAN8".equals(type)) {
			barcodeType = 1005;
		} else if ("EAN13".equals(type)) {
			barcodeType = 1006;
		} else if ("Identcode".equals(type)) {
			barcodeType = 1007;
		} else if ("Onecode".equals(type)) {
			barcodeType = 1008;
		} else if ("ISBN".equals(type)) {
			barcodeType = 1009;
		} else if ("ISSN".equals(type)) {
			barcodeType = 1010;
		} else if ("ITF14".equals(type)) {
			barcodeType = 1011;
		} else if ("Leitcode".equals(type)) {
			barcodeType = 1012;
		} else if ("MSI".equals(type)) {
			barcodeType = 1013;
		} else if ("Planet".equals(type)) {
			barcodeType = 1014;
		} else if ("Postnet".equals(type)) {
			barcodeType = 1015;
		} else if ("RM4SCC".equals(type)) {
			barcodeType = 1016;
		} else if ("UPCA".equals(type)) {
			barcodeType = 1017;
		} else if ("UPCE".equals(type)) {
			barcodeType = 1018;
		} else {
			barcodeType = 128;
		}
	}

	public void setScale(int scale) {
		// Values 0, 2, 4, 5 and 6 select specific layouts in drawCode; any other value gets that
		// type's default layout.
		scaleMode = scale;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Stores the raw layout sizes, which can be the negative MATCH_PARENT or WRAP_CONTENT
		// constants rather than pixels.
		height = params.height;
		width = params.width;
	}
}
