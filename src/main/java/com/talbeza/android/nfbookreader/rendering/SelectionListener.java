package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.SelectionHandleParameters;

/**
 * Text selection state reported by the content.
 */
public interface SelectionListener {
    /**
     * One report of the selection: both handle positions and the selected text.
     */
    final class SelectionState {
        public final SelectionHandleParameters startHandleParams;
        public final SelectionHandleParameters endHandleParams;
        public final String text;

        public SelectionState(SelectionHandleParameters startHandleParams,
                SelectionHandleParameters endHandleParams, String text) {
            this.startHandleParams = startHandleParams;
            this.endHandleParams = endHandleParams;
            this.text = text;
        }
    }
}
