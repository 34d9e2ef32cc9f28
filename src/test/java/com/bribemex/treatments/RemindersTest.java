/*
 * Drives the app under Robolectric through setting reminders, firing them, setting them again
 * after boot, the one-time scheduling of existing birthdays and the home screen widget. The shadow
 * alarm, notification and widget managers check each result. Each test stores users in the shared
 * AppSettings singleton with stored(). It then triggers app code (a settings click, a fired alarm,
 * a broadcast, a widget click) and reads back both the scheduled alarms and the lists kept on the
 * stored users. Settings are cleared before and after each test, so no user or current id carries
 * over.
 */
package com.bribemex.treatments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bribemex.treatments.data.User;
import com.bribemex.treatments.screens.MainActivity;
import com.bribemex.treatments.screens.SplashActivity;
import com.bribemex.treatments.utils.AppSettings;
import com.bribemex.treatments.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reminders (NotificationScheduler -> AlarmManager -> AlarmReceiver), after reboot
 * (BootReceiver), existing birthdays (App.scheduleExistingBirthdays) and the home screen widget.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest
{
    private App app;
    private AlarmManager alarmManager;
    /**
     * Shadow of alarmManager: it lists the alarms set through the real manager and can fire them,
     * and cancelling through alarmManager takes them out of this list, as the cancel-then-check
     * steps below rely on.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp()
    {
        app = (App) RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        alarms = shadowOf(alarmManager);
        // Cleared here as well as after each test, so a test starts empty even when an earlier
        // test class left users behind.
        clearSettings();
    }

    /** AppSettings is a static singleton that outlives each test's App: no users before or after. */
    @After
    public void clearSettings()
    {
        AppSettings.getInstance().clearAll();
    }

    /** The settings switch clears and sets the reminders, each listed on the stored user. */
    @Test
    public void remindersSwitchSetsAlarmsListedOnUser()
    {
        // Ann's reminders are set before the screen opens, so the switch starts on and its first
        // click turns them off; Bob is stored but never scheduled here, so the empty-alarm check
        // covers every alarm.
        User ann = stored("Ann", 10, null);
        ann.setScheduledNotifications();
        User bob = stored("Bob", 10, null);
        AppSettings.getInstance().setCurrentUserId(ann.id);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_settings).performClick();
        View toggle = main.findViewById(R.id.fragment_settings_sw_notifications_pre);

        // Turning off must cancel Ann's alarms, clear her flag and empty her list, all read back
        // by id from the stored copy.
        toggle.performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(AppSettings.getInstance().getUser(ann.id).remindersEnabled);
        assertTrue(AppSettings.getInstance().getUser(ann.id).scheduledNotifications.isEmpty());

        // on: 3 days before, the day before, the day and the day after, as "heading_message"
        toggle.performClick();
        List<String> listed = AppSettings.getInstance().getUser(ann.id).scheduledNotifications;
        assertEquals(4, listed.size());
        // Every alarm at this point is Ann's, so each one must match a listed entry: its trigger
        // time formatted by getFormattedDateWithTime, an underscore, then the alarm's text extra.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
        {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(app.getString(R.string.notif_reminder_title), intent.getStringExtra("arg_notification_title"));
            assertTrue(listed.contains(DateUtils.getFormattedDateWithTime(new Date(alarm.triggerAtTime)) + "_"
                    + intent.getStringExtra("arg_notification_text")));
        }
        // With the due date 10 days ahead, the due-day entry falls on day 10 at 9:00; the other
        // three fall on days 7, 9 and 11.
        assertTrue(listed.contains(at9(10) + "_" + app.getString(R.string.notif_due_today)));

        // a second user's alarms add to these (ids differ); a hand-set appointment has its own
        // wording and no overdue reminder
        bob.isDueDateEdited = true;
        bob.setScheduledNotifications();
        // 7 is Ann's 4 plus Bob's 3, so setting Bob's alarms replaced none of Ann's.
        assertEquals(7, alarms.getScheduledAlarms().size());
        listed = AppSettings.getInstance().getUser(bob.id).scheduledNotifications;
        assertEquals(3, listed.size());
        // Bob's due day is also day 10, so the appointment wording stands where notif_due_today
        // stood for Ann.
        assertTrue(listed.contains(at9(10) + "_" + app.getString(R.string.notif_appt_today)));
    }

    /** A fired reminder posts the user's notification, which opens MainActivity for it. */
    @Test
    public void firedReminderPostsNotificationOpeningMainForUser()
    {
        User ann = stored("Ann", 10, null);
        ann.setScheduledNotifications();
        // The next alarm is the earliest one, 3 days before the due date, which is why the
        // expected text is notif_due_soon with 3.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Runs the work queued on the main looper before the notification is read.
        ShadowLooper.idleMainLooper();

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notif_reminder_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.notif_due_soon, 3), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue("avatar", n.getLargeIcon() != null);
        // The content intent must target MainActivity and carry Ann's id as arg_user_id; the
        // default of -1 shows a missing extra.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ann.id, open.getIntExtra("arg_user_id", -1));
    }

    /** A birthday alarm that fires (the birthday was yesterday) sets next year's. */
    @Test
    public void firedBirthdayAlarmSetsNextYears()
    {
        // Day moved before year: yesterday's month and day, 20 years back.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.DAY_OF_YEAR, -1);
        birthday.add(Calendar.YEAR, -20);
        User ann = stored("Ann", 10, birthday.getTime());
        ann.setBirthdayNotifications();
        // Fires the earliest alarm, the birthday one from setBirthdayNotifications, which must
        // post the greeting and set the next alarm.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notif_birthday_title, "Ann"), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertTrue(shadowOf(next.operation).getSavedIntent().getBooleanExtra("arg_is_birthday", false));
        // Expected trigger: yesterday's date one year on, at 9:00 via nine(); both sides are
        // compared as formatted strings, so only the fields the format prints count.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, -1);
        expected.add(Calendar.YEAR, 1);
        assertEquals(DateUtils.getFormattedDateWithTime(nine(expected)), DateUtils.getFormattedDateWithTime(new Date(next.triggerAtTime)));
    }

    /** BOOT_COMPLETED reaches BootReceiver, which sets every user's alarms and widget again. */
    @Test
    public void bootSetsEveryUsersRemindersAndWidgetsAgain()
    {
        User ann = stored("Ann", 10, null);
        User bob = stored("Bob", 10, null);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // createWidget adds a widget of this provider and layout and returns its id, which is then
        // stored on Bob so the boot handling can find his widget.
        int widget = shadowOf(widgets).createWidget(ReminderWidget.class, R.layout.reminder_widget);
        bob.widgetId = widget;
        // updateUser writes the changed widgetId into the stored copy; it returns false for an id
        // that is not stored.
        assertTrue(AppSettings.getInstance().updateUser(bob));
        ann.setScheduledNotifications();
        bob.setScheduledNotifications();
        // a reboot loses the alarms
        for (ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms()))
        {
            // The loop walks a copy because each cancel removes the alarm from the shadow's list.
            alarmManager.cancel(alarm.operation);
        }

        // Broadcast through the app context; idling the main looper lets the receiver's work
        // finish before the checks.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // 8 is 4 per user, so both users' alarms come back and Ann's list again holds 4 entries.
        assertEquals(8, alarms.getScheduledAlarms().size());
        assertEquals(4, AppSettings.getInstance().getUser(ann.id).scheduledNotifications.size());
        // Bob is due in 10 days, so his widget shows the due label in green.
        View view = shadowOf(widgets).getViewFor(widget);
        assertEquals("Bob", text(view, R.id.appwidget_name));
        assertEquals(app.getString(R.string.injection_due), text(view, R.id.appwidget_label));
        assertEquals(ContextCompat.getColor(app, R.color.rhd_green), ((TextView) view.findViewById(R.id.appwidget_date)).getCurrentTextColor());
    }

    /** Once, each stored user with a birthday gets its next birthday alarm; the flag is cleared. */
    @Test
    public void existingBirthdaysScheduledOnce()
    {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.add(Calendar.YEAR, -28); // keeps a leap day
        User ann = stored("Ann", 10, tomorrow.getTime());
        // Bob's birthday is 100 days after Ann's; Cy has no date of birth and must get no alarm.
        tomorrow.add(Calendar.DAY_OF_YEAR, 100);
        User bob = stored("Bob", 10, tomorrow.getTime());
        stored("Cy", 10, null);
        // The flag starts set on empty settings, as on a fresh install.
        assertTrue(AppSettings.getInstance().shouldScheduleExistingBirthdays());

        app.scheduleExistingBirthdays();
        List<ScheduledAlarm> set = alarms.getScheduledAlarms();
        // Two alarms, Ann's and Bob's and none for Cy; the test expects Ann's, tomorrow, first.
        assertEquals(2, set.size());
        Intent first = shadowOf(set.get(0).operation).getSavedIntent();
        assertEquals(ann.id, first.getIntExtra("arg_user_id", -1));
        assertTrue(first.getBooleanExtra("arg_is_birthday", false));
        // Within 2 days (2 × 24 × 3600 × 1000 = 172,800,000 ms) of now, so it is tomorrow's date
        // and not a later year's.
        assertTrue("tomorrow", set.get(0).triggerAtTime - System.currentTimeMillis() < 2 * 24 * 3600 * 1000L);
        assertEquals(bob.id, shadowOf(set.get(1).operation).getSavedIntent().getIntExtra("arg_user_id", -1));
        assertFalse(AppSettings.getInstance().shouldScheduleExistingBirthdays());

        // Both alarms are cancelled so a second call shows whether anything is set again; with the
        // flag now cleared, nothing is.
        alarmManager.cancel(set.get(0).operation);
        alarmManager.cancel(set.get(1).operation);
        app.scheduleExistingBirthdays();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** A widget configured for a user shows it (late in red) and opens MainActivity for it. */
    @Test
    public void widgetConfiguredForUserShowsItAndOpensMainForIt()
    {
        stored("Ann", 10, null);
        User bob = stored("Bob", -5, null);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(ReminderWidget.class, R.layout.reminder_widget);
        // A fresh widget has no stored user with its id, so it shows user_not_found.
        assertEquals(app.getString(R.string.user_not_found), text(shadowOf(widgets).getViewFor(widget), R.id.appwidget_name));

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        // The configure intent carries the widget id, as a launcher would send it.
        WidgetConfigActivity config = Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();
        ShadowLooper.idleMainLooper();
        ((ListView) config.findViewById(R.id.widgetconfig_list)).getChildAt(1).performClick();
        // Clicking row 1 picks the second stored user, Bob; the activity must end with RESULT_OK
        // and return the same widget id.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widget, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(widget, AppSettings.getInstance().getUser(bob.id).widgetId);
        View view = shadowOf(widgets).getViewFor(widget);
        assertEquals("Bob", text(view, R.id.appwidget_name));
        // Bob is 5 days late, so the label is injection_late and the date is red, unlike the green
        // due state in the boot test.
        assertEquals(app.getString(R.string.injection_late), text(view, R.id.appwidget_label));
        assertEquals(ContextCompat.getColor(app, R.color.rhd_red), ((TextView) view.findViewById(R.id.appwidget_date)).getCurrentTextColor());

        // A click on the widget image must start an activity with Bob's id as arg_user_id.
        view.findViewById(R.id.appwidget_image).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(bob.id, open.getIntExtra("arg_user_id", -1));
        // MainActivity opened with that intent makes Bob the current user, then finishes and
        // restarts through SplashActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(bob.id, AppSettings.getInstance().getCurrentUser().id);
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Stores a user due dueInDays from now at the current time of day, with dob as given (null for
     * none); the tests later read u.id, and addNewUser must return a positive result.
     */
    private static User stored(String name, int dueInDays, Date dob)
    {
        User u = new User();
        u.fname = name;
        u.gender = "Male";
        u.avatarBaseFile = "file:///android_asset/store/avatars/avatar_m_1.png";
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, dueInDays);
        u.nextDueDate = due.getTime();
        u.dob = dob;
        assertTrue(AppSettings.getInstance().addNewUser(u) > 0);
        return u;
    }

    /**
     * Formats the date daysFromNow at 9:00 the same way the reminder lists do, so entries can be
     * compared as strings.
     */
    private static String at9(int daysFromNow)
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, daysFromNow);
        return DateUtils.getFormattedDateWithTime(nine(c));
    }

    /**
     * Sets c to 9:00 in place and returns its Date; seconds and milliseconds keep the current
     * values.
     */
    private static Date nine(Calendar c)
    {
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        return c.getTime();
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
