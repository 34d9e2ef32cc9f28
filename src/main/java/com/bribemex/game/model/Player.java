/*
 * Draggable player view that follows the finger while touched and snaps back when released outside
 * the game area. The first enable(true) records the current spot as the default position, and
 * every later enable returns there. enable(false) detaches the touch listener so drags stop, while
 * the constructor attaches it, so dragging already works before any enable.
 */
package com.bribemex.game.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bribemex.game.GameObjectUtil;

public class Player extends GameObject {

    private OnScreenPosition defaultPosition;
    private boolean defaultPositionStored = false;

    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(onTouchListener);
    }

    @Override
    public void enable(boolean enable) {
        super.enable(enable);

        if (enable) {
            if (!defaultPositionStored) {
                defaultPosition = new OnScreenPosition(getX(), getY());
                defaultPositionStored = true;
            }

            updatePosition(defaultPosition);
            setOnTouchListener(onTouchListener);
        } else {
            setOnTouchListener(null);
        }
    }

    private void repositionPlayerIfNeeded() {
        if (GameObjectUtil.isViewOutOfScreen(this)) {
            // Ends a drag outside the game area by snapping back to the stored start position, or,
            // before the first enable has stored one, to where the layout placed the player.
            updatePosition(defaultPositionStored ? defaultPosition : new OnScreenPosition(getLeft(), getTop()));
        }
    }

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean value = true;

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onPressed(true);
                    // Stores the offset from finger to view origin in the inherited position
                    // object, so after a drag it no longer holds the view's coordinates. For
                    // example, an x of 200 with a rawX of 250 stores -50.
                    getPosition().setPosition(
                            view.getX() - motionEvent.getRawX(),
                            view.getY() - motionEvent.getRawY());
                break;
                case MotionEvent.ACTION_MOVE:
                    // Adding the offset keeps the grabbed point under the finger: a rawX of 400
                    // plus -50 puts the view at 350.
                    view.animate()
                        .x(motionEvent.getRawX() + getPosition().getxPos())
                        .y(motionEvent.getRawY() + getPosition().getyPos())
                        .setDuration(0)
                        .start();
                break;
                case MotionEvent.ACTION_UP:
                    onPressed(false);
                    repositionPlayerIfNeeded();
                break;
                default:
                    // Other actions, including cancel and second-finger events, are reported as
                    // unhandled and leave the pressed look unchanged.
                    value = false;
                    break;
            }

            return value;
        }
    };

    /**
     * Pressed is fully opaque at 1.2 scale; released drops to half opacity at normal scale.
     */
    private void onPressed(boolean value) {
        if (!value) {
            setAlpha(0.5f);
            setScaleX(1.0f);
            setScaleY(1.0f);
        } else {
            setAlpha(1.0f);
            setScaleX(1.2f);
            setScaleY(1.2f);
        }
    }
}
