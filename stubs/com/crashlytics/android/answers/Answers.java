/*
 * Stand-in for the Answers analytics of the Fabric SDK (a remote service, not rebuilt):
 * logCustom only writes the event name to the local log; nothing is sent anywhere.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers
{
	private static Answers mInstance = null;

	public static synchronized Answers getInstance()
	{
		if (mInstance == null)
			mInstance = new Answers();
		return mInstance;
	}

	public void logCustom(CustomEvent event)
	{
		Log.d("Answers", "custom event (not sent): " + event);
	}
}
