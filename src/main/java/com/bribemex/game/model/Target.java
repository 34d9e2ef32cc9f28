/*
 * One falling item whose good/bad flag and points choose its image and are reported back through
 * FallingObject. spawn starts the shared fall animation, and each frame checks overlap with the
 * player. On contact it reports onCollided; otherwise reaching the end reports onHitFloor. Both
 * paths end in remove, which detaches listener and player, stops the fall and takes the view out
 * of its parent.
 */
package com.bribemex.game.model;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bribemex.game.GameObjectUtil;
import com.bribemex.game.R;

import java.util.Random;

public class Target extends GameObject implements FallingObject {

    private final int TARGET_GOOD = R.drawable.target_good_1;
    private final int TARGET_GOOD_2 = R.drawable.target_good_2;
    private final int TARGET_VERY_BAD = R.drawable.target_bad_4;
    private final int[] TARGET_BAD = { R.drawable.target_bad_1, R.drawable.target_bad_2, R.drawable.target_bad_3 };

    private FallingObjectListener listener;
    private Context context;
    private Player player;

    private final boolean isGood;
    private final int points;

    private ObjectAnimator fall;

    public Target(Context context, boolean isGood, int points, Player player) {
        super(context);
        this.context = context;
        this.isGood = isGood;
        this.points = points;
        this.player = player;

        setAttributes();
        setImageResource(isGood, points);
    }

    @Override
    public boolean isGood() {
        return this.isGood;
    }

    @Override
    public int getPoints() {
        return points;
    }

    @Override
    public void spawn(int duration) {
        startAnimation(duration);
    }

    @Override
    public void remove() {
        listener = null;
        player = null;

        if (fall != null) {
            fall.cancel();
        }

        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    public void setFallingObjectListener(FallingObjectListener listener) {
        this.listener = listener;
    }

    private void setAttributes() {
        // A square of TARGET_SIZE dp converted to pixels, matching the size that
        // getRandomPositionOnTop reserves.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                GameObjectUtil.getTargetSize(context), GameObjectUtil.getTargetSize(context));
        setLayoutParams(params);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    private void setImageResource(boolean isGood, int points) {
        int target;

        if (isGood) {
            // Good: 1 point gives the first image and any other value the second. Bad: 1 point
            // picks one of three images at random, and anything else gets the very bad image.
            target = (points == 1) ? TARGET_GOOD : TARGET_GOOD_2;
        } else {
            target = (points == 1) ? randomBadTargetResId() : TARGET_VERY_BAD;
        }

        setImageResource(target);
    }

    private void startAnimation(int duration) {
        fall = GameObjectUtil.fall(this, duration);

        fall.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // player is null once remove has run, which stops this listener, still attached to
                // the animator, from reporting a second collision.
                if (player != null
                        && GameObjectUtil.hasViewsCollided(Target.this, player)) {
                    if (listener != null) {
                        listener.onCollided(Target.this);
                    }
                    // Cancelling triggers onAnimationCancel below, which drops the end listener so
                    // the caught item is not also reported as hitting the floor.
                    fall.cancel();
                    remove();
                }
            }
        });

        fall.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null) {
                    listener.onHitFloor(Target.this);
                }
                remove();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Clearing listeners here keeps the onAnimationEnd that follows a cancel from
                // running; update listeners are separate and stay attached.
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private int randomBadTargetResId() {
        int randomIndex = new Random().nextInt(TARGET_BAD.length);
        return TARGET_BAD[randomIndex];
    }
}
