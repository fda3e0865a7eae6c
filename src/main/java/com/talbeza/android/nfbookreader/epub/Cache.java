package com.talbeza.android.nfbookreader.epub;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What rendering learned about documents, kept for the next paginations and renderings of the
 * book: the {@link RenderingSummary} of each {@link RenderingParameter}.
 */
public final class Cache {
    private static final int MAX_ENTRIES = 512;

    /**
     * Access order: get counts as a use, so the least recently used entry goes first once there
     * are more than MAX_ENTRIES.
     */
    private final Map<RenderingParameter, RenderingSummary> mSummaries =
            new LinkedHashMap<RenderingParameter, RenderingSummary>(16, 0.75f, true) {
                private static final long serialVersionUID = 1L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<RenderingParameter, RenderingSummary> eldest) {
                    return size() > MAX_ENTRIES;
                }
            };

    /**
     * Synchronized even for reads because get reorders the map.
     */
    public synchronized RenderingSummary getRenderingSummary(RenderingParameter parameter) {
        return mSummaries.get(parameter);
    }

    public synchronized void putRenderingSummary(RenderingParameter parameter, RenderingSummary summary) {
        mSummaries.put(parameter, summary);
    }

    public synchronized void clear() {
        mSummaries.clear();
    }
}
