package com.brivetix.connectfour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.brivetix.connectfour.models.CpuEngine;
import com.brivetix.connectfour.models.EloRating;
import com.brivetix.connectfour.models.GameState;
import com.brivetix.connectfour.models.Statistics;
import com.brivetix.connectfour.stubs.ShadowRhinoWebView;
import com.brivetix.connectfour.ui.SoundManager;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts MainActivity as the launcher does, with the host's part (known media, the script
 * engine's thread) and fresh app singletons, since Robolectric keeps statics between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity activity;

    @Before
    public void startApp() {
        clearSingletons();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The app's glow animations never end: frames run only as the test lets time pass.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @After
    public void stopApp() {
        settle();
        clearSingletons();
    }

    private static void clearSingletons() {
        for (Class<?> type : new Class<?>[] {GameState.class, EloRating.class, Statistics.class,
                CpuEngine.class, SoundManager.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /**
     * Runs the engine's scripts and the main looper a frame at a time, until the engine has had
     * nothing to do for two frames: what a step posts, and the layout it asks for, are done.
     */
    protected static void settle() {
        boolean quiet;
        do {
            quiet = ShadowRhinoWebView.flush();
            // A frame asked for now comes at the next vsync but one; each idleFor runs one frame.
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            quiet &= ShadowRhinoWebView.flush();
        } while (!quiet);
    }

    /** Lets the given time pass on the main looper's clock, settling before and after. */
    protected static void settleFor(long millis) {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    protected View screen() {
        return ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
    }

    /** Taps the menu's row for the level, 1 to 8. */
    protected void openLevel(int level) {
        RecyclerView menu = (RecyclerView) screen();
        menu.scrollToPosition(level - 1);
        settle();
        menu.findViewHolderForAdapterPosition(level - 1).itemView.performClick();
        settle();
    }

    /** A finger on column col, at its centre as the board lays it out and halfway down the screen. */
    protected void tapColumn(int col) {
        tap(col, 0.5f);
    }

    /** A finger halfway down the screen, across a share of column col's width from its left edge. */
    protected void tap(int col, float across) {
        View game = screen();
        View board = game.findViewById(R.id.board_layout);
        View cell = ((ViewGroup) game.findViewById(R.id.board_layout_background)).getChildAt(col * 6);
        float x = board.getLeft() + cell.getX() + cell.getWidth() * across;
        float y = Resources.getSystem().getDisplayMetrics().heightPixels / 2f;
        long now = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    protected void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Picks the options menu's Sounds item in the action bar. */
    protected void toggleSounds() {
        Toolbar actionBar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        actionBar.getMenu().performIdentifierAction(R.id.action_sounds, 0);
        settle();
    }

    /** The dialog on screen, or null. */
    protected static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    protected static void click(DialogAction action) {
        dialog().getActionButton(action).performClick();
        settle();
    }

    /** Whether the app's sound is playing, by its SoundManager number. */
    protected boolean isPlaying(int sound) {
        SparseArray<MediaPlayer> sounds = ReflectionHelpers.getField(SoundManager.getInstance(activity), "sounds");
        return shadowOf(sounds.get(sound)).getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** A board as GameState keeps it, from six rows drawn top down: X the player, O the engine. */
    protected static String board(String... rows) {
        StringBuilder board = new StringBuilder();
        for (int col = 0; col < 7; col++) {
            for (int row = 0; row < 6; row++) {
                board.append(board.length() > 0 ? "," : "").append(".XO".indexOf(rows[row].charAt(col)));
            }
        }
        return board.toString();
    }
}
