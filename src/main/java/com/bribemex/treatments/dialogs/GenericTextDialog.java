/*
 * Shows a title and a block of text with an OK button that closes the dialog, at the app's default
 * dialog width on a transparent background.
 */
package com.bribemex.treatments.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bribemex.treatments.App;
import com.bribemex.treatments.R;
import com.rw.androidutils.CustomAlertDialog;

public class GenericTextDialog extends CustomAlertDialog {
	/**
	 * Both default to empty strings, but the constructor overwrites them with whatever it is
	 * passed.
	 */
	private String mText = "";
	private String mTitle = "";

	public GenericTextDialog(Context ctx, boolean cancelable, String title,
			String textToDisplay) {
		super(ctx, cancelable);
		mText = textToDisplay;
		mTitle = title;
	}

	@Override
	protected View onCreateView(LayoutInflater layoutInflater) {
		View v = layoutInflater.inflate(R.layout.dialog_generic_text, null);

		TextView title = (TextView) v.findViewById(R.id.dialog_generic_header);
		TextView text = (TextView) v.findViewById(R.id.dialog_generic_text);
		Button b = (Button) v.findViewById(R.id.dialog_generic_ok);

		title.setText(mTitle);
		text.setText(mText);

		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return v;
	}

	@Override
	public void show() {
		super.show(App.get().getDefaultDialogWidth());

		if (mDialog.getWindow() != null)
			mDialog.getWindow()
					.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
