package com.bribemex.game.game;

import android.os.Handler;

import com.bribemex.game.model.FallingObject;
import com.bribemex.game.model.GameState;

/**
 * This class handles all work related to the {@link GameView}.
 * All communications related to views are handled inside this class.
 *
 */
public class GamePresenter {

    private GameView view;
    private GameState gameState;

    /**
     * Three separate handlers so each spawn loop can be stopped on its own; they bind to the
     * looper of the creating thread.
     */
    private final Handler syringeHandler;
    private final Handler virusHandle;
    private final Handler badAssHandle;

    private int goodTargetCount = 0;

    private Runnable spawnSyringeRunnable = new Runnable() {
        @Override
        public void run() {
            int points = 1;

            // Ten one-point syringes are spawned, then one worth two points, and the count starts
            // again.
            if (goodTargetCount < 10) {
                goodTargetCount++;
            } else {
                points = 2;
                goodTargetCount = 0;
            }

            view.spawnFallingObject(true, points, calculateFallingDuration());
            syringeHandler.postDelayed(this, goodItemSpawnInterval());
        }
    };

    private Runnable spawnVirusRunnable = new Runnable() {
        @Override
        public void run() {
            view.spawnFallingObject(false, 1, calculateFallingDuration());
            virusHandle.postDelayed(this, badItemSpawnInterval());
        }
    };

    private Runnable spawnBadAssRunnable = new Runnable() {
        @Override
        public void run() {
            // The heavy bad object falls twice as fast and costs five lives if caught.
            view.spawnFallingObject(false, 5, calculateFallingDuration() / 2);
            badAssHandle.postDelayed(this, GameState.BAD_ASS_SPAWN_DELAY);
        }
    };

    public GamePresenter(GameState gameState) {
        this.gameState = gameState;

        this.syringeHandler = new Handler();
        this.virusHandle = new Handler();
        this.badAssHandle = new Handler();
    }

    /**
     * Add view into this presenter so it can start to communicate.
     *
     * @param view {@link GameView}
     */
    public void takeView(GameView view) {
        this.view = view;
        this.view.showInitialScreen();
    }

    /**
     * Stop spawning and remove view from this presenter.
     */
    public void dropView() {
        // Timers are stopped before the view is dropped, since the runnables call the view and
        // would fail on null.
        stopSpawnTimer();
        this.view = null;
    }

    /**
     * Start a new game session.
     */
    public void startGame() {
        gameState.start();
        view.showGameScreen();
        updateGameState();
        startSpawnTimer();
    }

    /**
     * Start all {@link com.bribemex.game.model.Target} spawn timers.
     */
    private void startSpawnTimer() {
        startSyringeSpawnTimer();
        startVirusSpawnTimer();
    }

    private void startSyringeSpawnTimer() {
        syringeHandler.postDelayed(spawnSyringeRunnable, GameState.FIRST_SYRINGE_SPAWN_DELAY);
    }

    private void startVirusSpawnTimer() {
        virusHandle.postDelayed(spawnVirusRunnable, GameState.FIRST_VIRUS_SPAWN_DELAY);
        badAssHandle.postDelayed(spawnBadAssRunnable, GameState.BAD_ASS_SPAWN_DELAY);
    }

    /**
     * Stop all {@link com.bribemex.game.model.Target} spawn timers.
     */
    private void stopSpawnTimer() {
        syringeHandler.removeCallbacks(spawnSyringeRunnable);
        virusHandle.removeCallbacks(spawnVirusRunnable);
        badAssHandle.removeCallbacks(spawnBadAssRunnable);
    }

    /**
     * Restart the game
     */
    public void restartGame() {
        gameState.restart();
        view.showInitialScreen();
    }

    /**
     * This method will be invoked when user caught the {@link com.bribemex.game.model.FallingObject}
     * with {@link com.bribemex.game.model.Player}.
     *
     * @param fallingObject {@link com.bribemex.game.model.FallingObject}
     */
    public void objectCaught(final FallingObject fallingObject) {
        // Catches after game over or before start are ignored.
        if (gameState.getState() == GameState.STATE_STARTED) {
            if (fallingObject.isGood()) {
                gameState.addPoint(fallingObject.getPoints());
                view.showPositiveEffect(fallingObject.getPoints());
            } else {
                gameState.addStrike(fallingObject.getPoints());
                view.showNegativeEffect(fallingObject.getPoints());
            }

            updateGameState();
        }
    }

    /**
     * This method will be invoked when {@link com.bribemex.game.model.FallingObject}
     * reached the bottom of the screen.
     *
     * @param fallingObject {@link com.bribemex.game.model.FallingObject}
     */
    public void objectHitFloor(final FallingObject fallingObject) {
        if (gameState.getState() == GameState.STATE_STARTED
                && fallingObject.isGood()) {
            // A missed good object always costs one life, whatever its points.
            gameState.addStrike(1);
            view.showNegativeEffect(fallingObject.getPoints());
            updateGameState();
        }
    }

    /**
     * Update views based on case
     */
    private void updateGameState() {
        // isGameOver also switches the state to STATE_OVER, so it must be checked before further
        // catches are processed.
        if (gameState.isGameOver()) {
            stopSpawnTimer();
            view.showGameOverScreen(gameState.getPoints());
        } else {
            view.updatePoints(gameState.getPoints());
            view.updateLives(gameState.getLivesRemaining());
        }
    }

    /**
     * Calculate {@link com.bribemex.game.model.FallingObject} falling duration based on
     * points gained by player.
     *
     * @return milliseconds duration.
     */
    private int calculateFallingDuration() {
        // Five seconds minus 0.2 per level, never below one; level 10 gives 3000 ms.
        double seconds = Math.max(1, 5.0 - (gameState.getDifficultyLvl() * 0.2));
        return (int) (seconds * 1000);
    }

    /**
     * Calculate {@link com.bribemex.game.model.FallingObject} good item spawn duration based on
     * difficulty level.
     *
     * @return milliseconds duration.
     */
    private int goodItemSpawnInterval() {
        int difficultLvl = gameState.getDifficultyLvl();

        // The intervals grow with level; the third branch repeats the second range, so levels
        // above 8 fall to 6500.
        if (isBetween(difficultLvl, 0, 5)) {
            return 3500;
        } else if (isBetween(difficultLvl, 6, 8)) {
            return 4500;
        } else if (isBetween(difficultLvl, 6, 8)) {
            return 5500;
        } else {
            return 6500;
        }
    }

    /**
     * Calculate {@link com.bribemex.game.model.FallingObject} bad item spawn duration based on
     * difficulty level.
     *
     * @return milliseconds duration.
     */
    private int badItemSpawnInterval() {
        // Two seconds minus 0.2 per level, with a 100 ms floor; level 5 gives 1000 ms.
        double seconds = Math.max(0.1, 2.0 - (gameState.getDifficultyLvl() * 0.2));
        return (int) (seconds * 1000);
    }

    private boolean isBetween(int x, int lowerLimit, int upperLimit) {
        return lowerLimit <= x && x <= upperLimit;
    }
}
