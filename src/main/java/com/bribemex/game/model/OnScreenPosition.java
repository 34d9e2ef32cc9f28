package com.bribemex.game.model;

/**
 * A point on the game screen, in pixels from the top left corner.
 */
public class OnScreenPosition {

    private float xPos;
    private float yPos;

    /**
     * Starts at the top left corner, 0 by 0.
     */
    public OnScreenPosition() {
        this(0f, 0f);
    }

    public OnScreenPosition(float xPos, float yPos) {
        setPosition(xPos, yPos);
    }

    /**
     * Both coordinates are kept as given, negative or beyond the screen included.
     */
    public void setPosition(float xPos, float yPos) {
        this.xPos = xPos;
        this.yPos = yPos;
    }

    public float getxPos() {
        return xPos;
    }

    public float getyPos() {
        return yPos;
    }
}
