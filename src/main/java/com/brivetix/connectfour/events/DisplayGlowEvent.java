/*
 * Fixed pair of flags that RatingEloFragment uses to choose which bottom display to light.
 */
package com.brivetix.connectfour.events;

public class DisplayGlowEvent {
  private final boolean isAI;
  private final boolean isOver;

  public DisplayGlowEvent(boolean isAI, boolean isOver) {
    this.isAI = isAI;
    this.isOver = isOver;
  }

  public boolean getIsAI() {
    return isAI;
  }

  public boolean getIsOver() {
    return isOver;
  }
}
