package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

public class ActionReceiver extends BroadcastReceiver {
    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    public ActionReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The actions are only compared; none of them triggers any work.
        if (action.equals(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(72,
                ")'.9#$*a9?&6:!x6;-342s\u0013\u001a\u0004\u0008\u0003\u001c\u0009\n\u0013\u0009\u001c\u000c\u000e"))) {
        } else if (action.equals(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(3843,
                "bjatham$bbykad?sp`|yy6T__U\\AJNLMVJQCC"))) {
        } else if (action.equals(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("bjatham$bbykad?sp`|yy6T__U\\AMELMUAA",
                3))) {
        } else if (action.equals(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(3,
                "bjatham$bbykad?sp`|yy6T__U\\A]AE]QAHIQIE"))) {
        } else if (action.equals(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches(" ,'6*/#f $?)#:a12&:;;x\u001a\u001d\u001d\u0013\u001a\u0003\u0018\u0014\u001a\u0003\u0015",
                193))) {
        } else {
            action.equals(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(120,
                    "97>)34:qiovfjq(fk}cdb#CJTXSLG]WE]]"));
        }
    }
}
