/*
 * Handles the broadcast it receives, logged as boot completion, by calling
 * App.get().setupAllNotificationsAndWidgets() to set everything up again.
 */
package com.bribemex.treatments.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bribemex.treatments.App;
import com.rw.androidutils.Log;

public class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("Received boot complete intent");
        App.get().setupAllNotificationsAndWidgets();
    }
}
