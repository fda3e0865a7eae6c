package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/** The reader's shared state: whether the page layout must be made again after a settings change. */
public class ReaderState {

    public static class ChangeFlag {
        private boolean changed;

        public boolean isChanged() {
            return changed;
        }

        public void setChanged(boolean changed) {
            this.changed = changed;
        }
    }

    /**
     * One instance for the whole process, made when the class loads.
     */
    private static final ReaderState INSTANCE = new ReaderState();

    private final ChangeFlag layoutState = new ChangeFlag();

    public static ReaderState getInstance() {
        return INSTANCE;
    }

    public ChangeFlag getLayoutState() {
        return layoutState;
    }

    /**
     * The same flag as getLayoutState under another name, not a separate object.
     */
    public ChangeFlag getSettingsManager() {
        return layoutState;
    }

    /** A book is opened: its pages are laid out from the start. */
    public static void reset() {
        // Clears the flag that EpubApplication.saveSetting sets.
        INSTANCE.layoutState.setChanged(false);
    }
}
