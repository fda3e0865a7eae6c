package com.talbeza.android.nfbookreader;

/**
 * Page numbers of a paginated content: the range of page numbers (Integer.MIN_VALUE while
 * unknown), whether each end of it is final, and the scroll range of the laid out sheets.
 */
public interface PageNoManager {
    int getMinPageNo();

    int getMaxPageNo();

    int getPageCount();

    boolean minPageNoIsFixed();

    boolean maxPageNoIsFixed();

    boolean pageCountIsFixed();

    int getMinHorizontalScrollOffset();

    int getMaxHorizontalScrollOffset();

    int getMinVerticalScrollOffset();

    int getMaxVerticalScrollOffset();

    int getPageCountWithoutAdvertisement();

    int getPageNumberWithoutAdvertisement(int pageNo);

    /**
     * A copy of another PageNoManager that can be read from any thread; {@link #mirror}
     * takes a new snapshot of the source. Empty until the first mirror.
     */
    final class MirroringPageNoManager implements PageNoManager {
        private int mMinPageNo = Integer.MIN_VALUE;
        private int mMaxPageNo = Integer.MIN_VALUE;
        private int mPageCount = 0;
        private boolean mMinPageNoIsFixed = false;
        private boolean mMaxPageNoIsFixed = false;
        private int mMinHorizontalScrollOffset = Integer.MIN_VALUE;
        private int mMaxHorizontalScrollOffset = Integer.MIN_VALUE;
        private int mMinVerticalScrollOffset = Integer.MIN_VALUE;
        private int mMaxVerticalScrollOffset = Integer.MIN_VALUE;
        private int mPageCountWithoutAdvertisement = 0;
        /**
         * Content page index for each page number, starting at mMinPageNo.
         */
        private int[] mPageNumbersWithoutAdvertisement = new int[0];

        /**
         * Runs entirely under the lock, so readers see either the old snapshot or the new one,
         * never a mix.
         */
        public synchronized void mirror(PageNoManager source) {
            mMinPageNo = source.getMinPageNo();
            mMaxPageNo = source.getMaxPageNo();
            mPageCount = source.getPageCount();
            mMinPageNoIsFixed = source.minPageNoIsFixed();
            mMaxPageNoIsFixed = source.maxPageNoIsFixed();
            mMinHorizontalScrollOffset = source.getMinHorizontalScrollOffset();
            mMaxHorizontalScrollOffset = source.getMaxHorizontalScrollOffset();
            mMinVerticalScrollOffset = source.getMinVerticalScrollOffset();
            mMaxVerticalScrollOffset = source.getMaxVerticalScrollOffset();
            mPageCountWithoutAdvertisement = source.getPageCountWithoutAdvertisement();
            // For example, a range from 1 to 10 gives 10 entries. There are none while the minimum
            // is unknown.
            int count = mMinPageNo == Integer.MIN_VALUE ? 0 : mMaxPageNo - mMinPageNo + 1;
            // A maximum below the minimum, such as one still unknown, gives an empty table.
            mPageNumbersWithoutAdvertisement = new int[Math.max(0, count)];
            for (int i = 0; i < mPageNumbersWithoutAdvertisement.length; i++) {
                // Each page is read from the source once here, so later reads never touch the
                // source.
                mPageNumbersWithoutAdvertisement[i] = source.getPageNumberWithoutAdvertisement(mMinPageNo + i);
            }
        }

        @Override
        public synchronized int getMinPageNo() {
            return mMinPageNo;
        }

        @Override
        public synchronized int getMaxPageNo() {
            return mMaxPageNo;
        }

        @Override
        public synchronized int getPageCount() {
            return mPageCount;
        }

        @Override
        public synchronized boolean minPageNoIsFixed() {
            return mMinPageNoIsFixed;
        }

        @Override
        public synchronized boolean maxPageNoIsFixed() {
            return mMaxPageNoIsFixed;
        }

        @Override
        public synchronized boolean pageCountIsFixed() {
            // The count is fixed only once both ends are.
            return mMinPageNoIsFixed && mMaxPageNoIsFixed;
        }

        @Override
        public synchronized int getMinHorizontalScrollOffset() {
            return mMinHorizontalScrollOffset;
        }

        @Override
        public synchronized int getMaxHorizontalScrollOffset() {
            return mMaxHorizontalScrollOffset;
        }

        @Override
        public synchronized int getMinVerticalScrollOffset() {
            return mMinVerticalScrollOffset;
        }

        @Override
        public synchronized int getMaxVerticalScrollOffset() {
            return mMaxVerticalScrollOffset;
        }

        @Override
        public synchronized int getPageCountWithoutAdvertisement() {
            return mPageCountWithoutAdvertisement;
        }

        @Override
        public synchronized int getPageNumberWithoutAdvertisement(int pageNo) {
            int i = pageNo - mMinPageNo;
            // Returns MIN_VALUE if the minimum is unknown or the page lies outside the mirrored
            // range, the same as for an advertisement page.
            if (mMinPageNo == Integer.MIN_VALUE || i < 0 || i >= mPageNumbersWithoutAdvertisement.length) {
                return Integer.MIN_VALUE;
            }
            return mPageNumbersWithoutAdvertisement[i];
        }
    }
}
