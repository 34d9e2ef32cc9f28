/*
 * Hosts a catch-the-falling-objects game as the GameView for a GamePresenter. onCreateView binds
 * views with ButterKnife, creates a new GameState and presenter, and loads four sounds into a
 * SoundPool. onResume attaches this view to the presenter and, after layout, stores the game area
 * size in GameObjectUtil and starts the clouds. The presenter drives screens, lives, points,
 * spawns and effects through the GameView callbacks. Start and restart clicks go back to the
 * presenter, and each spawned Target reports a catch or a floor hit through fallingObjectListener.
 * At game over the points are added to the current user's accountBalance.
 */
package com.bribemex.treatments.fragments;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bribemex.game.GameObjectUtil;
import com.bribemex.game.LivesView;
import com.bribemex.game.game.GamePresenter;
import com.bribemex.game.game.GameView;
import com.bribemex.game.model.FallingObject;
import com.bribemex.game.model.GameState;
import com.bribemex.game.model.Player;
import com.bribemex.game.model.Target;
import com.bribemex.treatments.R;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.utils.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class GameFragment extends BaseFragment implements GameView, View.OnClickListener {

    @BindColor(R.color.transparent)
    int transparent;

    @BindColor(R.color.negativeEffectRed)
    int red;

    /**
     * Kept from ButterKnife.bind and released in onDestroy, after which the bound views are null.
     */
    private Unbinder unbinder;

    @BindView(R.id.cloud_1)
    ImageView cloud1;
    @BindView(R.id.cloud_2)
    ImageView cloud2;
    @BindView(R.id.cloud_3)
    ImageView cloud3;

    @BindView(R.id.game_screen_container)
    RelativeLayout gameScreen;

    @BindView(R.id.initiate_screen_container)
    LinearLayout initialScreen;

    @BindView(R.id.over_screen_container)
    LinearLayout overScreen;

    @BindView(R.id.livesView)
    LivesView livesView;

    @BindView(R.id.points_textView)
    TextView pointsText;

    @BindView(R.id.final_points_textView)
    TextView finalPointsText;

    @BindView(R.id.start_button)
    Button startButton;

    @BindView(R.id.restart_button)
    Button restartButton;

    @BindView(R.id.player)
    Player player;

    private GamePresenter presenter;

    /**
     * Tracks the targets on screen so game over can remove them. Entries leave this list when they
     * are caught or hit the floor.
     */
    private List<FallingObject> fallingObjects = new ArrayList<>();

    /**
     * Stays null until the page is first reported visible. While it is null, the points from a
     * game are not credited.
     */
    private User currentUser;

    /**
     * Sound ids from SoundPool.load. Slots 0 and 1 hold the negative sounds, 2 and 3 the positive
     * ones.
     */
    private int[] soundEffects = new int[4];
    private SoundPool soundPool;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_game, container, false);
        unbinder = ButterKnife.bind(this, v);

        GameState gameState = new GameState();
        // Each view creation gets a new GameState and presenter, so game progress does not survive
        // recreating the view.
        presenter = new GamePresenter(gameState);

        // Up to 10 sounds can play at once. A pool from an earlier view of this fragment is
        // released first.
        if (soundPool != null) soundPool.release();
        // SoundPool arguments: at most 10 streams, the music stream, and quality 0. Each load uses
        // priority 1.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,0);
        soundEffects[0] = soundPool.load(getActivity(), R.raw.game_sound_bad, 1);
        soundEffects[1] = soundPool.load(getActivity(), R.raw.game_sound_superbad, 1);
        soundEffects[2] = soundPool.load(getActivity(), R.raw.game_sound_good, 1);
        soundEffects[3] = soundPool.load(getActivity(), R.raw.game_sound_good_2, 1);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with dropView in onDestroy.
        presenter.takeView(this);
        // Registers a layout listener on each resume. It removes itself after its first call, so
        // each resume measures once and restarts the clouds.
        checkGameArea();
    }

    @Override
    public void onDestroy() {
        soundPool.release();
        presenter.dropView();
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void onViewPagerScrolled(boolean isVisible) {
        if(isVisible) {
            currentUser = AppSettings.getInstance().getCurrentUser();
        }
    }

    @Override
    public void showInitialScreen() {
        overScreen.setVisibility(View.INVISIBLE);
        // Each screen turns on only its own button's listener, so a click on the hidden screen's
        // button does nothing.
        restartButton.setOnClickListener(null);
        initialScreen.setVisibility(View.VISIBLE);
        startButton.setOnClickListener(this);
    }

    @Override
    public void showGameScreen() {
        initialScreen.setVisibility(View.INVISIBLE);
        startButton.setOnClickListener(null);
        livesView.reset();
        gameScreen.setVisibility(View.VISIBLE);
        player.enable(true);
    }

    @Override
    public void showGameOverScreen(int points) {
        player.enable(false);
        // Calls remove on every remaining target, then empties the list so a restart begins with
        // no targets.
        for(FallingObject target: fallingObjects) {
            target.remove();
        }
        fallingObjects.clear();
        gameScreen.setVisibility(View.INVISIBLE);

        if (currentUser != null) {
            // For example, a balance of 40 and a final score of 12 gives 52, which is then passed
            // to AppSettings.updateUser.
            currentUser.accountBalance += points;
            AppSettings.getInstance().updateUser(currentUser);
        }

        overScreen.setVisibility(View.VISIBLE);
        restartButton.setOnClickListener(this);
        finalPointsText.setText(String.valueOf(points));
    }

    @Override
    public void showPositiveEffect(final int points) {
        // The work is posted to the UI thread, so playing sounds and changing views happen there
        // whichever thread calls this. getActivity() must not be null.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One point plays the first good sound; any other amount plays the second.
                if(points == 1) {
                    playSound(soundEffects[2]);
                } else {
                    playSound(soundEffects[3]);
                }
            }
        });
    }

    @Override
    public void showNegativeEffect(final int points) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The background flashes red, and the Handler below sets it back to transparent
                // after 200 ms.
                gameScreen.setBackgroundColor(red);
                // Five points plays the "superbad" sound; any other amount plays the plain bad
                // one.
                if(points == 5) {
                    playSound(soundEffects[1]);
                } else {
                    playSound(soundEffects[0]);
                }
                // Created inside the UI-thread runnable, so the reset also runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been unbound since the flash began.
                        if (gameScreen != null) gameScreen.setBackgroundColor(transparent);
                    }
                }, 200);
            }
        });
    }


    @Override
    public void updateLives(int lives) {
        livesView.updateLives(lives);
    }

    @Override
    public void updatePoints(int points) {
        pointsText.setText(String.valueOf(points));
    }

    @Override
    public void spawnFallingObject(boolean isGood, int points, int fallingDuration) {
        Target target = new Target(getContext(), isGood, points, player);
        // The target is added to the layout and the list before it is placed at a random top
        // position and started.
        gameScreen.addView(target);
        fallingObjects.add(target);
        target.updatePosition(GameObjectUtil.getRandomPositionOnTop(getActivity()));
        // The listener is set before spawn so that catch and floor events reach the presenter.
        target.setFallingObjectListener(fallingObjectListener);
        target.spawn(fallingDuration);
    }

    @Override
    public void onClick(View v) {
        // Only the start and restart buttons are handled.
        switch(v.getId()) {
            case R.id.start_button:
                presenter.startGame();
                break;
            case R.id.restart_button:
                presenter.restartGame();
                break;
        }
    }

    private void checkGameArea() {
        gameScreen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                // Removes itself so this runs once per registration. The width and height are read
                // after layout, when they are known.
                gameScreen.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                GameObjectUtil.gameAreaHeight = gameScreen.getHeight();
                GameObjectUtil.gameAreaWidth = gameScreen.getWidth();

                // start the clouds once the width and height are gathered
                animateCloud();
            }
        });
    }

    private void animateCloud() {
        GameObjectUtil.moveLeft(cloud1, 165000);
        GameObjectUtil.moveLeft(cloud2, 120000);
        GameObjectUtil.moveLeft(cloud3, 240000);
    }

    FallingObject.FallingObjectListener fallingObjectListener = new FallingObject.FallingObjectListener() {
        @Override
        public void onCollided(FallingObject object) {
            presenter.objectCaught(object);
            // The object is dropped from the list after the presenter has handled it, so game over
            // won't remove it again.
            fallingObjects.remove(object);
        }

        @Override
        public void onHitFloor(FallingObject object) {
            presenter.objectHitFloor(object);
            fallingObjects.remove(object);
        }
    };

    private void playSound(int soundId) {
        if(soundPool != null) {
            // SoundPool.play arguments: full left and right volume, priority 1, loop 0 (play once)
            // and rate 1 (normal speed).
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }
}
