/*
 * Robolectric tests that drive MainActivity's shop, game and settings pages by tapping views, then
 * check what AppSettings has stored for the user. Each test stores one or two users with
 * storeUser, which also registers a home screen widget and schedules reminder alarms. The test
 * then makes one user current and starts MainActivity on a page through startMainController. After
 * each tap the main looper is idled, so posted work, fragment transactions and dialogs finish
 * before anything is read. The shadows for dialogs, widgets and alarms are queried by helpers at
 * the end of the class. In the game test the Choreographer is paused and the clock is advanced in
 * 10 ms steps, so falling targets move on a known schedule.
 */
package com.bribemex.treatments;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribemex.game.GameObjectUtil;
import com.bribemex.game.model.Player;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.dialogs.GenericTextDialog;
import com.bribemex.treatments.fragments.GameFragment;
import com.bribemex.treatments.screens.DisclaimerActivity;
import com.bribemex.treatments.screens.MainActivity;
import com.bribemex.treatments.screens.SplashActivity;
import com.bribemex.treatments.utils.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop, game and settings pages of MainActivity, reached by the bottom navigation, and the
 * dialogs the settings page opens; each starts from a stored current user.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopGameSettingsTest
{
    @Before
    public void setUp()
    {
        // AppSettings is a singleton that keeps the first test's preferences for later tests and
        // classes, so it is cleared before and after each test.
        AppSettings settings = AppSettings.getInstance();
        // Clearing comes first because clearAll would otherwise wipe the three flags set just
        // after it.
        settings.clearAll();
        settings.setShouldShowDisclaimer(false);
        settings.setShowMainTutorial(false);
        settings.setShowShopTutorial(false);
    }

    @After
    public void tearDown()
    {
        AppSettings.getInstance().clearAll();
    }

    @Test
    public void shopBuysWithinCreditAndAppliesOrRemovesOwnedItems()
    {
        User user = storeUser("Ann");
        // Ann starts with 60 points from storeUser, which is the balance the shop shows.
        MainActivity main = startMain(user, R.id.action_shopping);
        ViewGroup categories = main.findViewById(R.id.fragment_shop_container1);
        ViewGroup items = main.findViewById(R.id.fragment_shop_container2);
        TextView balance = main.findViewById(R.id.fragment_shop_balance);
        assertEquals(3, categories.getChildCount());
        assertEquals(main.getString(R.string.points_amount, 60), balance.getText().toString());

        // shirts for a man: the free one owned (price hidden) and one for 30
        assertEquals(2, items.getChildCount());
        // Each item tile holds an image at child 0, a check box at child 1 and a price at child 2,
        // as ticked and these asserts read them.
        ViewGroup shirt = (ViewGroup) items.getChildAt(1);
        assertTrue(shirt.getChildAt(0) instanceof ImageView);
        assertEquals(View.INVISIBLE, ((ViewGroup) items.getChildAt(0)).getChildAt(2).getVisibility());
        assertEquals("30", ((TextView) shirt.getChildAt(2)).getText().toString());
        shirt.performClick();
        // Answering Yes takes the price off 60, leaving 30. The key "1_2" joins category 1 and
        // item 2, and activeItems maps category 1 to that item.
        answerSheet(0);
        User stored = AppSettings.getInstance().getUser(user.id);
        assertEquals(30, stored.accountBalance);
        assertTrue(stored.purchasedItems.contains("1_2"));
        assertEquals(Integer.valueOf(2), stored.activeItems.get(1));
        assertEquals(main.getString(R.string.points_amount, 30), balance.getText().toString());

        // pants for 25, declined: nothing paid and the old pair is back
        categories.getChildAt(1).performClick();
        items.getChildAt(1).performClick();
        // Answering No leaves the balance at 30 and category 2 still mapped to item 1.
        answerSheet(1);
        stored = AppSettings.getInstance().getUser(user.id);
        assertEquals(30, stored.accountBalance);
        assertEquals(Integer.valueOf(1), stored.activeItems.get(2));
        assertTrue("the old pair's tile is ticked", ticked(items, 0));
        assertFalse(ticked(items, 1));

        // a background for 60 is too dear; the owned active background stays applied
        categories.getChildAt(2).performClick();
        items.getChildAt(2).performClick();
        // With 30 points against a price of 60, an alert with the credit message appears instead
        // of the yes/no sheet. Idling lets it show.
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.shop_not_enough_credit), messageOf(ShadowDialog.getLatestDialog()));
        items.getChildAt(0).performClick();
        assertEquals(Integer.valueOf(1), AppSettings.getInstance().getUser(user.id).activeItems.get(3));

        // the owned active shirt comes off
        categories.getChildAt(0).performClick();
        // The shirt at index 1 is now both owned and active, so a tap removes category 1's entry
        // and get returns null.
        items.getChildAt(1).performClick();
        assertNull(AppSettings.getInstance().getUser(user.id).activeItems.get(1));
    }

    @Test
    public void gameScoresCatchesCostsLivesAndBanksTheScore()
    {
        User user = storeUser("Ann");
        MainActivity main = startMain(user, R.id.action_game);
        // frames only as the clock is advanced, so the targets fall in time
        ShadowChoreographer.setPaused(true);
        // With the Choreographer paused, a frame only runs when the looper clock passes a 16 ms
        // boundary.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ViewGroup area = main.findViewById(R.id.game_screen_container);
        Player player = main.findViewById(R.id.player);
        main.findViewById(R.id.start_button).performClick();
        assertEquals(View.VISIBLE, area.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.initiate_screen_container).getVisibility());
        // The player starts with five lit life icons.
        assertEquals(5, livesOn(main));

        // the player waits off screen but meets the first two targets: a bad one at 0.1 s and a
        // good one at 0.5 s; every good one after that (4, 7.5, 11, 14.5 s) falls past it
        player.updatePosition(-5000, 0);
        // The first target caught is the bad one, which costs a life (5 to 4).
        catchNext(area, player);
        assertEquals(4, livesOn(main));
        // The good target adds a point and leaves the lives alone.
        catchNext(area, player);
        assertEquals("1", ((TextView) main.findViewById(R.id.points_textView)).getText().toString());
        assertEquals(4, livesOn(main));
        // These ten seconds cover the good target from 4 s reaching the bottom unmet, so lives
        // drop from 4 to 3.
        advance(10000);
        assertEquals("the good one from 4 s missed", 3, livesOn(main));

        // five strikes at 19.5 s: game over, before the first 5-life target at 20 s
        advance(10500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.over_screen_container).getVisibility());
        assertEquals("1", ((TextView) main.findViewById(R.id.final_points_textView)).getText().toString());
        // The final score of 1 is added to the 60 points Ann had, giving 61.
        assertEquals(61, AppSettings.getInstance().getUser(user.id).accountBalance);
        // Restart brings back the start screen and hides the game-over screen.
        main.findViewById(R.id.restart_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.initiate_screen_container).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.over_screen_container).getVisibility());
    }

    @Test
    public void gameOutsideAPlayCopesWithDragsFlashesAndClosing()
    {
        ActivityController<MainActivity> c = startMainController(storeUser("Ann"), R.id.action_game);
        // dropped off the area before any game, the player goes back to its place in the layout
        Player player = c.get().findViewById(R.id.player);
        player.setX(-300);
        // An ACTION_UP at x -300, outside the area, sends the player back to its layout position
        // getLeft().
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(player.getLeft(), player.getX(), 0);

        // a cloud halfway across starts its first pass at half the full pass's duration
        GameObjectUtil.gameAreaWidth = 1900;
        View cloud = new View(c.get());
        // A new View has zero size until laid out, so layout gives the cloud a 100 by 100 box.
        cloud.layout(0, 0, 100, 100);
        cloud.setX(900);
        // moveLeft returns an animator set, and its first child is the first pass whose duration
        // is checked.
        assertEquals(500, GameObjectUtil.moveLeft(cloud, 1000).getChildAnimations().get(0).getDuration());

        // a red flash still running when the screen closes
        for (Fragment f : c.get().getSupportFragmentManager().getFragments())
        {
            // The activity may hold other fragments, so only the GameFragment gets the flash.
            if (f instanceof GameFragment)
            {
                ((GameFragment) f).showNegativeEffect(1);
            }
        }
        // The screen closes while the flash is still running. Idling 300 ms afterwards lets its
        // pending callbacks run against the destroyed activity. With no asserts here, the test
        // passes as long as nothing throws.
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void settingsGreetsAndOpensAbout()
    {
        User user = storeUser("Ann");
        MainActivity main = startMain(user, R.id.action_settings);
        assertEquals(main.getString(R.string.hi_fname, "Ann"), textOf(main.findViewById(R.id.fragment_settings_header)));
        // The avatar image comes from the user's avatarBaseFile, so a null drawable would mean it
        // never loaded.
        assertTrue(((ImageView) main.findViewById(R.id.fragment_settings_avatar)).getDrawable() != null);

        // the reminders switch is RemindersTest's
        main.findViewById(R.id.fragment_settings_info).performClick();
        // The about dialog is the most recent dialog shown.
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.about_text), textOf(about.findViewById(R.id.dialog_about_text)));
        about.findViewById(R.id.dialog_about_ok).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void updateButtonEditsNameAndAvatarOnTwoPages()
    {
        User user = storeUser("Ann");
        MainActivity main = startMain(user, R.id.action_settings);
        main.findViewById(R.id.fragment_settings_update).performClick();
        // Idling attaches the DialogFragment, so findDialog can see it.
        ShadowLooper.idleMainLooper();
        View root = findDialog(main).getView();
        // Editing has two pages, the name page leading straight to the avatar page. The add wizard
        // also passes through a checkbox page.
        assertEquals(2, ((ViewPager) root.findViewById(R.id.dialog_adduser_viewpager)).getAdapter().getCount());
        EditText fname = root.findViewById(R.id.fragment_adduser_1_fname);
        assertEquals("Ann", fname.getText().toString());
        fname.setText("Bea");
        root.findViewById(R.id.dialog_adduser_nextButton).performClick();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) root.findViewById(R.id.fragment_adduser_3_avatarContainer)).getChildAt(2).performClick();
        // Next on the last page saves the user.
        root.findViewById(R.id.dialog_adduser_nextButton).performClick();
        ShadowLooper.idleMainLooper();

        User stored = AppSettings.getInstance().getUser(user.id);
        assertEquals("Bea", stored.fname);
        assertEquals("file:///android_asset/store/avatars/avatar_m_3.png", stored.avatarBaseFile);
        // The widget's name text is read back from its current remote view, so it shows the save
        // reached the widget.
        assertEquals("widget redrawn", "Bea", widgetName(stored));
        assertEquals("pager refreshed", main.getString(R.string.hi_fname, "Bea"),
                textOf(main.findViewById(R.id.fragment_settings_header)));
    }

    @Test
    public void addUserFromSettingsMakesTheNewUserCurrentAndRestarts()
    {
        ActivityController<MainActivity> c = startMainController(storeUser("Ann"), R.id.action_settings);
        c.get().findViewById(R.id.fragment_settings_addUser).performClick();
        ShadowLooper.idleMainLooper();
        // The root belongs to the dialog of the activity that is live right now.
        View root = findDialog(c.get()).getView();
        ((EditText) root.findViewById(R.id.fragment_adduser_1_fname)).setText("Cy");
        root.findViewById(R.id.dialog_adduser_nextButton).performClick();
        ShadowLooper.idleMainLooper();

        // the screen is recreated, as on rotation, and the wizard goes on where it was
        MainActivity main = c.recreate().get();
        ShadowLooper.idleMainLooper();
        root = findDialog(main).getView();
        View next = root.findViewById(R.id.dialog_adduser_nextButton);
        // The page-two checkbox is ticked before moving on to page three.
        root.findViewById(R.id.fragment_adduser_2_checkbox).performClick();
        next.performClick();
        ShadowLooper.idleMainLooper();
        // Female is chosen before the avatar, so the avatar row is the female one.
        root.findViewById(R.id.fragment_adduser_3_rdFemale).performClick();
        ((ViewGroup) root.findViewById(R.id.fragment_adduser_3_avatarContainer)).getChildAt(0).performClick();
        next.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, AppSettings.getInstance().getNumberOfUsers());
        assertEquals("Cy", AppSettings.getInstance().getCurrentUser().fname);
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Adding a user restarts the app through SplashActivity, and the old MainActivity
        // finishes.
        assertTrue(main.isFinishing());
    }

    @Test
    public void switchDialogSwitchesUsersAndDeletesThemInEditMode()
    {
        User ann = storeUser("Ann");
        User bob = storeUser("Bob");
        MainActivity main = startMain(ann, R.id.action_settings);
        ListView list = openSwitchDialog(main);
        // The list has one row for each stored user, Ann and Bob.
        assertEquals(2, list.getAdapter().getCount());
        // Outside edit mode, tapping a row makes that user current and restarts the app.
        tapRow(list, 1);
        assertEquals(bob.id, AppSettings.getInstance().getCurrentUser().id);
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // A fresh MainActivity is started with Bob current.
        main = startMain(bob, R.id.action_settings);
        list = openSwitchDialog(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_switchuser_btn_edit).performClick();
        // Each storeUser call scheduled four alarms, so two users give eight.
        assertEquals(8, alarmCount());
        // In edit mode a tap asks for confirmation to delete instead of switching.
        tapRow(list, 0);
        confirmDelete();
        assertNull(AppSettings.getInstance().getUser(ann.id));
        assertEquals("Ann's alarms cancelled", 4, alarmCount());
        // The deleted user's widget stays in place but shows the user-not-found text.
        assertEquals(main.getString(R.string.user_not_found), widgetName(ann));
        assertEquals(bob.id, AppSettings.getInstance().getCurrentUser().id);
        assertEquals(1, list.getAdapter().getCount());

        // Deleting the last user leaves no users and no current user, and sends the app back to
        // the splash screen.
        tapRow(list, 0);
        confirmDelete();
        assertEquals(0, AppSettings.getInstance().getNumberOfUsers());
        assertNull(AppSettings.getInstance().getCurrentUser());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void genericTextDialogShowsTitleAndTextAndClosesOnOk()
    {
        DisclaimerActivity host = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        // initialize returns the dialog object so show can be chained. GenericTextDialog's own
        // show runs.
        new GenericTextDialog(host, true, "Note", "Some text").initialize().show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Note", textOf(dialog.findViewById(R.id.dialog_generic_header)));
        assertEquals("Some text", textOf(dialog.findViewById(R.id.dialog_generic_text)));
        dialog.findViewById(R.id.dialog_generic_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    // a man with the free shirt, pants and background on, 60 points and reminders for a due date
    // ten days ahead (four alarms, all in the future at any time of day)
    private static User storeUser(String name)
    {
        User u = new User();
        u.fname = name;
        u.gender = "Male";
        u.avatarBaseFile = "file:///android_asset/store/avatars/avatar_m_1.png";
        u.accountBalance = 60;
        // Each entry is category_item, separated by semicolons, and matches the three category
        // keys put into activeItems below.
        u.purchasedItems = "3_1;1_1;2_1";
        u.activeItems.put(1, 1);
        u.activeItems.put(2, 1);
        u.activeItems.put(3, 1);
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 10);
        u.nextDueDate = due.getTime();
        // The widget is created through the shadow manager, so its id is known to Robolectric and
        // widgetName can later read its view.
        u.widgetId = widgets().createWidget(ReminderWidget.class, R.layout.reminder_widget);
        // addNewUser hands back the id it assigned, and the user object keeps it for later
        // lookups.
        u.id = AppSettings.getInstance().addNewUser(u);
        // Schedules the user's four reminder alarms, which alarmCount counts.
        u.setScheduledNotifications();
        return u;
    }

    private static boolean ticked(ViewGroup items, int position)
    {
        ImageView checkBox = (ImageView) ((ViewGroup) items.getChildAt(position)).getChildAt(1);
        // Compares the resource id the check box's drawable was created from, not the drawable
        // object itself.
        return shadowOf(checkBox.getDrawable()).getCreatedFromResId() == R.drawable.ic_checkbox_checked;
    }

    private static MainActivity startMain(User current, int tab)
    {
        return startMainController(current, tab).get();
    }

    // for tests that recreate or close the screen
    private static ActivityController<MainActivity> startMainController(User current, int tab)
    {
        // The current id is set before the activity is built, so it is already there during setup.
        AppSettings.getInstance().setCurrentUserId(current.id);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(tab).performClick();
        // Idling lets the page switch started by the navigation tap complete.
        ShadowLooper.idleMainLooper();
        return c;
    }

    // in 10 ms steps, so timers and frames each run at their own time
    private static void advance(long ms)
    {
        // Time moves in 10 ms steps. For example, 10500 ms is 1050 steps, and a request of 15 ms
        // runs 2 steps, 20 ms in all.
        for (long t = 0; t < ms; t += 10)
        {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    // waits for the next target to fall in and holds the player on it until it is caught
    private static void catchNext(ViewGroup area, Player player)
    {
        int count = area.getChildCount();
        // Waits at most 100 steps of 10 ms, one second in all, for the area to gain a child.
        for (int i = 0; i < 100 && area.getChildCount() == count; i++)
        {
            advance(10);
        }
        // A new target is added last, so it sits at the old child count.
        View target = area.getChildAt(count);
        player.updatePosition(target.getX(), target.getY());
        // Holds the player on the target for up to 200 ms, until the target leaves the area.
        for (int i = 0; i < 20 && target.getParent() != null; i++)
        {
            advance(10);
        }
        // Moving the player away again keeps later targets from being caught.
        player.updatePosition(-5000, 0);
    }

    private static int livesOn(MainActivity main)
    {
        int on = 0;
        for (int id : new int[] {R.id.live_1, R.id.live_2, R.id.live_3, R.id.live_4, R.id.live_5})
        {
            ImageView life = main.findViewById(id);
            // Only icons drawn from life_on count, so the result runs from 0 to 5.
            if (shadowOf(life.getDrawable()).getCreatedFromResId() == R.drawable.life_on)
            {
                on++;
            }
        }
        return on;
    }

    // clicks item "Yes" (0) or "No" (1) of the shop's yes/no sheet
    private static void answerSheet(int position)
    {
        ShadowLooper.idleMainLooper();
        AdapterView<?> sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
        // performItemClick needs a row view, so one is built from the adapter with no recycled
        // view.
        sheet.performItemClick(sheet.getAdapter().getView(position, null, sheet), position, sheet.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    private static ListView openSwitchDialog(MainActivity main)
    {
        main.findViewById(R.id.fragment_settings_switchUser).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the switch dialog's user list, found in the latest dialog.
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_switchuser_list);
    }

    private static void tapRow(ListView list, int position)
    {
        // The click goes to the row view the adapter builds, so it relies on a listener set there
        // rather than on the ListView.
        list.getAdapter().getView(position, null, list).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void confirmDelete()
    {
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the delete.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ShadowAppWidgetManager widgets()
    {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    private static String widgetName(User user)
    {
        // getViewFor inflates the widget's latest remote views, so it shows what the app last
        // pushed.
        return textOf(widgets().getViewFor(user.widgetId).findViewById(R.id.appwidget_name));
    }

    private static int alarmCount()
    {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // Counts the alarms still scheduled, so cancelled ones are not included.
        return shadowOf(alarms).getScheduledAlarms().size();
    }

    private static String messageOf(Dialog dialog)
    {
        // android.R.id.message is the framework view that holds an alert dialog's message.
        return textOf(dialog.findViewById(android.R.id.message));
    }

    private static String textOf(View view)
    {
        return ((TextView) view).getText().toString();
    }

    private static DialogFragment findDialog(MainActivity main)
    {
        // Returns the first DialogFragment among the activity's fragments, or null when there is
        // none.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
        {
            if (f instanceof DialogFragment)
            {
                return (DialogFragment) f;
            }
        }
        return null;
    }
}
