package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

/**
 * Handle the downloading and decoding, sometimes resizing of a remote image
 */

public class ImageLoader {

	/**
	 * Load, and scales down from original a remote Bitmap if it exceeds the limit of a target Rect.
	 * @param imageUrl a URL which points to a Bitmap
	 * @param bounds a target Rect
	 * @param context a Context
	 * @throws IOException
	 * @return a Bitmap that should fit within the Rect
	 */
	public synchronized static Bitmap loadScaledBitmap(String imageUrl, Rect bounds, Context context) throws IOException {
		InputStream in = null;
		FileOutputStream out = null;
		HttpURLConnection con = null;
		FileInputStream tempFileIn = null;
		FileInputStream finalFileIn = null;

		System.setProperty(StringDecryptor.regionMatches("lqrw&bon|Lbfft", 4), SubstringDecryptor.substring(-69, "}}qmz"));

		String tempFile = SubstringDecryptor.substring(183, "~ux}~Ci{r0");

		try {

			if (EpubApplication.overrideProperties) {
				System.setProperty(SubstringDecryptor.substring(3, ""), StringDecryptor.regionMatches("", 1537));
				System.setProperty(StringDecryptor.regionMatches("", 157), StringDecryptor.regionMatches("", 193));
			}

			URL targetUri = new URL(imageUrl);

			con = (HttpURLConnection) targetUri.openConnection();
			con.setRequestMethod(SubstringDecryptor.substring(6, "AB\\"));
			con.setConnectTimeout(5 * 1000);
			con.setReadTimeout(5 * 1000);
			con.connect();
			con.getHeaderFields();
			in = con.getInputStream();

			// ダウンロード先をコピー
			byte[] buf = new byte[8192];
			out = context.openFileOutput(tempFile, 0);

			int num;
			while (0 <= (num = in.read(buf, 0, buf.length))) {
				out.write(buf, 0, num);
			}

			// ストリームに反映（書き込みの完了）
			out.flush();
		} catch (IOException ex) {
			if (AppLog.DEBUG) {
				AppLog.logError(SubstringDecryptor.substring(6, "") + imageUrl, ex);
			}
			throw ex;
		} catch (Exception ex) {
			if (AppLog.DEBUG) {
				AppLog.logError(StringDecryptor.regionMatches("", -40) + imageUrl, ex);
			}
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {
			}
			try {
				con.disconnect();
			} catch (Exception ex) {
			}
		}

		// オリジナルデータの確認
		Options orgOpts = new BitmapFactory.Options();

		try {
			tempFileIn = context.openFileInput(tempFile);
			orgOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(tempFileIn, null, orgOpts);
		} catch (IOException ex) {
			if (AppLog.DEBUG) {
				AppLog.logError(SubstringDecryptor.substring(1403, "") + imageUrl, ex);
			}
			throw ex;
		} finally {
			if (tempFileIn != null) {
				try {
					tempFileIn.close();
				} catch (IOException e) {
				}
			}
		}

		// 実データの取得
		try {
			finalFileIn = context.openFileInput(tempFile);
			// 元画像そのものでいい場合
			if (bounds.bottom == 0 || bounds.right == 0 || (orgOpts.outHeight <= bounds.top && orgOpts.outWidth <= bounds.right)) {
				return BitmapFactory.decodeStream(finalFileIn);
			}
			// 縮尺版の作成が必要な場合
			else {
				// 縦横それぞれの比率のうち大きい方で縮尺を計算
				int scalingFactor = (int) Math.max(Math.floor(orgOpts.outHeight / bounds.bottom), Math.floor(orgOpts.outWidth / bounds.right));

				Options decodeOpts = new Options();
				decodeOpts.inSampleSize = scalingFactor;
				decodeOpts.inJustDecodeBounds = false;
				decodeOpts.inPurgeable = true;

				return BitmapFactory.decodeStream(finalFileIn, null, decodeOpts);
			}
		} catch (OutOfMemoryError ex) {
			if (AppLog.DEBUG) {
				AppLog.logError(SubstringDecryptor.substring(209, ""), ex);
			}
			throw ex;
		} catch (IOException ex) {
			if (AppLog.DEBUG) {
				AppLog.logError(SubstringDecryptor.substring(81, "") + imageUrl, ex);
			}
			throw ex;
		} finally {
			try {
				context.deleteFile(tempFile);
				if (finalFileIn != null) {
					finalFileIn.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Shorthand method to call the loadScaledBitmap method, using a default Rect for image boundaries.
	 * @param imageUrl a URL which points to a Bitmap
	 * @param context a Context
	 * @return the loaded Bitmap, or null on failure
	 */
	public static Bitmap loadBitmap(String imageUrl, Context context) {
		try {
			return loadScaledBitmap(imageUrl, new Rect(-1, -1, -1, -1), context);
		} catch (OutOfMemoryError outOfMem) {
			return null;
		} catch (IOException io) {
			return null;
		}
	}

}
