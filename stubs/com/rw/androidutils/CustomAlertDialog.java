/*
 * Stand-in for the com.rw.androidutils utility library, which is not served: a base for dialogs
 * whose content view comes from the subclass, wrapped in a support AlertDialog.
 */
package com.rw.androidutils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class CustomAlertDialog
{
	protected Context     mContext;
	protected AlertDialog mDialog;
	private final boolean mCancelable;

	public CustomAlertDialog(Context context, boolean cancelable)
	{
		mContext = context;
		mCancelable = cancelable;
	}

	protected abstract View onCreateView(LayoutInflater layoutInflater);

	/**
	 * Builds the dialog from the subclass's view and returns this object, so callers can chain
	 * show(); a subclass's show() override is the one that runs.
	 */
	public CustomAlertDialog initialize()
	{
		View view = onCreateView(LayoutInflater.from(mContext));
		mDialog = new AlertDialog.Builder(mContext)
				.setView(view)
				.setCancelable(mCancelable)
				.create();
		// Closing by back or an outside tap goes through dismiss() too, so overrides of it run
		// however the dialog is closed.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				dismiss();
			}
		});
		return this;
	}

	public void show()
	{
		if (mDialog == null)
			initialize();
		mDialog.show();
	}

	/**
	 * Shows the dialog, then sets its window to the given width in pixels. Subclasses call this
	 * from their show() override, so it must not call show() itself.
	 */
	public void show(int width)
	{
		if (mDialog == null)
			initialize();
		mDialog.show();

		Window window = mDialog.getWindow();
		if (window != null)
			window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public void dismiss()
	{
		if (mDialog != null)
			mDialog.dismiss();
	}
}
