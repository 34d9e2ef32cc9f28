/*
 * Shows a bonus award for a user and credits its points when the dialog is closed. The constructor
 * picks the message, image and points from the bonus type and the user's on-time streak count;
 * onCreateView displays them, and dismiss adds the points to the balance and saves the user.
 */
package com.bribemex.treatments.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribemex.treatments.App;
import com.bribemex.treatments.R;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.utils.AppSettings;
import com.rw.androidutils.CustomAlertDialog;

public class GenericBonusDialog extends CustomAlertDialog {
	private User user;
	private int bonusImageId;
	private int points;
	private String message;

	public GenericBonusDialog(Context ctx, boolean cancelable, User user,
			int bonusType) {
		super(ctx, cancelable);
		this.user = user;

		// Runs in the constructor, so message, image and points are set before onCreateView reads
		// them.
		determineBonusType(user, bonusType);
	}

	@Override
	protected View onCreateView(LayoutInflater layoutInflater) {
		View v = layoutInflater.inflate(R.layout.dialog_bonus, null);

		TextView mainText = (TextView) v.findViewById(R.id.message_textView);
		ImageView bonusImage = (ImageView) v.findViewById(R.id.bonus_imageView);
		TextView reward = (TextView) v.findViewById(R.id.points_textView);
		Button ok = (Button) v.findViewById(R.id.ok_button);

		mainText.setText(message);
		bonusImage.setImageResource(bonusImageId);
		reward.setText(mContext.getString(R.string.points_amount, points));
		ok.setOnClickListener(new View.OnClickListener() {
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

	@Override
	public void dismiss() {
		// Points are credited on closing, not on display, and the user is saved right after.
		user.accountBalance += points;
		AppSettings.getInstance().updateUser(user);
		
		super.dismiss();
	}

	private void determineBonusType(User user, int bonusType) {
		int streaks = user.checkOnTimeStreaks();
		
		// Type 1 gives 50 points and type 2 gives 100. Type 3 gives 25 per streak, and type 4
		// gives 25 per streak plus 50. Any other type leaves the message null, the image 0 and the
		// points 0.
		switch (bonusType) {
		case 1: // Treasure Bonus
			message = mContext.getString(R.string.dialog_treasure_bonus,
					user.fname);
			bonusImageId = R.drawable.image_bonus_treasure;				
			points = 50;
			break;
		case 2: // Birthday Bonus
			message = mContext.getString(R.string.dialog_birthday_bonus,
					user.fname);
			bonusImageId = R.drawable.image_bonus_birthday;
			points = 100;
			break;
		case 3: // On Time Bonus
			// With zero streaks, points stay 0, and that also holds for type 4. With 3 streaks,
			// type 3 gives 75 points and type 4 gives 125.
			if (streaks != 0) 
				points = streaks * 25;
			bonusImageId = R.drawable.image_bonus_streak;
			message = mContext.getString(R.string.dialog_streak_bonus,
					user.fname, streaks);
			break;
		case 4:
			if (streaks != 0)
				points = streaks * 25 + 50;
			bonusImageId = R.drawable.image_bonus_streak_treasure;
			message = mContext.getString(R.string.dialog_streak_treasure_bonus,
					user.fname, streaks);
			break;
		}	
	}
}
