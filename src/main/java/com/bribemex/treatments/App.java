package com.bribemex.treatments;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.crashlytics.android.Crashlytics;
import com.bribemex.treatments.data.StoreFile;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.utils.AppSettings;
import com.rw.androidutils.Log;
import com.rw.androidutils.Utilities;

import io.fabric.sdk.android.Fabric;

import java.util.MissingResourceException;

/**
 * Application subclass that sets up logging, crash reporting and the stored settings before any
 * screen or widget uses them.
 */
public class App extends Application
{
    private static App instance;

    /**
     * Returns null until onCreate has run, so callers must not use it before the Application is
     * created.
     */
    public static App get()
    {
        return instance;
    }

    public boolean isRHDTestBuild()
    {
        // Defaults to false when the resource cannot be found, so a build without the flag behaves
        // as a normal build.
        boolean ret = false;
        try {
            ret = getResources().getBoolean(R.bool.rhd_test_build);
        }
        catch (MissingResourceException ignored) {}
        return ret;
    }

    /**
     * Cached once in onCreate and not refreshed afterwards, so a later rotation or size change
     * keeps the old width.
     */
    private int displayWidth = 0;

    @Override
    public void onCreate()
	{
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        Log.setTag("RHD");
		Log.d("initialize");
        Log.enable();
        // Must be set before the stores are initialized, in case they reach the App through get()
        // while starting up.
        instance = this;
        StoreFile.initialize(this);
        AppSettings.initialize(this);
        scheduleExistingBirthdays();

        displayWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * This method converts density independent pixels to device specific
     * pixels.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we
     *                need to convert into pixels
     * @return An int value to represent px equivalent to dp depending on device
     * density
     */
    public int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Returns a reasonable default width for dialogs based on the current
     * screen dimensions
     * @return int width
     */
    public int getDefaultDialogWidth()
    {
        // The dialog is 70dp narrower than the cached screen width; on a 1080px screen at density
        // 3 this gives 1080 - 210 = 870.
        return (int)(displayWidth - Utilities.dpToPx(this, 70));
    }

    /**
     * Loops through this device's settings of users and sets any scheduled stuff
     */
    public void setupAllNotificationsAndWidgets()
    {
        // Clears each user's notifications before scheduling them again, so running this twice
        // does not leave duplicates.
        for(User u : AppSettings.getInstance().getUsers())
        {
            // clear all notifications
            u.clearAllScheduledNotifications();
            // set any notifications scheduled for the future
            u.setScheduledNotifications();
            // if we're using a widget for this user, refresh it
            if (u.widgetId != -1) ReminderWidget.updateAppWidget(u, this, u.widgetId);
        }
    }

    /**
     * Loops through this device's settings of users and sets any birthday notifications
     * scheduled for the future
     */
    public void scheduleExistingBirthdays()
    {
        // Runs only while the settings flag is set; the flag is cleared after the loop, so an
        // exception part way through leaves it set and the whole pass runs again.
        if (AppSettings.getInstance().shouldScheduleExistingBirthdays())
        {
            for(User u : AppSettings.getInstance().getUsers())
            {
                u.setBirthdayNotifications();
            }

            // clear the flag in settings so this only happens once
            AppSettings.getInstance().setScheduleExistingBirthdays(false);
        }
    }
}
