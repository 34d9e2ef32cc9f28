/*
 * Stand-in for the Answers analytics of the Fabric SDK (a remote service, not rebuilt): a named
 * event, only ever written to the local log.
 */
package com.crashlytics.android.answers;

public class CustomEvent
{
	private final String mName;

	public CustomEvent(String name)
	{
		mName = name;
	}

	@Override
	public String toString()
	{
		return mName;
	}
}
