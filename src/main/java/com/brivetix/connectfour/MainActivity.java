/*
 * Starts the app on a level menu, opens a game fragment at the chosen level, and keeps the sounds
 * option. The menu fragment reports the tapped row through itemClicked, which swaps in a
 * GameFragment on the back stack so that back returns to the menu. The sounds item reads and
 * writes the shared preference that MenuFragment names, then tells SoundManager and the event bus.
 */
package com.brivetix.connectfour;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.brivetix.connectfour.events.MuteSoundEvent;
import com.brivetix.connectfour.events.UnmuteSoundEvent;
import com.brivetix.connectfour.ui.SoundManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Launcher activity: shows the level menu, opens a game at the picked level on the back stack, and
 * holds the sound setting in its options menu.
 */
public class MainActivity extends AppCompatActivity implements MenuFragment.MenuListener {

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Created once for the process; it registers itself on the bus.
        SoundManager.getInstance(getApplicationContext());

        // On a recreation the fragment manager restores the existing fragment, so adding a menu
        // again would stack a second one over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MenuFragment())
                    .commit();
        }
    }

    @Override
    public void itemClicked(int position) {
        // Position 0 of cpu_levels is level 1.
        GameFragment gameFragment = new GameFragment();
        gameFragment.setLevel(position + 1);
        // replace plus addToBackStack means a back press pops the game and restores the menu
        // fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, gameFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Sounds count as on until the player first turns them off.
        menu.findItem(R.id.action_sounds).setChecked(preferences.getBoolean(MenuFragment.KEY_SETTING_SOUNDS, true));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_sounds) {
            return super.onOptionsItemSelected(item);
        }
        // The item holds the current state, so the new state is its inverse.
        boolean soundsOn = !item.isChecked();
        item.setChecked(soundsOn);
        // apply() updates the in-memory preferences at once, so refreshSetting on the next line
        // already sees the new value if it reads them.
        preferences.edit().putBoolean(MenuFragment.KEY_SETTING_SOUNDS, soundsOn).apply();
        SoundManager.getInstance(getApplicationContext()).refreshSetting();
        EventBus.getDefault().post(soundsOn ? new UnmuteSoundEvent() : new MuteSoundEvent());
        return true;
    }
}
