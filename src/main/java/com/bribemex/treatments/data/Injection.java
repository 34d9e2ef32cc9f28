/*
 * Holds one logged injection and the reward it earned.
 */
package com.bribemex.treatments.data;

import android.support.annotation.Nullable;

import java.util.Date;

public class Injection {
    @Nullable
    public Date date = null;
    /**
     * A negative value counts as late when User.checkOnTimeStreaks counts on-time entries, and
     * zero or more counts as on time.
     */
    public int dateDiff = 0;
    public int reward = 0;

    public boolean isLoggedAtUserCreation = false;

    public Injection() {
    }

    public Injection(@Nullable Date d, int dateDiff, int reward, boolean isLoggedAtUserCreation) {
        this.date = d;
        this.dateDiff = dateDiff;
        this.reward = reward;
        this.isLoggedAtUserCreation = isLoggedAtUserCreation;
    }
}
