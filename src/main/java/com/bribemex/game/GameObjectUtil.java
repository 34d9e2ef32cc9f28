/*
 * Animation and geometry helpers for game views, all measured against the static game area size
 * fields, which stay 0 until assigned and must be set before any helper runs. fall pairs a
 * downward move with a random spin, and moveLeft scrolls a view in an endless loop. The remaining
 * helpers test hit-rectangle overlap, check bounds and pick a spawn point just above the top edge.
 */
package com.bribemex.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bribemex.game.model.OnScreenPosition;
import com.rw.androidutils.Utilities;

import java.util.Random;

public class GameObjectUtil {

    public static final int TARGET_SIZE = 40;
    public static int gameAreaWidth;
    public static int gameAreaHeight;

    public static AnimatorSet moveLeft(View view, int duration) {
        // Scales the first pass to the distance left to travel, at the speed of the later passes.
        int offsetDuration = (int)((float) duration  / (gameAreaWidth + view.getWidth()) * (view.getX() + view.getWidth()));
        // Example: an area width of 1000, a view width of 100, a duration of 2200 and an x of 450
        // give 2200 / 1100 * 550 = 1100 ms for this first pass.
        ObjectAnimator objectAnimator01 = ObjectAnimator.ofFloat(view, "x", view.getX(), 0 - view.getWidth());
        objectAnimator01.setDuration(offsetDuration);

        // Each repeat restarts from the right edge, so a full pass covers gameAreaWidth plus the
        // view width.
        ObjectAnimator objectAnimator02 = ObjectAnimator.ofFloat(view, "x", gameAreaWidth, 0 - view.getWidth());
        objectAnimator02.setDuration(duration);
        objectAnimator02.setRepeatMode(ValueAnimator.RESTART);
        objectAnimator02.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(objectAnimator01, objectAnimator02);
        animatorSet.start();

        return animatorSet;
    }

    public static ObjectAnimator fall(View view, int duration) {
        // Drops by the area height plus the view height, so the view ends fully below the bottom
        // edge. The returned animator is this move alone, while the set also drives the spin.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "y", view.getY(), view.getY() + gameAreaHeight + view.getHeight());
        objectAnimator.setDuration(duration);

        ObjectAnimator rotateAnimation = rotate(view, duration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimator, rotateAnimation);
        animatorSet.start();

        return objectAnimator;
    }

    private static ObjectAnimator rotate(View view, int duration) {
        // Picks one to three full turns. Odd counts run from the end angle back to 0, which
        // reverses the spin; for example, 3 turns animate from 1080 to 0.
        int rotate = new Random().nextInt(3) + 1;
        int start = 0;
        int end = rotate * 360;

        if ((rotate % 2) != 0) {
            start = end;
            end = 0;
        }

        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", start, end);
        rotation.setDuration(duration);
        rotation.setInterpolator(new LinearInterpolator());

        return rotation;
    }

    public static boolean hasViewsCollided(View object01, View object02) {
        Rect object01Rect = new Rect();
        // Hit rectangles are in each view's parent coordinates, so the result only means something
        // for views that share one parent.
        object01.getHitRect(object01Rect);

        Rect object02Rect = new Rect();
        object02.getHitRect(object02Rect);

        return object01Rect.intersect(object02Rect);
    }

    public static boolean isViewOutOfScreen(View view) {
        int viewWidth = view.getLayoutParams().width;
        int viewHeight = view.getLayoutParams().height;
        float viewXPos = view.getX();
        float viewYPos = view.getY();

        // Uses layout-param sizes, not measured ones. With a 1000 px area and a 100 px width, an x
        // above 900 counts as out.
        return viewXPos < 0
                || viewXPos > gameAreaWidth - viewWidth
                || viewYPos < 0
                || viewYPos > gameAreaHeight - viewHeight;
    }

    public static OnScreenPosition getRandomPositionOnTop(Context context) {
        int min = 0;
        int max = gameAreaWidth - (int) Utilities.dpToPx(context, TARGET_SIZE);
        Random random = new Random();
        // Needs gameAreaWidth to be at least the target size in pixels; otherwise the bound is not
        // positive and nextInt throws. With 1000 and 120, x falls in 0..880.
        int rand = random.nextInt((max - min) + 1) + min;

        float yPos = -Utilities.dpToPx(context, TARGET_SIZE);

        return new OnScreenPosition(rand, yPos);
    }

    public static int getTargetSize(Context context) {
        return (int) Utilities.dpToPx(context, TARGET_SIZE);
    }
}
