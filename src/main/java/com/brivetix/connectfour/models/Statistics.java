/*
 * Keeps the history of finished games as a JSON array in one shared-preferences string. The list
 * is loaded once when the instance is created and held in a static field. Each new result is
 * appended in memory, then the whole list is re-serialized and saved.
 */
package com.brivetix.connectfour.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Statistics {
    private static final String PREF_STATISTICS = "statistics";
    private static Statistics instance;
    private static List<GameResult> statistics;

    private final SharedPreferences preferences;

    private Statistics(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Gson returns null for the empty default, so a first run starts with an empty list.
        statistics = getGameResults();
        if (statistics == null) {
            statistics = new ArrayList<>();
        }
    }

    public static Statistics getInstance(Context context) {
        if (instance == null) {
            instance = new Statistics(context);
        }
        return instance;
    }

    public void setGameResult(int winner, int eloState, String boardState) {
        GameResult result = new GameResult(winner, eloState, boardState);
        statistics.add(result);
        // Every call rewrites the full history, so the save cost grows with the number of games.
        String json = new Gson().toJson(statistics);
        preferences.edit().putString(PREF_STATISTICS, json).apply();
    }

    /**
     * Parses a fresh list from storage on each call instead of returning the cached one. Gson sets
     * fields directly, so each GameResult keeps its saved date.
     */
    public List<GameResult> getGameResults() {
        String json = preferences.getString(PREF_STATISTICS, "");
        Type listType = new TypeToken<List<GameResult>>() {}.getType();
        return new Gson().fromJson(json, listType);
    }
}
