/*
 * Plays short sound effects and mutes or unmutes the music stream in response to EventBus events.
 * The single instance loads one MediaPlayer per sound id at creation, registers itself on the
 * default bus, and reads the sounds setting from shared preferences. Playback is skipped when that
 * setting is off, but muting and unmuting run regardless. On Android M and later, muting sets the
 * stream volume to 0 and unmuting restores the saved volume; older versions use the stream mute
 * flag.
 */
package com.brivetix.connectfour.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.IntDef;
import android.util.SparseArray;

import com.brivetix.connectfour.MenuFragment;
import com.brivetix.connectfour.R;
import com.brivetix.connectfour.events.GameOverEvent;
import com.brivetix.connectfour.events.MakeMoveEvent;
import com.brivetix.connectfour.events.MuteSoundEvent;
import com.brivetix.connectfour.events.PlaySoundEvent;
import com.brivetix.connectfour.events.ResetEvent;
import com.brivetix.connectfour.events.UnmuteSoundEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SoundManager {
    public static final int BUTTON = 0;
    public static final int DIALOG = 1;
    static final int GAME_OVER = 2;
    static final int MOVE = 3;
    static final int RESTART = 4;
    private static SoundManager instance;

    /**
     * With source retention, lint can check that callers pass one of the five ids, and the
     * annotation is gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BUTTON, DIALOG, GAME_OVER, MOVE, RESTART})
    public @interface Sound {
    }

    /**
     * Music-stream volume to restore on unmute. It is set at construction and again on each mute
     * on M and later.
     */
    private int volume = 0;

    private final SharedPreferences preferences;
    private final AudioManager audioManager;
    private final SparseArray<MediaPlayer> sounds = new SparseArray<>();
    private boolean soundsEnabled;

    /**
     * Each MediaPlayer is created once and reused for every play of that sound.
     */
    private SoundManager(Context application) {
        sounds.put(BUTTON, MediaPlayer.create(application, R.raw.button));
        sounds.put(DIALOG, MediaPlayer.create(application, R.raw.dialog));
        sounds.put(GAME_OVER, MediaPlayer.create(application, R.raw.gameover));
        sounds.put(MOVE, MediaPlayer.create(application, R.raw.move));
        sounds.put(RESTART, MediaPlayer.create(application, R.raw.restart));

        audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
        // Later changes to the setting don't affect playback until refreshSetting runs again.
        refreshSetting();
    }

    public static SoundManager getInstance(Context application) {
        if (instance == null) {
            instance = new SoundManager(application);
            // Registered only when the instance is first made, so its @Subscribe handlers receive
            // every later post.
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    /**
     * Public so the cached flag can be re-read after the preference changes. A missing value
     * counts as enabled.
     */
    public void refreshSetting() {
        soundsEnabled = preferences.getBoolean(MenuFragment.KEY_SETTING_SOUNDS, true);
    }

    private void playSound(@Sound int sound) {
        if (soundsEnabled) {
            sounds.get(sound).start();
        }
    }

    private void muteSound() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Saves the current level first so unmute can restore it. For example, volume 7
            // becomes 0, and unmute sets it back to 7.
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    private void unmuteSound() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A saved level of 0 is not applied, so the stream stays where it is.
            if (volume > 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    /**
     * With EventBus's default thread mode, each handler runs on the thread that posted the event.
     */
    @Subscribe
    public void onEvent(PlaySoundEvent event) {
        playSound(event.getSound());
    }

    @Subscribe
    public void onEvent(MakeMoveEvent event) {
        playSound(MOVE);
    }

    @Subscribe
    public void onEvent(GameOverEvent event) {
        playSound(GAME_OVER);
    }

    @Subscribe
    public void onEvent(ResetEvent event) {
        playSound(RESTART);
    }

    @Subscribe
    public void onEvent(MuteSoundEvent event) {
        muteSound();
    }

    @Subscribe
    public void onEvent(UnmuteSoundEvent event) {
        unmuteSound();
    }
}
