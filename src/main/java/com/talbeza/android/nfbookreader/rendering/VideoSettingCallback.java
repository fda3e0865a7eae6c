/*
 * Supplies the placeholder poster bitmap and the loading-progress view used when showing video.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.view.View;

public interface VideoSettingCallback {

	// 動画のプレースホルダーに表示するビットマップ画像を提供する。
	Bitmap getDefaultVideoPoster();

    // ローディング中の画面に表示されるローディング画面を返す。
    View getVideoLoadingProgressView();

}
