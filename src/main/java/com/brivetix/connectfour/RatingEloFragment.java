/*
 * Shows the player's and opponent's Elo scores in two auto-fitting text views, each sized from the
 * display image beside it once layout has measured it. While the fragment is started, it listens
 * on the default EventBus. Glow events decide which bottom display is lit, and rating events
 * refresh both score texts. onCreateView must run before any event arrives, because both handlers
 * use the views it binds and the rating it loads.
 */
package com.brivetix.connectfour;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivetix.connectfour.events.DisplayGlowEvent;
import com.brivetix.connectfour.events.UpdateEloRatingEvent;
import com.brivetix.connectfour.models.EloRating;
import com.brivetix.connectfour.ui.Animations;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RatingEloFragment extends Fragment {
  /**
   * Set in onCreateView and read again by the rating handler, which asks it for the current
   * scores.
   */
  private EloRating eloRating;

  @BindView(R.id.elo_player1)          AutofitTextView eloPlayer1;
  @BindView(R.id.elo_player2)          AutofitTextView eloPlayer2;
  @BindView(R.id.rating_display_left_top)        ImageView displayLeftTop;
  @BindView(R.id.rating_display_left_bottom)     ImageView displayLeftBottom;
  @BindView(R.id.rating_display_right_top)       ImageView displayRightTop;
  @BindView(R.id.rating_display_right_bottom)    ImageView displayRightBottom;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_rating_elo, container, false);
    ButterKnife.bind(this, root);

    // Image sizes are zero until layout has run, so the texts are sized in a layout listener. It
    // is never removed, so each layout pass sets the same sizes again.
    ViewTreeObserver vto = root.getViewTreeObserver();
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Example: a 200 by 50 pixel display gives a text area of 120 by 54 pixels, from 60
        // percent of its width and 108 percent of its height.
        eloPlayer1.getLayoutParams().width = (int) (displayLeftTop.getWidth() * 0.6);
        eloPlayer1.getLayoutParams().height = (int) (displayLeftTop.getHeight() * 1.08);
        // Changing the layout params alone has no visible effect; requestLayout makes the new size
        // take effect.
        eloPlayer1.requestLayout();

        eloPlayer2.getLayoutParams().width = (int) (displayRightTop.getWidth() * 0.6);
        eloPlayer2.getLayoutParams().height = (int) (displayRightTop.getHeight() * 1.08);
        eloPlayer2.requestLayout();
      }
    });

    eloRating = EloRating.getInstance(getActivity());
    eloPlayer1.setText(String.format(getString(R.string.elo_rating_p1), eloRating.getPlayerEloScore()));
    eloPlayer2.setText(String.format(getString(R.string.elo_rating_p2), eloRating.getOpponentEloScore()));

    // Both bottom glow layers start pulsing with a 400 argument, and the left bottom display
    // starts faded out until the first glow event.
    Animations.glow(root.findViewById(R.id.rating_display_left_bottom_glow), 400);
    Animations.glow(root.findViewById(R.id.rating_display_right_bottom_glow), 400);
    Animations.fadeOut(displayLeftBottom);
    return root;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registration here is matched by unregister in onStop, so events only reach the fragment
    // while its views exist.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DisplayGlowEvent event) {
    // A finished game lights both bottom displays. An AI move lights the left one and dims the
    // right. Any other move does the reverse.
    if (event.getIsOver()) {
      Animations.fadeIn(displayLeftBottom);
      Animations.fadeIn(displayRightBottom);
    }
    else if (event.getIsAI()) {
      Animations.fadeIn(displayLeftBottom);
      Animations.fadeOut(displayRightBottom);
    }
    else if (!event.getIsAI()) {
      Animations.fadeOut(displayLeftBottom);
      Animations.fadeIn(displayRightBottom);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(UpdateEloRatingEvent event) {
    // The event carries no data, so both texts are rebuilt from the shared rating object, using
    // the same format strings as onCreateView.
    eloPlayer1.setText(String.format(getString(R.string.elo_rating_p1), eloRating.getPlayerEloScore()));
    eloPlayer2.setText(String.format(getString(R.string.elo_rating_p2), eloRating.getOpponentEloScore()));
  }
}
