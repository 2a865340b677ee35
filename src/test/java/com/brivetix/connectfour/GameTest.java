/*
 * Plays games through the real screen: opening a level, tapping columns and answering dialogs,
 * then checking the GameState board string, Elo scores, statistics and the board's view layers.
 * The board string is column-major with row 0 at the top, so cell col*6+row, and it holds 0 for
 * empty, 1 for the player and 2 for the engine. saveGame writes an unfinished level-1 game into
 * preferences before the level opens, so that the game fragment offers to resume it.
 */
package com.brivetix.connectfour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.brivetix.connectfour.models.EloRating;
import com.brivetix.connectfour.models.GameResult;
import com.brivetix.connectfour.models.GameState;
import com.brivetix.connectfour.models.Statistics;
import com.brivetix.connectfour.ui.SoundManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class GameTest extends AppTest {

    @Test
    public void aNewGameStartsEmptyAtTheChosenLevel() {
        openLevel(4);

        // 7 columns times 6 rows gives 42 cells in each grid layer. The empty centre layer means
        // no chip is drawn yet.
        assertEquals(42, layer(R.id.board_layout_background).getChildCount());
        assertEquals(42, layer(R.id.board_layout_foreground).getChildCount());
        assertEquals(0, layer(R.id.board_layout_center).getChildCount());
        assertEquals("You: 1000", text(R.id.elo_player1));
        // Level 3 shows 1400 in MainActivityTest, so these two levels sit 200 apart.
        assertEquals("CPU: 1600", text(R.id.elo_player2));
        assertEquals(50, GameState.getInstance(activity).getCertaintyPercentage());
        assertTrue(isPlaying(ReflectionHelpers.getStaticField(SoundManager.class, "RESTART")));
    }

    @Test
    public void aTapDropsTheChipAndTheEngineAnswers() {
        openLevel(1);
        tapColumn(3);

        String[] board = GameState.getInstance(activity).getBoard().split(",");
        // Index 3*6+5 = 23 is column 3's bottom row, where the player's chip lands on an empty
        // board.
        assertEquals("1", board[3 * 6 + 5]);
        // Removing the empties and the player's one chip leaves exactly one character, the
        // engine's single answer.
        assertEquals(1, String.join("", board).replace("0", "").replace("1", "").length());
        assertEquals(2, layer(R.id.board_layout_center).getChildCount());
        assertTrue(isPlaying(ReflectionHelpers.getStaticField(SoundManager.class, "MOVE")));
    }

    @Test
    public void aTapOnAColumnsEdgeOrBesideTheBoardPlaysTheNearestColumn() {
        openLevel(1);
        // The first tap is on column 4's left edge. The second is 10% of a cell's width past
        // column 6's right edge, outside the board.
        tap(4, 0f);
        tap(6, 1.1f);

        String board = GameState.getInstance(activity).getBoard().replace(",", "");
        // With the commas removed, column c is the six characters from c*6 to c*6+6.
        assertTrue(board.substring(4 * 6, 5 * 6).contains("1"));
        assertTrue(board.substring(6 * 6, 7 * 6).contains("1"));
    }

    @Test
    public void fourInARowEndsTheGame() {
        // The player has three in the bottom row, in columns 0 to 2, so dropping in column 3
        // completes four.
        saveGame(board(
                ".......",
                ".......",
                ".......",
                ".......",
                "OOO....",
                "XXX...."));
        openLevel(1);
        // The positive button resumes the saved game.
        click(DialogAction.POSITIVE);

        tapColumn(3);
        // The game-over dialog only appears 1.2 s after the last move, so 1300 ms is waited.
        settleFor(1300);

        assertEquals(activity.getString(R.string.game_over_won), dialog().getContentView().getText().toString());
        // A win moves the player's score from 1000 to 1005.
        assertEquals(1005, EloRating.getInstance(activity).getPlayerEloScore());
        List<GameResult> results = Statistics.getInstance(activity).getGameResults();
        assertEquals(1, results.get(0).getWinner());
        // The over layer gets one view for each of the four winning cells.
        assertEquals(4, layer(R.id.board_layout_over).getChildCount());
    }

    @Test
    public void anUnfinishedGameCanBeResumedOrGivenUp() {
        // The saved board has two player chips to one engine chip, so the engine is due to move.
        saveGame(board(
                ".......",
                ".......",
                ".......",
                ".......",
                "...O...",
                "..XX..."));
        openLevel(1);
        assertEquals(activity.getString(R.string.previous_game_title), dialog().getTitleView().getText().toString());
        assertEquals(3, layer(R.id.board_layout_center).getChildCount());

        click(DialogAction.POSITIVE);
        String board = GameState.getInstance(activity).getBoard();
        // The engine moves right after the resume, which takes its chips from one to two.
        assertEquals(2, board.length() - board.replace("2", "").length());

        pressBack();
        openLevel(1);
        // The negative button gives up the unfinished game. It counts as a loss, 1000 to 995, and
        // the board is emptied.
        click(DialogAction.NEGATIVE);
        assertEquals(995, EloRating.getInstance(activity).getPlayerEloScore());
        assertEquals(0, layer(R.id.board_layout_center).getChildCount());
        assertEquals(board(".......", ".......", ".......", ".......", ".......", "......."),
                GameState.getInstance(activity).getBoard());
    }

    @Test
    public void aResumedLongGameKeepsItsWholePosition() {
        saveGame(board(
                ".......",
                ".......",
                ".......",
                "XOXOXO.",
                "OXOXOXO",
                "XOXOXOX"));
        // The position is a string of 1-based column digits, one for each of the 20 chips on the
        // saved board.
        preferences().edit().putString("game_state_position_length", "12345671234567123456").apply();
        openLevel(1);
        click(DialogAction.POSITIVE);

        tapColumn(6);
        String position = preferences().getString("game_state_position_length", "");
        // Tapping column 6 appends the digit 7 as the 21st character. The engine's answer makes
        // the 22nd.
        assertEquals("123456712345671234567", position.substring(0, 21));
        assertEquals(22, position.length());
    }

    /**
     * The level saved here must match the level each test opens, level 1.
     */
    private void saveGame(String board) {
        preferences().edit()
                .putString("game_state_board", board)
                .putBoolean("game_state_completed", false)
                .putInt("game_state_level", 1)
                .apply();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private ViewGroup layer(int id) {
        return screen().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }
}
