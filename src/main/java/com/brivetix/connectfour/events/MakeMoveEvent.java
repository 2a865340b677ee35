/*
 * Immutable move that CpuEngine posts for each move the script reports. The column and row are
 * parsed from strings. A DisplayGlowEvent with the same flags is posted after it.
 */
package com.brivetix.connectfour.events;

public class MakeMoveEvent {
  private final int col;
  private final int row;
  private final boolean isAI;
  private final boolean isOver;

  public MakeMoveEvent(int col, int row, boolean isAI, boolean isOver) {
    this.col = col;
    this.row = row;
    this.isAI = isAI;
    this.isOver = isOver;
  }

  public int getCol() {
    return col;
  }

  public int getRow() {
    return row;
  }

  public boolean getIsAI() {
    return isAI;
  }

  public boolean getIsOver() {
    return isOver;
  }
}
