/*
 * Stores the current game's settings and progress in default shared preferences under fixed keys:
 * the level, who moves first, whether the game is completed, the board as a comma-separated
 * string, a certainty player and percentage, a trial count and a position-length string. Each
 * getter reads preferences directly and falls back to a default, so the object caches nothing.
 * Each setter uses apply(), which updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.brivetix.connectfour.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GameState {
    private static final String PREF_LEVEL = "game_state_level";
    private static final String PREF_CPU_FIRST = "game_state_cpu_first";
    private static final String PREF_COMPLETED = "game_state_completed";
    private static final String PREF_BOARD = "game_state_board";
    private static final String PREF_CERTAINTY_PLAYER = "game_state_certainty_player";
    private static final String PREF_CERTAINTY_PERCENTAGE = "game_state_certainty_percentage";
    private static final String PREF_MONTE_CARLO_TRIALS = "game_state_monte_carlo_trials";
    private static final String PREF_POSITION_LENGTH = "game_state_position_length";
    /**
     * Shared instance. The context passed on the first getInstance call is the one whose
     * preferences are used from then on.
     */
    private static GameState instance;

    private final SharedPreferences preferences;

    private GameState(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static GameState getInstance(Context context) {
        if (instance == null) {
            instance = new GameState(context);
        }

        return instance;
    }

    /**
     * Package-private. EloRating reads it to pick the opponent rating, so an unset level counts as
     * a 1400 opponent.
     */
    int getLevel() {
        return preferences.getInt(PREF_LEVEL, 3);
    }

    public void setLevel(int level) {
        preferences.edit().putInt(PREF_LEVEL, level).apply();
    }

    boolean getCpuFirst() {
        return preferences.getBoolean(PREF_CPU_FIRST, true);
    }

    public void setCpuFirst(boolean cpuFirst) {
        preferences.edit().putBoolean(PREF_CPU_FIRST, cpuFirst).apply();
    }

    /**
     * With no stored value, the game counts as completed.
     */
    public boolean getCompleted() {
        return preferences.getBoolean(PREF_COMPLETED, true);
    }

    public void setCompleted(boolean completed) {
    preferences.edit().putBoolean(PREF_COMPLETED, completed).apply();
}

    public String getBoard() {
        // An unset board reads as the same all-zero list that resetBoard writes.
        return preferences.getString(PREF_BOARD, "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
    }

    /**
     * Package-private, so code outside this package clears the board only through resetBoard.
     */
    void setBoard(String board) {
        preferences.edit().putString(PREF_BOARD, board).apply();
    }

    public void resetBoard() {
        String board = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
        setBoard(board);
    }

    public int getCertaintyPlayer() {
        return preferences.getInt(PREF_CERTAINTY_PLAYER, 1);
    }

    public void setCertaintyPlayer(int player) {
        preferences.edit().putInt(PREF_CERTAINTY_PLAYER, player).apply();
    }

    public int getCertaintyPercentage() {
        return preferences.getInt(PREF_CERTAINTY_PERCENTAGE, 50);
    }

    public void setCertaintyPercentage(int percentage) {
        preferences.edit().putInt(PREF_CERTAINTY_PERCENTAGE, percentage).apply();
    }

    int getMonteCarloTrials() {
        return preferences.getInt(PREF_MONTE_CARLO_TRIALS, 0);
    }

    public void setMonteCarloTrials(int trials) {
        preferences.edit().putInt(PREF_MONTE_CARLO_TRIALS, trials).apply();
    }

    String getPositionLength() {
        // The default is the two-character text of a pair of double quotes, not an empty string.
        return preferences.getString(PREF_POSITION_LENGTH, "\"\"");
    }


    public void setPositionLength(String positionLength) {
        preferences.edit().putString(PREF_POSITION_LENGTH, positionLength).apply();
    }
}
