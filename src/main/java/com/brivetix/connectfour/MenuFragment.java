/*
 * Shows the CPU levels from a string array as a RecyclerView list and passes a tapped row's
 * position to the host activity through MenuListener. Each tap also plays the button sound and
 * records in GameState that the CPU does not move first.
 */
package com.brivetix.connectfour;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivetix.connectfour.events.PlaySoundEvent;
import com.brivetix.connectfour.models.GameState;
import com.brivetix.connectfour.ui.MenuAdapter;
import com.brivetix.connectfour.ui.SoundManager;

import org.greenrobot.eventbus.EventBus;

public class MenuFragment extends Fragment {

    public static final String KEY_SETTING_SOUNDS = "setting_sounds";

    private MenuListener listener;
    private GameState gameState;

    interface MenuListener {
        void itemClicked(int position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement MenuListener; otherwise the cast throws
        // ClassCastException.
        listener = (MenuListener) getActivity();
        gameState = GameState.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_menu, container, false);
        MenuAdapter adapter = new MenuAdapter(getResources().getStringArray(R.array.cpu_levels));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter.setListener(new MenuAdapter.Listener() {
            @Override
            public void onClick(int position) {
                // If no activity was attached, listener stays null and taps do nothing, not even
                // the sound.
                if (listener == null) return;
                listener.itemClicked(position);
                EventBus.getDefault().post(new PlaySoundEvent(SoundManager.BUTTON));
                // Set after itemClicked returns, so the host still sees the previous value during
                // that call.
                gameState.setCpuFirst(false);
            }
        });

        return recyclerView;
    }

}
