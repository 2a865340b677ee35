/*
 * Keeps the player's rating in default shared preferences and updates it after each game with an
 * Elo-style formula. The opponent's rating is not stored. It comes from the level held by
 * GameState, so the level must be set before a result is recorded.
 */
package com.brivetix.connectfour.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class EloRating {
    private static final String PREF_ELO_SCORE = "elo_score";
    private static EloRating instance;

    private final SharedPreferences preferences;
    private GameState gameState;

    private EloRating(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        gameState = GameState.getInstance(context);
    }

    public static EloRating getInstance(Context context) {
        if (instance == null) {
            instance = new EloRating(context);
        }
        return instance;
    }

    public int getPlayerEloScore() {
        return preferences.getInt(PREF_ELO_SCORE, 1000);
    }

    // Winner 1 counts as a win, 0 as a draw and any other value as a loss
    public int setPlayerEloScore(int winner) {
        int opponentElo = getOpponentEloScore();
        int playerElo = getPlayerEloScore();
        // A stored 0 is treated like no rating at all, so both cases start from 1000.
        if (playerElo == 0) {
            playerElo = 1000;
        }

        float K = 10;
        float s;
        switch (winner) {
            case 1:
                s = 1;
                break;
            case 0:
                s = 0.5f;
                break;
            default:
                s = 0;
                break;
        }

        // Expected score is 1/(10^(diff/d)+1), where d is 400 unless the player leads by more than
        // 400, in which case d is that lead. Adding 0.5 before the int cast rounds the result.
        // Example: player 1000, opponent 1200, a win gives 200/400 = 0.5, 10^0.5 ≈ 3.162, expected
        // ≈ 0.240, so 1000 + 10 × 0.760 + 0.5 = 1008.1, which is stored as 1008.
        int elo = (int) (playerElo + (K * (s - (1 / (float) (Math.pow(10.0, ((opponentElo - (float) playerElo) / Math.max(400, playerElo - opponentElo))) + 1.0)))) + 0.5f);
        preferences.edit().putInt(PREF_ELO_SCORE, elo).apply();
        return elo;
    }

    /**
     * Levels 2 to 8 map to 1200 through 2400 in steps of 200. Any other level, including 1, gives
     * 1000.
     */
    public int getOpponentEloScore() {
        switch (gameState.getLevel()) {
            case 2:
                return 1200;
            case 3:
                return 1400;
            case 4:
                return 1600;
            case 5:
                return 1800;
            case 6:
                return 2000;
            case 7:
                return 2200;
            case 8:
                return 2400;
        }
        return 1000;
    }
}
