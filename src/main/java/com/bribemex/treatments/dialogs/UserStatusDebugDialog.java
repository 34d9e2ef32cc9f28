/*
 * Debug view of the current user: a text block with name, latest injection, next due date and an
 * overdue or on-time status. Below it is a list of the user's scheduled notification strings.
 * DebugAdapter splits each string on underscores, showing the first part as a heading and the
 * second inside a greeting with the user's first name. With no current user the layout is returned
 * unfilled.
 */
package com.bribemex.treatments.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribemex.treatments.R;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.utils.AppSettings;
import com.bribemex.treatments.utils.DateUtils;
import com.rw.androidutils.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Date;

public class UserStatusDebugDialog extends CustomAlertDialog
{
	@Override
	protected View onCreateView(LayoutInflater layoutInflater)
	{
		/**
		 * Shows:
		 *   1. current user
		 *   2. last injection date
		 *   3. next due date
		 *   4. current user status
		 */
		View v 			= layoutInflater.inflate(R.layout.dialog_user_debug, null);
		TextView text 	= (TextView)v.findViewById(R.id.dialog_debug_mainText);
		ListView list   = (ListView)v.findViewById(R.id.dialog_debug_list);
		final User user = AppSettings.getInstance().getCurrentUser();

		if(user != null)
		{
			text.setText("Current user      : " + user.fname + " " + user.lname);

			String last = "Not set";

			// History is kept newest first, so entry 0 is the latest injection; an empty history
			// shows Not set.
			if(!user.injectionHistory.isEmpty())
				last = DateUtils.getFormattedDate(user.injectionHistory.get(0).date);

			text.append("\r\nLast injection    : " + last);
			text.append("\r\nNext due date    : " + DateUtils.getFormattedDate(user.nextDueDate));

			assert user.nextDueDate != null;
			// A due date earlier than now counts as overdue, with the days between the due date
			// and now; otherwise the days from now to the due date are shown as remaining.
			String status = user.nextDueDate.getTime() < System.currentTimeMillis() ? "Overdue by "+ DateUtils.calculateDiffDays(new Date(), user.nextDueDate) +" days" :
					"On time. "+ DateUtils.calculateDiffDays(user.nextDueDate, new Date()) +" days remaining";
			text.append("\r\nUser status        : " + status);

			// setup list view
			DebugAdapter adapter = new DebugAdapter(layoutInflater, user.scheduledNotifications, user.fname);
			list.setAdapter(adapter);

		}
		
		return v;
	}

	private class DebugAdapter extends BaseAdapter
	{
		private final ArrayList<String> 		data;
		private final LayoutInflater          inflater;
		private       String            name;

		private DebugAdapter(LayoutInflater inflator, ArrayList<String> data, String name)
		{
			this.data = data;
			this.inflater = inflator;
			this.name = name;
		}

		@Override
		public int getCount()
		{
			// One row per notification string; getItem and getItemId return fixed placeholder
			// values.
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflate our custom view
			@SuppressLint("InflateParams")
			View view = inflater.inflate(R.layout.listrow_debug_details, parent, false);
			 /*
			     Pull out the relevant pieces of data and set them to our elements
             */
			TextView main = (TextView) ((ViewGroup)view).getChildAt(0);
			TextView msg	= (TextView) ((ViewGroup)view).getChildAt(1);

			// Only the first two parts are used; for example, "A_B" shows A as the heading and "Hi
			// <name>, B" as the message.
			String temp[]  = data.get(position).split("_");
			main.setText(temp[0]);
			msg.setText("Hi " + name + ", " + temp[1]);
			
			return view;
		}
	}

	public UserStatusDebugDialog(Context ctx, boolean cancelable)
	{
		super(ctx, cancelable);
	}
}
