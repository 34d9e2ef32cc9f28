/*
 * Stand-in for the com.zcw.togglebutton switch view, which is not served: a tap flips it and
 * tells the listener; it draws a green track with the knob at the right when on, a grey track
 * with the knob at the left when off.
 */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View
{
	public interface OnToggleChanged
	{
		void onToggle(boolean on);
	}

	private static final int COLOR_ON   = Color.rgb(76, 217, 100);
	private static final int COLOR_OFF  = Color.rgb(200, 200, 200);
	private static final int COLOR_KNOB = Color.WHITE;

	private boolean         mOn       = false;
	private OnToggleChanged mListener = null;
	private final Paint     mPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF     mRect     = new RectF();

	public ToggleButton(Context context)
	{
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs)
	{
		// Unlike the library, which reads its colours and border width from attrs, this stub
		// ignores them.
		super(context, attrs);
		setClickable(true);
	}

	/** Turns it on without telling the listener. */
	public void setToggleOn()
	{
		mOn = true;
		invalidate();
	}

	/** Turns it off without telling the listener. */
	public void setToggleOff()
	{
		mOn = false;
		invalidate();
	}

	public void setOnToggleChanged(OnToggleChanged listener)
	{
		mListener = listener;
	}

	@Override
	public boolean performClick()
	{
		// The knob jumps at once here, while the library animates it.
		mOn = !mOn;
		invalidate();
		if (mListener != null)
			mListener.onToggle(mOn);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		if (right <= left || height <= 0)
			return;

		float radius = height / 2;
		mRect.set(left, top, right, bottom);
		mPaint.setColor(mOn ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		float inset = height * 0.1f;
		float knobX = mOn ? right - radius : left + radius;
		mPaint.setColor(COLOR_KNOB);
		canvas.drawCircle(knobX, top + radius, radius - inset, mPaint);
	}
}
