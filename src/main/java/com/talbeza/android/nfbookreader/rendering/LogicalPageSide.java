/*
 * Sides of a page: verso, recto or a whole spread, with conversion from a logical direction and a
 * reversal.
 */
package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.LogicalDirection;

public enum LogicalPageSide
{
  VERSO,  RECTO,  SPREAD;
  
  /**
   * BACKWARD gives VERSO and FORWARD gives RECTO; other values throw AssertionError and null
   * throws NullPointerException.
   */
  public static LogicalPageSide fromDirection(LogicalDirection direction)
  {
    switch (direction)
    {
    default: 
      throw new AssertionError();
    case BACKWARD: 
      return VERSO;
    case FORWARD: 
      return RECTO;
    }
  }
  
  /**
   * VERSO and RECTO swap, and SPREAD is its own reverse.
   */
  public LogicalPageSide reverse()
  {
    switch (this)
    {
    default: 
      throw new AssertionError();
    case VERSO: 
      return RECTO;
    case RECTO: 
      return VERSO;
    case SPREAD: 
      return SPREAD;
    }
  }
}
