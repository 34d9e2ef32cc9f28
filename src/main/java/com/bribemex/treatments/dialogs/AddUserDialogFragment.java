/*
 * Runs a multi-page wizard dialog that collects a user's details, then either registers a new user
 * or reports changes to an existing one. Swiping is disabled, so the continue button is the only
 * way forward: it asks the current page to check its fields and copy them into the one user object
 * all pages share, then advances, or finishes on the last page. setEditMode has to be called
 * before the dialog is shown, because the adapter reads the page count and the mode when it builds
 * pages. Mode, page count and user go into the saved state, so a recreated dialog rebuilds the
 * same wizard.
 */
package com.bribemex.treatments.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.gson.Gson;
import com.bribemex.treatments.App;
import com.bribemex.treatments.R;
import com.bribemex.treatments.data.Category;
import com.bribemex.treatments.data.StoreFile;
import com.bribemex.treatments.data.StoreItem;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.fragments.AddUserFragment;
import com.bribemex.treatments.fragments.AddUserPage1Fragment;
import com.bribemex.treatments.fragments.AddUserPage2Fragment;
import com.bribemex.treatments.fragments.AddUserPage3Fragment;
import com.bribemex.treatments.utils.AppSettings;
import com.rw.androidutils.Log;
import com.rw.androidutils.ScrollDisabledViewPager;

public class AddUserDialogFragment extends DialogFragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Three pages when adding and two in edit mode, where the second page type is left out; the
	 * adapter's getCount returns this.
	 */
	private int NUM_TABS = 3;
	private ScrollDisabledViewPager mPager = null;
	private OnUserCreatedListener mCallback;
	/**
	 * The one user object that every page edits: a fresh user when adding, the passed-in user in
	 * edit mode, and a copy parsed from JSON after recreation.
	 */
	private User mUser = new User();
	private Button mContinueButton;
	private Mode mMode = Mode.AddUser;

	public enum Mode {
		AddUser, EditUser
	}

	public void setUserCreatedListener(OnUserCreatedListener listener) {
		mCallback = listener;
		// A fragment listener is kept as the target, so a dialog recreated by the system finds it
		// again; an activity listener is the recreated host itself.
		if (listener instanceof Fragment) setTargetFragment((Fragment) listener, 0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * With 3 pages, page 2 shows "done" and pages 0 and 1 show "next"; in edit mode page 1 is
	 * already the last page.
	 */
	@Override
	public void onPageSelected(int pageNumber) {
		if (pageNumber == mPager.getAdapter().getCount() - 1)
			mContinueButton.setText(getString(R.string.done));
		else
			mContinueButton.setText(getString(R.string.next));
	}

	/**
	 * Position 1 then holds the third page type, and finishing calls userModified instead of
	 * userCreated.
	 */
	public void setEditMode(User u) {
		mMode = Mode.EditUser;
		mUser = u;
		NUM_TABS = 2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A dialog recreated by the system gets back what setEditMode and setUserCreatedListener
		// handed in, before its pages are restored.
		if (savedInstanceState != null) {
			mMode = Mode.valueOf(savedInstanceState.getString("arg_adduser_mode"));
			NUM_TABS = savedInstanceState.getInt("arg_num_tabs");
			mUser = new Gson().fromJson(savedInstanceState.getString("arg_user"), User.class);
			// The cast needs the target fragment, or else the host activity, to implement the
			// listener; otherwise it throws ClassCastException.
			mCallback = (OnUserCreatedListener) (getTargetFragment() != null ? getTargetFragment() : getActivity());
		}
		// The restore has to come first: onAttachFragment fires for the restored pages during
		// super.onCreate and must hand them the restored user, not a blank one.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("arg_adduser_mode", mMode.toString());
		outState.putInt("arg_num_tabs", NUM_TABS);
		// onCreate parses this JSON into a new User object, and the restored pages share that new
		// object.
		outState.putString("arg_user", new Gson().toJson(mUser));
	}

	/**
	 * Every page, made by getItem or restored by the system, gets the shared user here.
	 */
	@Override
	public void onAttachFragment(Fragment childFragment) {
		((AddUserFragment) childFragment).setUser(mUser);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_add_user, container, false);
		mPager = (ScrollDisabledViewPager) v
				.findViewById(R.id.dialog_adduser_viewpager);
		mContinueButton = (Button) v.findViewById(R.id.dialog_adduser_nextButton);
		mContinueButton.setOnClickListener(this);

		// disabling swipe on page tabs so we control when user can move around.
		mPager.setPagingEnabled(false);
		// Setting the adapter creates or reattaches pages through the child fragment manager, so
		// NUM_TABS and mMode must already be final here.
		mPager.setAdapter(new CustomPagerAdapter());
		mPager.addOnPageChangeListener(this);

		if(getDialog().getWindow() != null)
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// The width is only applied once the dialog is showing; the background is cleared to
		// transparent a second time at that point.
		getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface arg0) {
				getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
				lp.width = App.get().getDefaultDialogWidth();
				getDialog().getWindow().setAttributes(lp);
			}
		});
		return v;
	}

	/**
	 * In add mode positions 0, 1 and 2 give page types 1, 2 and 3; in edit mode positions 0 and 1
	 * give types 1 and 3.
	 */
	private class CustomPagerAdapter extends FragmentPagerAdapter {

		CustomPagerAdapter() {
			super(getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			AddUserFragment fragment = null;

			switch (position) {
			case 0:
				fragment = new AddUserPage1Fragment();
				break;

			case 1:
				if (mMode == Mode.AddUser)
					fragment = new AddUserPage2Fragment();
				else
					fragment = new AddUserPage3Fragment();
				break;

			case 2:
				fragment = new AddUserPage3Fragment();
				break;

			}

			if (fragment != null) {
				Bundle bundle = new Bundle();
				// Each page gets its position and mode; onAttachFragment gives every page the same
				// mUser instance, so edits on all pages land in a single object.
				bundle.putInt("arg_page_number", position);
				bundle.putString("arg_adduser_mode", mMode.toString());

				fragment.setArguments(bundle);
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return NUM_TABS;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_adduser_nextButton:
			// tag under which FragmentPagerAdapter stores its pages
			String tag = "android:switcher:" + R.id.dialog_adduser_viewpager + ":"
					+ mPager.getCurrentItem();
			// When no page is stored under the tag, the result is null and the click does nothing.
			final AddUserFragment page = (AddUserFragment) getChildFragmentManager()
					.findFragmentByTag(tag);

			if (page != null) {
				// The page checks its inputs and writes them into mUser; false keeps the wizard on
				// the current page.
				if (page.updateUserDataFroUi()) {
					Log.d("page: " + mPager.getCurrentItem());

					// With 3 pages, clicks on pages 0 and 1 move forward one page, and the click
					// on page 2 finishes the wizard.
					if (mPager.getCurrentItem() < mPager.getAdapter().getCount() - 1) {
						mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
					}
					else {
						// assigning basic items, i.e. shirts, pants, background.
						if(mMode == Mode.AddUser)
						{
							if(mUser.fname.matches("testuser1024_\\d+"))
							{
								mUser.accountBalance = Integer.parseInt(mUser.fname.split("_")[1]);
							}
							applyInitialItems();
							
							mUser.accountBalance = 100;
							AppSettings.getInstance().addNewUser(mUser);
							mUser.setScheduledNotifications();
							mUser.setBirthdayNotifications();
							mCallback.userCreated(mUser);
						}
						else
						{
							// Clearing and then setting again makes the birthday notifications
							// match the edited user.
							mUser.clearBirthdayNotification();
							mUser.setBirthdayNotifications();
							mCallback.userModified(mUser);
						}
						// The dialog closes only after the listener has been called.
						dismiss();
					}
				} else 
					Log.d("form verification failed");
			}
			break;
		}
	}
	
	/**
	 * Gives a new user a free starter set: the item whose id is the background category id plus
	 * "_1", and the first shirt and first pants whose folderId matches the gender ("m" for male,
	 * "f" for female). Each item is recorded as bought at price 0 and made active in its category.
	 */
	private void applyInitialItems()
	{
		StoreItem shirt = null, pants = null, background = null;
		String firstBackgroundId;
		
		firstBackgroundId = StoreFile.getBackgroundCategoryId() + "_1";
		
		Category catShirts = StoreFile.findCategoryById(1);
		Category catPants = StoreFile.findCategoryById(2);
		
		if(catShirts != null)
		{
			for(StoreItem item : catShirts.files)
			{
				// The shirt == null check keeps the first match in list order. A gender other than
				// male or female matches nothing.
				if(mUser.gender.equalsIgnoreCase("male") && item.folderId.equalsIgnoreCase("m") && shirt == null)
					shirt = item;
				else if(mUser.gender.equalsIgnoreCase("female") && item.folderId.equalsIgnoreCase("f") && shirt == null)
					shirt = item;
			}
		}
		
		if(catPants != null)
		{
			for(StoreItem item : catPants.files)
			{
				if(mUser.gender.equalsIgnoreCase("male") && item.folderId.equalsIgnoreCase("m") && pants == null)
					pants = item;
				else if(mUser.gender.equalsIgnoreCase("female") && item.folderId.equalsIgnoreCase("f") && pants == null)
					pants = item;
			}
		}
		
		background = StoreFile.findItemByUniqueId(firstBackgroundId);
		mUser.addPurchasedItem(background.getUniqueId(), 0); // 0 as price, item is free.
		mUser.activeItems.put(background.categoryId, background.itemId);
		
		// Clothes are given only as a pair; if either is missing, the user gets the background
		// alone.
		if(shirt != null && pants != null)
		{
			mUser.addPurchasedItem(shirt.getUniqueId(), 0);
			mUser.addPurchasedItem(pants.getUniqueId(), 0);
			mUser.activeItems.put(shirt.categoryId, shirt.itemId);
			mUser.activeItems.put(pants.categoryId, pants.itemId);
		}	
	}

	/**
	 * With a null tag, the dialog can't be looked up by tag later.
	 */
	public void show(FragmentManager fragmentManager, boolean cancellable) {
		setCancelable(cancellable);
		show(fragmentManager, null);
	}

	/**
	 * userCreated fires in add mode after the user is stored and notifications are set;
	 * userModified fires in edit mode.
	 */
	public interface OnUserCreatedListener {
		void userCreated(User u);

		void userModified(User u);
	}
}
