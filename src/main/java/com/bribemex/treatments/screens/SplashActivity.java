/*
 * Startup screen that leads to MainActivity once a disclaimer has been accepted and a user is
 * chosen. onCreate opens DisclaimerActivity for result with request 1 while AppSettings still says
 * to show it. onActivityResult either clears that flag and calls selectUser, or shows the
 * disclaimer again. selectUser asks for a new user when none exist, asks the user to pick one when
 * none is current, and otherwise starts the main screen after a short delay. The dialog callbacks
 * userCreated and onUserSwitched end in the same startMainActivity, which finishes this screen.
 */
package com.bribemex.treatments.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.view.ContextThemeWrapper;

import com.bribemex.treatments.R;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.dialogs.AddUserDialogFragment;
import com.bribemex.treatments.dialogs.SwitchUserDialog;
import com.bribemex.treatments.utils.AppSettings;
import com.rw.androidutils.Log;

public class SplashActivity extends BaseActivity implements AddUserDialogFragment.OnUserCreatedListener, SwitchUserDialog.SwitchUserListener
{
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (AppSettings.getInstance().shouldShowDisclaimer())
        {
            showDisclaimer();
        }
        else
        {
            selectUser();
        }
    }

    private void selectUser()
    {
        long startTime = System.currentTimeMillis();

        if (AppSettings.getInstance().getNumberOfUsers() > 0)
        {
            User user = AppSettings.getInstance().getCurrentUser();
            // Users exist, but the stored current id is -1 or matches none of them.
            if (user == null)
            {
                showSwitchUserDialog();
            }
            else
            {
                // startTime was taken just before the user lookups, so the delay is 150 ms minus
                // the time they took; for example, 12 ms elapsed gives 138 ms, and 150 ms or more
                // gives no delay.
                long timeDifference = 0L;
                if (System.currentTimeMillis() - startTime < 150L)
                {
                    timeDifference = 150L - (System.currentTimeMillis() - startTime);
                }
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startMainActivity();
                    }
                }, timeDifference);
            }
        }
        else
        {
            showAddUserDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request 1 is handled here.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            // Without the agreed flag the disclaimer opens again, so selectUser is reached only
            // after agreement.
            if (data != null && data.getBooleanExtra("arg_agreed_discl", false) == true)
            {
                AppSettings.getInstance().setShouldShowDisclaimer(false);
                selectUser();
            }
            else
            {
                showDisclaimer();
            }
        }
    }

    private void showDisclaimer()
    {
        Intent intent = new Intent(this, DisclaimerActivity.class);
        startActivityForResult(intent, 1);
    }

    private void startMainActivity()
    {
        Intent startMainIntent = new Intent(this, MainActivity.class);
        startActivity(startMainIntent);
        // Zero animations make the switch to the main screen immediate, and finish removes the
        // splash from the back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    private void showAddUserDialog()
    {
        AddUserDialogFragment df = new AddUserDialogFragment();
        df.show(getSupportFragmentManager(), false);
        // The dialog reports a new user through userCreated on this activity.
        df.setUserCreatedListener(this);
    }

    private void showSwitchUserDialog()
    {
        Context context = new ContextThemeWrapper(this, R.style.AppTheme);
        SwitchUserDialog dialog = new SwitchUserDialog(context, false, this, false);
        dialog.initialize();
        dialog.show();
    }

    @Override
    public void userCreated(User user)
    {
        Log.d("on user created: " + user.fname);
        // The new user becomes current before MainActivity starts, because MainActivity reads the
        // current user from AppSettings.
        AppSettings.getInstance().setCurrentUserId(user.id);
        Log.d("current user: " + user.id + ", " + user.fname);
        startMainActivity();
    }

    @Override
    public void userModified(User user)
    {
        // not needed
    }

    @Override
    public void onUserSwitched()
    {
        startMainActivity();
    }
}
