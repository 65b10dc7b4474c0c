package com.wellevel.mpost.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.draterel.render.core.LayoutException;
import com.brivelio.style.Barcode2D;
import com.brivelio.style.DataMatrix;
import com.brivelio.style.PDF417;
import com.brivelio.style.QRCode;
import com.wellevel.mpost.common.util.Logger;

import java.io.UnsupportedEncodingException;

/**
* 2D Barcode View
*/

public class Barcode2DView extends View {

	private final String logTag="MPost : "+getClass().getSimpleName();
	final private int typeNone=0;
	final private int type1=1;
	final private int type2=2;
	final private int type3=3;
	final private int type4=4;
	final private int type5=5;
	final private int typeDatamatrix=6;
	final private int typePdf417=7;
	
	/**
	 * The xdensity
	 */
	private float xdensity=150;
	/**
	 * The dpi
	 */
	float dpi;
	/**
	 * The scale
	 */
	int scale=1;
	/**
	 * The writer
	 */
	Barcode2D writer;
	/**
	 * The code
	 */
	String code;
	int barcodeType;

	/**
	 * Instantiates a Barcode2DView
	 * 
	 * @param context
	 *            The Context
	 */
	public Barcode2DView(Context context) {
		super(context);
		invalidate();
	}

	/**
	 * Instantiates a Barcode2DView
	 * 
	 * @param context
	 *            The Context
	 * @param code
	 *            The code
	 */
	public Barcode2DView(Context context, String code) {
		super(context);

		this.code = code;

		invalidate();
	}

	/**
	 * Instantiates a Barcode2DView
	 * 
	 * @param context
	 *            The Context
	 * @param attrs
	 *            The AttributeSet
	 */
	public Barcode2DView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Log.d(logTag, "[Context Width] =======> " + context.getResources().getDisplayMetrics().widthPixels);
		
		Log.d(logTag, " : AttributeSet Values [");
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			Log.d(logTag, " : AttributeSet Values " + attrs.getAttributeName(i) + "/" + attrs.getAttributeValue(i));
		}
		Log.d(logTag, " : AttributeSet Values]");

		invalidate();
	}

	/**
	 * Renders the barcode
	 * 
	 * @param canvas
	 *            Canvas to render
	 * @throws LayoutException
	 *             Throws when there is layout exception
	 * @throws UnsupportedEncodingException
	 *             Throws when there is unsupported encoding exception
	 */
	public void renderBarcode(Canvas canvas) throws LayoutException, UnsupportedEncodingException {
		String code = this.code;
		Logger.logErrorIfDebug(logTag, "[Set BarCode type] ======> " + barcodeType);
		// Only type3, DataMatrix and PDF417 leave the code text unconverted. Every other value,
		// including the unset default of 0, builds a QRCode at error correction level Q whose
		// alignment is the type number.
		switch (barcodeType) {
		case type1:
			writer = new QRCode();
			((QRCode) writer).mapAlignment(1);
			((QRCode) writer).setErrorCorrectionLevel(QRCode.ERROR_CORRECTION_Q);
			// getBytes uses the platform default charset, and ISO-8859-1 maps each byte to one
			// char, so a multibyte character becomes several chars. Only a local copy is
			// overwritten, so each redraw converts the original field value.
			code=new String(code.getBytes(),"ISO-8859-1");
			
			
			break;
		case type2:
			writer = new QRCode();
			((QRCode) writer).mapAlignment(2);
			((QRCode) writer).setErrorCorrectionLevel(QRCode.ERROR_CORRECTION_Q);
			code=new String(code.getBytes(),"ISO-8859-1");
			break;
		case type3:
			writer = new QRCode();
			((QRCode) writer).mapAlignment(3);
			((QRCode) writer).setErrorCorrectionLevel(QRCode.ERROR_CORRECTION_Q);
			
			break;
		case type4:
			writer = new QRCode();
			((QRCode) writer).mapAlignment(4);
			((QRCode) writer).setErrorCorrectionLevel(QRCode.ERROR_CORRECTION_Q);
			code=new String(code.getBytes(),"ISO-8859-1");
			break;
		case type5:
			writer = new QRCode();
			((QRCode) writer).mapAlignment(5);
			((QRCode) writer).setErrorCorrectionLevel(QRCode.ERROR_CORRECTION_Q);
			code=new String(code.getBytes(),"ISO-8859-1");
			break;
		case typeDatamatrix:
			writer = new DataMatrix();
			break;
		case typePdf417:
			writer = new PDF417();
			break;
		default:
			writer = new QRCode();
			((QRCode) writer).mapAlignment(0);
			((QRCode) writer).setErrorCorrectionLevel(QRCode.ERROR_CORRECTION_Q);
			code=new String(code.getBytes(),"ISO-8859-1");
			break;
		}

		Logger.logErrorIfDebug(logTag, "[width/height] =======> " + this.getWidth() + "/" + this.getHeight());
		writer.setText(code);
		Log.d("dev", "dpi: " + dpi);
		// Total height and width both get xdensity * dpi. With the default xdensity of 150 and a
		// dpi of 2, both are 300. dpi is 0 until setDpi is called.
		writer.setTotalHeight(xdensity * dpi);
		writer.setTotalWidth(xdensity * dpi);
		writer.setEnabled(true);

		// Center the barcode inside the view
		float topb = (this.getHeight() - writer.getTotalHeight()) / 2;
		// Example: a 400 by 300 view with total height and width of 150 gives a left of 125 and a
		// top of 75.
		float leftb = (this.getWidth() - writer.getTotalWidth()) / 2;
		Logger.logErrorIfDebug(logTag, "[boundsTop/boundsLeft] =======> " + topb + "(" + writer.getBounds().getTop() + ")/" + leftb + "(" + writer.getBounds().getLeft() + ")");
		RectF rect = new RectF(leftb, topb, 0, 0);
		writer.draw(canvas, rect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		try {
			// Any exception, such as one from a null code, is logged and the barcode is simply
			// not drawn.
			renderBarcode(canvas);
		} catch (Exception e) {
			Log.e(logTag, "Failed to render barcode", e);
		}
	}

	/**
	 * Sets the code
	 * 
	 * @param code
	 *            The code to set
	 */
	public void setCode(String code) {
		Log.d(logTag, "[setCode] =======> " + code);
		this.code = code;
		invalidate();
	}

	/**
	 * @param dpi
	 *            the dpi to set
	 */
	public void setDpi(float dpi) {
		// Does not invalidate, so the new value applies only on the next draw.
		this.dpi = dpi;
	}

	/**
	 * @param xdensity
	 *            the xdensity to set
	 */
	public void setXdensity(float xdensity) {
		// Like setDpi, this takes effect on the next draw.
		this.xdensity = xdensity;
	}

	/**
	 * @param scale
	 *            the scale to set
	 */
	public void setScale(int scale) {
		Log.d(logTag, "[setScale] =======> " + scale);
		this.scale = scale;
	}

	/**
	 * @param type
	 *            Set Barcode type.
	 */
	public void setTypeClass(String type){
		// null and unrecognised strings fall through to type2. "6" maps to typeNone, which renders
		// through the default branch.
		int typeInt=typeNone;
		if("1".equals(type)){
			typeInt=type1;
		}else if("2".equals(type)){
			typeInt=type2;
		}else if("3".equals(type)){
			typeInt=type3;
		}else if("4".equals(type)){
			typeInt=type4;
		}else if("5".equals(type)){
			typeInt=type5;
		}else if("6".equals(type)){
			typeInt=typeNone;
		}else if("DATAMETRIX".equals(type)){
			typeInt=typeDatamatrix;
		}else if("PDF417".equals(type)){
			typeInt=typePdf417;
		}else{
			typeInt=type2;
		}
		
		// Invalidate so the new type is shown on the next redraw.
		barcodeType=typeInt;
		invalidate();
	}
}
