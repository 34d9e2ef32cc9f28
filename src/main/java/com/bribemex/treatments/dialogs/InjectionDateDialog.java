/*
 * Lets the user pick an injection date and records it for the current user, with a reward. Tapping
 * the date text opens a calendar picker that runs from the day after the latest logged injection
 * through today, and onDateSet stores the choice in mInjectionDate. The OK button checks that a
 * date was picked and asks for confirmation when the date is fewer than 21 days after the previous
 * entry. It then computes the reward with RewardRules and updates the user's history, balance, due
 * date and notifications before saving. After a successful save it shows InjectionRecordedDialog,
 * whose dismissal can lead to a bonus dialog, and notifies the listener.
 */
package com.bribemex.treatments.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.bribemex.treatments.App;
import com.bribemex.treatments.R;
import com.bribemex.treatments.ReminderWidget;
import com.bribemex.treatments.data.Injection;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.utils.AppSettings;
import com.bribemex.treatments.utils.DateUtils;
import com.bribemex.treatments.utils.RewardRules;
import com.rw.androidutils.CustomAlertDialog;
import com.rw.androidutils.Log;
import com.rw.androidutils.Utilities;

import java.util.Calendar;
import java.util.Date;

public class InjectionDateDialog extends CustomAlertDialog implements View.OnClickListener, CalendarDatePickerDialogFragment.OnDateSetListener
{
    private TextView           mDateText			= null;
    /**
     * Null until the picker returns a date; saveDateAndShowReward refuses to save while it is
     * still null.
     */
    private Calendar           mInjectionDate	= null;
    private OnInjectionAddedListener mCallback 	= null;
    /**
     * Bonus code from the caller; checkBonusType treats only the value 1 differently, and
     * showBonusDialog overwrites it with the computed code.
     */
    private int					bonus = 0;

    public interface OnInjectionAddedListener {
    	void newInjectionAdded();
    }

	/**
	 * Hosts the calendar picker fragment shown by showDatePicker.
	 */
	private final FragmentManager mFragmentManager;

	/**
	 * Leaves bonus at 0, so checkBonusType can only yield 3 or 0 for dialogs built this way.
	 */
	public InjectionDateDialog(Context ctx, boolean cancelable, FragmentManager fragmentManager, InjectionDateDialog.OnInjectionAddedListener listener){
		super(ctx, cancelable);
        mFragmentManager = fragmentManager;
		mCallback = listener;
	}

	public InjectionDateDialog(Context ctx, boolean cancelable, FragmentManager fragmentManager, InjectionDateDialog.OnInjectionAddedListener listener, int bonus){
		super(ctx, cancelable);
        mFragmentManager = fragmentManager;
		mCallback = listener;
		this.bonus = bonus;
	}

	@Override
	protected View onCreateView(LayoutInflater layoutInflater)
	{
		View v 			  = layoutInflater.inflate(R.layout.dialog_injection_date, null);
		mDateText 		  = (TextView)v.findViewById(R.id.dialog_injectiondate_date);
		Button ok 		  = (Button) v.findViewById(R.id.dialog_injectiondate_ok);

		mDateText.setOnClickListener(this);
		ok.setOnClickListener(this);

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
	 * Reads injectionHistory entry 0 as the most recent injection, which holds because
	 * saveInjection always inserts new entries at index 0.
	 */
	private void showDatePicker(){
		Calendar endDate = Calendar.getInstance();
		Calendar startDate = null;
		User currentUser = AppSettings.getInstance().getCurrentUser();
		
		if(currentUser != null && !currentUser.injectionHistory.isEmpty())
		{
			startDate = Calendar.getInstance();
			// most recent injection date + 1 as starting date
			startDate.setTime(currentUser.injectionHistory.get(0).date);
			startDate.add(Calendar.DATE, 1);

			Log.d("prev: " + startDate.getTime().toString() + ", now: " + endDate.getTime().toString());
		}

		// If the day after the latest injection is not before today by date alone, no day can be
		// picked; for example, an injection logged today gives a start of tomorrow. In that case a
		// message with the day difference is shown instead of the picker, and test builds skip
		// this check.
		if(startDate != null && DateUtils.compareDateWithoutTime(startDate, endDate)>= 0 && !App.get().isRHDTestBuild())
		{
			int daysRemaining = DateUtils.calculateDiffDays(new Date(), currentUser.injectionHistory.get(0).date);
			String msg = mContext.getString(R.string.dialog_already_got_injection, daysRemaining);
			Utilities.showOkDialog(mContext, null, msg, "OK", null, true);
		}
		else{
			CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment();
			cdp.setOnDateSetListener(this);
			cdp.setFirstDayOfWeek(Calendar.MONDAY);
			cdp.setPreselectedDate(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));
			cdp.setDoneText("SELECT");
			cdp.setCancelText("CANCEL");
			cdp.setThemeCustom(R.style.CalendarTheme);
			// With no history the lower bound is null, so only today as the upper bound applies;
			// test builds get no range limit at all.
			if(!App.get().isRHDTestBuild())
				cdp.setDateRange(startDate != null ? new MonthAdapter.CalendarDay(startDate) : null , new MonthAdapter.CalendarDay(endDate));

            cdp.show(mFragmentManager, null);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		
			case R.id.dialog_injectiondate_date:{
	        	showDatePicker();
				break;
			}
			
			case R.id.dialog_injectiondate_ok:{
	        	saveDateAndShowReward();
	        	break;
	        }
		}		
	}

	private void saveDateAndShowReward()
	{
		// A date must be picked first; the warning leaves this dialog open.
		if(mInjectionDate == null)
			Utilities.showOkDialog(mContext, "Select a Date", mContext.getString(R.string.select_date_warning), "OK", null, true);
		else{
			final User currentUser = AppSettings.getInstance().getCurrentUser();
			if(currentUser != null)
			{
				boolean isFirstLogEvent = false;

				// check if new user (no records, or ONLY 1 injection record that was logged at user creation). Return flag back to reward calculator
				if (currentUser.injectionHistory.isEmpty() || currentUser.injectionHistory.size() == 1 && currentUser.injectionHistory.get(0).isLoggedAtUserCreation)
					isFirstLogEvent = true;

				if(!currentUser.injectionHistory.isEmpty())
				{
					// A date fewer than 21 days from the latest entry is saved only from the
					// confirmation's positive button, so cancelling changes nothing.
					if(DateUtils.calculateDiffDays(mInjectionDate.getTime(), currentUser.injectionHistory.get(0).date) < 21)
					{
						// Copied into a final local so the anonymous listener can capture it.
						final boolean isFirstLog = isFirstLogEvent;
						Utilities.showYesNoDialog(mContext, "Are you sure?", mContext.getString(R.string.dialog_early_injection_confirm, DateUtils.getFormattedDateShort(mInjectionDate.getTime())),
						"I'M SURE", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								saveInjection(currentUser, isFirstLog);
							}
						}, "CANCEL", null);
					}
					else
						saveInjection(currentUser, isFirstLogEvent);
				}
				else
					saveInjection(currentUser, isFirstLogEvent);
			}
		}
	}
	
	/**
	 * The reward is computed before the history is touched, so prevDate is the previous latest
	 * injection and nextDueDate is still the old due date.
	 */
	private void saveInjection(@NonNull User currentUser, boolean isFirstLogEvent){
        RewardRules rewardUtils = new RewardRules();
        Date prevDate = currentUser.injectionHistory.isEmpty() ? null : currentUser.injectionHistory.get(0).date;

		rewardUtils.calculateReward(mContext.getResources(), isFirstLogEvent, prevDate, mInjectionDate.getTime(),
									currentUser.nextDueDate);
		
		Log.d("calculated next due: " + DateUtils.calculateNextDueDate(currentUser.nextDueDate, mInjectionDate.getTime()));
		
		// Order matters: the due date is replaced first, then the new entry goes to index 0 to
		// keep the history newest first. Its diff and reward come from rewardUtils, the reward is
		// added to the balance, and notifications are cleared and rescheduled.
		currentUser.nextDueDate = DateUtils.calculateNextDueDate(currentUser.nextDueDate, mInjectionDate.getTime());
		currentUser.injectionHistory.add(0, new Injection(mInjectionDate.getTime(), rewardUtils.getDiff(), rewardUtils.getReward(), false));
		currentUser.accountBalance += rewardUtils.getReward();
		currentUser.isDueDateEdited = false;
		currentUser.clearAllScheduledNotifications();
		currentUser.setScheduledNotifications();
		
		// Only when updateUser returns true do the recorded dialog, listener call, widget update
		// and dismissal happen; otherwise an error dialog is shown and this dialog stays open.
		if(AppSettings.getInstance().updateUser(currentUser))
		{
			new InjectionRecordedDialog(mContext, true, rewardUtils, new InjectionRecordedDialog.DismissedListener()
			{
				
				@Override
				public void dismissed()
				{
					// show the bonus dialog
					showBonusDialog();
					
				}
			}).initialize().show();
			
			// notify any listeners
			if(mCallback != null)
				mCallback.newInjectionAdded();
			
			// update widget
			ReminderWidget.updateAppWidget(currentUser, mContext, currentUser.widgetId);
			
			dismiss();
		}
		else
			Utilities.showOkDialog(mContext, "Save Error", mContext.getString(R.string.injection_save_error_msg), "OK", null, false);
		
	}

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth)
    {
    	// Starts from the current instant and overwrites only year, month and day, so the time of
    	// day is the moment the date was picked; monthOfYear is zero-based like Calendar.MONTH.
    	mInjectionDate = Calendar.getInstance();
    	mInjectionDate.set(Calendar.YEAR, year);
    	mInjectionDate.set(Calendar.MONTH, monthOfYear);
    	mInjectionDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    	
    	mDateText.setText(DateUtils.getFormattedDate(mInjectionDate.getTime()));
    }
    
    /**
     * Runs when the recorded dialog is dismissed and re-reads the current user from AppSettings
     * before checking the streak.
     */
    private void showBonusDialog(){
    	User user = AppSettings.getInstance().getCurrentUser();
    	// 0 means no bonus
    	if(checkBonusType(user) != 0){
    		this.bonus = checkBonusType(user);
    		new GenericBonusDialog(mContext,true,user,bonus).initialize().show();
    	}
    }
    
    /**
     * Bonus 1 gives 4 with a nonzero on-time streak and 1 without; any other bonus gives 3 with a
     * nonzero streak and 0 without, and 0 shows no bonus dialog.
     */
    private int checkBonusType(User user){
    	int onTimeStreaks = user.checkOnTimeStreaks();
    	if(bonus == 1){
    		if(onTimeStreaks != 0)
    			return 4;	
    		return 1;
    	}
    	else
    		return onTimeStreaks != 0 ? 3 : 0;
    }
    
}
