/*
 * Scales values by the context's display density, either as a plain dp-to-pixel conversion or as a
 * density-scaled offset.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;

public class DensityUtil {
	public static float getDensityOffset(float value, Context context) {
		float density;
		try {
			density = context.getResources().getDisplayMetrics().density;
		} catch (SupportFailureOne e) {
			return 0.0f;
		}
		// For example, density 2.0 and value 10 give 10 + 32 = 42.
		return value + density * 16.0f;
	}

	public static float dpToPx(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
