package com.talbeza.android.nfbookreader.scalescroll;

import static org.junit.Assert.assertEquals;

import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.util.epub.PageProgressionDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The comic scroller's offsets: within the content less one view, mirrored right to left, kept when zoomed. */
@RunWith(RobolectricTestRunner.class)
public class ComicScrollerTest {
    // a 320x400 view over three 320 wide sheets side by side
    private static ComicScroller scroller(PageProgressionDirection direction, PageView.ScrollDirection scroll) {
        ComicScroller scroller = new ComicScroller(RuntimeEnvironment.getApplication(), null);
        scroller.setScrollDirection(scroll);
        scroller.setPageProgressionDirection(direction);
        scroller.setViewSize(new Size2D(320, 400));
        scroller.setContentRange(0, 0, 960, 400);
        return scroller;
    }

    private static void assertOffset(ComicScroller scroller, float x, float y) {
        assertEquals(x, scroller.getScrollOffsetX(), 0f);
        assertEquals(y, scroller.getScrollOffsetY(), 0f);
    }

    @Test
    public void horizontalOffsetsStayWithinTheContent() {
        // Both directions clamp to the same range of offsets.
        for (PageProgressionDirection direction : new PageProgressionDirection[] {
                PageProgressionDirection.LEFT_TO_RIGHT, PageProgressionDirection.RIGHT_TO_LEFT}) {
            ComicScroller scroller = scroller(direction, PageView.ScrollDirection.HORIZONTAL);
            scroller.setScroll(320, 0);
            assertOffset(scroller, 320, 0);
            scroller.setScroll(900, 50);
            // The max offset is content less view: 960 - 320 = 640 across; heights are equal, so y
            // has no room and stays 0.
            assertOffset(scroller, 640, 0);
            scroller.setScroll(-50, 0);
            // Negative offsets clamp to 0.
            assertOffset(scroller, 0, 0);
        }
    }

    @Test
    public void zoomKeepsThePlaceOnTheSheet() {
        ComicScroller scroller = scroller(PageProgressionDirection.RIGHT_TO_LEFT, PageView.ScrollDirection.HORIZONTAL);
        scroller.setScroll(320, 0);
        // The offset is kept, not scaled; content becomes 1920x800, leaving up to 1600 across and
        // 400 down.
        scroller.setScale(2f);
        assertOffset(scroller, 320, 0);
        // twice as much content to scroll over: 800 now lies within it
        scroller.setScroll(800, 100);
        assertOffset(scroller, 800, 100);
    }

    @Test
    public void verticalScrollKeepsTheSheetWidth() {
        ComicScroller scroller = scroller(PageProgressionDirection.RIGHT_TO_LEFT, PageView.ScrollDirection.VERTICAL);
        scroller.setContentRange(0, 0, 320, 1200);
        scroller.setScroll(50, 1000);
        // The content is as wide as the view, so x stays 0; y max is 1200 - 400 = 800.
        assertOffset(scroller, 0, 800);
    }
}
