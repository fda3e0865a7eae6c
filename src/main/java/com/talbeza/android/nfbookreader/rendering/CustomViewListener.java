package com.talbeza.android.nfbookreader.rendering;

import android.view.View;

import java.util.ArrayList;

/**
 * Custom views (e.g. a full screen video) that the content asks to show over the page.
 */
public interface CustomViewListener {
    final class CustomViewContainer {
        public final View view;

        public CustomViewContainer(View view) {
            this.view = view;
        }
    }

    /**
     * Told the custom views to show over the spread.
     */
    interface Callback {
        void updateSpreadView(ArrayList<CustomViewContainer> newContainers);
    }
}
