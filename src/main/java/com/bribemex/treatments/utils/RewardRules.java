package com.bribemex.treatments.utils;

import android.content.res.Resources;
import android.support.annotation.Nullable;

import com.bribemex.treatments.R;

import java.util.Date;

/**
 * Works out the points for a logged injection. The rule: an injection on or before its due date
 * is on time and earns ON_TIME_REWARD, a later one earns LATE_REWARD, and the very first log
 * earns FIRST_LOG_REWARD whatever its date. Call calculateReward before reading the results.
 */
public class RewardRules
{
    public static final int FIRST_LOG_REWARD = 20;
    public static final int ON_TIME_REWARD = 20;
    public static final int LATE_REWARD = 10;

    /**
     * These hold the last calculation. Before any call they read 0 and an empty message.
     */
    private int mDiff = 0;
    private int mReward = 0;
    private String mMessage = "";

    /**
     * @param prevDate      the previous injection, or null when there is none
     * @param nextDueDate   the due date the injection answers; null counts as on time
     */
    public void calculateReward(Resources res, boolean isFirstLogEvent, @Nullable Date prevDate,
                                Date injectionDate, @Nullable Date nextDueDate)
    {
        // Due date minus injection date. Two days early gives 2 and three days late gives -3. No
        // due date gives 0, which counts as on time.
        mDiff = nextDueDate == null ? 0 : DateUtils.calculateDiffDays(nextDueDate, injectionDate);

        // A first log is rewarded as such even when it is late.
        if (isFirstLogEvent)
        {
            mReward = FIRST_LOG_REWARD;
            mMessage = res.getString(R.string.reward_first_log);
        }
        else if (mDiff >= 0)
        {
            mReward = ON_TIME_REWARD;
            mMessage = res.getString(R.string.reward_on_time);
        }
        else
        {
            mReward = LATE_REWARD;
            mMessage = res.getString(R.string.reward_late);
        }
    }

    /**
     * Days the injection came before its due date: 0 or more is on time, negative is late.
     */
    public int getDiff()
    {
        return mDiff;
    }

    public int getReward()
    {
        return mReward;
    }

    public String getMessage()
    {
        return mMessage;
    }
}
