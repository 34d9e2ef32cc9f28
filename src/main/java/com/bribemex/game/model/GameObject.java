/*
 * Base image view for game items. It mirrors its coordinates in an OnScreenPosition and keeps its
 * own enabled flag, which starts false and changes only through enable.
 */
package com.bribemex.game.model;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class GameObject extends AppCompatImageView {

    private OnScreenPosition position;
    protected boolean enabled;

    protected GameObject(Context context) {
        super(context);
        this.position = new OnScreenPosition();
    }

    protected GameObject(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.position = new OnScreenPosition();
    }

    public void enable(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Overrides View.isEnabled so that only enable() decides the result; setEnabled does not
     * change what this returns.
     */
    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    public OnScreenPosition getPosition() {
        return position;
    }

    public void updatePosition(float xPos, float yPos) {
        setX(xPos);
        setY(yPos);
        animate().x(xPos).y(yPos).setDuration(0).start();
        position.setPosition(xPos, yPos);
    }

    public void updatePosition(OnScreenPosition position) {
        updatePosition(position.getxPos(), position.getyPos());
    }
}
