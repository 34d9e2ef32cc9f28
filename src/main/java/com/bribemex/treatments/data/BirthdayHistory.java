/*
 * Records the dates on which a user received a birthday bonus, serialized by Gson under the keys
 * given in the annotations. User appends a date after granting a bonus and later asks whether the
 * current year already has one.
 */
package com.bribemex.treatments.data;

import com.google.gson.annotations.SerializedName;
import com.rw.androidutils.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class BirthdayHistory {
    @SerializedName("UserId")
    private String userId;

    /**
     * Dates are kept in the order they were appended, and hasReceivedBonus relies on the newest
     * one being last.
     */
    @SerializedName("Bonus History")
    private LinkedList<Date> birthdayBonusHistory;

    public BirthdayHistory(User user) {
        this.userId = String.valueOf(user.id);
        birthdayBonusHistory = new LinkedList<>();
    }

    public String getUserId() {
        return userId;
    }

    public boolean hasReceivedBonus(int year) {
        if (birthdayBonusHistory.size() == 0) {
            // No birthday history at all
            return false;
        }

        Calendar lastDate = Calendar.getInstance();
        lastDate.setTime(birthdayBonusHistory.getLast());
        if (lastDate.get(Calendar.YEAR) == year) {
            Log.e("User has received birthday bonus this year!");
            return true;
        }

        return false;
    }

    public void addBirthdayBonusHistory(Calendar calendar) {
        birthdayBonusHistory.add(calendar.getTime());
    }
}
