package com.talbeza.android.nfbookreader;

import android.graphics.Rect;
import android.view.View;

import com.talbeza.android.nfbookreader.rendering.RenderedSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Advertisement pages put between the content pages. Each advertisement is deployed after a
 * content page (0: before the first one, -1: after the last one, -2: on the last page); the
 * paginator gives it its page number. Its view (from the application's
 * {@link AdvertisementViewProvider}) is shown over the page instead of the page's image.
 */
public class AdvertisementManager {
    public static class Advertisement {
        public final String mID;
        public final int mAfterPage;
        /** Page number of the advertisement page, once paginated. */
        public int mLayoutPage = Integer.MIN_VALUE;
        public View mView = null;

        public Advertisement(String id, int afterPage) {
            mID = id;
            mAfterPage = afterPage;
        }
    }

    /**
     * Kept in deployment order; getAdvertisement returns the first match, so the order decides
     * which one wins when two share a page.
     */
    private final List<Advertisement> mAdvertisements = new ArrayList<>();
    /**
     * Maps a page number to the index of its content page. Advertisement pages have no entry.
     */
    private final Map<Integer, Integer> mContentPageNos = new HashMap<>();
    /**
     * Advertisements drawn since onDrawBegin; onDrawEnd hides every other one.
     */
    private final Set<Advertisement> mDrawn = new HashSet<>();
    private int mPageCountWithoutAdvertisement = 0;
    /**
     * Integer.MIN_VALUE means no maximum is known, so page numbers are not capped.
     */
    private int mMaxPageNo = Integer.MIN_VALUE;
    /**
     * A copy, so that later changes to the caller's Rect do not affect it. It is zero-sized until
     * setViewSize is called.
     */
    private Rect mViewSize = new Rect();

    public AdvertisementManager(List<EPUBAdvertisementDeployment> deployments) {
        for (EPUBAdvertisementDeployment deployment : deployments) {
            mAdvertisements.add(new Advertisement(deployment.id, deployment.afterPage));
        }
    }

    /** The advertisements deployed after the content page, or null. */
    public synchronized Advertisement[] getAdvertisements(int afterPage) {
        List<Advertisement> result = new ArrayList<>();
        for (Advertisement advertisement : mAdvertisements) {
            if (advertisement.mAfterPage == afterPage) {
                result.add(advertisement);
            }
        }
        // Null rather than an empty array when nothing matches, so callers must check.
        return result.isEmpty() ? null : result.toArray(new Advertisement[0]);
    }

    public Advertisement[] getTopAdvertisements() {
        return getAdvertisements(0);
    }

    public Advertisement[] getLastAdvertisements() {
        return getAdvertisements(-1);
    }

    /** The advertisement shown on the page, or null. */
    public synchronized Advertisement getAdvertisement(int pageNo) {
        for (Advertisement advertisement : mAdvertisements) {
            // The guard stops advertisements not yet paginated (their mLayoutPage is still
            // MIN_VALUE) from matching a MIN_VALUE query.
            if (advertisement.mLayoutPage == pageNo && pageNo != Integer.MIN_VALUE) {
                return advertisement;
            }
        }
        return null;
    }

    public synchronized void setMaxPageNo(int maxPageNo) {
        mMaxPageNo = maxPageNo;
    }

    public synchronized void setPageCountWithoutAdvertisementPage(int pageCount) {
        mPageCountWithoutAdvertisement = pageCount;
    }

    public synchronized int getPageCountWithoutAdvertisement() {
        return mPageCountWithoutAdvertisement;
    }

    /** The content page of the index is laid out as the page number. */
    public synchronized void setPageNoWithoutAdvertisementPage(int index, int pageNo) {
        // Note the reversed order: the key is the page number and the value is the index.
        mContentPageNos.put(pageNo, index);
    }

    /** The index of the content page shown on the page, or Integer.MIN_VALUE on an advertisement page. */
    public synchronized int getPageNumberWithoutAdvertisement(int pageNo) {
        Integer index = mContentPageNos.get(pageNo);
        // Entries past a known maximum page number are ignored, so stale entries need no clearing
        // when the range shrinks.
        if (index == null || (mMaxPageNo != Integer.MIN_VALUE && pageNo > mMaxPageNo)) {
            return Integer.MIN_VALUE;
        }
        return index;
    }

    public synchronized void setViewSize(Rect viewSize) {
        mViewSize = new Rect(viewSize);
    }

    public void notifyRequestAdvertisementDeploymentPages(AdvertisementViewProvider provider,
            RenderedSheet previous, RenderedSheet current, RenderedSheet next) {
        notifyRequestAdvertisementDeploymentPages(provider, new RenderedSheet[] {previous, current, next});
    }

    /** Asks the provider for the views of the advertisements on the sheets that have none yet. */
    public void notifyRequestAdvertisementDeploymentPages(AdvertisementViewProvider provider, RenderedSheet[] sheets) {
        // If either argument is null, nothing is requested.
        if (provider == null || sheets == null) {
            return;
        }
        for (RenderedSheet sheet : sheets) {
            if (sheet == null) {
                continue;
            }
            // Only the first page of each sheet is looked up.
            Advertisement advertisement = getAdvertisement(sheet.minPageNo);
            // A view is requested only once. If the provider returns null, it is asked again on
            // the next call.
            if (advertisement != null && advertisement.mView == null) {
                // Uses the size last given to setViewSize, which is 0 by 0 before the first call.
                advertisement.mView = provider.getAdvertisementView(advertisement.mID, mViewSize.width(), mViewSize.height());
            }
        }
    }

    /**
     * Call order for each frame: onDrawBegin, then onDraw for each visible advertisement, then
     * onDrawEnd.
     */
    public synchronized void onDrawBegin() {
        mDrawn.clear();
    }

    /** The advertisement is drawn in this frame: its view is shown. */
    public synchronized void onDraw(Advertisement advertisement) {
        mDrawn.add(advertisement);
        if (advertisement.mView != null) {
            advertisement.mView.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the views of the advertisements not drawn in this frame. */
    public synchronized void onDrawEnd() {
        for (Advertisement advertisement : mAdvertisements) {
            if (advertisement.mView != null && !mDrawn.contains(advertisement)) {
                // INVISIBLE rather than GONE, so the view keeps its place in the layout.
                advertisement.mView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
