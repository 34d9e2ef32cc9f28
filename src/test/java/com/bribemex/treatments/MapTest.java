/*
 * Each test stores one user with store(), which sets the due date and injection history as day
 * offsets from now and turns off the disclaimer and tutorials, then builds MainActivity with
 * start(). Interaction goes through tap(), which clicks and then drains the main looper so dialogs
 * and fragment transactions exist before any assertion, and through dialog(), which returns the
 * latest shown dialog, so assertSame on it proves nothing new opened. Stored state is read back
 * with current() after each action.
 */
package com.bribemex.treatments;

import android.app.AlarmManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribemex.treatments.customviews.BezierView;
import com.bribemex.treatments.customviews.SinView;
import com.bribemex.treatments.data.Injection;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.dialogs.UserStatusDebugDialog;
import com.bribemex.treatments.fragments.ProgressFragment;
import com.bribemex.treatments.screens.InjectionHistoryActivity;
import com.bribemex.treatments.screens.MainActivity;
import com.bribemex.treatments.utils.AppSettings;
import com.bribemex.treatments.utils.DateUtils;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's tabs and the progress map (page 0) with what its buttons open: logging an
 * injection, the manual appointment, the history, the status debug dialog and the tutorials.
 * Each test stores a current user as the app does and starts MainActivity on a 360x640dp screen;
 * the map is laid out and drawn so the wave reports its points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MapTest
{
    @After
    public void clearSettings()
    {
        // AppSettings outlives each test's application
        AppSettings.getInstance().clearAll();
    }

    @Test
    public void bottomNavigationMovesPagerAndTellsShownPage()
    {
        store(0, 28);
        MainActivity a = start();
        ViewPager pager = a.findViewById(R.id.main_pager);
        BottomNavigationView nav = a.findViewById(R.id.main_navigationView);
        User u = current();
        // Changed after the shop was created, so seeing 555 proves the shop rereads the balance
        // when its tab is selected.
        u.accountBalance = 555;
        assertTrue(AppSettings.getInstance().updateUser(u));
        // Paired by index: tapping items[i] must show page pages[i] and check the menu item at
        // that index, ending back on the map.
        int[] items = {R.id.action_shopping, R.id.action_game, R.id.action_settings, R.id.action_map};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < 4; i++)
        {
            tap(a.findViewById(items[i]));
            assertEquals(pages[i], pager.getCurrentItem());
            assertTrue(nav.getMenu().getItem(pages[i]).isChecked());
        }
        // the shop was told it is shown: it read the stored balance again
        assertEquals("555 points", text(a, R.id.fragment_shop_balance));

        // so it is by a screen recreated with its pages restored, and once by a screen that
        // took a new intent
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        u.accountBalance = 777;
        assertTrue(AppSettings.getInstance().updateUser(u));
        tap(c.get().findViewById(R.id.action_shopping));
        assertEquals("777 points", text(c.get(), R.id.fragment_shop_balance));
        tap(c.get().findViewById(R.id.action_map));
        // Delivers a new intent to the running screen; the tutorial is turned on afterwards, so
        // the number of tutorials shown counts the shop's shown calls.
        c.newIntent(new Intent(c.get(), MainActivity.class));
        AppSettings.getInstance().setShowShopTutorial(true);
        // Exactly one more dialog: the shop is told once on this tap, not once per path that could
        // tell it.
        int shown = ShadowDialog.getShownDialogs().size();
        tap(c.get().findViewById(R.id.action_shopping));
        assertEquals("one shop tutorial", shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void mapDrawsMarkersAvatarAndCalloutWithDueWording() throws Exception
    {
        // Due tomorrow, with four injections 28 days apart, the newest 28 days ago.
        store(1, 28, 56, 84, 112);
        MainActivity a = start();
        ViewGroup overlay = a.findViewById(R.id.progress_overlay);
        // The overlay holds the markers, then the avatar, then one more child, hence the minus
        // two.
        int n = overlay.getChildCount() - 2;
        assertTrue("markers beyond the next treasure", n >= 9);
        // markers are added from the bottom: 4 done (the 3rd a collected treasure), the next one,
        // then a treasure every third point
        for (int k = 1; k <= n; k++)
        {
            ImageView m = (ImageView) overlay.getChildAt(k - 1);
            // Marker 5 is the next one; every third marker is a treasure, collected below 5 and
            // pending above it; the rest are done below 5 and blank above it. So marker 3 is a
            // collected treasure, 4 is done, 6 is a treasure and 7 is blank.
            int want = k == 5 ? R.drawable.ic_marker_next : k % 3 == 0 ? (k < 5 ? R.drawable.ic_marker_treasure_collected
                    : R.drawable.ic_marker_treasure) : k < 5 ? R.drawable.ic_marker_done : R.drawable.ic_marker_none;
            assertEquals("marker " + k, want, shadowOf(m.getDrawable()).getCreatedFromResId());
            // A smaller y is higher on screen, so each marker sits above the one before it.
            assertTrue(k == 1 || m.getY() < overlay.getChildAt(k - 2).getY());
        }
        // the avatar stands on the latest injection's marker
        View avatar = overlay.getChildAt(n);
        // Child 3 is marker 4, the latest injection; the avatar is centred vertically on it, to
        // within one pixel.
        assertEquals(overlay.getChildAt(3).getY() - avatar.getLayoutParams().height / 2, avatar.getTranslationY(), 1);
        assertEquals("Ann", text(a, R.id.progress_name_text));
        // The tag is "0" because marker 5 is not a treasure; the logging test sees "1" when the
        // next marker is one.
        assertEquals("0", a.findViewById(R.id.custom_view_btn_gotInjection).getTag() + "");
        callout(a, "Tomorrow", R.string.injection_due, R.drawable.rounded_rect_green_filled);

        // Each row holds the due date offset in days, whether the date was set by hand, and the
        // expected date text, header and button background. Only today, yesterday and tomorrow get
        // words; past dates turn red; a hand-set date uses the appointment headers.
        Object[][] cases = {{0, false, "Today", R.string.injection_due, R.drawable.rounded_rect_green_filled},
            {-1, false, "Yesterday", R.string.injection_late, R.drawable.rounded_rect_red_filled},
            {-3, false, DateUtils.getFormattedDateShort(day(-3)), R.string.injection_late, R.drawable.rounded_rect_red_filled},
            {9, true, DateUtils.getFormattedDateShort(day(9)), R.string.appt_due, R.drawable.rounded_rect_green_filled},
            {-2, true, DateUtils.getFormattedDateShort(day(-2)), R.string.appt_late, R.drawable.rounded_rect_red_filled}};
        for (Object[] c : cases)
        {
            User u = current();
            u.nextDueDate = day((Integer) c[0]);
            u.isDueDateEdited = (Boolean) c[1];
            // Stored and redrawn before the callout is read.
            assertTrue(AppSettings.getInstance().updateUser(u));
            draw(a);
            callout(a, (String) c[2], (Integer) c[3], (Integer) c[4]);
            // The appointment time shows only for a hand-set date.
            assertEquals(u.isDueDateEdited, a.findViewById(R.id.customview_txt_appt_time).getVisibility() == View.VISIBLE);
        }

        // a wave drawn before it has a period draws nothing, neither failing nor looping forever
        for (final SinView wave : new SinView[] {new SinView(a), new BezierView(a)})
        {
            wave.layout(0, 0, 100, 100);
            FutureTask<Void> drawing = new FutureTask<>(() -> {
                wave.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
                return null;
            });
            // Drawn on a daemon thread, so a draw that never ends fails the ten-second get and
            // does not keep the JVM alive; get also rethrows any exception the draw threw.
            Thread thread = new Thread(drawing);
            thread.setDaemon(true);
            thread.start();
            drawing.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void loggingAnInjectionSavesRewardReschedulesAndGivesBonus()
    {
        // Due today, with injections 28 and 56 days ago, so logging today makes three on time in a
        // row.
        store(0, 28, 56);
        MainActivity a = start();
        View button = a.findViewById(R.id.custom_view_btn_gotInjection);
        // The third marker, the one this log reaches, is a treasure.
        assertEquals("next marker is a treasure", "1", button.getTag() + "");
        tap(button);
        Dialog log = dialog();
        tap(log.findViewById(R.id.dialog_injectiondate_ok));
        // OK before a date is picked only warns.
        assertEquals(a.getString(R.string.select_date_warning), message(dialog()));
        dialog().dismiss();
        tap(log.findViewById(R.id.dialog_injectiondate_date));
        pickDate(a, 0);
        tap(log.findViewById(R.id.dialog_injectiondate_ok));

        User u = current();
        // The new injection comes first in the history and is dated today; the next due date moves
        // 28 days on from it.
        assertEquals(3, u.injectionHistory.size());
        assertEquals(0, DateUtils.calculateDiffDays(u.injectionHistory.get(0).date, new Date()));
        assertEquals(28, DateUtils.calculateDiffDays(u.nextDueDate, new Date()));
        // 100 plus the on-time reward of 20.
        assertEquals(120, u.accountBalance);
        // All four reminder times, three days before, the day before, the due day and the day
        // after, lie ahead of a due date 28 days off, so each is both listed and set as an alarm.
        assertEquals(4, u.scheduledNotifications.size());
        AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());
        // The user's home screen widget is redrawn with the new due date.
        View widget = shadowOf(AppWidgetManager.getInstance(a)).getViewFor(u.widgetId);
        assertEquals(DateUtils.getFormattedDateShort(u.nextDueDate), ((TextView) widget.findViewById(R.id.appwidget_date)).getText());
        Dialog recorded = dialog();
        assertFalse(log.isShowing());
        assertEquals(a.getString(R.string.reward_on_time), text(recorded, R.id.dialog_injectionrecv_reward));
        assertEquals("20 points", text(recorded, R.id.dialog_injectionrecv_reward_amount));
        // closing it shows the bonus: three on time in a row and the treasure, 3 x 25 + 50
        tap(recorded.findViewById(R.id.dialog_injectionrecv_ok));
        Dialog bonus = dialog();
        assertEquals(a.getString(R.string.dialog_streak_treasure_bonus, "Ann", 3), text(bonus, R.id.message_textView));
        tap(bonus.findViewById(R.id.ok_button));
        // 120 plus the bonus of 3 x 25 + 50 = 125.
        assertEquals(245, current().accountBalance);

        // a second log the same day is refused
        tap(button);
        // Refused, and the history keeps three entries.
        assertEquals(a.getString(R.string.dialog_already_got_injection_today), message(dialog()));
        assertEquals(3, current().injectionHistory.size());
    }

    @Test
    public void earlyLateLogAsksFirstEarnsLessAndNoBonus()
    {
        // Due two days ago with one injection 20 days back, so logging today is two days late.
        store(-2, 20);
        MainActivity a = start();
        tap(a.findViewById(R.id.custom_view_btn_gotInjection));
        Dialog log = dialog();
        tap(log.findViewById(R.id.dialog_injectiondate_date));
        pickDate(a, 0);
        tap(log.findViewById(R.id.dialog_injectiondate_ok));
        // Before saving, the log asks to confirm the date, naming today.
        AlertDialog sure = (AlertDialog) dialog();
        assertEquals(a.getString(R.string.dialog_early_injection_confirm, DateUtils.getFormattedDateShort(new Date())), message(sure));
        // The negative button closes without saving; the log dialog stays open for a second OK.
        tap(sure.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("cancel saves nothing", 1, current().injectionHistory.size());
        tap(log.findViewById(R.id.dialog_injectiondate_ok));
        tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        User u = current();
        assertEquals(2, u.injectionHistory.size());
        // dateDiff is the due date minus the injection date in whole days: two days ago minus
        // today gives -2, a late log.
        assertEquals(-2, u.injectionHistory.get(0).dateDiff);
        // The late reward: 100 + 10.
        assertEquals(110, u.accountBalance);
        Dialog recorded = dialog();
        assertEquals(a.getString(R.string.reward_late), text(recorded, R.id.dialog_injectionrecv_reward));
        tap(recorded.findViewById(R.id.dialog_injectionrecv_ok));
        // The received dialog is still the latest one, so closing it opened no bonus.
        assertSame("no bonus earned", recorded, dialog());
    }

    @Test
    public void firstLogWithoutHistoryAndNextDayRefusal()
    {
        // a new user has no home screen widget
        User noWidget = store(3);
        // -1 marks a user with no widget; the log must still go through without a widget to
        // update.
        noWidget.widgetId = -1;
        assertTrue(AppSettings.getInstance().updateUser(noWidget));
        MainActivity a = start();
        ViewGroup overlay = a.findViewById(R.id.progress_overlay);
        View avatar = overlay.getChildAt(overlay.getChildCount() - 2);
        // With no history the avatar stands on the bottom marker, and the next marker is the one
        // above it.
        assertEquals("avatar on the bottom marker", overlay.getChildAt(0).getY() - avatar.getLayoutParams().height / 2, avatar.getTranslationY(), 1);
        assertEquals(R.drawable.ic_marker_next, shadowOf(((ImageView) overlay.getChildAt(1)).getDrawable()).getCreatedFromResId());
        View button = a.findViewById(R.id.custom_view_btn_gotInjection);
        tap(button);
        Dialog log = dialog();
        tap(log.findViewById(R.id.dialog_injectiondate_date));
        pickDate(a, 0);
        tap(log.findViewById(R.id.dialog_injectiondate_ok));
        assertEquals(a.getString(R.string.reward_first_log), text(dialog(), R.id.dialog_injectionrecv_reward));
        // The first log earns 20 whatever its date: 100 + 20.
        assertEquals(120, current().accountBalance);

        User u = current();
        // Moving the only injection to yesterday turns the same-day refusal into the yesterday
        // one.
        u.injectionHistory.get(0).date = day(-1);
        assertTrue(AppSettings.getInstance().updateUser(u));
        tap(button);
        assertEquals(a.getString(R.string.dialog_already_got_injection_yesterday), message(dialog()));
    }

    @Test
    public void appointmentNeedsDateAndTimeThenReplacesDueDate()
    {
        store(0, 28);
        MainActivity a = start();
        View apptButton = a.findViewById(R.id.progress_btn_appoinment);
        tap(apptButton);
        AlertDialog alert = (AlertDialog) dialog();
        assertEquals(a.getString(R.string.appt_alert_text), message(alert));
        // Accepting the alert turns its setting off and opens the appointment dialog.
        tap(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(AppSettings.getInstance().shouldShowAppointmentAlert());
        Dialog appt = dialog();
        tap(appt.findViewById(R.id.dialog_appt_date));
        pickDate(a, 10);
        // A date without a time is refused with a message.
        tap(appt.findViewById(R.id.dialog_injectiondate_ok));
        assertEquals("Please select both time and date", message(dialog()));
        dialog().dismiss();
        tap(appt.findViewById(R.id.dialog_appt_time));
        // The pickers are child fragments of the map fragment; the time picker is accepted with
        // its preset time, which the test expects as 10:10.
        for (Fragment f : map(a).getChildFragmentManager().getFragments())
        {
            if (f instanceof RadialTimePickerDialogFragment)
            {
                tap(f.getView().findViewById(R.id.done_button));
            }
        }
        tap(appt.findViewById(R.id.dialog_injectiondate_ok));

        User u = current();
        // The appointment replaces the due date: ten days ahead at 10:10, marked as set by hand.
        assertEquals(10, DateUtils.calculateDiffDays(u.nextDueDate, new Date()));
        assertEquals("10:10", DateUtils.getFormattedTime(u.nextDueDate));
        assertTrue(u.isDueDateEdited);
        // Three reminders, not four, because a hand-set date gets no overdue one; the first is
        // three days before, with the appointment wording.
        assertEquals(3, u.scheduledNotifications.size());
        assertTrue(u.scheduledNotifications.get(0).endsWith(a.getString(R.string.notif_appt_soon, 3)));
        // The map view was invalidated; drawing it then shows the appointment header and time.
        assertTrue("map redraw asked", a.findViewById(R.id.progress_sinView2).isDirty());
        draw(a);
        assertEquals(a.getString(R.string.appt_due), text(a, R.id.custom_view_txt_injectionDue));
        assertEquals("10:10", text(a, R.id.customview_txt_appt_time));

        // the alert is shown once only
        tap(apptButton);
        // The second tap opens the appointment dialog straight away.
        assertTrue(dialog().findViewById(R.id.dialog_appt_date) != null);
    }

    @Test
    public void historyShowsDisclaimerOnceThenListsInjectionsNewestFirst()
    {
        // Due today, with injections 28, 56 and 84 days ago.
        store(0, 28, 56, 84);
        MainActivity a = start();
        tap(a.findViewById(R.id.progress_btn_history));
        AlertDialog disclaimer = (AlertDialog) dialog();
        assertEquals(a.getString(R.string.disclaimer_history), message(disclaimer));
        // Accepting the disclaimer starts the history screen; the next tap starts it with no
        // disclaimer.
        tap(disclaimer.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent history = shadowOf(a).getNextStartedActivity();
        assertEquals(InjectionHistoryActivity.class.getName(), history.getComponent().getClassName());
        tap(a.findViewById(R.id.progress_btn_history));
        assertSame("no second disclaimer", disclaimer, dialog());
        assertEquals(InjectionHistoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Built from the intent the map sent.
        InjectionHistoryActivity h = Robolectric.buildActivity(InjectionHistoryActivity.class, history).setup().get();
        ListView list = h.findViewById(R.id.history_list);
        assertEquals(3, list.getAdapter().getCount());
        SimpleDateFormat format = new SimpleDateFormat("EEEE MMMM dd, yyyy", Locale.ENGLISH);
        for (int i = 0; i < 3; i++)
        {
            View row = list.getAdapter().getView(i, null, list);
            // Row i is 28 x (i + 1) days ago, so the newest comes first; the date uses full
            // weekday and month names in English.
            assertEquals(format.format(day(-28 * (i + 1))), ((TextView) row.findViewById(R.id.listrow_history_date)).getText().toString());
        }
    }

    @Test
    public void debugDialogListsStatusAndReminders()
    {
        // Due in five days, last injection 23 days ago.
        store(5, 23);
        current().setScheduledNotifications();
        MainActivity a = start();
        // The debug button is hidden here, so the dialog is built and shown directly.
        assertEquals("test builds only", View.GONE, a.findViewById(R.id.progress_btn_debug).getVisibility());
        new UserStatusDebugDialog(a, true).initialize().show();
        String status = text(dialog(), R.id.dialog_debug_mainText);
        assertTrue(status.contains("Ann Lee"));
        assertTrue(status.contains(DateUtils.getFormattedDate(day(-23))));
        assertTrue(status.contains(DateUtils.getFormattedDate(day(5))));
        assertTrue(status.contains("On time. 5 days remaining"));
        ListView list = dialog().findViewById(R.id.dialog_debug_list);
        // Four reminders, one per time, all still ahead of a due date five days off.
        assertEquals(4, list.getAdapter().getCount());
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        // The first reminder is three days before the due date, so day 2 from today, at 9:00.
        Calendar first = Calendar.getInstance();
        first.setTime(day(2));
        first.set(Calendar.HOUR_OF_DAY, 9);
        first.set(Calendar.MINUTE, 0);
        assertEquals(DateUtils.getFormattedDateWithTime(first.getTime()), ((TextView) row.getChildAt(0)).getText().toString());
        // Each reminder row reads as a greeting with the first name, followed by the reminder
        // text.
        assertEquals("Hi Ann, " + a.getString(R.string.notif_due_soon, 3), ((TextView) row.getChildAt(1)).getText().toString());

        User u = current();
        // A due date two days past switches the status to overdue.
        u.nextDueDate = day(-2);
        assertTrue(AppSettings.getInstance().updateUser(u));
        new UserStatusDebugDialog(a, true).initialize().show();
        assertTrue(text(dialog(), R.id.dialog_debug_mainText).contains("Overdue by 2 days"));
    }

    @Test
    public void tutorialsStepToDoneAndStayOff()
    {
        store(0, 28);
        AppSettings s = AppSettings.getInstance();
        s.setShowMainTutorial(true);
        s.setShowShopTutorial(true);
        MainActivity a = start();
        // With both tutorials on, the main one opens on start and the shop one waits for the shop
        // tab.
        Dialog tutorial = dialog();
        ViewPager pages = tutorial.findViewById(R.id.dialog_tutorial_pager);
        TextView next = tutorial.findViewById(R.id.dialog_tutorial_next);
        // Four pages; next steps through them and reads DONE on the last.
        assertEquals(4, pages.getAdapter().getCount());
        for (int i = 1; i < 4; i++)
        {
            tap(next);
            assertEquals(i, pages.getCurrentItem());
        }
        assertEquals("DONE", next.getText().toString());
        // DONE closes the tutorial and turns its setting off.
        tap(next);
        assertFalse(tutorial.isShowing());
        assertFalse(s.shouldShowMainTutorial());

        // the next start shows no tutorial; the first visit of the shop shows its own
        a = start();
        // The latest dialog is still the old tutorial, so none opened.
        assertSame(tutorial, dialog());
        tap(a.findViewById(R.id.action_shopping));
        Dialog shop = dialog();
        assertTrue(shop.isShowing());
        tap(shop.findViewById(R.id.dialog_tutorial2_done));
        assertFalse(shop.isShowing());
        assertFalse(s.shouldShowShopTutorial());
        tap(a.findViewById(R.id.action_map));
        tap(a.findViewById(R.id.action_shopping));
        // A second shop visit shows nothing new.
        assertSame(shop, dialog());
    }

    /**
     * Finds the open date picker among the map fragment's children, selects the day fromToday days
     * away and taps done; with no picker open it does nothing.
     */
    private static void pickDate(MainActivity a, int fromToday)
    {
        for (Fragment f : map(a).getChildFragmentManager().getFragments())
        {
            if (f instanceof CalendarDatePickerDialogFragment)
            {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, fromToday);
                ((CalendarDatePickerDialogFragment) f).onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
                tap(f.getView().findViewById(R.id.done_button));
            }
        }
    }

    /**
     * Returns the first ProgressFragment, or null, which then fails callers with a
     * NullPointerException.
     */
    private static ProgressFragment map(MainActivity a)
    {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
        {
            if (f instanceof ProgressFragment)
            {
                return (ProgressFragment) f;
            }
        }
        return null;
    }

    private static String message(Dialog d)
    {
        // android.R.id.message is the view in which an AlertDialog shows its message text.
        return text(d, android.R.id.message);
    }

    private static void callout(MainActivity a, String due, int header, int background)
    {
        assertEquals(due, text(a, R.id.custom_view_txt_injection_dueDate));
        assertEquals(a.getString(header), text(a, R.id.custom_view_txt_injectionDue));
        View button = a.findViewById(R.id.custom_view_btn_gotInjection);
        // Checked through the drawable resource the background was created from.
        assertEquals(background, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    /**
     * Stores a new current user due dueInDays from now, with one injection per given days-ago in
     * that order, and turns off the disclaimer and tutorials so start() meets no dialogs. Returns
     * the object handed to AppSettings; tests that change it store it again with updateUser.
     */
    private static User store(int dueInDays, int... injectionDaysAgo)
    {
        AppSettings s = AppSettings.getInstance();
        s.setShouldShowDisclaimer(false);
        s.setShowMainTutorial(false);
        s.setShowShopTutorial(false);
        User u = new User();
        u.fname = "Ann";
        u.lname = "Lee";
        u.gender = "Male";
        u.accountBalance = 100;
        u.avatarBaseFile = "file:///android_asset/store/avatars/avatar_m_1.png";
        u.nextDueDate = day(dueInDays);
        // a home screen widget for the user (Robolectric refuses updates of unknown widgets)
        u.widgetId = shadowOf(AppWidgetManager.getInstance(App.get())).createWidget(ReminderWidget.class, R.layout.reminder_widget);
        for (int ago : injectionDaysAgo)
        {
            u.injectionHistory.add(new Injection(day(-ago), 0, 20, false));
        }
        s.setCurrentUserId(s.addNewUser(u));
        return u;
    }

    private static Date day(int fromToday)
    {
        // Shifts now by whole days and keeps the time of day, so day(0) is the present moment.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return c.getTime();
    }

    private static User current()
    {
        return AppSettings.getInstance().getCurrentUser();
    }

    private static MainActivity start()
    {
        // visible() attaches the window so it gets a size to draw into.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        draw(a);
        return a;
    }

    /** Lays out and draws the window as a frame would, so the wave reports its points. */
    private static void draw(MainActivity a)
    {
        // Runs main-looper work due within 100 ms before drawing, so layout is done, and again
        // afterwards for work the draw posted.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View decor = a.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void tap(View v)
    {
        v.performClick();
        // Drains the looper so that what the click posts, such as dialogs and fragment
        // transactions, has happened before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    private static Dialog dialog()
    {
        // The most recently shown dialog; assertSame on it tells that no new dialog appeared.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Object in, int id)
    {
        // Only a Dialog or a MainActivity is accepted; anything else fails the cast.
        View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((MainActivity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
