/*
 * Drives one full first run: the splash starts the disclaimer for a result, the test hands back
 * each answer by hand, the wizard dialog fragment is then found in the splash's fragment manager
 * and filled page by page with one next button, and finally a fresh splash must skip all of it.
 * Settings live in the AppSettings singleton, so what the first run stores is what the second
 * start sees.
 */
package com.bribemex.treatments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bribemex.treatments.data.StoreFile;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.screens.DisclaimerActivity;
import com.bribemex.treatments.screens.MainActivity;
import com.bribemex.treatments.screens.SplashActivity;
import com.bribemex.treatments.utils.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as a user meets it: the launcher SplashActivity through the real App class, the
 * disclaimer on a first run, the add-user wizard and the main screen. Also the README's start
 * command: it prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    @After
    public void clearSettings()
    {
        // AppSettings outlives each test's application
        AppSettings.getInstance().clearAll();
    }

    @Test
    public void firstRunGoesThroughDisclaimerAndWizardToMainScreen()
    {
        // The cast fails unless the application class is App, so the real startup runs; it is
        // expected to have read the store catalogue and handled existing birthdays already.
        App app = (App) RuntimeEnvironment.getApplication();
        assertNotNull("store catalogue read from assets", StoreFile.getCategories());
        assertFalse(StoreFile.getCategories().isEmpty());
        assertFalse("existing birthdays scheduled once", AppSettings.getInstance().shouldScheduleExistingBirthdays());

        // setup() runs create, start and resume, after which the splash has asked for the
        // disclaimer.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("screen: SplashActivity");

        // first run: the disclaimer, declined shows it again, agreed moves on
        Intent disclaimerIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(DisclaimerActivity.class.getName(), disclaimerIntent.getComponent().getClassName());
        System.out.println("screen: DisclaimerActivity");
        Activity declined = Robolectric.buildActivity(DisclaimerActivity.class, disclaimerIntent).setup().get();
        declined.findViewById(R.id.disclaimer_btn_decline).performClick();
        // Activities built separately do not pass results to each other, so the declined result is
        // handed to the splash by hand; the splash must keep the disclaimer pending and ask again.
        shadowOf(splash).receiveResult(disclaimerIntent, Activity.RESULT_OK, shadowOf(declined).getResultIntent());
        assertTrue(AppSettings.getInstance().shouldShowDisclaimer());
        disclaimerIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
        Activity agreed = Robolectric.buildActivity(DisclaimerActivity.class, disclaimerIntent).setup().get();
        agreed.findViewById(R.id.disclaimer_btn_agree).performClick();
        // Both answers come back as RESULT_OK; only the flag in the extra clears the disclaimer
        // setting below.
        assertEquals(Activity.RESULT_OK, shadowOf(agreed).getResultCode());
        shadowOf(splash).receiveResult(disclaimerIntent, Activity.RESULT_OK, shadowOf(agreed).getResultIntent());
        assertFalse(AppSettings.getInstance().shouldShowDisclaimer());
        // Runs posted work so that the wizard shown after the disclaimer is in the fragment
        // manager.
        ShadowLooper.idleMainLooper();

        // no users: the add-user wizard
        DialogFragment wizard = findDialog(splash);
        assertNotNull("add-user wizard shown", wizard);
        System.out.println("screen: AddUserDialogFragment");
        View root = wizard.getView();
        // One button advances every page, so each tap is followed by draining the looper before
        // the page's outcome is checked.
        View next = root.findViewById(R.id.dialog_adduser_nextButton);

        // page 1: an empty first name is refused with an error
        EditText fname = root.findViewById(R.id.fragment_adduser_1_fname);
        // Next with an empty first name stays on page 1 and sets an error on the field.
        next.performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(fname.getError());
        fname.setText("Ann");
        ((EditText) root.findViewById(R.id.fragment_adduser_1_lname)).setText("Lee");
        next.performClick();
        ShadowLooper.idleMainLooper();

        // page 2: neither a date nor "don't remember" gives a message
        next.performClick();
        ShadowLooper.idleMainLooper();
        // The refusal is an AlertDialog; it is dismissed so that later latest-dialog lookups find
        // the next one.
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        message.dismiss();
        // Ticks "don't remember" instead of picking a date.
        root.findViewById(R.id.fragment_adduser_2_checkbox).performClick();
        next.performClick();
        ShadowLooper.idleMainLooper();

        // page 3: no avatar gives a message; then gender and avatar
        next.performClick();
        ShadowLooper.idleMainLooper();
        message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        message.dismiss();
        root.findViewById(R.id.fragment_adduser_3_rdMale).performClick();
        LinearLayout avatars = root.findViewById(R.id.fragment_adduser_3_avatarContainer);
        // Child 1 is the second avatar, hence avatar_m_2 is expected below, with the male gender
        // chosen.
        avatars.getChildAt(1).performClick();
        next.performClick();
        ShadowLooper.idleMainLooper();

        User user = AppSettings.getInstance().getCurrentUser();
        assertNotNull("the new user is current", user);
        assertEquals("Ann", user.fname);
        // A new user is expected to start with 100 points and three free items active.
        assertEquals(100, user.accountBalance);
        assertEquals("Male", user.gender);
        assertEquals("file:///android_asset/store/avatars/avatar_m_2.png", user.avatarBaseFile);
        assertEquals("free background, shirt and pants", 3, user.activeItems.size());
        // Finishing the wizard must also have set the new user's reminders.
        assertFalse("reminders scheduled", user.scheduledNotifications.isEmpty());

        // The finished wizard makes the splash start MainActivity, which must then set up with the
        // new user current.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        System.out.println("screen: MainActivity");

        // a second start goes straight to the main screen
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the first DialogFragment the splash holds, or null, so the caller's assertNotNull
     * reports a missing wizard.
     */
    private static DialogFragment findDialog(SplashActivity splash)
    {
        for (Fragment f : splash.getSupportFragmentManager().getFragments())
        {
            if (f instanceof DialogFragment)
            {
                return (DialogFragment) f;
            }
        }
        return null;
    }
}
