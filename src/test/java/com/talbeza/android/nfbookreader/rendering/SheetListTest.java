package com.talbeza.android.nfbookreader.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.util.epub.PageProgressionDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Page numbering and spread layout: SheetList pairs pages into sheets, PageNoManager reports them. */
@RunWith(RobolectricTestRunner.class)
public class SheetListTest {
    /**
     * Sheets read nothing from a page but its number.
     */
    static final class P implements Page {
        final int no;

        P(int no) {
            this.no = no;
        }

        @Override
        public int getPageNo() {
            return no;
        }
    }

    private final SheetList<P> list = new SheetList<P>(new SheetFactory<P>() {
        @Override
        public Sheet createOnePageSheet(P page) {
            return sheet(page.no, page.no);
        }

        @Override
        public Sheet createTwoPageSheet(P verso, P recto) {
            // One side may be null: the present page then gives both bounds, so a lone page 0
            // gives sheet 0..0.
            return sheet((verso != null ? verso : recto).no, (recto != null ? recto : verso).no);
        }
    });

    static Sheet sheet(final int min, final int max) {
        return new Sheet() {
            @Override
            public int getMinPageNo() {
                return min;
            }

            @Override
            public int getMaxPageNo() {
                return max;
            }

            @Override
            public SizeF getSize() {
                // Fixed size and no lock state: these tests look only at page ranges.
                return new SizeF(100, 150);
            }

            @Override
            public State lockState() {
                return null;
            }
        };
    }

    private static LogicalPageSide rtl(PhysicalPageSide side) {
        return side.toLogical(PageProgressionDirection.RIGHT_TO_LEFT);
    }

    // right to left: a right-hand page opens a spread and waits for the left-hand one that closes it
    @Test
    public void pagesPairIntoSpreads() {
        list.add(new P(0), rtl(PhysicalPageSide.RIGHT));
        // Page 0 waits for its pair, so no sheet exists yet and the max is still MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, list.getMaxPageNo());
        list.add(new P(1), rtl(PhysicalPageSide.LEFT));
        list.add(new P(2), LogicalPageSide.SPREAD);
        list.add(new P(3), rtl(PhysicalPageSide.RIGHT));
        // Page 3 waits for a left-hand page, so it counts only in the max including pending pages.
        assertEquals(2, list.getMaxPageNo());
        assertEquals(3, list.getMaxPageNoIncludingPending());
        PageNoManager.MirroringPageNoManager mirror = new PageNoManager.MirroringPageNoManager();
        // The mirror reads the list before the fixes: pages 0 to 2, not yet fixed, and the fixes
        // do not reach it.
        mirror.mirror(list);
        list.fixHead();
        list.fixTail();
        assertEquals(3, mirror.getPageCount());
        assertFalse(mirror.pageCountIsFixed());
        // Fixing the tail closes pending page 3 into a sheet of its own: four pages, 0 to 3.
        assertEquals(4, list.getPageCount());
        assertTrue(list.pageCountIsFixed());
        assertSame(list.getSheetForPageNo(0), list.getSheetForPageNo(1));
        assertEquals(3, list.getSheetForPageNo(3).getMinPageNo());
        assertNull(list.getSheetForPageNo(4));
    }

    // pages join at either end only, from the first one shown outwards; the fixed end takes no more
    @Test
    public void pagesJoinOnlyAtTheEnds() {
        list.add(new P(5), LogicalPageSide.SPREAD);
        // Going backwards, page 4 stands alone and recto 3 waits for verso 2, so 2 and 3 share a
        // sheet.
        list.add(new P(4), LogicalPageSide.VERSO);
        list.add(new P(3), LogicalPageSide.RECTO);
        list.add(new P(2), LogicalPageSide.VERSO);
        assertEquals(2, list.getMinPageNo());
        assertSame(list.getSheetForPageNo(2), list.getSheetForPageNo(3));
        // 7 would leave a gap after page 5; 3 is already in the list.
        for (int pageNo : new int[] {7, 3}) {
            try {
                list.add(new P(pageNo), LogicalPageSide.SPREAD);
                fail("page " + pageNo);
            } catch (IllegalArgumentException expected) {
            }
        }
        // After fixTail the tail takes no page, even the next one, 6.
        list.fixTail();
        try {
            list.add(new P(6), LogicalPageSide.SPREAD);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
