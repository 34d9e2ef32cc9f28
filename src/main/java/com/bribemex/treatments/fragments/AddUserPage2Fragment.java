/*
 * Records when the user last had an injection, or that they don't remember, and derives the user's
 * next due date from it. Tapping the date text opens a picker capped at today. onDateSet replaces
 * the injection history with that single date and sets nextDueDate to the date plus
 * DateUtils.INJECTION_INTERVAL_DAYS, pulled up to now if that is already past. Checking the box
 * resets the text to its placeholder, empties the history and makes now the due date. The
 * listeners change mUser directly, so setUser must run before they fire. updateUserDataFroUi only
 * validates, showing a dialog when neither a date nor the box is given.
 */
package com.bribemex.treatments.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.bribemex.treatments.R;
import com.bribemex.treatments.data.Injection;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.utils.DateUtils;

import java.util.Calendar;

// ================================================================================================
public class AddUserPage2Fragment extends AddUserFragment  implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, CalendarDatePickerDialogFragment.OnDateSetListener {
    // ============================================================================================
    private User mUser = null;
    /**
     * Shows either the placeholder string R.string.dd_mm_yyyy or a formatted date.
     * updateUserDataFroUi compares against that placeholder to detect that no date has been
     * chosen.
     */
    private TextView mInjectionDateText;
    private AppCompatCheckBox mDontRememberCheckBox;

    // ============================================================================================
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_adduser_2, container, false);

        // get references to members
        mInjectionDateText    = (TextView) v.findViewById(R.id.fragment_adduser_2_dateText);
        mDontRememberCheckBox = (AppCompatCheckBox) v.findViewById(R.id.fragment_adduser_2_checkbox);

        // add listeners for click events
        mDontRememberCheckBox.setOnCheckedChangeListener(this);
        mInjectionDateText.setOnClickListener(this);
        return v;
    }

    // ============================================================================================
    @Override
    public void setUser(User user) {
        mUser = user;
    }

    // ============================================================================================
    @Override
    public boolean updateUserDataFroUi() {

        boolean ret = true;

        // check injection data -> if nothing set and checkBox not checked show error message
        if (mInjectionDateText.getText().toString().equalsIgnoreCase(getString(R.string.dd_mm_yyyy)) &&
                mDontRememberCheckBox.isChecked() == false) {
            ret = false;
        }

        // The dialog's neutral OK button has no listener, so pressing it just closes the dialog.
        if (ret == false) {
            // show a message dialog asking for the last injection date
            AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
            ad.setTitle(null).setMessage(getString(R.string.adduser_page2_error_msg))
                    .setNeutralButton("OK", null).create().show();
        }

        return ret;
    }

    // ============================================================================================
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Unchecking does nothing. After a check and then an uncheck, the history stays empty, the
        // due date stays now and the text shows the placeholder, so validation fails until a date
        // is picked.
        if (isChecked) {
            // clear injection date text
            mInjectionDateText.setText(getString(R.string.dd_mm_yyyy));

            // remove all existing injection entries from list
            mUser.injectionHistory.clear();

            // next due date is today
            Calendar nextInjection = Calendar.getInstance();
            // The due date is the full current timestamp, including the time of day.
            mUser.nextDueDate = nextInjection.getTime();
        }
    }

    // ============================================================================================
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_adduser_2_dateText: {
                Calendar now = Calendar.getInstance();

                // This picker is set up like the birthday picker: today is preselected and is also
                // the end bound, so no future injection date can be chosen.
                new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(this)
                        .setFirstDayOfWeek(Calendar.MONDAY)
                        .setPreselectedDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
                        .setDateRange(null, new MonthAdapter.CalendarDay(now))
                        .setDoneText("SELECT")
                        .setCancelText("CANCEL")
                        .setThemeCustom(R.style.CalendarTheme)
                        .show(this.getChildFragmentManager(), null);
                break;
            }
        }
    }

    // ============================================================================================
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {

        // mark date/time of last injection
        Calendar lastInjection = Calendar.getInstance();
        // Both Calendars start at the current instant. Only the date fields of lastInjection are
        // replaced, so it keeps the current time of day.
        Calendar today = Calendar.getInstance();
        lastInjection.set(Calendar.YEAR, year);
        lastInjection.set(Calendar.MONTH, monthOfYear);
        lastInjection.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // update UI view
        mInjectionDateText.setText(DateUtils.getFormattedDate(lastInjection.getTime()));
        // Unchecking happens before the history is rebuilt. onCheckedChanged ignores false, so it
        // does not clear the entry added below.
        mDontRememberCheckBox.setChecked(false);

        // clear and add data into user injection history
        mUser.injectionHistory.clear();
        // After this the history holds exactly one entry, dated on the picked day.
        mUser.injectionHistory.add(new Injection(lastInjection.getTime(), 0, 0, true));

        // set next injection date ~ +28 days
        Calendar nextInjection = (Calendar) lastInjection.clone();
        // The clone keeps lastInjection unchanged, and DAY_OF_YEAR addition rolls over months and
        // years.
        nextInjection.add(Calendar.DAY_OF_YEAR, DateUtils.INJECTION_INTERVAL_DAYS);

        // check if due date is before today - if yes -> set dateOfNextInjection to today
        if (nextInjection.before(today)) {
            nextInjection = today;
        }
        mUser.nextDueDate = nextInjection.getTime();
    }
}

// ================================================================================================
