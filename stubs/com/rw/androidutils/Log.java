/*
 * Stand-in for the com.rw.androidutils utility library, which is not served: a tagged logger that
 * stays silent until enable() is called, then writes to android.util.Log under the set tag.
 */
package com.rw.androidutils;

public class Log
{
	private static String  mTag     = "Log";
	private static boolean mEnabled = false;

	public static void setTag(String tag)
	{
		mTag = tag;
	}

	public static void enable()
	{
		mEnabled = true;
	}

	public static void d(String msg)
	{
		if (mEnabled)
			android.util.Log.d(mTag, String.valueOf(msg));
	}

	public static void e(String msg)
	{
		if (mEnabled)
			android.util.Log.e(mTag, String.valueOf(msg));
	}
}
