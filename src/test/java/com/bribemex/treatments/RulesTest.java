/*
 * Checks under Robolectric the app's rules that need no alarms: calendar-day arithmetic in
 * DateUtils, RewardRules amounts and messages, on-time streaks, bonus crediting, the yearly
 * birthday bonus, user storage in AppSettings, Deserializer on bad input, and the birthday dialog
 * MainActivity shows. Most tests build users with storedUser(), which adds them to the shared
 * AppSettings singleton, or build injection lists newest first with history(); fromToday() and
 * at() build the dates. clearSettings runs before and after each test, so stored users and the
 * current id never carry over.
 */
package com.bribemex.treatments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.TextView;

import com.bribemex.treatments.data.Injection;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.dialogs.GenericBonusDialog;
import com.bribemex.treatments.screens.MainActivity;
import com.bribemex.treatments.utils.AppSettings;
import com.bribemex.treatments.utils.DateUtils;
import com.bribemex.treatments.utils.Deserializer;
import com.bribemex.treatments.utils.RewardRules;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

import static java.util.Calendar.DECEMBER;
import static java.util.Calendar.FEBRUARY;
import static java.util.Calendar.JANUARY;
import static java.util.Calendar.MARCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the app rests on (dates, rewards, streaks, bonuses, birthdays, stored users) and
 * the birthday bonus shown by MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
    // AppSettings is a process-wide singleton that outlives each test's Application: start and
    // leave it empty, as on a fresh install.
    @Before
    @After
    public void clearSettings()
    {
        AppSettings.getInstance().clearAll();
    }

    @Test
    public void dateRulesCountWholeCalendarDays()
    {
        // Calendar days, not 24-hour spans: 00:01 tomorrow minus 23:59 today is 2 minutes apart
        // yet counts 1, while 00:01 and 23:59 on one day count 0; the result is first date minus
        // second.
        assertEquals(1, DateUtils.calculateDiffDays(fromToday(1, 0, 1), fromToday(0, 23, 59)));
        assertEquals(0, DateUtils.calculateDiffDays(fromToday(0, 0, 1), fromToday(0, 23, 59)));
        assertEquals(-1, DateUtils.calculateDiffDays(fromToday(-1, 23, 59), fromToday(0, 0, 1)));
        // Across a month end in a leap year and across a year end, the count stays 1.
        assertEquals(1, DateUtils.calculateDiffDays(at(2024, FEBRUARY, 1, 0, 1), at(2024, JANUARY, 31, 23, 59)));
        assertEquals(1, DateUtils.calculateDiffDays(at(2025, JANUARY, 1, 0, 1), at(2024, DECEMBER, 31, 23, 59)));

        // compareDateWithoutTime is checked only by sign: negative for the earlier day and 0 for
        // the same day at any times.
        assertTrue(DateUtils.compareDateWithoutTime(cal(at(2024, DECEMBER, 31, 23, 59)), cal(at(2025, JANUARY, 1, 0, 1))) < 0);
        assertEquals(0, DateUtils.compareDateWithoutTime(cal(at(2024, MARCH, 5, 0, 1)), cal(at(2024, MARCH, 5, 23, 59))));
        assertTrue(DateUtils.compareDateWithoutTime(cal(at(2025, JANUARY, 1, 0, 1)), cal(at(2024, DECEMBER, 31, 23, 59))) > 0);

        // 28 days after the injection, whatever the old due date was
        Date next = DateUtils.calculateNextDueDate(at(2024, DECEMBER, 1, 9, 0), at(2024, DECEMBER, 20, 15, 0));
        // Dec 20 plus 28 days is 11 days to Dec 31 and then 17 into January, so Jan 17; neither
        // the 15:00 time nor the Dec 1 due date changes it.
        assertEquals(0, DateUtils.compareDateWithoutTime(cal(next), cal(at(2025, JANUARY, 17, 0, 0))));

        // Only checks that a null date is not rendered as the dd_mm_yyyy placeholder string.
        String placeholder = RuntimeEnvironment.getApplication().getString(R.string.dd_mm_yyyy);
        assertNotEquals(placeholder, DateUtils.getFormattedDate(null));

        User user = new User();
        // For yesterday, today and tomorrow, at both 00:00 and 23:59, getDaysToNextInjection must
        // return -1, 0 and 1 whatever the hour.
        for (int days = -1; days <= 1; days++)
        {
            for (int hour : new int[]{0, 23})
            {
                user.nextDueDate = fromToday(days, hour, hour == 0 ? 0 : 59);
                assertEquals(days, user.getDaysToNextInjection());
            }
        }
    }

    @Test
    public void rewardsForFirstOnTimeAndLateLogs()
    {
        // Due Mar 10, with the previous injection on Feb 11; the first log has no previous date
        // and falls 2 days after the due date.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Date prev = at(2024, FEBRUARY, 11, 10, 0);
        Date due = at(2024, MARCH, 10, 9, 0);
        RewardRules first = reward(res, true, null, at(2024, MARCH, 12, 18, 0), due);
        RewardRules dueDay = reward(res, false, prev, at(2024, MARCH, 10, 18, 0), due);
        RewardRules early = reward(res, false, prev, at(2024, MARCH, 7, 8, 0), due);
        RewardRules late = reward(res, false, prev, at(2024, MARCH, 11, 0, 1), due);

        // getDiff counts days before the due date: Mar 7 gives 3, the due day gives 0, and Mar 11
        // at 00:01, one minute past midnight, already gives -1.
        assertEquals(0, dueDay.getDiff());
        assertEquals(3, early.getDiff());
        assertEquals(-1, late.getDiff());
        // Late and first logs still earn points, but an early log pays no more than one on the due
        // day.
        assertTrue(first.getReward() > 0);
        assertTrue(late.getReward() > 0);
        assertTrue(dueDay.getReward() > late.getReward());
        assertEquals(dueDay.getReward(), early.getReward());
        assertEquals(res.getString(R.string.reward_first_log), first.getMessage());
        assertEquals(res.getString(R.string.reward_on_time), dueDay.getMessage());
        assertEquals(res.getString(R.string.reward_on_time), early.getMessage());
        assertEquals(res.getString(R.string.reward_late), late.getMessage());
        // The first, on-time and late messages are three different strings.
        assertEquals(3, new HashSet<>(Arrays.asList(first.getMessage(), dueDay.getMessage(), late.getMessage())).size());
    }

    @Test
    public void onTimeStreaksCountFromTheNewestInjection()
    {
        // Diffs are days before the due date, newest first, with 0 and above counting as on time;
        // the asserted results are 3, 5 and 10 for runs of that length from the newest, and 0 for
        // runs of 4 or 2 or a late newest entry.
        assertEquals(3, streak(0, 2, 0));
        assertEquals(0, streak(1, 1, 1, 1));
        assertEquals(5, streak(1, 1, 1, 1, 1));
        assertEquals(10, streak(1, 1, 1, 1, 1, 1, 1, 1, 1, 1));
        assertEquals("an older late one ends the count", 3, streak(1, 1, 1, -1, 1, 1));
        assertEquals("a late newest one breaks it", 0, streak(-1, 1, 1, 1));
        assertEquals(0, streak(1, 1, -2, 1, 1, 1));
    }

    @Test
    public void bonusDialogsCreditTheStoredUserOnceWhenClosed()
    {
        // Dob 100 days off today, so it is not Kim's birthday; the 3-entry history reaches storage
        // through updateUser before MainActivity reads it.
        User user = storedUser("Kim", 100);
        user.injectionHistory = history(0, 1, 2);
        assertTrue(AppSettings.getInstance().updateUser(user));
        AppSettings.getInstance().setCurrentUserId(user.id);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // Types 1 to 4 credit 50, 100, 75 and 125, so the balance runs 150, 250, 325, 450.
        int balance = 100;
        int[] points = {50, 100, 75, 125};
        for (int type = 1; type <= 4; type++)
        {
            // Each dialog gets a fresh copy read by id, so the check below shows the credit
            // reached the stored user and not just a local object.
            new GenericBonusDialog(main, true, AppSettings.getInstance().getUser(user.id), type).initialize().show();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Type 2 is closed with Back instead of OK; either way of closing must credit exactly
            // once.
            if (type == 2)
            {
                dialog.onBackPressed();
            }
            else
            {
                dialog.findViewById(R.id.ok_button).performClick();
            }
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
            balance += points[type - 1];
            assertEquals("type " + type, balance, AppSettings.getInstance().getUser(user.id).accountBalance);
        }
    }

    @Test
    public void birthdayBonusOncePerYearOnTheBirthdayOnly()
    {
        Context ctx = RuntimeEnvironment.getApplication();
        User bo = storedUser("Bo", 0);
        User cy = storedUser("Cy", 0);
        // Bo's dob is today 28 years ago, so the bonus is due; after it is recorded with today's
        // date it is not.
        assertTrue(bo.shouldGiveBirthdayBonus(ctx));
        bo.receivedBirthdayBonus(ctx, Calendar.getInstance());
        assertFalse(bo.shouldGiveBirthdayBonus(ctx));

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Recorded only last year, and Bo's record is not Cy's, so Cy still qualifies.
        cy.receivedBirthdayBonus(ctx, lastYear);
        assertTrue("last year's bonus and another user's do not count", cy.shouldGiveBirthdayBonus(ctx));
        // A birthday that was yesterday gives no bonus, and neither does a null dob.
        cy.dob = fromToday(-1, 12, 0);
        assertFalse(cy.shouldGiveBirthdayBonus(ctx));
        cy.dob = null;
        assertFalse(cy.shouldGiveBirthdayBonus(ctx));
    }

    @Test
    public void storedUsersAndDeserializer()
    {
        AppSettings settings = AppSettings.getInstance();
        User a = storedUser("Al", 0);
        User b = storedUser("Bea", 0);
        settings.setCurrentUserId(a.id);
        assertNotEquals(a.id, b.id);
        // b's id must not be handed out again after b is removed.
        settings.removeUser(b.id);
        User c = storedUser("Cal", 0);
        assertTrue("ids never repeat", c.id != a.id && c.id != b.id);

        // Changes on the local object reach storage only through updateUser, which returns true
        // for a stored id.
        c.fname = "Cala";
        c.accountBalance = 7;
        assertTrue(settings.updateUser(c));
        assertEquals("Cala", settings.getUser(c.id).fname);
        assertEquals(7, settings.getUser(c.id).accountBalance);
        // b was removed above, so updating it fails.
        assertFalse("unknown id", settings.updateUser(b));

        // Removing the current user leaves no current user.
        settings.removeUser(a.id);
        assertNull(settings.getCurrentUser());
        assertNull(settings.getUser(a.id));

        Deserializer deserializer = new Deserializer();
        // Empty input and truncated JSON both yield an empty list rather than an exception.
        assertTrue(deserializer.deserializeArrayList("", User[].class).isEmpty());
        assertTrue(deserializer.deserializeArrayList("[{\"fname\": ", User[].class).isEmpty());
    }

    // On the birthday MainActivity shows the birthday bonus once, and records it.
    @Test
    public void mainScreenShowsBirthdayBonusOncePerDay()
    {
        // Dob shift 0 makes today Dana's birthday.
        User dana = storedUser("Dana", 0);
        AppSettings.getInstance().setCurrentUserId(dana.id);
        Context ctx = RuntimeEnvironment.getApplication();
        // a launch from her notification restarts through the splash screen, which brings the
        // bonus; the closing screen neither shows nor records it
        Intent fromNotification = new Intent(ctx, MainActivity.class).putExtra("arg_user_id", dana.id);
        // A launch carrying arg_user_id must finish at once, and the bonus is still due
        // afterwards.
        assertTrue(Robolectric.buildActivity(MainActivity.class, fromNotification).setup().get().isFinishing());
        assertTrue(dana.shouldGiveBirthdayBonus(ctx));

        // A plain launch shows exactly one bonus dialog, with Dana's name, and records it.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(1, bonusDialogs().size());
        Dialog dialog = bonusDialogs().get(0);
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.message_textView)).getText().toString();
        assertEquals(ctx.getString(R.string.dialog_birthday_bonus, "Dana"), message);
        assertFalse("history says received", dana.shouldGiveBirthdayBonus(ctx));

        // getShownDialogs keeps every dialog shown in the test, so a count still at 1 means the
        // third launch showed none.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("no new bonus the same day", 1, bonusDialogs().size());
    }

    /**
     * Keeps only shown dialogs that contain bonus_imageView, so other dialogs do not affect the
     * counts.
     */
    private static ArrayList<Dialog> bonusDialogs()
    {
        ArrayList<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
        {
            if (d.findViewById(R.id.bonus_imageView) != null)
            {
                found.add(d);
            }
        }
        return found;
    }

    /**
     * A stored user, as the wizard leaves one: 100 points, due in 10 days; dob some years ago,
     * moved by dobShiftDays from today (28 years keeps Feb 29 a leap day).
     */
    private static User storedUser(String name, int dobShiftDays)
    {
        User user = new User();
        user.fname = name;
        user.gender = "Male";
        user.avatarBaseFile = "file:///android_asset/store/avatars/avatar_m_1.png";
        user.accountBalance = 100;
        user.nextDueDate = fromToday(10, 9, 0);
        // One injection 18 days ago; 18 + 10 = 28 days, matching the due date 10 days ahead.
        user.injectionHistory.add(new Injection(fromToday(-18, 9, 0), 0, 0, true));
        Calendar dob = Calendar.getInstance();
        dob.add(Calendar.YEAR, -28);
        dob.add(Calendar.DAY_OF_YEAR, dobShiftDays);
        user.dob = dob.getTime();
        assertTrue(AppSettings.getInstance().addNewUser(user) > 0);
        return user;
    }

    /**
     * Puts history(diffs) on a fresh, unstored user and returns its checkOnTimeStreaks result.
     */
    private static int streak(int... diffs)
    {
        User user = new User();
        user.injectionHistory = history(diffs);
        return user.checkOnTimeStreaks();
    }

    /**
     * Newest first, a week apart, with the given days before the due date.
     */
    private static ArrayList<Injection> history(int... diffs)
    {
        ArrayList<Injection> list = new ArrayList<>();
        for (int i = 0; i < diffs.length; i++)
        {
            // Entry i is 7 × i days ago at 9:00, so index 0, today, is the newest.
            list.add(new Injection(fromToday(-7 * i, 9, 0), diffs[i], 10, false));
        }
        return list;
    }

    /**
     * Runs calculateReward once on a new RewardRules and returns it for its diff, reward and
     * message.
     */
    private static RewardRules reward(Resources res, boolean first, Date prev, Date injection, Date due)
    {
        RewardRules rules = new RewardRules();
        rules.calculateReward(res, first, prev, injection, due);
        return rules;
    }

    /**
     * Today moved by days, at hour:minute:00; milliseconds keep the current value, so two calls
     * can differ by under a second.
     */
    private static Date fromToday(int days, int hour, int minute)
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }

    private static Date at(int year, int month, int day, int hour, int minute)
    {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field first, seconds and milliseconds included, so the instant is
        // exact; month is 0-based, hence the Calendar month constants.
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTime();
    }

    /**
     * Wraps a Date in a Calendar in the default time zone for compareDateWithoutTime.
     */
    private static Calendar cal(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }
}
