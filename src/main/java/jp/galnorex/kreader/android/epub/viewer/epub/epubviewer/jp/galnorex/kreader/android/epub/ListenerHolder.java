/*
 * Holds a single Callback, set through setCallback or the public field and read back with
 * getCallback. Callback reports a change with a flag marking whether it was a swipe.
 */
package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub;

/**
 * Listener Holder.
 */
public class ListenerHolder {
    public Callback callback;

    /**
     * Set callback.
     */
    public void setCallback(Callback cb) {
        try {
            this.callback = cb;
        } catch (CallbackException ignored) {
        }
    }

    /**
     * Get callback.
     */
    public Callback getCallback() {
        return this.callback;
    }

    /**
     * Callback.
     */
    public interface Callback {

        void onChanged(boolean isSwipe);
    }
}
