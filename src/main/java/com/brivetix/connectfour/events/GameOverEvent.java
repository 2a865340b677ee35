/*
 * Immutable game result posted by CpuEngine a second after the script reports it, holding the
 * winner code and fourConsecutive string unchanged.
 */
package com.brivetix.connectfour.events;

public class GameOverEvent {
  private final int winner;
  private final String fourConsecutive;

  public GameOverEvent(int winner, String fourConsecutive) {
    this.winner = winner;
    this.fourConsecutive = fourConsecutive;
  }

  public int getWinner() {
    return winner;
  }

  public String getFourConsecutive() {
    return fourConsecutive;
  }
}
