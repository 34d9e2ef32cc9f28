/*
 * Stand-in for the com.rw.androidutils utility library, which is not served: dp conversion,
 * bitmap scaling and the plain OK / Yes-No alert dialogs the app shows.
 */
package com.rw.androidutils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;

public class Utilities
{
	public static float dpToPx(Context context, int dp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Scales the bitmap to fit inside maxWidth x maxHeight without changing its ratio; filter
	 * turns on bilinear filtering while scaling.
	 */
	public static Bitmap resizeBitmapKeepingRatio(Bitmap bitmap, int maxWidth, int maxHeight, boolean filter)
	{
		if (bitmap == null || maxWidth <= 0 || maxHeight <= 0 || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0)
			return bitmap;

		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}

	public static void showOkDialog(Context context, String title, String msg, String button,
			DialogInterface.OnClickListener listener)
	{
		showOkDialog(context, title, msg, button, listener, true);
	}

	public static void showOkDialog(Context context, String title, String msg, String button,
			DialogInterface.OnClickListener listener, boolean cancelable)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(button, listener);
		builder.setCancelable(cancelable);
		builder.create().show();
	}

	public static void showYesNoDialog(Context context, String title, String msg, String yesText,
			DialogInterface.OnClickListener yesListener, String noText, DialogInterface.OnClickListener noListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(yesText, yesListener);
		builder.setNegativeButton(noText, noListener);
		builder.create().show();
	}
}
