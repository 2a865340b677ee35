/*
 * An immutable record of one finished game: who won, the rating after it, and the board, stamped
 * with the local time at creation. Statistics builds these records and serializes them with Gson.
 */
package com.brivetix.connectfour.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GameResult {
    private int winner;
    private int eloState;
    private String boardState;
    private String date;

    GameResult(int winner, int eloState, String boardState) {
        this.winner = winner;
        this.eloState = eloState;
        this.boardState = boardState;
        // Locale.US keeps the timestamp digits ASCII whatever the device locale. The format has
        // second precision, so two results made in the same second share a date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        this.date = dateFormat.format(new Date());
    }

    public int getWinner() {
        return winner;
    }

    public int getEloState() {
        return eloState;
    }

    public String getBoardState() {
        return boardState;
    }

    public String getDate() {
        return date;
    }
}
