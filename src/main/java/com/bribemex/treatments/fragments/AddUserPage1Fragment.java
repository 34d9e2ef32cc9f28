/*
 * Collects a user's first name, last name and birthday. onCreateView fills the fields from a User
 * given earlier through setUser. It also makes both the birthday overlay and the last-name
 * keyboard action open a date picker that stops at today. onDateSet writes the picked date into
 * the user's dob and the field at once. updateUserDataFroUi copies the trimmed names into the user
 * and fails only when the first name is blank. setUser must run before updateUserDataFroUi or
 * onDateSet, because both use mUser without a null check.
 */
package com.bribemex.treatments.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.bribemex.treatments.R;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.dialogs.AddUserDialogFragment;
import com.bribemex.treatments.utils.DateUtils;

import java.util.Calendar;

// ================================================================================================
public class AddUserPage1Fragment extends AddUserFragment implements View.OnClickListener, CalendarDatePickerDialogFragment.OnDateSetListener {
    // ============================================================================================
    private User mUser = null;
    /**
     * These view references are assigned in onCreateView, so updateUserDataFroUi and onDateSet
     * need the view to exist first.
     */
    private TextInputEditText mFirstNameEdit = null;
    private TextInputEditText mLastNameEdit = null;
    private TextInputEditText mBirthdayEdit = null;

    // ============================================================================================
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_adduser_1, container, false);

        // get references to members
        mFirstNameEdit  = (TextInputEditText) v.findViewById(R.id.fragment_adduser_1_fname);
        mLastNameEdit   = (TextInputEditText) v.findViewById(R.id.fragment_adduser_1_lname);
        mBirthdayEdit   = (TextInputEditText) v.findViewById(R.id.fragment_adduser_1_dob);
        TextView header = (TextView) v.findViewById(R.id.fragment_adduser_1_header);

        // change header text if app is in edit mode
        String modeArg = this.getArguments().getString("arg_adduser_mode");
        if (modeArg != null && modeArg.equalsIgnoreCase(AddUserDialogFragment.Mode.EditUser.toString())) {
            header.setText(getString(R.string.adduser_page1_title2));
        }

        // clicks on the overlay over the birthday field open the calendar
        FrameLayout fm = (FrameLayout) v.findViewById(R.id.fragment_adduser_1_overlay);
        fm.setOnClickListener(this);

        // The fields are filled only when setUser ran before the view was created; otherwise they
        // start empty.
        if (mUser != null) {
            // Populate current values
            mFirstNameEdit.setText(mUser.fname);
            mLastNameEdit.setText(mUser.lname);
            mBirthdayEdit.setText(DateUtils.getFormattedDate(mUser.dob));
        }

        // hook up to listen for keyboard editor actions
        mLastNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                showCalendar();
                return true; // Consume action
            }
        });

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
        // The names are trimmed, so input of only spaces counts as empty. Both names are written
        // into mUser even when validation then fails.
        mUser.fname = mFirstNameEdit.getText().toString().trim();
        mUser.lname = mLastNameEdit.getText().toString().trim();

        // Only the first name is required. For example, "  " trims to "", so the method returns
        // false and the first-name field shows an error. The last name is never checked.
        if (mUser.fname.length() == 0) {
            ret = false;
        }

        if (mUser.fname.length() == 0) {
            mFirstNameEdit.setError(getString(R.string.adduser_error_fname));
        }

        return ret;
    }

    // ============================================================================================
    @Override
    public void onClick(View v) {
        // Only the overlay id is handled; any other clicked view is ignored.
        switch (v.getId()) {
            case R.id.fragment_adduser_1_overlay:
                showCalendar();
                break;
        }
    }

    // ============================================================================================
    private void showCalendar() {

        int day, month, year;
        Calendar now = Calendar.getInstance();

        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH);
        day = now.get(Calendar.DAY_OF_MONTH);

        // Today is preselected and the range has only an end bound of today, so a future birthday
        // cannot be picked. The picker is shown on the child fragment manager with this fragment
        // as listener, so the chosen date comes back to onDateSet.
        CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                .setOnDateSetListener(this)
                .setFirstDayOfWeek(Calendar.MONDAY)
                .setPreselectedDate(year, month, day)
                .setDateRange(null, new MonthAdapter.CalendarDay(now))
                .setDoneText("SELECT")
                .setCancelText("CANCEL")
                .setThemeCustom(R.style.CalendarTheme);
        cdp.show(this.getChildFragmentManager(), null);
    }

    // ============================================================================================
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {

        // The Calendar starts at the current time and only year, month and day are replaced, so
        // dob keeps today's time of day. monthOfYear goes into Calendar.MONTH unchanged, matching
        // the zero-based month used for the preselection.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // The user object changes here directly, without waiting for updateUserDataFroUi.
        mUser.dob = cal.getTime();
        mBirthdayEdit.setText(DateUtils.getFormattedDate(cal.getTime()));
    }

    // ============================================================================================
}
// ================================================================================================
