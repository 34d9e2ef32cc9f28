/*
 * Binds a GameFragment's views and colours from an inflated layout and later releases them. The
 * constructor looks up each required view by id, casts it to its field's type and resolves two
 * colours through the source view's context. unbind() clears the view fields and detaches the
 * fragment, so it can run only once per binding.
 */
package com.bribemex.treatments.fragments;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bribemex.game.LivesView;
import com.bribemex.game.model.Player;
import com.bribemex.treatments.R;

public class GameFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the bindings; unbind() sets it to null, which is how a second unbind()
   * call is detected and rejected.
   */
  private GameFragment target;

  @UiThread
  public GameFragment_ViewBinding(GameFragment target, View source) {
    this.target = target;

    // Each lookup throws, with a message naming the field, if the id is missing from the layout or
    // the view has another type. A layout change that drops or retypes one of these views
    // therefore fails here at bind time instead of later.
    target.cloud1 = Utils.findRequiredViewAsType(source, R.id.cloud_1, "field 'cloud1'", ImageView.class);
    target.cloud2 = Utils.findRequiredViewAsType(source, R.id.cloud_2, "field 'cloud2'", ImageView.class);
    target.cloud3 = Utils.findRequiredViewAsType(source, R.id.cloud_3, "field 'cloud3'", ImageView.class);
    target.initialScreen = Utils.findRequiredViewAsType(source, R.id.initiate_screen_container, "field 'initialScreen'", LinearLayout.class);
    target.gameScreen = Utils.findRequiredViewAsType(source, R.id.game_screen_container, "field 'gameScreen'", RelativeLayout.class);
    target.overScreen = Utils.findRequiredViewAsType(source, R.id.over_screen_container, "field 'overScreen'", LinearLayout.class);
    target.startButton = Utils.findRequiredViewAsType(source, R.id.start_button, "field 'startButton'", Button.class);
    target.restartButton = Utils.findRequiredViewAsType(source, R.id.restart_button, "field 'restartButton'", Button.class);
    target.livesView = Utils.findRequiredViewAsType(source, R.id.livesView, "field 'livesView'", LivesView.class);
    target.pointsText = Utils.findRequiredViewAsType(source, R.id.points_textView, "field 'pointsText'", TextView.class);
    target.finalPointsText = Utils.findRequiredViewAsType(source, R.id.final_points_textView, "field 'finalPointsText'", TextView.class);
    target.player = Utils.findRequiredViewAsType(source, R.id.player, "field 'player'", Player.class);
    Context context = source.getContext();
    // Colours are plain int values read once at bind time, so unbind() leaves red and transparent
    // untouched.
    target.red = ContextCompat.getColor(context, R.color.negativeEffectRed);
    target.transparent = ContextCompat.getColor(context, R.color.transparent);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cloud1 = null;
    target.cloud2 = null;
    target.cloud3 = null;
    target.initialScreen = null;
    target.gameScreen = null;
    target.overScreen = null;
    target.startButton = null;
    target.restartButton = null;
    target.livesView = null;
    target.pointsText = null;
    target.finalPointsText = null;
    target.player = null;
  }
}
