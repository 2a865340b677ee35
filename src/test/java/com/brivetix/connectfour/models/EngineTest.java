/*
 * Drives the engine as the game fragment does: play writes a board into GameState, sets the level
 * on CpuEngine and posts the player's column as a SetMoveEvent. settle then lets the engine's
 * scripts and the main looper finish. A Recorder on the bus collects each MakeMoveEvent and the
 * GameOverEvent, which the tests check for win lines, draws, full columns, and the engine winning
 * or blocking.
 */
package com.brivetix.connectfour.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivetix.connectfour.AppTest;
import com.brivetix.connectfour.events.GameOverEvent;
import com.brivetix.connectfour.events.MakeMoveEvent;
import com.brivetix.connectfour.events.SetMoveEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

/** The engine script's rules, played through CpuEngine as the game fragment drives it. */
public class EngineTest extends AppTest {

    @Test
    public void fourOnEitherDiagonalWinsWithItsCellsAscending() {
        // The tap in column 3 lands on row 2, above the X, O, O already there. The player's line
        // is then cells 0*6+5, 1*6+4, 2*6+3 and 3*6+2, that is 5, 10, 15, 20.
        Recorder diagonalUp = play(1, 3,
                ".......",
                ".......",
                ".......",
                "..XO...",
                ".XOO...",
                "XOOX...");
        assertEquals("5,10,15,20", diagonalUp.gameOver.getFourConsecutive());
        assertEquals(1, diagonalUp.gameOver.getWinner());

        // Here the line runs down to the right. Column 3's chip lands at row 2 (20), then the
        // cells are 4*6+3 = 27, 5*6+4 = 34 and 6*6+5 = 41.
        Recorder diagonalDown = play(1, 3,
                ".......",
                ".......",
                ".......",
                "...OX..",
                "...OOX.",
                "...XOOX");
        assertEquals("20,27,34,41", diagonalDown.gameOver.getFourConsecutive());
    }

    @Test
    public void aFullColumnIsIgnored() {
        // Column 0 is already full, so the tap on it gives no move. The first recorded move is the
        // later tap on column 1, followed by the engine's answer.
        Recorder recorder = play(1, 0,
                "X......",
                "O......",
                "X......",
                "O......",
                "X......",
                "O......");
        EventBus.getDefault().post(new SetMoveEvent(1));
        settle();
        assertEquals(1, recorder.moves.get(0).getCol());
        assertEquals(2, recorder.moves.size());
    }

    @Test
    public void aFullBoardWithoutFourIsADraw() {
        // The only empty cell is the top of column 0, so the tap fills the board with no four:
        // winner 0, and "-1" in place of cells.
        Recorder recorder = play(1, 0,
                ".XXOOOX",
                "OOOXXOX",
                "OXOXXXO",
                "XOXXOOO",
                "XOXOOOX",
                "OOXXOXX");
        assertEquals(0, recorder.gameOver.getWinner());
        assertEquals("-1", recorder.gameOver.getFourConsecutive());
    }

    @Test
    public void theEngineTakesItsWinAndBlocksThePlayers() {
        // The engine already holds columns 0 to 2 of the bottom row. After the player's drop in
        // column 5 it plays column 3, giving cells 5, 11, 17 and 23 and winner 2.
        Recorder win = play(1, 5,
                ".......",
                ".......",
                ".......",
                ".......",
                "XX.....",
                "OOO...X");
        assertTrue(win.moves.get(0).getIsAI());
        MakeMoveEvent answer = win.moves.get(1);
        assertEquals(3, answer.getCol());
        assertFalse(answer.getIsAI());
        assertTrue(answer.getIsOver());
        assertEquals(2, win.gameOver.getWinner());
        assertEquals("5,11,17,23", win.gameOver.getFourConsecutive());

        // At level 3 the player's drop in column 2 makes three along the bottom row, and the
        // engine answers at column 3's bottom cell to block four.
        Recorder block = play(3, 2,
                ".......",
                ".......",
                ".......",
                ".......",
                "O......",
                "XX....O");
        assertEquals(3, block.moves.get(1).getCol());
        assertEquals(5, block.moves.get(1).getRow());
    }

    /** Loads the board into the engine at the level, plays the player's column and waits. */
    private Recorder play(int level, int col, String... rows) {
        GameState gameState = GameState.getInstance(activity);
        gameState.setBoard(board(rows));
        // With the player to move first, the posted column is the player's move.
        gameState.setCpuFirst(false);
        CpuEngine.getInstance(activity).setComputer(level);
        Recorder recorder = new Recorder();
        // The recorder is registered before the move is posted, so it sees the player's drop as
        // well as the engine's answer.
        EventBus.getDefault().register(recorder);
        EventBus.getDefault().post(new SetMoveEvent(col));
        settle();
        return recorder;
    }

    public static class Recorder {
        final List<MakeMoveEvent> moves = new ArrayList<>();
        /**
         * Stays null unless the game ends.
         */
        GameOverEvent gameOver;

        @Subscribe
        public void onEvent(MakeMoveEvent event) {
            moves.add(event);
        }

        @Subscribe
        public void onEvent(GameOverEvent event) {
            gameOver = event;
        }
    }
}
