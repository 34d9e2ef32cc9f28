/*
 * Builds the about dialog's content from the dialog_about layout and wires its OK button to close
 * it; the cancelable flag is passed unchanged to the base class.
 */
package com.bribemex.treatments.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bribemex.treatments.R;
import com.rw.androidutils.CustomAlertDialog;

/**
 * Tells what the app is, closed with OK.
 */
public class AboutDialog extends CustomAlertDialog
{
	public AboutDialog(Context ctx, boolean cancelable)
	{
		super(ctx, cancelable);
	}

	@Override
	protected View onCreateView(LayoutInflater layoutInflater)
	{
		// Inflated with no parent, since the view becomes the dialog's own content.
		View v = layoutInflater.inflate(R.layout.dialog_about, null);
		v.findViewById(R.id.dialog_about_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		return v;
	}
}
