/*
 * Shows an analysis bar whose player-one part is scaled horizontally around 1 to show which side
 * is favored and by how much. Values come from UpdateAnalysisEvent while the fragment is started.
 * Each value is written back to GameState, so a newly created bar restores it.
 */
package com.brivetix.connectfour;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivetix.connectfour.events.UpdateAnalysisEvent;
import com.brivetix.connectfour.models.GameState;
import com.brivetix.connectfour.ui.Animations;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RatingBarFragment extends Fragment {

    @BindView(R.id.bar_player1_layout)
    RelativeLayout barPlayer1Layout;
    @BindView(R.id.bar_player1)
    ImageView barPlayer1;
    @BindView(R.id.bar_center)
    ImageView barCenter;
    @BindView(R.id.bar_connection_left)
    ImageView barConnectionLeft;

    /**
     * The scale the last animation ended at, used as the start of the next one; 1 is neutral.
     */
    private float fromX = 1;
    private GameState gameState;

    public RatingBarFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gameState = GameState.getInstance(getActivity());

        View view = inflater.inflate(R.layout.fragment_rating_bar, container, false);
        ButterKnife.bind(this, view);
        // The sizes depend on measured views, so they are set on every layout pass. The player-one
        // layout starts at the right edge of the left connector and spans the center image, and
        // its bar is half that width.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                barPlayer1Layout.setX(barConnectionLeft.getX() + barConnectionLeft.getWidth());
                barPlayer1Layout.setLayoutParams(new RelativeLayout.LayoutParams(barCenter.getWidth(), barCenter.getHeight()));
                barPlayer1.setLayoutParams(new RelativeLayout.LayoutParams(barCenter.getWidth() / 2, barCenter.getHeight()));
            }
        });

        // A saved 50 is the neutral reset value and needs no animation.
        if (!gameState.getCompleted() && gameState.getCertaintyPercentage() != 50) {
            setCertaintyBar(gameState.getCertaintyPlayer(), gameState.getCertaintyPercentage(), false);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateAnalysisEvent event) {
        setCertaintyBar(event.getCertaintyPlayer(), event.getCertaintyPercentage(), event.getIsRestart());
    }

    private void setCertaintyBar(int player, int percentage, boolean isRestart) {
        // Example: player 1 at 30 gives 1.3, player 2 at 30 gives 0.7, and a restart always gives
        // 1.
        float toX = 1;

        if (!isRestart) {
            if (player == 1) {
                toX += ((float) percentage / 100);
            } else {
                toX -= ((float) percentage / 100);
            }
        }
        Animations.scaleX(barPlayer1, fromX, toX);

        fromX = toX;
        gameState.setCertaintyPlayer(player);
        gameState.setCertaintyPercentage(percentage);
    }

}
