/*
 * Immutable event carrying a single int sound value for subscribers.
 */
package com.brivetix.connectfour.events;

public class PlaySoundEvent {
  private final int sound;
  public PlaySoundEvent(int sound) {
    this.sound = sound;
  }
  public int getSound() {
    return sound;
  }
}
