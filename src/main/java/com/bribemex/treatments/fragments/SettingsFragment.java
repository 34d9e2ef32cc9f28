/*
 * Shows the current user's greeting, avatar and reminder switch, and sends taps on its buttons to
 * dialogs that add, edit or switch users or show app info. Those dialogs report back through
 * userCreated, userModified and onUserSwitched. Creating or switching a user restarts the app from
 * the splash screen. An edit is saved through AppSettings, then the hosting activity's pager and
 * the home-screen widget are refreshed. The current user is read from the AppSettings singleton on
 * each use rather than kept in a field.
 */
package com.bribemex.treatments.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribemex.treatments.R;
import com.bribemex.treatments.ReminderWidget;
import com.bribemex.treatments.customviews.ImageButton;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.dialogs.AboutDialog;
import com.bribemex.treatments.dialogs.AddUserDialogFragment;
import com.bribemex.treatments.dialogs.SwitchUserDialog;
import com.bribemex.treatments.screens.SplashActivity;
import com.bribemex.treatments.utils.AppSettings;
import com.rw.androidutils.Log;
import com.rw.androidutils.Utilities;
import com.zcw.togglebutton.ToggleButton;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, AddUserDialogFragment.OnUserCreatedListener
        , SwitchUserDialog.SwitchUserListener, ToggleButton.OnToggleChanged {

    /**
     * Kept as a field so onViewPagerScrolled can redraw the avatar without looking the view up
     * again.
     */
    private ImageView mAvatarImage = null;

    /**
     * The hosting activity is expected to implement this; userModified casts getActivity() to it,
     * and a host that does not only gets a printed ClassCastException while the save still stands.
     */
    public interface RefreshPagerListener {
        public void refreshPager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        mAvatarImage = (ImageView) v.findViewById(R.id.fragment_settings_avatar);
        TextView name = (TextView) v.findViewById(R.id.fragment_settings_header);
        ImageButton updateUser = (ImageButton)v.findViewById(R.id.fragment_settings_update);
        ImageButton switchUser = (ImageButton)v.findViewById(R.id.fragment_settings_switchUser);
        ImageButton addUser = (ImageButton)v.findViewById(R.id.fragment_settings_addUser);
        ToggleButton notifications = (ToggleButton) v.findViewById(R.id.fragment_settings_sw_notifications_pre);
        ImageView info = (ImageView) v.findViewById(R.id.fragment_settings_info);
        // With no current user the header and switch keep their layout defaults, but every
        // listener below is still attached.
        User user = AppSettings.getInstance().getCurrentUser();
        if (user != null) {
            name.setText(getString(R.string.hi_fname, user.fname));
            user.drawAvatar(getContext(), mAvatarImage, null, true);
            // The switch state is synced before setOnToggleChanged is called, so this initial sync
            // never reaches onToggle.
            if (user.remindersEnabled) notifications.setToggleOn(); else notifications.setToggleOff();
        }
        updateUser.setOnClickListener(this);
        switchUser.setOnClickListener(this);
        addUser.setOnClickListener(this);
        notifications.setOnToggleChanged(this);
        info.setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewPagerScrolled(boolean isFragmentVisible) {
        // Redraws on each return to this page, so avatar changes made on another page while this
        // one was off-screen show up.
        if (isFragmentVisible) {
            User user = AppSettings.getInstance().getCurrentUser();
            if (user != null) {
                user.drawAvatar(getContext(), mAvatarImage, null, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_settings_addUser:
                AddUserDialogFragment ald = new AddUserDialogFragment();
                ald.show(getFragmentManager(), true);
                ald.setUserCreatedListener(this);
                break;
            case R.id.fragment_settings_info:
                new AboutDialog(getContext(), true).initialize().show();
                break;
            case R.id.fragment_settings_switchUser:
                // The dialog gets the app theme through this wrapper, and its width of 300 dp is
                // converted to pixels for show().
                ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.AppTheme);
                new SwitchUserDialog(wrapper, true, this, true).initialize().show((int)(Utilities.dpToPx(getContext(), 300)));
                break;
            case R.id.fragment_settings_update:
                AddUserDialogFragment edit = new AddUserDialogFragment();
                User u = AppSettings.getInstance().getCurrentUser();
                // Editing needs an existing user; with none the tap does nothing.
                if (u != null) {
                    edit.setEditMode(u);
                    edit.setUserCreatedListener(this);
                    edit.show(getFragmentManager(), true);
                }
                break;
        }
    }

    @Override
    public void userCreated(User user) {
        Log.d("current user: " + user.id + ", " + user.fname);
        // The new user is made current before the restart, so the splash screen loads that user.
        AppSettings.getInstance().setCurrentUserId(user.id); // set the new user as the current user
        onUserSwitched();
    }

    @Override
    public void userModified(User user) {
        Log.d("user modified");
        // updateUser reports success as a boolean. Only on success are the pager and the widget
        // refreshed; on failure an OK dialog is shown and nothing else changes.
        if (AppSettings.getInstance().updateUser(user)) {
            try {
                ((RefreshPagerListener)getActivity()).refreshPager();
            } catch (ClassCastException c) {
                c.printStackTrace();
            }
            // The widget to redraw is identified by the user's own widgetId.
            ReminderWidget.updateAppWidget(user, getContext(), user.widgetId);
        } else {
            Utilities.showOkDialog(getContext(), "Update Error", "Could not update user", "OK", null, true);
        }
    }

    @Override
    public void onUserSwitched() { // refresh activity since user changed
        // The app restarts from SplashActivity and this activity finishes, so Back cannot return
        // to a screen built for the previous user.
        startActivity(new Intent(getContext(), SplashActivity.class));
        getActivity().finish();
    }

    @Override
    public void onToggle(boolean on) {
        // The flag is saved first, then every scheduled notification is cleared and scheduling
        // runs again, so earlier schedules do not linger next to the new ones.
        User current = AppSettings.getInstance().getCurrentUser();
        if (current != null) {
            current.remindersEnabled = on;
            AppSettings.getInstance().updateUser(current);
            current.clearAllScheduledNotifications(); // first clear pending notifications
            current.setScheduledNotifications();
        }
    }
}
