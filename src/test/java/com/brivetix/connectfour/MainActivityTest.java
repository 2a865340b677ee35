/*
 * Checks the launcher activity's own behaviour: the level list and opening a level, the sounds
 * toggle with its preference and stream volume, the rating prompt after a win, and going back from
 * a game.
 */
package com.brivetix.connectfour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.brivetix.connectfour.events.GameOverEvent;
import com.brivetix.connectfour.events.PlaySoundEvent;
import com.brivetix.connectfour.ui.SoundManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void menuListsTheLevelsAndATapOpensThatLevel() {
        RecyclerView menu = (RecyclerView) screen();
        String[] levels = activity.getResources().getStringArray(R.array.cpu_levels);
        assertEquals(8, menu.getAdapter().getItemCount());
        // Only the rows the RecyclerView has laid out are children, so this checks those, not all
        // eight.
        for (int i = 0; i < menu.getChildCount(); i++) {
            assertEquals(levels[i], ((TextView) menu.getChildAt(i).findViewById(R.id.menu_item_text)).getText());
        }

        openLevel(3);

        assertTrue(screen().findViewById(R.id.board_layout) != null);
        assertEquals("CPU: 1400", ((TextView) activity.findViewById(R.id.elo_player2)).getText().toString());
        // Opening a level plays the button sound.
        assertTrue(isPlaying(SoundManager.BUTTON));
    }

    @Test
    public void soundsCanBeTurnedOffAndOnAgain() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A non-zero volume lets the test see muting drop it to 0 and unmuting bring back 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        toggleSounds();
        // The sound is posted after muting, so it must not start.
        EventBus.getDefault().post(new PlaySoundEvent(SoundManager.BUTTON));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(MenuFragment.KEY_SETTING_SOUNDS, true));
        assertFalse(isPlaying(SoundManager.BUTTON));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        toggleSounds();
        EventBus.getDefault().post(new PlaySoundEvent(SoundManager.BUTTON));
        assertTrue(isPlaying(SoundManager.BUTTON));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backAfterAWonGameAsksForARatingAndOpensTheStore() {
        openLevel(1);
        // The cells 20 to 23 are 3*6+2 to 3*6+5, a vertical four in the lower four rows of column
        // 3, won by the player.
        EventBus.getDefault().post(new GameOverEvent(1, "20,21,22,23"));
        settleFor(1300);
        // The game-over dialog is dismissed first, so that the next back press leaves the game.
        click(DialogAction.NEGATIVE);

        pressBack();

        // Leaving a won game shows the rating dialog.
        assertEquals(activity.getString(R.string.rate_title), dialog().getTitleView().getText().toString());
        click(DialogAction.POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.brivetix.connectfour", store.getDataString());
    }

    @Test
    public void backFromAGameReturnsToTheMenu() {
        openLevel(1);
        pressBack();
        // The menu's RecyclerView is in the container again after the game fragment is popped.
        assertTrue(screen() instanceof RecyclerView);
    }
}
