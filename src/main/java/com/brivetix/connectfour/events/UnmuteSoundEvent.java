/*
 * Marker event without data; subscribers react to its type alone.
 */
package com.brivetix.connectfour.events;

public class UnmuteSoundEvent {
  public UnmuteSoundEvent() {}
}
