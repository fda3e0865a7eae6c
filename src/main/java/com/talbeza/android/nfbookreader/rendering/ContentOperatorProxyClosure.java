/*
 * Applies messages arriving on this handler's looper to the shared state of one
 * ContentOperatorProxy and forwards UI events to its mCallback. A seek runs as a chain of
 * messages. Paginated goes to resolving the pending target reference or to idle; reference
 * obtained goes to paginating; reference resolved goes to idle with a seek request. Each step
 * drops results from any broker that is no longer proxy.mCurrentSeekTask. Rendered sheets are
 * stored only while the proxy is idle and the sheet fits next to the current one; rejected ones
 * have their bitmap reclaimed. The handler keeps no state of its own and changes proxy fields
 * directly.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.util.epub.PageProgressionDirection;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;

public class ContentOperatorProxyClosure
  extends Handler
{
  public final ContentOperatorProxy proxy;
  
  public ContentOperatorProxyClosure(ContentOperatorProxy proxy)
  {
    this.proxy = proxy;
  }
  
  private void onContentPaginated(TaskBroker<Serializable, PageProgressionDirection> broker)
  {
    // Brokers are compared by identity, so a task replaced by a newer seek has its late result
    // ignored.
    if (broker != proxy.mCurrentSeekTask) {
      return;
    }
    PageProgressionDirection direction;
    try
    {
      // An ExecutionException is treated as impossible and turns into an AssertionError.
      direction = broker.getUninterruptibly();
    }
    catch (ExecutionException e)
    {
      throw new AssertionError();
    }
    // A null direction means pagination gave no result. The callback still hears false, but the
    // direction and seek state are left unchanged.
    boolean paginated = direction != null;
    if (paginated) {
      proxy.mPageProgressionDirection = direction;
    }
    proxy.mCallback.onPaginationFinished(paginated);
    if (!paginated) {
      return;
    }
    // A pending target reference continues the seek chain. Without one, the proxy goes idle and
    // seeks to the lowest page number.
    if (proxy.mTargetReference != null)
    {
      proxy.changeStateToResolvingReference(proxy.mTargetReference);
      return;
    }
    proxy.changeStateToIdle();
    proxy.mCallback.requestSeek(proxy.mPageNoManager.getMinPageNo());
  }
  
  private void onNewRenderedSheet(int sheetIndex, RenderedSheet sheet)
  {
    // Once the background handler is inactive, every stored sheet and bitmap is cleared and the
    // incoming sheet is not stored.
    if (!proxy.mBackgroundHandler.isActive())
    {
      proxy.clearAllSheetsAndBitmaps();
      return;
    }
    // Index 4 and a null sheet return before any state changes.
    if (sheetIndex == 4) {
      return;
    }
    if (sheet == null) {
      return;
    }
    // The && short-circuits, so during a seek setSheetIfValid is not called and no invalidation
    // listener is attached. validateAllSheets runs whether or not the sheet was accepted.
    boolean accepted = (proxy.mSeekState == ContentOperatorProxy.SeekState.IDLE) && setSheetIfValid(sheetIndex, sheet);
    proxy.validateAllSheets();
    if (!accepted)
    {
      // A rejected sheet's image is recycled and its bitmap handed back to the proxy for reuse.
      proxy.reclaimBitmap(sheet.sheetImage.recycle());
      return;
    }
    // A sheet landing in the current slot changes what is on screen. The scaling method follows
    // it, a scaled render is requested and the tiler is invalidated for the current page.
    if (sheetIndex == proxy.mCurrentSheetIndex)
    {
      proxy.switchScalingMethod(sheet.sheetImage.getScalingMethod());
      proxy.requestRenderScaledSheet();
      proxy.mScaledSheetTiler.invalidate(proxy.mCurrentPageNo);
    }
    // Main slots pass the sheet to the callback; the scaled slot only signals that a new scaled
    // sheet exists.
    if (sheetIndex < 3)
    {
      proxy.mCallback.onNewRenderedSheet(sheet);
      return;
    }
    proxy.mCallback.onNewScaledSheet();
  }
  
  private void onReferenceObtained(TaskBroker<Integer, Index> broker)
  {
    if (broker != proxy.mCurrentSeekTask) {
      return;
    }
    Index index;
    try
    {
      index = broker.getUninterruptibly();
    }
    catch (ExecutionException e)
    {
      throw new AssertionError(e);
    }
    // A null index starts pagination with a null page reference.
    proxy.changeStateToPaginating(index == null ? null : index.mPageReference);
  }
  
  private void onReferenceResolved(TaskBroker<Serializable, Integer> broker)
  {
    if (broker != proxy.mCurrentSeekTask) {
      return;
    }
    int pageNo;
    try
    {
      pageNo = broker.getUninterruptibly().intValue();
    }
    catch (ExecutionException e)
    {
      throw new AssertionError(e);
    }
    // Page numbers outside the manager's range become Integer.MIN_VALUE before the seek request.
    // For example, with pages 1 to 300, a resolved 305 is sent as MIN_VALUE.
    if ((pageNo < proxy.mPageNoManager.getMinPageNo()) || (pageNo > proxy.mPageNoManager.getMaxPageNo())) {
      pageNo = Integer.MIN_VALUE;
    }
    proxy.changeStateToIdle();
    proxy.mCallback.requestSeek(pageNo);
  }
  
  private boolean setMainSheet(int sheetIndex, RenderedSheet sheet)
  {
    // The old occupant of the slot is released first. The listener captures this slot and sheet
    // and runs on the current looper's executor.
    proxy.nullifySheetWithIndex(sheetIndex);
    proxy.mSheets[sheetIndex] = sheet;
    sheet.sheetImage.addInvalidationListener(new ContentOperatorProxyClosure1x1(this, sheet, sheetIndex), LooperExecutor.currentLooperExecutor());
    return true;
  }
  
  private boolean setMainSheetIfValid(int sheetIndex, RenderedSheet sheet)
  {
    // The current slot must hold the current page. Neighbour slots need a current sheet and must
    // join it without a gap. If the current sheet covers pages 10 to 13, the next slot needs
    // minPageNo 14 and the previous slot needs maxPageNo 9. Any other slot is rejected.
    if (sheetIndex == proxy.mCurrentSheetIndex)
    {
      if (!sheet.containsPageNo(proxy.mCurrentPageNo)) {
        return false;
      }
      return setMainSheet(sheetIndex, sheet);
    }
    RenderedSheet currentSheet = proxy.mSheets[proxy.mCurrentSheetIndex];
    if (currentSheet == null) {
      return false;
    }
    // normalizeIndex wraps the neighbour index around the ring of main slots.
    if (sheetIndex == ContentOperatorProxy.normalizeIndex(proxy.mCurrentSheetIndex + 1))
    {
      if (sheet.minPageNo != currentSheet.maxPageNo + 1) {
        return false;
      }
      return setMainSheet(sheetIndex, sheet);
    }
    if (sheetIndex == ContentOperatorProxy.normalizeIndex(proxy.mCurrentSheetIndex - 1))
    {
      if (sheet.maxPageNo != currentSheet.minPageNo - 1) {
        return false;
      }
      return setMainSheet(sheetIndex, sheet);
    }
    return false;
  }
  
  private boolean setScaledSheetIfValid(RenderedSheet sheet)
  {
    // The scaled sheet is kept only when it covers the current page, and it replaces the previous
    // scaled sheet.
    if (!sheet.containsPageNo(proxy.mCurrentPageNo)) {
      return false;
    }
    proxy.nullifyScaledSheet();
    proxy.mScaledSheet = sheet;
    sheet.sheetImage.addInvalidationListener(new ContentOperatorProxyClosure1x2(this, sheet), LooperExecutor.currentLooperExecutor());
    return true;
  }
  
  // Indices below 3 address the main sheets; any other index is the scaled sheet.
  private boolean setSheetIfValid(int sheetIndex, RenderedSheet sheet)
  {
    if (sheetIndex < 3) {
      return setMainSheetIfValid(sheetIndex, sheet);
    }
    return setScaledSheetIfValid(sheet);
  }
  
  @Override
  public void handleMessage(Message message)
  {
    // Dispatch is on message.what, and unknown codes are ignored. Each case casts obj to the type
    // its sender must supply, so a mismatched payload throws ClassCastException.
    switch (message.what)
    {
    default: 
      return;
    case 7: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_BOOK_PAGINATED)");
      onContentPaginated((TaskBroker)message.obj);
      return;
    case 8: 
    case 9: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_CONTENT_ADDED/MSG_CONTENT_CHANGED)");
      // Added or changed content carries its first and last page numbers in arg1 and arg2.
      int firstPageNo = message.arg1;
      int lastPageNo = message.arg2;
      proxy.invalidateSheetWithPageNo(firstPageNo, lastPageNo, true);
      return;
    case 1: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_LOW_RESOLUTION_MODE)");
      proxy.mCallback.onLowResolutionMode((Float)message.obj);
      return;
    case 2: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_OUT_OF_MEMORY_ERROR)");
      proxy.mCallback.onOutOfMemoryError((OutOfMemoryError)message.obj);
      return;
    case 10: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REFERENCE_OBTAINED)");
      onReferenceObtained((TaskBroker)message.obj);
      return;
    case 11: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_REFERENCE_RESOLVED)");
      onReferenceResolved((TaskBroker)message.obj);
      return;
    case 6: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_BOOK_PAGINATION_ERROR)");
      proxy.mCallback.onPaginationError();
      return;
    case 4: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_BOOK_LOAD_ERROR)");
      proxy.mCallback.onBookLoadError();
      return;
    case 5: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_BOOK_SIZE_ERROR)");
      proxy.mCallback.onViewSizeError();
      return;
    case 3: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_NEW_RENDERED_SHEET)");
      onNewRenderedSheet(message.arg1, (RenderedSheet)message.obj);
      return;
    case 12: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SEARCH_FINISHED)");
      SearchManager.Result result = (SearchManager.Result)message.obj;
      int searchId = message.arg1;
      // Search results are dropped when no receiver is registered.
      if (proxy.mSearchResultReceiver == null) {
        return;
      }
      proxy.mSearchResultReceiver.onSearchFinished(result, searchId);
      return;
    case 13: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_END_SELECTION)");
      int endPageNo = message.arg1;
      String selectedText = (String)message.obj;
      // The selection callback runs first; then the sheet holding the end page is invalidated so
      // it redraws.
      proxy.mCallback.endSelection(selectedText);
      proxy.invalidateSheetWithPageNo(endPageNo, endPageNo, true);
      return;
    case 14: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SELECTION_CHANGED)");
      int changedPageNo = message.arg1;
      SelectionListener.SelectionState selectionState = (SelectionListener.SelectionState)message.obj;
      proxy.mCallback.onSelectionPositionChanged(selectionState);
      proxy.invalidateSheetWithPageNo(changedPageNo, changedPageNo, true);
      return;
    case 15: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_HIGHLIGHT_TAPPED)");
      String tappedHighlight = (String)message.obj;
      proxy.mCallback.onHighlightTapped(tappedHighlight);
      return;
    case 16: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_HIGHLIGHT_ADDED)");
      String addedHighlight = (String)message.obj;
      proxy.mCallback.onHighlightAdded(addedHighlight);
      return;
    case 17: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_HIGHLIGHT_REMOVED)");
      String removedHighlight = (String)message.obj;
      proxy.mCallback.onHighlightRemoved(removedHighlight);
      return;
    case 18: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SHOW_CUSTOM_VIEW)");
      CustomViewListener.CustomViewContainer customViewContainer = (CustomViewListener.CustomViewContainer)message.obj;
      proxy.mCallback.onShowCustomView(customViewContainer);
      return;
    case 19: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_HIDE_CUSTOM_VIEW)");
      proxy.mCallback.onHideCustomView();
      return;
    case 22: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_SINGLE_TAP)");
      BookContentMotionEvent tapEvent = (BookContentMotionEvent)message.obj;
      proxy.mCallback.onSingleTapConfirmed(tapEvent);
      return;
    case 23: 
      Log.d(getClass().getSimpleName() + ":handleMessage(MSG_CONTENTMESSAGE)");
      ContentMessage contentMessage = (ContentMessage)message.obj;
      proxy.mCallback.onContentMessageCallback(contentMessage);
      return;
    // The media cases carry the media id in arg1 and are not logged.
    case 24: 
      int playMediaId = message.arg1;
      Uri playUri = (Uri)message.obj;
      proxy.mCallback.onMediaPlay(playMediaId, playUri);
      return;
    case 25: 
      int pauseMediaId = message.arg1;
      Uri pauseUri = (Uri)message.obj;
      proxy.mCallback.onMediaPause(pauseMediaId, pauseUri);
      return;
    case 26: 
      int timeMediaId = message.arg1;
      int currentTime = message.arg2;
      proxy.mCallback.onMediaSetCurrentTime(timeMediaId, currentTime);
      return;
    }
  }
}
