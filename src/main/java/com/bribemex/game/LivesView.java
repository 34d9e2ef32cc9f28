package com.bribemex.game;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Contains a row of image which represent how many lives remaining whitin the game session.
 * When user got zero lives, the game session is over.
 *
 */
public class LivesView extends LinearLayout {

    /**
     * Must match the number of life images the layout provides.
     */
    private static final int MAX = 5;
    private ImageView[] lives;

    public LivesView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        lives = new ImageView[MAX];
        setupView();
    }

    /**
     * Updates lives image according to given number of available lives.
     * @param numberOfLives lives remaining
     */
    public void updateLives(final int numberOfLives) {
        // Values above MAX are clamped; zero or negative values turn every image off.
        int remain = numberOfLives;

        if (numberOfLives > MAX) {
            remain = MAX;
        }

        for (int i = 0; i < MAX; i++) {
            int resId;

            if (remain > 0) {
                resId = R.drawable.life_on;
                remain--;
            } else {
                resId = R.drawable.life_off;
            }

            lives[i].setImageResource(resId);
        }
    }

    /**
     * Resets lives.
     */
    public void reset() {
        updateLives(MAX);
    }

    /**
     * Private method to instantiate required view.
     */
    private void setupView() {
        // Must run before the lookups below, which find the images inflated here.
        inflate(getContext(), R.layout.layout_lives, this);

        lives[0] = (ImageView) findViewById(R.id.live_1);
        lives[1] = (ImageView) findViewById(R.id.live_2);
        lives[2] = (ImageView) findViewById(R.id.live_3);
        lives[3] = (ImageView) findViewById(R.id.live_4);
        lives[4] = (ImageView) findViewById(R.id.live_5);
    }
}
