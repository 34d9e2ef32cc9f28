/*
 * Stand-in for the com.rw.androidutils utility library, which is not served: a ViewPager whose
 * swiping can be turned off, leaving setCurrentItem as the only way to change page.
 */
package com.rw.androidutils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollDisabledViewPager extends ViewPager
{
	private boolean mPagingEnabled = true;

	public ScrollDisabledViewPager(Context context)
	{
		super(context);
	}

	public ScrollDisabledViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled)
	{
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return mPagingEnabled && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return mPagingEnabled && super.onInterceptTouchEvent(ev);
	}
}
