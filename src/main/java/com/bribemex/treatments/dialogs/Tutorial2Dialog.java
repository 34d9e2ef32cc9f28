/*
 * Shows a single-screen shop tutorial at the app's default dialog width on a transparent window
 * background. Its done button turns off the shop tutorial flag in AppSettings and closes the
 * dialog.
 */
package com.bribemex.treatments.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.bribemex.treatments.App;
import com.bribemex.treatments.R;
import com.bribemex.treatments.utils.AppSettings;
import com.rw.androidutils.CustomAlertDialog;

@SuppressWarnings("unused")
public class Tutorial2Dialog extends CustomAlertDialog
{
	public Tutorial2Dialog(Context ctx, boolean cancelable)
	{
		super(ctx, cancelable);
	}

	@Override
	protected View onCreateView(LayoutInflater layoutInflater)
	{
		View v = layoutInflater.inflate(R.layout.dialog_tutorial_2, null);
		Button done = (Button)v.findViewById(R.id.dialog_tutorial2_done);
		
		done.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				AppSettings.getInstance().setShowShopTutorial(false);
				dismiss();
			}
		});
		
		return v;
	}

	@Override
	public void show()
	{
		super.show(App.get().getDefaultDialogWidth());
		// The window can be null, so the background is cleared only when it exists; this removes
		// the alert dialog's border.
		if(mDialog.getWindow() != null)
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
	}
	
}
