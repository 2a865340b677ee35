/*
 * Wires four views from the fragment's layout into RatingBarFragment's fields and clears them
 * again on unbind. The constructor looks each view up in the given root by id and casts it to the
 * field's type. If a view is missing, ButterKnife's lookup throws an exception whose message names
 * the field. unbind may run only once per binding.
 */
package com.brivetix.connectfour;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RatingBarFragment_ViewBinding implements Unbinder {
  private RatingBarFragment target;

  @UiThread
  public RatingBarFragment_ViewBinding(RatingBarFragment target, View source) {
    this.target = target;

    target.barCenter = Utils.findRequiredViewAsType(source, R.id.bar_center, "field 'barCenter'", ImageView.class);
    target.barPlayer1 = Utils.findRequiredViewAsType(source, R.id.bar_player1, "field 'barPlayer1'", ImageView.class);
    target.barConnectionLeft = Utils.findRequiredViewAsType(source, R.id.bar_connection_left, "field 'barConnectionLeft'", ImageView.class);
    target.barPlayer1Layout = Utils.findRequiredViewAsType(source, R.id.bar_player1_layout, "field 'barPlayer1Layout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RatingBarFragment target = this.target;
    // A second unbind finds the target already null and fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's reference is dropped before the fields are cleared, so the fragment is not
    // held by this object afterwards.
    this.target = null;

    target.barCenter = null;
    target.barPlayer1 = null;
    target.barConnectionLeft = null;
    target.barPlayer1Layout = null;
  }
}
