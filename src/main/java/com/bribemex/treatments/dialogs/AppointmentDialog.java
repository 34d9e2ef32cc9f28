/*
 * Collects an appointment date and time through two picker dialogs and passes the combined moment
 * to a listener. Tapping the date or time label opens its picker, and each picker writes its part
 * into one shared Calendar, updates the label and sets a flag. OK reports the moment only after
 * both flags are set; otherwise it shows a prompt and the dialog stays open.
 */
package com.bribemex.treatments.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.bribemex.treatments.App;
import com.bribemex.treatments.R;
import com.bribemex.treatments.utils.DateUtils;
import com.rw.androidutils.CustomAlertDialog;
import com.rw.androidutils.Utilities;

import java.util.Calendar;
import java.util.Date;

public class AppointmentDialog extends CustomAlertDialog implements View.OnClickListener,
		CalendarDatePickerDialogFragment.OnDateSetListener, RadialTimePickerDialogFragment.OnTimeSetListener{
	
	private TextView date;
	private TextView time;
	/**
	 * Starts at the moment of creation, so seconds and milliseconds, which no picker sets, keep
	 * their values from then.
	 */
	private Calendar appointment = Calendar.getInstance();
	/**
	 * Both flags must be true before OK passes the moment on; each stays true once set.
	 */
	private boolean dateSet = false;
	private boolean timeSet = false;
	private FragmentManager fragmentManager;
	private OnAppointmentSetListener callback;
	
	public interface OnAppointmentSetListener
	{
		void onAppointmentSet(Date date);
	}
	
	/**
	 * The fragment manager is used to show both pickers; with a null callback, OK only closes the
	 * dialog.
	 */
	public AppointmentDialog(Context ctx, boolean cancelable, FragmentManager fragmentManager, OnAppointmentSetListener callback)
	{
		super(ctx, cancelable);
		this.fragmentManager = fragmentManager;
		this.callback = callback;
	}
	
	@Override
	protected View onCreateView(LayoutInflater layoutInflater) {
		View v = layoutInflater.inflate(R.layout.dialog_manual_appointment, null);
		
		date = (TextView)v.findViewById(R.id.dialog_appt_date);
		time = (TextView)v.findViewById(R.id.dialog_appt_time);
		Button ok = (Button)v.findViewById(R.id.dialog_injectiondate_ok);
		
		ok.setOnClickListener(this);
		date.setOnClickListener(this);
		time.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void show() {
		super.show(App.get().getDefaultDialogWidth());
		
		if(mDialog.getWindow() != null)	
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
		
	@Override
	public void onDateSet(CalendarDatePickerDialogFragment dialog, int year,
			int monthOfYear, int dayOfMonth) {
		// monthOfYear is zero-based as in Calendar, so 0 is January; hour and minute are left as
		// they were.
		appointment.set(year, monthOfYear, dayOfMonth);
		date.setText(DateUtils.getFormattedDate(appointment.getTime()));
		dateSet = true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_appt_date:
			showCalendar();
			break;
		case R.id.dialog_appt_time:
			showTimePicker();
			break;
		case R.id.dialog_injectiondate_ok:
		{
			if(dateSet && timeSet)
			{
				// The dialog is dismissed whether or not a listener was given.
				if(callback != null)
					callback.onAppointmentSet(appointment.getTime());
				dismiss();
			}
			else
				Utilities.showOkDialog(mContext, null, "Please select both time and date", "OK", null);
		}
		break;
		}
	}
	
	private void showCalendar()
	{
		// Used both to preselect today and as the earliest date allowed.
		Calendar now = Calendar.getInstance();

		CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
		.setOnDateSetListener(this)
		.setFirstDayOfWeek(Calendar.MONDAY)
		.setPreselectedDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
		.setDoneText("SELECT")
		.setCancelText("CANCEL")
		.setThemeCustom(R.style.CalendarTheme);

		// outside test builds only today or later dates can be selected
		if(!App.get().isRHDTestBuild())
			cdp.setDateRange(new MonthAdapter.CalendarDay(now), null);

		cdp.show(fragmentManager, null);
	}
	
	private void showTimePicker()
	{
		// The picker opens at 10:10, not at the current time or at a time picked earlier.
		RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment()
		  .setOnTimeSetListener(this)
		  .setStartTime(10, 10)
		  .setThemeCustom(R.style.CalendarTheme)
		  .setDoneText("SELECT")
		  .setCancelText("CANCEL");
		rtpd.show(fragmentManager, null);
	}
	
	@Override
	public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay,	int minute) {
		// Only hour and minute change, so the date and time can be picked in either order and give
		// the same result.
		appointment.set(Calendar.HOUR_OF_DAY, hourOfDay);
		appointment.set(Calendar.MINUTE, minute);
		time.setText(DateUtils.getFormattedTime(appointment.getTime()));
		timeSet = true;
	}
	
}
