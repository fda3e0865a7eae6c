/*
 * Allocates bitmaps for rendering and retries at smaller sizes when memory runs out. The
 * two-argument overload recycles the given bitmap and then delegates to the one-argument overload,
 * so both share the same retry loop.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.os.Build;

import com.talbeza.android.nfbookreader.Size2D;

/**
 * メモリ枯渇等の対策を施した上でBitmapオブジェクトの割り当てを行うためのユーティリティクラスです。
 * Viewerクラスは描画処理を実装する上で、可能な限りこのクラスのメンバメソッドの使用を推奨します。
 */
public final class BitmapAllocator {
    private BitmapAllocator() {
        // インスタンス化不可
    }

    /**
     * 枯渇等の対策を行いつつサイズが与えられた2Dサイズに等しいBitmapオブジェクトを割り当てて返します。
     * メモリ不足で割り当てられなかった場合は、面積を縮小して割り当てを再試行します。
     * @param size 割り当てるBitmapのピクセルサイズ
     * @return 割り当てたBitmapオブジェクト
     * @throws OutOfMemoryError Bitmapオブジェクトを割り当てられなかった場合
     */
    public static Bitmap allocate(Size2D size) throws OutOfMemoryError {
        // ratio is the fraction of the requested area to try. It drops by 0.25 after each
        // OutOfMemoryError (1.0, 0.75, 0.5, 0.25), which gives at most four attempts.
        double ratio = 1.0;
        while (true) {
            // Scaling each side by sqrt(ratio) scales the area by ratio. For example, 1000x800 at
            // ratio 0.5 gives a scale of about 0.7071, which produces 707x565.
            double scale = Math.sqrt(ratio);
            try {
                // 割り当てるBitmapのサイズは1x1以上とする(0だとBitmapのコンストラクタで例外が発生する)
                int width = Math.max(1, (int)(size.getWidth() * scale));
                int height = Math.max(1, (int)(size.getHeight() * scale));
                // SDKバージョンによって使用するColor Modeを変える
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android 8.0以上ではARGB_8888を使う
                    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                } else {
                    // それ以前のバージョンではRGB_565を使用してメモリ使用量を半減させる
                    return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                }
            } catch (OutOfMemoryError e) {
                // After the attempt at 0.25 fails, ratio becomes 0.0, which is not above zero, so
                // the last OutOfMemoryError is rethrown to the caller.
                if (!((ratio -= 0.25) > 0.0)) {
                    throw e;
                }
            }
        }
    }

    /**
     * 既に割り当て済みのBitmapオブジェクトをunusedBitmapとして扱い、それを解放し、代替のBitmapを割り当てます。
     * @param size 割り当てるBitmapのピクセルサイズ
     * @param unusedBitmap 割り当て済みのBitmapオブジェクト
     * @return 新しく割り当てたBitmapオブジェクト
     * @throws OutOfMemoryError Bitmapオブジェクトを割り当てられなかった場合
     */
    public static Bitmap allocate(Size2D size, Bitmap unusedBitmap) {
        if (unusedBitmap != null) {
            // The old bitmap is recycled before the new allocation so its memory is released
            // first; the caller must not draw with it afterwards.
            unusedBitmap.recycle();
        }
        return allocate(size);
    }
}
