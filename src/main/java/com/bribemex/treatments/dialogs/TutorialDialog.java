/*
 * Steps through a fixed number of tutorial pages with a next button, because swiping is disabled
 * on the pager. TutorialPagerAdapter inflates layouts named custom_view_tutorial_1 up to
 * custom_view_tutorial_NUM_PAGES, looked up by name at runtime. On the last page the button reads
 * DONE, and pressing it turns off the main tutorial flag and closes the dialog.
 */
package com.bribemex.treatments.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.bribemex.treatments.App;
import com.bribemex.treatments.R;
import com.bribemex.treatments.utils.AppSettings;
import com.rw.androidutils.CustomAlertDialog;
import com.rw.androidutils.ScrollDisabledViewPager;

@SuppressWarnings("unused")
public class TutorialDialog extends CustomAlertDialog implements View.OnClickListener
{
	private final int 					NUM_PAGES  = 4;
	private ScrollDisabledViewPager 	mPager     = null;
	private Button 						mNextButton 		= null;
	private LayoutInflater 				mInflater 			= null;
	
	public TutorialDialog(Context ctx, boolean cancelable)
	{
		super(ctx, cancelable);
	}

	@Override
	protected View onCreateView(LayoutInflater layoutInflater)
	{
		View v = layoutInflater.inflate(R.layout.dialog_tutorial, null);
		mNextButton 	= (Button)v.findViewById(R.id.dialog_tutorial_next);
		mPager 		= (ScrollDisabledViewPager)v.findViewById(R.id.dialog_tutorial_pager);
		mInflater 	= layoutInflater;
		
		mNextButton.setOnClickListener(this);
		
		mPager.setPagingEnabled(false);
		// keep all pages alive
		mPager.setOffscreenPageLimit(NUM_PAGES);
		mPager.setAdapter(new TutorialPagerAdapter());
		
		return v;
	}

	@Override
	public void show()
	{
		super.show(App.get().getDefaultDialogWidth());
		if(mDialog.getWindow() != null)
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}
	
	private class TutorialPagerAdapter extends PagerAdapter
	{

		@Override
		public Object instantiateItem(ViewGroup collection, int position)
		{
			// Position 0 maps to custom_view_tutorial_1 and position 3 to custom_view_tutorial_4;
			// getIdentifier returns 0 when no layout has that name, and that case is logged as an
			// analytics event.
			int resId = mContext.getResources().getIdentifier("custom_view_tutorial_"+(position+1), "layout", mContext.getPackageName());
			View layout = mInflater.inflate(resId, null);
			
			if(resId == 0)
			{
				// send alert to analytics
				Answers.getInstance().logCustom(new CustomEvent("tutorial-layout-error"));
			}

			collection.addView(layout);
			
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view)
		{
			collection.removeView((View) view);
		}
		
		@Override
		public int getCount()
		{
			return NUM_PAGES;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
		
	}

	@Override
	public void onClick(View v)
	{
		// Below the last index (3) the button moves one page forward; on the last page it ends the
		// tutorial. The label check runs after moving, so going from page 2 to page 3 already
		// shows DONE.
		if(mPager.getCurrentItem() < NUM_PAGES-1)
			mPager.setCurrentItem(mPager.getCurrentItem()+1);
		else{
			// disable tutorial
			AppSettings.getInstance().setShowMainTutorial(false);
			dismiss();
		}

		if(mPager.getCurrentItem() == NUM_PAGES-1)
			mNextButton.setText("DONE");
	}
	
}
