package com.bribemex.game.model;

/**
 * Score, strikes and session state for one game; lives are derived as five minus strikes.
 */
public class GameState {

    private static final int availableNumberOfLives = 5;

    public static final int FIRST_SYRINGE_SPAWN_DELAY = 500;
    public static final int FIRST_VIRUS_SPAWN_DELAY = 100;
    public static final int BAD_ASS_SPAWN_DELAY = 20000;

    public static final int STATE_INITIATED = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_OVER = 2;

    private int points = 0;
    private int strikes = 0;
    private int state = STATE_INITIATED;

    /**
     * Change state into STARTED, so it can communicate with other part of the application.
     * This method should be invoked before starting a new game.
     */
    public void start() {
        state = STATE_STARTED;
    }

    /**
     * Reset all game attributes.
     * This method should be invoked before doing a new game.
     */
    public void restart() {
        reset();
        state = STATE_INITIATED;
    }

    /**
     * Change state into GAME OVER, so it will stop communicate with other part of the application.
     *
     * @return true if lives remaining is zero or less, otherwise return false.
     */
    public boolean isGameOver() {
        // Strikes can exceed five through a five-point object, so the test is "at least".
        if (strikes >= availableNumberOfLives) {
            state = STATE_OVER;
            return true;
        }

        return false;
    }

    /**
     * Get current state.
     *
     * @return integer representing the state.
     */
    public int getState() {
        return this.state;
    }

    /**
     * Get available number of lives remaining for current game session.
     *
     * @return lives remaining.
     */
    public int getLivesRemaining() {
        // Can be negative after a large strike; LivesView then shows none.
        return availableNumberOfLives - strikes;
    }

    /**
     * Get difficulty level currently player in.
     *
     * @return integer representing the level.
     */
    public int getDifficultyLvl() {
        // Integer division already floors; each five points is one level, so 12 points gives level
        // 2.
        return (int) Math.floor(points / 5);
    }

    /**
     * Add more point to current player.
     *
     * @param points amount.
     */
    public void addPoint(int points) {
        this.points += points;
    }

    /**
     * User missed the target, add strikes with amount of points missed.
     *
     * @param points points value of the missed target.
     */
    public void addStrike(int points) {
        this.strikes += points;
    }

    /**
     * Get player's points.
     *
     * @return integer representing player's points.
     */
    public int getPoints() {
        return this.points;
    }

    /**
     * Reset points and strikes value to zero.
     */
    private void reset() {
        this.points = 0;
        this.strikes = 0;
    }
}
