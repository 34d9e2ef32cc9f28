/*
 * Hosts four fragment pages (progress, shop, game, settings) in a pager whose page is chosen from
 * a bottom navigation bar. onCreate and onNewIntent both pass the intent to
 * checkIntentAndSetupUser: an intent carrying arg_user_id makes that user current and sends
 * control back through SplashActivity, and initUi then builds the pager. The adapter records each
 * instantiated fragment in mFragmentMap by position. onPageSelected uses that map to tell every
 * fragment whether it is now the visible page, and keeps the bar's checked item in step.
 * SettingsFragment can call refreshPager, which rebuilds the adapter but keeps the current page.
 */
package com.bribemex.treatments.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bribemex.treatments.R;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.dialogs.GenericBonusDialog;
import com.bribemex.treatments.fragments.BaseFragment;
import com.bribemex.treatments.fragments.GameFragment;
import com.bribemex.treatments.fragments.ProgressFragment;
import com.bribemex.treatments.fragments.SettingsFragment;
import com.bribemex.treatments.fragments.ShopFragment;
import com.bribemex.treatments.utils.AppSettings;
import com.rw.androidutils.Log;
import com.rw.androidutils.ScrollDisabledViewPager;

import java.util.Calendar;

public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener,
        SettingsFragment.RefreshPagerListener
{
    /**
     * Also used as the offscreen page limit, so it must equal the number of cases in
     * CustomPagerAdapter.getItem.
     */
    private final static int NUM_TABS = 4;
    private ScrollDisabledViewPager mPager;
    private BottomNavigationView mNavigationView;
    /**
     * Fragments by pager position, filled in CustomPagerAdapter.instantiateItem and replaced by an
     * empty map before each initUi.
     */
    private SparseArray<BaseFragment> mFragmentMap;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // This may finish the activity and restart the splash screen when the intent carries a
        // user id; the restarted main screen then checks the birthday.
        checkIntentAndSetupUser(getIntent());
        if (!isFinishing()) checkUserBirthday();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        checkIntentAndSetupUser(intent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mPager != null)
        {
            mPager.removeOnPageChangeListener(this);
        }
    }

    private void checkIntentAndSetupUser(Intent intent)
    {
        // -1 means the intent names no user; the notification built by AlarmReceiver opens this
        // screen with the extra set.
        int idFromIntent = intent.getIntExtra("arg_user_id", -1);
        Log.d("mainactivity id from launch intent: " + idFromIntent);
        User user = AppSettings.getInstance().getUser(idFromIntent);
        if (user != null)
        {
            Log.d("mainactivity launch user: " + user.fname);
        }
        // The named user becomes current and the splash screen runs again, which goes on to a
        // fresh MainActivity once a current user is set; this instance finishes.
        if (idFromIntent != -1)
        {
            AppSettings.getInstance().setCurrentUserId(idFromIntent);

            Intent startMainIntent = new Intent(this, SplashActivity.class);
            startActivity(startMainIntent);
            finish();
        }

        // Setup still runs after finish(), and a fresh map is made each time before initUi creates
        // the adapter that fills it.
        mFragmentMap = new SparseArray<>();
        initUi();
    }

    private void initUi()
    {
        mNavigationView = findViewById(R.id.main_navigationView);
        mPager = findViewById(R.id.main_pager);

        mNavigationView.setOnNavigationItemSelectedListener(this);
        // initUi runs again for each new intent, so the page listener is added only once.
        mPager.removeOnPageChangeListener(this);

        CustomPagerAdapter adapter = new CustomPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(adapter);
        mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With the limit equal to the page count, the pager keeps every page's fragment instead of
        // destroying the ones off screen.
        mPager.setOffscreenPageLimit(NUM_TABS);
        mPager.addOnPageChangeListener(this);
        mPager.setPagingEnabled(false);
        mPager.setCurrentItem(0);
    }

    private void checkUserBirthday()
    {
        User currentUser = AppSettings.getInstance().getCurrentUser();
        // An id of -1 is the no-user marker, so no bonus check is made for it.
        if (currentUser != null && currentUser.id != -1)
        {
            boolean bday = currentUser.shouldGiveBirthdayBonus(this);
            if (bday)
            {
                // The dialog is shown first, and the bonus is then recorded for the user with the
                // current Calendar time.
                GenericBonusDialog bonusDialog = new GenericBonusDialog(this, true, currentUser, 2);
                bonusDialog.initialize().show();

                Calendar today = Calendar.getInstance();
                currentUser.receivedBirthdayBonus(this, today);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        // Menu ids map to pages in a fixed order: map 0, shopping 1, game 2, settings 3; false
        // switches without the scroll animation. Returning true lets the bar show the item as
        // selected.
        switch (item.getItemId())
        {
            case R.id.action_game:
            {
                mPager.setCurrentItem(2, false);
                break;
            }
            case R.id.action_map:
            {
                mPager.setCurrentItem(0, false);
                break;
            }
            case R.id.action_settings:
            {
                mPager.setCurrentItem(3, false);
                break;
            }
            case R.id.action_shopping:
            {
                mPager.setCurrentItem(1, false);
                break;
            }
            default: break;
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Every item is unchecked and then the item at the page's index is checked, which relies
        // on the menu listing its items in the page order used in onNavigationItemSelected.
        int numMenuItems = mNavigationView.getMenu().size();
        for (int i = 0; i < numMenuItems; i++)
        {
            mNavigationView.getMenu().getItem(i).setChecked(false);
        }
        mNavigationView.getMenu().getItem(position).setChecked(true);

        // Every recorded fragment other than the new page is told it is hidden; the new page's
        // fragment is told it is shown last, and only if it has been recorded.
        for (int i = 0; i < mFragmentMap.size(); i++)
        {
            int key = mFragmentMap.keyAt(i);
            if (key != position)
            {
                mFragmentMap.get(key).onViewPagerScrolled(false);
            }
        }
        if (mFragmentMap.get(position) != null)
        {
            mFragmentMap.get(position).onViewPagerScrolled(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void refreshPager()
    {
        // setAdapter moves the pager back to the first page, so the current index is read before
        // it and restored after it.
        int page = mPager.getCurrentItem();
        CustomPagerAdapter adapter = new CustomPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(page);
    }

    private class CustomPagerAdapter extends FragmentPagerAdapter
    {
        CustomPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // The fragment manager calls getItem only when it holds no fragment for the position;
            // getCount keeps positions within 0 to 3, and any other position gives null.
            Log.d("get fragment in adapter: " + position);
            BaseFragment fragment;
            switch (position)
            {
                case 0:
                    fragment = new ProgressFragment();
                    break;
                case 1:
                    fragment = new ShopFragment();
                    break;
                case 2:
                    fragment = new GameFragment();
                    break;
                case 3:
                    fragment = new SettingsFragment();
                    break;
                default:
                    fragment = null;
                    break;
            }

            return fragment;
        }

        /**
         * Each page's fragment, made by getItem or restored or kept by the fragment manager, is
         * recorded by position so onPageSelected can notify it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            mFragmentMap.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount()
        {
            return NUM_TABS;
        }
    }
}
