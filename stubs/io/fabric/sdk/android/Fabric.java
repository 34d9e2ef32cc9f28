/*
 * Stand-in for the Fabric SDK (a remote crash reporting and analytics service, not rebuilt):
 * with() only notes the kits in the local log; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric
{
	public static void with(Context context, Kit... kits)
	{
		// Kits are never started here.
		for (Kit kit : kits)
			Log.d("Fabric", "kit not started (local stand-in): " + kit.getClass().getSimpleName());
	}
}
