/*
 * Renders a string as a one-pixel-high Code 128 barcode bitmap with opaque black bars, returning
 * null when encoding fails.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

public class BarcodeGenerator {

	public static Bitmap encodeBarcode(String contents, boolean darkMode) {

		try {
			// The background is opaque white, or dark grey when darkMode is set.
			int b = 0xFFFFFFFF;
			if (darkMode)
				b = 0xFF202020;

			Code128Writer encoder = new Code128Writer();

			int width = 330;
			int height = 1;

			// The encoder can make the matrix wider than 330 when the content needs more modules,
			// so the real size is read back from it.
			BitMatrix mx = encoder.encode(contents, BarcodeFormat.CODE_128, width, height);
			int w = mx.getWidth();
			int h = mx.getHeight();

			int f = 0xFF000000;

			int p[] = new int[w * h];
			for (int y = 0; y < h; y++) {
				int offset = y * w;
				for (int x = 0; x < w; x++) {
					p[offset + x] = mx.get(x, y) ? f : b;
				}
			}

			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bmp.setPixels(p, 0, w, 0, 0, w, h);

			return bmp;
		}

		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
