/*
 * Shows the message and point amount from a RewardRules instance once an injection is saved, and
 * reports its closing to a listener. The OK button and any other close path go through dismiss,
 * which is where the listener is called.
 */
package com.bribemex.treatments.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bribemex.treatments.App;
import com.bribemex.treatments.R;
import com.bribemex.treatments.utils.RewardRules;
import com.rw.androidutils.CustomAlertDialog;

class InjectionRecordedDialog extends CustomAlertDialog
{
	private final RewardRules				rewardUtils;
	private DismissedListener 			listener;
	
	public interface DismissedListener
	{
		void dismissed();
	}
	
	InjectionRecordedDialog(Context ctx, boolean cancelable, RewardRules reward, DismissedListener listener)
	{
		super(ctx, cancelable);
		rewardUtils   			= reward;
		this.listener 			= listener;
	}

	@Override
	protected View onCreateView(LayoutInflater layoutInflater)
	{
		View v 									= layoutInflater.inflate(R.layout.dialog_injection_recorded, null);
		TextView mainText 		= (TextView)v.findViewById(R.id.dialog_injectionrecv_reward);
		TextView reward			= (TextView)v.findViewById(R.id.dialog_injectionrecv_reward_amount);
		Button ok 				= (Button)v.findViewById(R.id.dialog_injectionrecv_ok);

		mainText.setText(rewardUtils.getMessage());
		// points_amount is a format string filled with the reward value.
		reward.setText(mContext.getString(R.string.points_amount, rewardUtils.getReward()));
		
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		return v;
	}

	@Override
	public void show()
	{
		super.show(App.get().getDefaultDialogWidth());
		// Getting rid of the border of the alert dialog.
		if(mDialog.getWindow() != null)
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}

	/**
	 * The listener is called before the window closes and is then cleared, so dismissed fires at
	 * most once even if dismiss runs again.
	 */
	@Override
	public void dismiss()
	{
		if(listener != null)
		{
			listener.dismissed();
			listener = null;
		}
			
		super.dismiss();
	}
}
