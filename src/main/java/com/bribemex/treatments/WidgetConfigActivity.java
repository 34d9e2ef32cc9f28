/*
 * Shown when a widget is placed, this screen lists the users and, on a tap, binds the new widget
 * id to that user, saves it, draws the widget and returns the id to the host.
 */
package com.bribemex.treatments;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.bribemex.treatments.data.User;
import com.bribemex.treatments.utils.AppSettings;
import com.bribemex.treatments.utils.UserListAdapter;
import com.rw.androidutils.Log;

/**
 * The configuration screen for the {@link ReminderWidget ReminderWidget} AppWidget.
 */
public class WidgetConfigActivity extends AppCompatActivity implements UserListAdapter.UserClickListener
{
    /**
     * Stays INVALID_APPWIDGET_ID when the launch intent carries no widget id.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_widget_config);

        ListView list = (ListView)findViewById(R.id.widgetconfig_list);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        UserListAdapter adapter = new UserListAdapter(this, this, false, -1);
        list.setAdapter(adapter);
    }

    @Override
    public void onUserClicked(User u)
    {
        // The id is stored on the user before the redraw, because the provider later finds a
        // widget's user by this field.
        u.widgetId = mAppWidgetId;
        Log.d("setting widget id of " + u.fname + " : " + mAppWidgetId);
        AppSettings.getInstance().updateUser(u);

        ReminderWidget.updateAppWidget(u, this, u.widgetId);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        // The host expects the same id back with RESULT_OK in order to keep the widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onUserDeleteClicked(User u) {}
}
