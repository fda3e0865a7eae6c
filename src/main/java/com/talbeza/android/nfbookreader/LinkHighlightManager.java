/*
 * Keeps link highlight areas keyed by link ID and manages their overlay views in a FrameLayout as
 * the page viewport changes. Each area moves through statuses: INITIALIZED, then CREATING_VIEW
 * when it becomes visible, CREATED_VIEW once a view is obtained, ANIMATION_STARTED after the
 * provider animates it, and FINISHED or INITIALIZED again when stopped. updateRenderedSheet drops
 * areas outside the rendered page range, addLinkHighlightArea registers new ones, and the
 * updateLinkHighlightArea variants start, reposition or stop highlights. View creation and removal
 * are posted to a Handler, and pressing, scrolling or a scale other than 1 holds back or stops
 * animations.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.talbeza.android.nfbookreader.rendering.RenderedSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * PageViewのリンクをハイライト表示する為の処理
 */
public class LinkHighlightManager {
    private final String                            TAG                                 = getClass().getSimpleName();
    private FrameLayout                             mFrameLayout                        = null;
    private LinkAreaHighlightViewProvider           mLinkAreaHighlightViewProvider      = null;
    /**
     * Keyed by link ID, so each ID is held once; updateRenderedSheet, setViewSize and clear remove
     * or replace entries.
     */
    private HashMap<String, LinkHighlightArea>      mLinkHighlightAreaHashMap           = null;
    private Handler                                 mHandler                            = null;
    private View                                    mPageView                           = null;
    /**
     * Together with mMaxPageNo, the page range of the last rendered sheets; Integer.MIN_VALUE
     * marks that no range is recorded, so the next updateRenderedSheet normally counts as a
     * change.
     */
    private int                                     mMinPageNo                          = Integer.MIN_VALUE;
    private int                                     mMaxPageNo                          = Integer.MIN_VALUE;
    private int                                     mWidth;
    private int                                     mHeight;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while set, every viewport update
     * counts as scrolling.
     */
    private volatile boolean                        mPageViewPressed                    = false;
    private float                                   mScale                              = 1.0f;
    /**
     * While true, the viewport variant of updateLinkHighlightArea leaves INITIALIZED areas waiting
     * and the page-number variant does nothing.
     */
    private boolean                                 mIsScrolling                        = false;
    /**
     * Only left and top are compared, so a change in size alone does not count as scrolling.
     */
    private RectF                                   mPrevViewport                       = new RectF(0, 0, 0, 0);

    /**
     * Fires 100 ms after the latest scroll-like viewport update; if the finger is still down it
     * only redraws, otherwise it clears mIsScrolling first so the redraw can start highlights.
     */
    private final Runnable          mScrollTimer        = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG + " mScrollTimer run()");
            if (mPageView == null) {
                return;
            }
            if (mPageViewPressed) {
                mPageView.invalidate();
            } else {
                Log.d(TAG + " scroll stopped");
                mIsScrolling = false;
                mPageView.invalidate();
            }
        }
    };

    public LinkHighlightManager(FrameLayout frameLayout) {
        mFrameLayout = frameLayout;
        // Bound to the calling thread's Looper, so the manager must be built on a thread that has
        // one; posted work runs there.
        mHandler = new Handler();
        mLinkHighlightAreaHashMap = new HashMap<String, LinkHighlightArea>();
    }

    /**
     * Nulls every reference without stopping animations or removing views, so no other method
     * should be called afterwards.
     */
    public void finish() {
        mLinkHighlightAreaHashMap = null;
        mFrameLayout = null;
        mHandler = null;
        mLinkAreaHighlightViewProvider = null;
        mPageView = null;
    }

    public void setPageView( View pageView ) {
        mPageView = pageView;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * Any non-null state counts as scrolling and stops running animations as FINISHED; only null
     * clears the flag without stopping.
     */
    public void setScrollState(PageView.ScrollState scrollState) {
        Log.d(TAG + "::setScrollState(" + scrollState + ")");
        if(scrollState == null) {
            mIsScrolling = false;
            return;
        }

        mIsScrolling = true;
        stop( false );
    }

    /**
     * Existing areas were checked against the old size, so everything is cleared before the new
     * size is stored.
     */
    public void setViewSize(int width, int height) {
        clear();
        this.mWidth = width;
        this.mHeight = height;
    }

    public void setLinkAreaHighlightViewProvider(LinkAreaHighlightViewProvider holder) {
        mLinkAreaHighlightViewProvider = holder;
    }

    /**
     * Only a press records state; release and cancel also redraw so highlights can resume, and all
     * other actions are ignored.
     */
    public void onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mPageViewPressed = true;
            return;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mPageViewPressed = false;
            break;

        default:
            return;
        }
        if (mPageView != null) {
            mPageView.invalidate();
        }
    }

    /**
     * Page-number variant: considers only areas whose page range contains currentPageNo and that
     * intersect pageRect; unlike the viewport variant it neither detects scrolling nor stops areas
     * that left the view.
     */
    public void updateLinkHighlightArea(int currentPageNo, RectF pageRect) {
        Log.d(TAG + "::updateLinkHighlightArea(" + currentPageNo + ")");
        // Highlight positions assume scale 1, so any zoom stops running animations and creates
        // nothing.
        if(mScale != 1.0) {
            stop( false );
            Log.d(TAG + "::updateLinkHighlightArea() mScale != 1.0");
            return;
        }
        if(mIsScrolling) {
            Log.d(TAG + "::updateLinkHighlightArea() mIsScrolling");
            return;
        }
        if( mLinkHighlightAreaHashMap.isEmpty() ) {
            Log.d(TAG + "::updateLinkHighlightArea() isEmpty");
            return;
        }
        // Set when at least one area becomes CREATING_VIEW; one posted createView then handles all
        // of them.
        boolean start = false;
        Iterator<String> iter = mLinkHighlightAreaHashMap.keySet().iterator();
        while( iter.hasNext() ) {
            String linkID = iter.next();
            LinkHighlightArea linkHighlightArea = mLinkHighlightAreaHashMap.get( linkID );
            int minPageNo = linkHighlightArea.getMinPageNo();
            int maxPageNo = linkHighlightArea.getMaxPageNo();
            if(      minPageNo <= currentPageNo && currentPageNo <= maxPageNo
                &&   linkHighlightArea.intersectsLinkHighlightArea(pageRect) ) {
                switch( linkHighlightArea.getStatus() ) {
                case INITIALIZED:
                    linkHighlightArea.setStatus( LinkHighlightArea.Status.CREATING_VIEW );
                    start = true;
                    break;
                case ANIMATION_STARTED:
                    linkHighlightArea.setTranslation(pageRect);
                    break;
                }
            }
        }
        if( start ) {
            // Deferred: createView scans for every CREATING_VIEW area, so areas marked by several
            // updates before it runs are created together, and a later post that finds none
            // returns.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    createView(pageRect);
                }
            });
        }
    }

    /**
     * Viewport variant: detects scrolling from presses and viewport movement, starts or
     * repositions visible highlights, and stops highlights whose page left the viewport.
     */
    public void updateLinkHighlightArea(RectF pageRect) {
        Log.d(TAG + "::updateLinkHighlightArea(viewport)");
        if( mLinkHighlightAreaHashMap.isEmpty() ) {
            Log.d(TAG + "::updateLinkHighlightArea(viewport) mLinkHighlightAreaHashMap.isEmpty()");
            return;
        }
        if(mScale != 1.0) {
            stop( false );
            return;
        }
        // 押下中・スクロール中・表示位置が変わった場合はスクロール状態とし、一定時間後に解除する
        if(    mPageViewPressed
            || mIsScrolling
            || pageRect.left != mPrevViewport.left
            || pageRect.top != mPrevViewport.top
        ) {
            // A copy is kept so later changes to the caller's RectF do not affect the comparison;
            // for example, top moving from 0 to 40 counts as scrolling and pushes the timer back
            // another 100 ms.
            mPrevViewport = new RectF(pageRect);
            setScrollState( PageView.ScrollState.SCROLLING );
            // Removing the pending timer first leaves at most one queued, so the scroll state ends
            // 100 ms after the last movement.
            mHandler.removeCallbacks(mScrollTimer);
            mHandler.postDelayed(mScrollTimer, 100);
        }
        boolean start = false;
        if(mIsScrolling) {
            Log.d(TAG + "::updateLinkHighlightArea() mIsScrolling = " + mIsScrolling );
        }
        // Collects areas whose page no longer intersects the viewport.
        HashMap<String, LinkHighlightArea> hashMap = new HashMap<String, LinkHighlightArea>();
        Iterator<String> iter = mLinkHighlightAreaHashMap.keySet().iterator();
        while( iter.hasNext() ) {
            String linkID = iter.next();
            LinkHighlightArea linkHighlightArea = mLinkHighlightAreaHashMap.get( linkID );
            if( linkHighlightArea.intersectsPage(pageRect) ) {
                if( linkHighlightArea.intersectsLinkHighlightArea(pageRect) ) {
                    switch( linkHighlightArea.getStatus() ) {
                    case INITIALIZED:
                        // The area stays INITIALIZED while scrolling and is picked up by a later
                        // update once the timer clears the flag.
                        if( mIsScrolling ) {
                            continue;
                        }
                        linkHighlightArea.setStatus( LinkHighlightArea.Status.CREATING_VIEW );
                        start = true;
                        break;
                    case ANIMATION_STARTED:
                        linkHighlightArea.setTranslation(pageRect);
                        break;
                    }
                }
            } else {
                hashMap.put( linkHighlightArea.getLinkID(), linkHighlightArea );
            }
        }
        if( start ) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    createView(pageRect);
                }
            });
        }
        if(!hashMap.isEmpty()) {
            // changePageNo true stops these with status INITIALIZED, and also resets FINISHED
            // ones, so they animate again when their page returns.
            stop( hashMap, true );
        }
    }

    /**
     * For every CREATING_VIEW area, obtains and attaches a view, then animates all of them in one
     * startAnimation call and marks them ANIMATION_STARTED; areas in other statuses are left
     * alone.
     */
    final void createView(final RectF pageRect) {
        Log.d(TAG + "::createView()");
        ArrayList<LinkHighlightArea> settingAnimation = new ArrayList<LinkHighlightArea>();
        Iterator<String> iterator = mLinkHighlightAreaHashMap.keySet().iterator();
        while( iterator.hasNext() ) {
            String linkID = iterator.next();
            LinkHighlightArea linkHighlightArea = mLinkHighlightAreaHashMap.get( linkID );
            switch(linkHighlightArea.getStatus()) {
            case CREATING_VIEW:
                getLinkAreaHighlightView( linkHighlightArea, pageRect );
                settingAnimation.add(linkHighlightArea);
                break;
            }
        }
        if( settingAnimation.isEmpty() ) {
            return;
        }

        LinkHighlightArea[] linkHighlightAreas = settingAnimation.toArray( new LinkHighlightArea[0] );
        mLinkAreaHighlightViewProvider.startAnimation( linkHighlightAreas );

        for( LinkHighlightArea linkHighlightArea : linkHighlightAreas ) {
            linkHighlightArea.setStatus( LinkHighlightArea.Status.ANIMATION_STARTED );
        }
    }

    /**
     * Status becomes CREATED_VIEW even when the provider returns null; such an area is not
     * attached but createView still passes it to startAnimation.
     */
    private void getLinkAreaHighlightView(final LinkHighlightArea linkHighlightArea, final RectF pageRect) {
        Log.d(TAG + "::getLinkAreaHighlightView()");
        View linkAreaHighlightView = mLinkAreaHighlightViewProvider.getLinkAreaHighlightView( linkHighlightArea );
        linkHighlightArea.setView(linkAreaHighlightView);
        linkHighlightArea.setStatus( LinkHighlightArea.Status.CREATED_VIEW );
        if( linkAreaHighlightView == null ) {
            return;
        }
        // Positioned before adding, so the view is placed for the current viewport when it is
        // attached.
        linkHighlightArea.setTranslation( pageRect );
        mFrameLayout.addView( linkAreaHighlightView );
    }

    /**
     * Returns true when the recorded page range changed, or when forceUpdate is set and no areas
     * are held; for sheets covering pages 3–4 and 5–6 the range becomes 3..6, and a repeat call
     * with the same sheets returns false. A null array clears everything; a null first or last
     * sheet changes nothing.
     */
    public boolean updateRenderedSheet( RenderedSheet orderedSheet[], boolean forceUpdate ) {
        if( orderedSheet == null ) {
            clear();
            return false;
        }
        RenderedSheet firstSheet = orderedSheet[0];
        RenderedSheet lastSheet = orderedSheet[ orderedSheet.length - 1 ];
        if( firstSheet == null || lastSheet == null ) {
            return false;
        }

        int minPageNo = firstSheet.minPageNo;
        int maxPageNo = lastSheet.maxPageNo;
        if( mMinPageNo == minPageNo && mMaxPageNo == maxPageNo ) {
            if( !forceUpdate || !mLinkHighlightAreaHashMap.isEmpty() ) {
                return false;
            }
        }
        mMinPageNo = minPageNo;
        mMaxPageNo = maxPageNo;
        removeOutOfRangeLinkHighlight();
        return true;
    }

    /**
     * Removes areas reaching outside the recorded range; with range 3..6, an area on pages 2..3
     * goes because 2 < 3.
     */
    private void removeOutOfRangeLinkHighlight(){
        Log.d(TAG + "removeOutOfRangeLinkHighlight()");
        HashMap<String, LinkHighlightArea> hashMap = new HashMap<String, LinkHighlightArea>();
        Iterator<String> iter = mLinkHighlightAreaHashMap.keySet().iterator();
        while( iter.hasNext() ) {
            String linkID = iter.next();
            LinkHighlightArea linkHighlightArea = mLinkHighlightAreaHashMap.get( linkID );
            int minPageNo = linkHighlightArea.getMinPageNo();
            int maxPageNo = linkHighlightArea.getMaxPageNo();
            if(      minPageNo < mMinPageNo
                  || maxPageNo > mMaxPageNo ) {
                hashMap.put( linkHighlightArea.getLinkID(), linkHighlightArea );
            }
        }
        if( hashMap.isEmpty() ) {
            return;
        }
        // Stopping first detaches running views before their areas are forgotten.
        stop( hashMap, false );

        // Removal happens in a second pass so the first loop does not modify the map it is
        // iterating.
        Iterator<String> iterator = hashMap.keySet().iterator();
        while( iterator.hasNext() ) {
            String linkID = iterator.next();
            Log.d(TAG + " mLinkHighlightAreaHashMap.remove(" + linkID + ")");
            mLinkHighlightAreaHashMap.remove(linkID);
        }
    }

    /**
     * Does nothing until a provider is set; areas invalid for the current view size are skipped,
     * and an ID already held keeps its existing area.
     */
    public void addLinkHighlightArea( LinkHighlightArea[] linkHighlightAreas ) {
        Log.d(TAG + "::addLinkHighlightArea()");
        if( mLinkAreaHighlightViewProvider == null ) {
            return;
        }
        if( linkHighlightAreas == null ) {
            return;
        }
        boolean update = false;
        for( LinkHighlightArea linkHighlightArea: linkHighlightAreas ) {
            if( !linkHighlightArea.isValidViewSize(mWidth, mHeight) ) {
                continue;
            }
            if( mLinkHighlightAreaHashMap.containsKey(linkHighlightArea.getLinkID()) ) {
                continue;
            }
            mLinkHighlightAreaHashMap.put(linkHighlightArea.getLinkID(), linkHighlightArea);
            Log.d(TAG + " getLinkID = " + linkHighlightArea.getLinkID());
            update = true;
        }
        // A redraw is requested only when something was added, so the page view can position the
        // new areas.
        if( update && mPageView != null ) {
            mPageView.invalidate();
        }
    }

    /**
     * Stops every running animation, then replaces the map; resetting the range makes the next
     * updateRenderedSheet treat any sheets as new.
     */
    public void clear(){
        Log.d(TAG + "::clear()");
        if( mLinkHighlightAreaHashMap != null ) {
            stop( mLinkHighlightAreaHashMap, false );
        }
        mLinkHighlightAreaHashMap = new HashMap<String, LinkHighlightArea>();
        mMinPageNo = Integer.MIN_VALUE;
        mMaxPageNo = Integer.MIN_VALUE;
    }

    public void stop( boolean changePageNo ) {
        stop( mLinkHighlightAreaHashMap, changePageNo );
    }

    /**
     * Only ANIMATION_STARTED areas are stopped through the provider, losing their views and
     * becoming INITIALIZED or FINISHED per changePageNo; FINISHED areas return to INITIALIZED only
     * when changePageNo is set, and areas in other statuses are untouched.
     */
    public void stop( HashMap<String, LinkHighlightArea> linkHighlightHashMap, boolean changePageNo ) {
        Log.d(TAG + "::stop()");
        if( linkHighlightHashMap == null ) {
            return;
        }
        if( linkHighlightHashMap.isEmpty() ) {
            return;
        }

        ArrayList<LinkHighlightArea> stoppingList = new ArrayList<LinkHighlightArea>();
        Iterator<String> iterator = linkHighlightHashMap.keySet().iterator();
        while( iterator.hasNext() ) {
            String linkID = iterator.next();
            LinkHighlightArea linkHighlightArea = linkHighlightHashMap.get( linkID );
            switch (linkHighlightArea.getStatus()) {
            case ANIMATION_STARTED:
                stoppingList.add( linkHighlightArea );
                break;
            case FINISHED:
                if( changePageNo ) {
                    linkHighlightArea.setStatus(LinkHighlightArea.Status.INITIALIZED);
                }
                break;
            }
        }

        if( stoppingList.isEmpty() ) {
            return;
        }

        LinkHighlightArea[] stoppingArray = stoppingList.toArray( new LinkHighlightArea[0] );
        mLinkAreaHighlightViewProvider.stopAnimation( stoppingArray );

        // Views are removed from the layout later on the handler thread; the null check skips
        // removal if finish ran before the post.
        final ArrayList<View> trashBox = new ArrayList<View>();

        for( LinkHighlightArea linkHighlightArea: stoppingArray ) {
            View linkAreaHighlightView = linkHighlightArea.getView();
            if( linkAreaHighlightView != null ) {
                trashBox.add( linkAreaHighlightView );
                // Dropping the reference means a restart obtains a fresh view instead of reusing
                // one that is being removed.
                linkHighlightArea.setView( null );
            }
            linkHighlightArea.setStatus( changePageNo ? LinkHighlightArea.Status.INITIALIZED : LinkHighlightArea.Status.FINISHED );
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if( mFrameLayout == null ) {
                    return;
                }
                Iterator<View> iterator = trashBox.iterator();
                while( iterator.hasNext() ) {
                    View view = iterator.next();
                    Log.d(TAG + "::stop() removeView()");
                    mFrameLayout.removeView( view );
                }
            }
        });
    }
}
