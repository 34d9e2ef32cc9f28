/*
 * Contract for a spawned falling item that reports being caught or hitting the floor and carries
 * good/bad and points.
 */
package com.bribemex.game.model;

public interface FallingObject {

    interface FallingObjectListener {
        void onCollided(final FallingObject object);
        void onHitFloor(final FallingObject object);
    }

    void setFallingObjectListener(final FallingObjectListener listener);
    void spawn(int duration);
    void remove();
    boolean isGood();
    int getPoints();
}
