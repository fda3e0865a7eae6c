/*
 * A ProgressDialog that, after the base onCreate builds its views, uses reflection to look up a
 * one-int TextView method and a superclass field, both named by StringDecryptor strings. It then
 * calls that method with 4 on each matching TextView field; any failure is only printed.
 */
package jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;

public class ReflectiveProgressDialog extends ProgressDialog {

    public ReflectiveProgressDialog(final Context context) {
        super(context);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Must run first, so that the superclass fields hold their views before they are read.
        super.onCreate(savedInstanceState);

        try {
            final Method textViewMethod = TextView.class.getMethod(
                    StringDecryptor.regionMatches(
                            "ub|_cxeogcyek",
                            6),
                    new Class[]{int.class});

            // 保持しているfieldから線別

            final Field[] fields = getClass().getSuperclass().getDeclaredFields();
            // The field name is compared ignoring case; getSuperclass is ProgressDialog only when
            // the runtime class is exactly this one.
            for (final Field field : fields) {
                // 名前が一致するフィールドのみ対象
                if (field.getName().equalsIgnoreCase(
                        StringDecryptor.regionMatches(
                                "nTwi`zlyxBxcmuc",
                                3))) {

                    field.setAccessible(true);
                    textViewMethod.invoke((TextView) field.get(this), 4);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
