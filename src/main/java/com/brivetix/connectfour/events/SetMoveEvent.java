/*
 * Carries the chosen column, which CpuEngine forwards to the script's setMove.
 */
package com.brivetix.connectfour.events;

public class SetMoveEvent {
  private final int col;
  public SetMoveEvent(int col) {
    this.col = col;
  }
  public int getCol() {
    return col;
  }
}
