package com.bribemex.game.game;

/**
 * {@link GamePresenter} uses this view to communicate with the screen only, without
 * knowing what part of the application it is talking to.
 */
public interface GameView {

    /**
     * Show the initial screen of game session.
     */
    void showInitialScreen();

    /**
     * Show the main game screen.
     */
    void showGameScreen();

    /**
     * Show the game over screen.
     *
     * @param points score
     */
    void showGameOverScreen(int points);

    /**
     * Update the points display.
     *
     * @param points score
     */
    void updatePoints(int points);

    /**
     * Update {@link com.bribemex.game.LivesView}.
     *
     * @param remaining available lives
     */
    void updateLives(int remaining);

    /**
     * Spawn {@link com.bribemex.game.model.FallingObject}.
     *
     * @param isGood whether the object should be caught
     * @param points points value of the object
     * @param duration falling duration in milliseconds
     */
    void spawnFallingObject(final boolean isGood, final int points, final int duration);

    /**
     * Show positive effect.
     */
    void showPositiveEffect(final int points);

    /**
     * Show negative effect.
     */
    void showNegativeEffect(final int points);
}
