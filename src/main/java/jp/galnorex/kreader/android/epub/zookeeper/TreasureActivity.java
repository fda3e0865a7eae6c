package jp.galnorex.kreader.android.epub.zookeeper;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DataSource;
import jp.galnorex.kreader.android.epub.widget.KreaderActivity;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.ActivityStartException;

public class TreasureActivity extends KreaderActivity {

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (ActivityStartException e) {
        }
    }

    @Override
    public void onSetupViews() {
    }

    @Override
    public void onSetupContent() {
    }

    @Override
    public DataSource getDataSource() {
        return null;
    }
}
