package com.brivetix.connectfour;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts MainActivity as the launcher does, with the host's part (known media, the script
 * engine's thread) and fresh app singletons, since Robolectric keeps statics between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        clearSingletons();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The app's glow animations never end: frames run only as the test lets time pass.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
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

    /** Runs the engine's scripts and the main looper, a frame at a time, until neither has work left. */
    protected static void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        } while (!ShadowRhinoWebView.flush());
    }

    /** Lets the given time pass on the main looper's clock, settling before and after. */
    protected static void settleFor(long millis) {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }
}
