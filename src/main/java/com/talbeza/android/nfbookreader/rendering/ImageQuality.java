/*
 * Two quality levels, with POOR ordered before GOOD by ordinal.
 */
package com.talbeza.android.nfbookreader.rendering;

public enum ImageQuality
{
  POOR,  GOOD;
}
