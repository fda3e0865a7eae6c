package jp.galnorex.kreader.android.epub.widget.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileUtils;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.SnsShareHelper;
import jp.cdjapan.ebook.android.R;

/**
 * Crops a page image for sharing: the image (the intent's data) is shown with a frame the user
 * drags; OK saves the framed part and offers the share chooser the picture file the share copies it
 * to (SnsShareHelper.createShareImageFile), with the book's details. The frame's width and
 * height are the fractions of the image that SnsShareHelper.createCropIntent puts in the intent.
 */
public class CropImage extends Activity {

    private Bitmap bitmap;
    private CropView cropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing data URI or an image that can't be read or decoded gives null, and the screen
        // closes without showing anything.
        bitmap = loadBitmap(getIntent().getData());
        if (bitmap == null) {
            finish();
            return;
        }
        // Each frame side is a fraction of the image side and falls back to 0.6 when the intent
        // carries none.
        float widthRatio = getIntent().getFloatExtra(StringDecryptor.regionMatches("|eizgBpfz{", 43), 0.6f);
        float heightRatio = getIntent().getFloatExtra(SubstringDecryptor.substring(987, "394974\u0013#7-*"), 0.6f);
        cropView = new CropView(this, bitmap, widthRatio, heightRatio);

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(createButton(R.string.CANCEL, new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        }));
        buttons.addView(createButton(R.string.OK, new View.OnClickListener() {
            public void onClick(View view) {
                share();
            }
        }));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the crop view all the height the button row leaves.
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(buttons);
        setContentView(layout);
    }

    private Button createButton(int textId, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(textId);
        button.setOnClickListener(listener);
        // Width 0 with weight 1 makes the two buttons share the row equally.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private void share() {
        Rect frame = cropView.getFrame();
        // The frame is in bitmap pixels and the touch handling keeps it inside the bitmap, so
        // these bounds stay valid. For example, a 1000x800 image at 0.6 gives a 600x480 frame at
        // (200,160).
        Bitmap cropped = Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
        File file = SnsShareHelper.createShareDir(this);
        // Nothing is shared when the PNG can't be written.
        if (FileUtils.savePng(cropped, file.getAbsolutePath(), 100)) {
            String title = getIntent().getStringExtra(StringDecryptor.regionMatches("|`~gi", -88));
            int rating = getIntent().getIntExtra(StringDecryptor.regionMatches("wgsagm", 1029), 0);
            // the book's details as createCropIntent hands them over (its product id and title)
            Map<String, Object> book = new HashMap<String, Object>();
            book.put(StringDecryptor.regionMatches("akjmNl", 3), getIntent().getStringExtra(SubstringDecryptor.substring(5, "uthl|i\u007fEi")));
            book.put(SubstringDecryptor.substring(6, "rn|eo"), getIntent().getStringExtra(SubstringDecryptor.substring(-79, "s}|\u007fA\u007fct|")));
            // The chooser gets the URI of the share image file, not `file`.
            SnsShareHelper.shareContent(this, null, null, title, rating, null, Uri.fromFile(SnsShareHelper.createShareImageFile(this)), book);
        }
    }

    /** Shows the image fitted to the view and the frame, which follows the finger. */
    private static class CropView extends View {

        private final Bitmap bitmap;
        private final Rect frame;
        private final Paint paint = new Paint();
        private final RectF shown = new RectF();
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap, float widthRatio, float heightRatio) {
            super(context);
            this.bitmap = bitmap;
            // At least one pixel, so createBitmap never gets a zero width or height.
            int width = Math.max(1, (int) (bitmap.getWidth() * widthRatio));
            int height = Math.max(1, (int) (bitmap.getHeight() * heightRatio));
            // The frame starts centred: (1000 - 600) / 2 = 200.
            int left = (bitmap.getWidth() - width) / 2;
            int top = (bitmap.getHeight() - height) / 2;
            frame = new Rect(left, top, left + width, top + height);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
            paint.setColor(Color.WHITE);
        }

        Rect getFrame() {
            return frame;
        }

        /**
         * This is the largest scale at which the whole image fits with its aspect kept. A 1000x800
         * image in a 500x600 view gets min(0.5, 0.75) = 0.5.
         */
        private float getScale() {
            return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float scale = getScale();
            // This centres the scaled image. With the numbers above it is 500x400, so top = (600 -
            // 400) / 2 = 100.
            float left = (getWidth() - bitmap.getWidth() * scale) / 2;
            float top = (getHeight() - bitmap.getHeight() * scale) / 2;
            shown.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
            canvas.drawBitmap(bitmap, null, shown, null);
            // Frame corners are mapped from bitmap pixels to view coordinates with the same scale
            // and offset as the image.
            canvas.drawRect(left + frame.left * scale, top + frame.top * scale,
                    left + frame.right * scale, top + frame.bottom * scale, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float scale = getScale();
                // Finger travel is turned into bitmap pixels. At scale 0.5, 10 view pixels move
                // the frame 20 image pixels.
                int dx = (int) ((event.getX() - lastX) / scale);
                int dy = (int) ((event.getY() - lastY) / scale);
                // This clamps each move so the frame never leaves the bitmap, which share() relies
                // on.
                dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
                dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
                frame.offset(dx, dy);
                invalidate();
            }
            // The position is recorded for every action, so the first move of a drag measures from
            // where the finger went down.
            lastX = event.getX();
            lastY = event.getY();
            // Returning true keeps receiving the rest of the gesture.
            return true;
        }
    }
}
