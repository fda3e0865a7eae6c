/*
 * Success callback that writes the returned string to the info log under the
 * modifyMediaPlayerForExternal label, keeping the injector it was built with.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.concurrent.SuccessCallback;

public class JavaScriptInjectorClosure10 extends SuccessCallback<String> {

    public final JavaScriptInjector injector;

    public JavaScriptInjectorClosure10(final JavaScriptInjector injector) {
        this.injector = injector;
    }

    @Override
    public void onSuccess(String s) {
        Log.i("modifyMediaPlayerForExternal = " + s);
    }
}
