/*
 * Signal with no payload; RatingEloFragment rereads both scores from EloRating when it arrives.
 */
package com.brivetix.connectfour.events;

public class UpdateEloRatingEvent {
    public UpdateEloRatingEvent() {}
}
