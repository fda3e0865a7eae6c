/*
 * Callback that receives the string of a tapped highlight.
 */
package com.talbeza.android.nfbookreader.rendering;

public abstract interface HighlightGestureListener
{
  public abstract void onHighlightTapped(String highlight);
}
