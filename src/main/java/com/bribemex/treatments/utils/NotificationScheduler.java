package com.bribemex.treatments.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bribemex.treatments.R;
import com.bribemex.treatments.data.User;
import com.rw.androidutils.Log;

import java.util.Calendar;

/**
 * Sets and cancels a user's reminder and birthday alarms; each alarm's broadcast reaches
 * AlarmReceiver, which posts the notification. Reminders fire at REMINDER_HOUR three days before,
 * the day before and on the due day, and for an injection also the day after. Alarm ids are
 * userId * 100 plus a slot, so they never collide between users.
 */
public class NotificationScheduler
{
    private static final int REMINDER_HOUR = 9;
    /**
     * Days before the due date for each slot, where -1 is the day after. The slot index is also
     * the alarm id offset, so reordering this array moves reminders to other ids.
     */
    private static final int[] DAYS_BEFORE_DUE = {3, 1, 0, -1};
    /**
     * Kept apart from slots 0 to 3 so the birthday alarm never replaces a reminder.
     */
    private static final int BIRTHDAY_SLOT = 99;

    private final Context mContext;
    /**
     * Chooses the appointment wording and drops the last (day after) slot.
     */
    private final boolean mIsDueDateEdited;

    public NotificationScheduler(Context context, boolean isDueDateEdited)
    {
        mContext = context;
        mIsDueDateEdited = isDueDateEdited;
    }

    public NotificationScheduler(Context context)
    {
        this(context, false);
    }

    /**
     * Sets the reminders still ahead for the user's due date and lists each on the user as
     * "heading_message"; nothing is set while reminders are off.
     */
    public void createAlarms(User user)
    {
        // Reminders off or no due date: nothing is set, listed or saved.
        if (!user.remindersEnabled || user.nextDueDate == null)
        {
            return;
        }

        // An appointment set by hand has no "overdue" reminder.
        int slots = mIsDueDateEdited ? DAYS_BEFORE_DUE.length - 1 : DAYS_BEFORE_DUE.length;
        for (int slot = 0; slot < slots; slot++)
        {
            Calendar time = Calendar.getInstance();
            time.setTime(user.nextDueDate);
            // The offset is negated, so 3 goes three days back and -1 one day ahead. Example: due
            // 10 Mar gives 7, 9, 10 and 11 Mar at 09:00.
            time.add(Calendar.DAY_OF_YEAR, -DAYS_BEFORE_DUE[slot]);
            time.set(Calendar.HOUR_OF_DAY, REMINDER_HOUR);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            // Times already past are skipped. A due date two days away therefore sets only the 1,
            // 0 and -1 slots.
            if (time.getTimeInMillis() <= System.currentTimeMillis())
            {
                continue;
            }

            String title = mContext.getString(mIsDueDateEdited ? R.string.notif_appt_title : R.string.notif_reminder_title);
            String text = getReminderText(DAYS_BEFORE_DUE[slot]);
            setAlarm(user, slot, time, title, text, false);
            // Entries are added to whatever is already listed; only clearAlarms empties the list.
            user.scheduledNotifications.add(DateUtils.getFormattedDateWithTime(time.getTime()) + "_" + text);
        }
        saveUser(user);
    }

    private String getReminderText(int daysBeforeDue)
    {
        switch (daysBeforeDue)
        {
            case 0:
                return mContext.getString(mIsDueDateEdited ? R.string.notif_appt_today : R.string.notif_due_today);
            case 1:
                return mContext.getString(mIsDueDateEdited ? R.string.notif_appt_tomorrow : R.string.notif_due_tomorrow);
            case -1:
                return mContext.getString(R.string.notif_overdue);
            default:
                // Any other offset, here only 3, fills the day count into the text.
                return mContext.getString(mIsDueDateEdited ? R.string.notif_appt_soon : R.string.notif_due_soon, daysBeforeDue);
        }
    }

    public void clearAlarms(User user)
    {
        // Cancels all four slots whatever was set, so schedules with and without hand-set dates
        // are both cleared. The birthday slot is left alone.
        for (int slot = 0; slot < DAYS_BEFORE_DUE.length; slot++)
        {
            cancelAlarm(user, slot);
        }
        user.scheduledNotifications.clear();
        saveUser(user);
    }

    /**
     * Sets one alarm at REMINDER_HOUR on the user's next birthday; none without a birthday.
     */
    public void createBirthdayAlarms(User user)
    {
        if (user.dob == null)
        {
            return;
        }

        Calendar birthday = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();
        dob.setTime(user.dob);
        // Only the month and day come from the birth date, and the year stays the current one. A
        // lenient Calendar turns 29 Feb into 1 Mar in a non-leap year.
        birthday.set(Calendar.MONTH, dob.get(Calendar.MONTH));
        birthday.set(Calendar.DAY_OF_MONTH, dob.get(Calendar.DAY_OF_MONTH));
        birthday.set(Calendar.HOUR_OF_DAY, REMINDER_HOUR);
        birthday.set(Calendar.MINUTE, 0);
        birthday.set(Calendar.SECOND, 0);
        // A birthday already past today at 09:00 moves to next year.
        if (birthday.getTimeInMillis() <= System.currentTimeMillis())
        {
            birthday.add(Calendar.YEAR, 1);
        }

        setAlarm(user, BIRTHDAY_SLOT, birthday, mContext.getString(R.string.notif_birthday_title, user.fname),
                mContext.getString(R.string.notif_birthday_text), true);
    }

    public void clearBirthdayAlarms(User user)
    {
        cancelAlarm(user, BIRTHDAY_SLOT);
    }

    private void setAlarm(User user, int slot, Calendar time, String title, String text, boolean isBirthday)
    {
        int alarmId = getAlarmId(user, slot);
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.putExtra("arg_user_fname", user.fname);
        intent.putExtra("arg_alarm_time", DateUtils.getFormattedDateWithTime(time.getTime()));
        intent.putExtra("arg_alarm_id", alarmId);
        intent.putExtra("arg_user_id", user.id);
        intent.putExtra("arg_notification_title", title);
        intent.putExtra("arg_notification_text", text);
        intent.putExtra("arg_is_birthday", isBirthday);

        // The request code is the alarm id. Setting an id again replaces the extras
        // (FLAG_UPDATE_CURRENT) and the alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // set is inexact on newer Android versions, so the alarm may arrive later than the
        // requested time.
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
        Log.d("alarm " + alarmId + " set for " + user.fname + " at " + time.getTime());
    }

    private void cancelAlarm(User user, int slot)
    {
        int alarmId = getAlarmId(user, slot);
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        // The lookup matches on request code and intent but not extras. FLAG_NO_CREATE gives null
        // when no such alarm was set, and then nothing is cancelled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, alarmId, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null)
        {
            getAlarmManager().cancel(pendingIntent);
            // Cancelling the PendingIntent as well makes later FLAG_NO_CREATE lookups return null.
            pendingIntent.cancel();
        }
    }

    private static int getAlarmId(User user, int slot)
    {
        // Example: user 7, slot 2 gives 702, and the birthday gives 799.
        return user.id * 100 + slot;
    }

    private AlarmManager getAlarmManager()
    {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Keeps the listed reminders with the stored user; a user not stored yet has nothing to keep.
     */
    private static void saveUser(User user)
    {
        // An id of -1 marks a user that is not stored yet.
        if (user.id != -1 && !AppSettings.getInstance().updateUser(user))
        {
            Log.d("reminders not stored: user " + user.id + " not found");
        }
    }
}
