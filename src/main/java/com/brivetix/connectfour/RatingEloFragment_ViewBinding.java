/*
 * Binds six views from the Elo fragment's layout into RatingEloFragment's fields: two auto-fitting
 * score texts and four display images. The constructor finds each view by id in the given root and
 * casts it to its field type. unbind reverses this by nulling every field. It must be called at
 * most once, and the fragment must not touch these fields after it.
 */
package com.brivetix.connectfour;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.grantland.widget.AutofitTextView;

public class RatingEloFragment_ViewBinding implements Unbinder {
  private RatingEloFragment target;

  @UiThread
  public RatingEloFragment_ViewBinding(RatingEloFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent from the root or
    // has another type.
    target.eloPlayer1 = Utils.findRequiredViewAsType(source, R.id.elo_player1, "field 'eloPlayer1'", AutofitTextView.class);
    target.eloPlayer2 = Utils.findRequiredViewAsType(source, R.id.elo_player2, "field 'eloPlayer2'", AutofitTextView.class);
    target.displayLeftTop = Utils.findRequiredViewAsType(source, R.id.rating_display_left_top, "field 'displayLeftTop'", ImageView.class);
    target.displayLeftBottom = Utils.findRequiredViewAsType(source, R.id.rating_display_left_bottom, "field 'displayLeftBottom'", ImageView.class);
    target.displayRightTop = Utils.findRequiredViewAsType(source, R.id.rating_display_right_top, "field 'displayRightTop'", ImageView.class);
    target.displayRightBottom = Utils.findRequiredViewAsType(source, R.id.rating_display_right_bottom, "field 'displayRightBottom'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RatingEloFragment target = this.target;
    // Calling unbind twice reaches here with a null target and throws, rather than clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eloPlayer1 = null;
    target.eloPlayer2 = null;
    target.displayLeftTop = null;
    target.displayLeftBottom = null;
    target.displayRightTop = null;
    target.displayRightBottom = null;
  }
}
