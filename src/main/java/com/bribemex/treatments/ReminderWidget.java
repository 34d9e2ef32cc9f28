/*
 * Draws the home-screen reminder widget for a user. A static entry point redraws one widget by id,
 * and the provider's update callback matches each requested widget id to the stored user whose
 * widgetId equals it. Both paths end in one builder that fills a RemoteViews layout with the
 * user's avatar, name, a due or late message and a colored due date, or a placeholder when no user
 * matches, then pushes it to the AppWidgetManager. Tapping the avatar opens the main screen for
 * that user.
 */
package com.bribemex.treatments;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.bribemex.treatments.data.User;
import com.bribemex.treatments.screens.MainActivity;
import com.bribemex.treatments.utils.AppSettings;
import com.bribemex.treatments.utils.DateUtils;
import com.rw.androidutils.Log;
import com.rw.androidutils.Utilities;

import java.util.ArrayList;
import java.util.Date;

public class ReminderWidget extends AppWidgetProvider
{
    /**
     * Entry point for code outside the provider; the user may be null, which draws the placeholder
     * layout.
     */
    public static void updateAppWidget(@Nullable User u, Context context, int appWidgetId)
    {
        // -1 is a user without a widget, so there is nothing to draw.
        if (appWidgetId == -1) return;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateUserWidget(u, context, appWidgetManager, appWidgetId);
    }

    private static void updateUserWidget(@Nullable User u, Context context,
                                         AppWidgetManager appWidgetManager, int appWidgetId)
    {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.reminder_widget);

        // These defaults are what a missing user shows: an empty date and message under the
        // not-found name.
        String date = "";
        String message = "";
        String name = context.getString(R.string.user_not_found);
        // The timestamp line is built on every redraw but is shown only on test builds, as set by
        // the visibility call below.
        String lastupdated = "(debug) last updated: " + DateUtils.getFormattedDateWithTime(new Date());

        if (u != null)
        {
            // An avatar failure is only logged, so the rest of the widget is still filled and
            // pushed.
            try
            {
                views.setImageViewResource(R.id.appwidget_icon, R.mipmap.ic_launcher);
                views.setImageViewBitmap(R.id.appwidget_image, u.getAvatarBitmapForNotification
                        (context, (int)Utilities.dpToPx(context, 100)));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // A negative value means the next injection is past due. Example: -3 shows the short
            // date, the late message and red text, while 2 shows the short date with the due
            // message in green.
            int daysLate = u.getDaysToNextInjection();
            if (daysLate == 1) date = context.getString(R.string.tomorrow);
            else if(daysLate == 0) date = context.getString(R.string.today);
            else if(daysLate == -1) date = context.getString(R.string.yesterday);
            else date = DateUtils.getFormattedDateShort(u.nextDueDate);

            if (daysLate < 0)
            {
                message = context.getString(R.string.injection_late);
                views.setTextColor(R.id.appwidget_date, ContextCompat.getColor(context, R.color.rhd_red));
            }
            else
            {
                message = context.getString(R.string.injection_due);
                views.setTextColor(R.id.appwidget_date, ContextCompat.getColor(context, R.color.rhd_green));
            }

            // Only the avatar image gets a click action, and the placeholder branch sets none.
            setWidgetConfigClickAction(context, views, u.id);

            name = u.fname;
        }
        else
        {
            views.setImageViewResource(R.id.appwidget_image, R.mipmap.ic_tab_user);
        }

        views.setTextViewText(R.id.appwidget_name, name);
        views.setTextViewText(R.id.appwidget_label, message);
        views.setTextViewText(R.id.appwidget_date, date);
        views.setTextViewText(R.id.appwidget_updated, lastupdated);
        views.setViewVisibility(R.id.appwidget_updated, App.get().isRHDTestBuild()?
                android.view.View.VISIBLE:android.view.View.GONE);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // There may be multiple widgets active, so update all of them
        Log.d("on widget update");
        // Users are read once per callback. For each widget id the first user with a matching
        // widgetId wins, and an id that no user claims gets the placeholder.
        ArrayList<User> users = AppSettings.getInstance().getUsers();

        for (int appWidgetId : appWidgetIds)
        {
            boolean found = false;
            for(User u : users)
            {
                if (u.widgetId == appWidgetId)
                {
                    updateUserWidget(u, context, appWidgetManager, appWidgetId);
                    found = true;
                    break;
                }
            }
            if (!found) updateUserWidget(null, context, appWidgetManager, appWidgetId);
        }
    }

    private static void setWidgetConfigClickAction(Context context, RemoteViews remoteViews, int userId)
    {
        // Create an Intent to open the main screen for this user
        Intent configIntent = new Intent(context, MainActivity.class);
        configIntent.putExtra("arg_user_id", userId);
        // Using the user id as the request code keeps one PendingIntent per user, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so widgets for different
        // users open different users.
        PendingIntent configPendingIntent = PendingIntent.getActivity
                (context, userId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.appwidget_image, configPendingIntent);
    }

    @Override
    public void onEnabled(Context context)
    {
        // Enter relevant functionality for when the first widget is created
        Log.d("on widget added");
    }

    @Override
    public void onDisabled(Context context)
    {
        // Enter relevant functionality for when the last widget is disabled
        Log.d("on widget disabled");
    }
}
