/*
 * Callbacks that receive a highlight's string when it is added or removed.
 */
package com.talbeza.android.nfbookreader.rendering;

public abstract interface HighlightChangeListener
{
  public abstract void onHighlightAdded(String highlight);
  
  public abstract void onHighlightRemoved(String highlight);
}
