/*
 * Starts each barcode screen with the intent extras that a page command would put, draws the code
 * view over white, and decodes the bitmap with the zxing reader for that symbology. inkSize
 * measures the dark bounding box; it is used to check that the size buttons grow and shrink the 2D
 * code and that an impossible value leaves the view blank. Each test only boots the device, with
 * no newProcess or settle.
 */
package com.wellevel.mpost;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draterel.render.core.LayoutException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.oned.Code39Reader;
import com.google.zxing.oned.EAN13Reader;
import com.google.zxing.oned.ITFReader;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.RGBLuminanceSource;
import com.wellevel.mpost.view.common.Barcode2DActivity;
import com.wellevel.mpost.view.common.BarcodeActivity;
import com.wellevel.mpost.view.widget.BarcodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The barcode screens draw what zxing reads back. Each screen is started with the intent that the page commands of
 * the bill, message and ticket pages build
 * (BillContentsWebViewClient.JSBridgeMPostCmd.barcode / qrcode).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BarcodeTest {

	@Before
	public void bootDevice() {
		AppHarness.boot();
	}

	/** JSBridgeMPostCmd.barcode(type1, code1): every extra it puts, the unused ones as "". */
	private static Activity barcodeCommand(String type, String code) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeActivity.class);
		// The unused extras are put as empty strings, as the page command puts them, so the screen
		// sees "" rather than a missing extra.
		for (String k : new String[] {"TITLE", "TYPE_02", "TYPE_03", "NAME_01", "CODE_02", "NAME_02", "CODE_03", "NAME_03"}) {
			intent.putExtra(k, "");
		}
		intent.putExtra("TYPE_01", type);
		intent.putExtra("CODE_01", code);
		// The screen must have laid out and drawn before it is measured, so the main looper is run
		// before the activity is returned.
		return settled(AppHarness.start(intent));
	}

	/** JSBridgeMPostCmd.qrcode(code, type, title, name). */
	private static Activity qrcodeCommand(String type, String code) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Barcode2DActivity.class);
		intent.putExtra("CODE", code);
		intent.putExtra("TYPE", type);
		intent.putExtra("TITLE", "Coupon");
		intent.putExtra("NAME", "");
		return settled(AppHarness.start(intent));
	}

	private static Activity settled(Activity a) {
		// Runs the tasks already queued on the main looper without advancing its clock, so delayed
		// posts do not run.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The view drawn over the screen's white background. */
	private static Bitmap draw(View v) {
		// A view that has not been laid out has zero size, and createBitmap would throw for a 0
		// width or height.
		assertTrue(v.getWidth() > 0 && v.getHeight() > 0);
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		// Without the white fill, transparent pixels (0x00000000) have red 0 and would count as
		// ink in inkSize and read as dark to the decoder.
		b.eraseColor(Color.WHITE);
		v.draw(new Canvas(b));
		return b;
	}

	private static Result read(Bitmap b, Reader reader) throws Exception {
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		// Rows are copied with stride w, which matches the layout that RGBLuminanceSource expects.
		b.getPixels(px, 0, w, 0, 0, w, h);
		return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))));
	}

	/** Width and height of the dark pixels' bounding box; {0, 0} for a blank bitmap. */
	private static int[] inkSize(Bitmap b) {
		// x1 stays -1 only when no pixel was dark, which the return statement uses to report a
		// blank bitmap.
		int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = -1, y1 = -1;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				// Only the red channel is tested: black (0) counts as ink, while white (255) and
				// mid grey (128) do not.
				if (Color.red(b.getPixel(x, y)) < 128) {
					x0 = Math.min(x0, x);
					y0 = Math.min(y0, y);
					x1 = Math.max(x1, x);
					y1 = Math.max(y1, y);
				}
			}
		}
		// Example: dark pixels in columns 10 to 19 give x0 10 and x1 19, so the width is 19 - 10 +
		// 1 = 10.
		return x1 < 0 ? new int[] {0, 0} : new int[] {x1 - x0 + 1, y1 - y0 + 1};
	}

	@Test
	public void linearBarcodesDecodeBackToTheValue() throws Exception {
		// Each row holds the command type, the value, the reader and the text the reader must
		// return; for EAN128 the bracketed application identifiers are decoded without their
		// brackets.
		Object[][] cases = {
				{"EAN128", "(01)09501101530003(10)AB12", new Code128Reader(), "010950110153000310AB12"},
				{"Code128", "Mpost-128 ok", new Code128Reader(), "Mpost-128 ok"},
				{"CODE39", "MPOST-39", new Code39Reader(), "MPOST-39"},
				{"EAN13", "4006381333931", new EAN13Reader(), "4006381333931"},
				{"INT2OF5", "12345678", new ITFReader(), "12345678"},
		};
		for (Object[] c : cases) {
			Activity a = barcodeCommand((String) c[0], (String) c[1]);
			Result r = read(draw(a.findViewById(R.id.code01)), (Reader) c[2]);
			// The type is the failure message, so a failing assertion names the symbology that did
			// not read back.
			assertEquals(c[0].toString(), c[3], r.getText());
			if ("EAN128".equals(c[0])) {
				// The GS1-128 identifier ]C1 shows that the code starts with FNC1, which a plain
				// Code 128 with the same digits would not.
				assertEquals("]C1", r.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER));
			}
			// Only the first code is given, so the second barcode area must stay hidden.
			assertEquals(View.GONE, a.findViewById(R.id.barcode2).getVisibility());
		}
	}

	@Test
	public void twoDimensionalBarcodesDecodeAndSizeButtonsResize() throws Exception {
		String value = "MPOST coupon 2024-0001";
		// Type "0" is drawn as a QR code, as the QRCodeReader paired with it shows.
		Object[][] cases = {{"0", new QRCodeReader()}, {"PDF417", new PDF417Reader()}, {"DATAMETRIX", new DataMatrixReader()}};
		Activity a = null;
		for (Object[] c : cases) {
			a = qrcodeCommand((String) c[0], value);
			assertEquals(c[0].toString(), value, read(draw(a.findViewById(R.id.barcode_2d_img)), (Reader) c[1]).getText());
		}
		// After the loop, a is the last case's screen, the DataMatrix one, so the resize checks
		// and the final decode use DataMatrix.
		View img = a.findViewById(R.id.barcode_2d_img);
		int start = inkSize(draw(img))[0];
		a.findViewById(R.id.xsizeplus).performClick();
		int grown = inkSize(draw(img))[0];
		// One plus step gives 150%, and two minus steps then give 50%, so each step is 50 points
		// and the screen starts at 100%.
		assertEquals("NOW : 150%", ((TextView) a.findViewById(R.id.xsize)).getText().toString());
		a.findViewById(R.id.xsizeminus).performClick();
		a.findViewById(R.id.xsizeminus).performClick();
		int shrunk = inkSize(draw(img))[0];
		assertEquals("NOW : 50%", ((TextView) a.findViewById(R.id.xsize)).getText().toString());
		// The message shows the three widths in order when the size check fails.
		assertTrue(start + " -> " + grown + " -> " + shrunk, shrunk < start && start < grown);
		// The code still decodes after being shrunk to 50%.
		assertEquals(value, read(draw(img), new DataMatrixReader()).getText());
	}

	@Test
	public void valueTheSymbologyCannotCarryDrawsNothing() throws Exception {
		// Letters for EAN-13, and USPS Intelligent Mail ("Onecode"), which the engine does not draw.
		for (String[] c : new String[][] {{"EAN13", "ABCDEFGHIJKL"}, {"Onecode", "01234567094987654321"}}) {
			Activity a = barcodeCommand(c[0], c[1]);
			BarcodeView v = a.findViewById(R.id.code01);
			// A width of 0 means that inkSize found no dark pixel, so the view drew nothing at
			// all.
			assertEquals(0, inkSize(draw(v))[0]);
			// Drawing directly throws LayoutException, yet the view's own draw above ended without
			// error and without ink.
			assertThrows(LayoutException.class, () -> v.drawBarcode(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))));
			// The screen stays open after the failed draw instead of finishing.
			assertFalse(a.isFinishing());
		}
	}
}
