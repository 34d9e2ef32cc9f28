package com.bribemex.treatments.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.bribemex.treatments.R;
import com.rw.androidutils.Log;

import java.util.ArrayList;

/**
 * Draws a vertical sine wave centred on the view and records points for dots along it, handing
 * them to an OnDrawListener after each draw.
 */
public class SinView extends View
{
    public interface OnDrawListener
    {
        void onSinWaveDrawCompleted(ArrayList<Point> pointList);
    }

    private final int STEP_SIZE = 20;
    private final int POINTS_PER_SECTION = 20;
    private final int LINE_WIDTH = 15;

    protected int amplitude = 0;
    protected int period = 0;
    /**
     * Starts at 1 so that period/dotsPerPeriod cannot divide by zero before drawSinWave is called;
     * passing 0 later throws ArithmeticException in onDraw.
     */
    protected int dotsPerPeriod = 1;
    private Path p = new Path();

    private boolean drawGrid = false;

    protected Paint mCirclePaint;
    protected Paint mPathPaint;
    protected ArrayList<Point> mPointList = new ArrayList<>();
    protected int numDotsRequired = 0;
    @ColorInt
    protected int mLineColor = Color.WHITE;
    @ColorInt
    protected int mDotColor = 0xFFCCCCCC;
    protected OnDrawListener mDrawCallback = null;

    // required methods
    public SinView(final Context context)
    {
        super(context);
        initView();
    }

    public SinView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public SinView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Sets up the Paint objects
     */
    private void initView()
    {
        mLineColor = ContextCompat.getColor(getContext(), R.color.pathDark);


        mCirclePaint = new Paint();
        mCirclePaint.setColor(0xffCCCCCC);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setStrokeWidth(2);

        mPathPaint = new Paint();
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeWidth(LINE_WIDTH);
        mPathPaint.setAntiAlias(true);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setDither(true);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);

        circlePaint = new Paint();
        circlePaint.setColor(0xFFCCCCCC);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);
    }

    /**
     * Set the OnDrawListener that will be called once the drawing is finished with the points
     * on the graph
     *
     * @param callback      OnDrawListener
     */
    public void setOnDrawListener(@NonNull OnDrawListener callback)
    {
        mDrawCallback = callback;
    }

    /**
     * Draws the wave with the parameters provided. Also saves a list of the points that need
     * dots drawn at them so they can be given to the parent Activity via the OnDrawListener
     *
     * @param amplitude     The 'width' of the wave (distance between center and peak)
     * @param period        The 'height' of the wave (the length of a full oscillation)
     * @param dotsPerPeriod The number of points on the wave to set dots at
     * @param numDots       The number of dots to set at the determined locations
     */
    public void drawSinWave(int amplitude, int period, int dotsPerPeriod, int numDots)
    {
        drawSinWave(amplitude, period, dotsPerPeriod, numDots, false);
    }

    /**
     * Draws the wave with the parameters provided. Also saves a list of the points that need
     * dots drawn at them so they can be given to the parent Activity via the OnDrawListener
     *
     * @param amplitude     The 'width' of the wave (distance between center and peak)
     * @param period        The 'height' of the wave (the length of a full oscillation)
     * @param dotsPerPeriod The number of points on the wave to set dots at
     * @param numDots       The number of dots to set at the determined locations
     * @param drawGrid      Whether to display the grid pattern behind the wave
     */
    public void drawSinWave(int amplitude, int period, int dotsPerPeriod, int numDots, boolean drawGrid)
    {
        this.period = period;
        this.amplitude = amplitude;
        this.drawGrid = drawGrid;
        this.dotsPerPeriod = dotsPerPeriod;
        numDotsRequired = numDots;

        invalidate();
    }

    /**
     * Sets the color of the whole path
     *
     * @param color The color to use as the path
     */
    public void setPathColor(@ColorInt int color)
    {
        mLineColor = color;
        postInvalidate();
    }

    /**
     * Sets the color of the dots drawn on the path
     *
     * @param color The color to use for dots
     */
    public void setDotColor(@ColorInt int color)
    {
        mDotColor = color;
        postInvalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        // The same list object is cleared and passed to the listener on every draw, so a listener
        // that keeps it sees it change on the next draw.
        mPointList.clear();

		// in the layout editor preview, draw a simple test path instead
        if(!isInEditMode())
        {
            // Nothing is drawn until drawSinWave has given a period.
            if (period == 0) return;
            long dt = System.currentTimeMillis();
            int h = getHeight(); int w = getWidth();

            mPathPaint.setColor(mLineColor); mCirclePaint.setColor(mDotColor);
            drawDebugGrid(canvas);

            // draw the original wave with path
            p.reset();
            p.moveTo(w / 2, 0);

            int steps = 0;
            // for each y value
            int dotPitch = period/dotsPerPeriod;
            // Runs 50px below the view height so the wave reaches the bottom edge.
            for (int y = 0; y < h+50; y+=STEP_SIZE)
            {
                // calculate each point along the sine wave
                double rad = Math.toRadians(y * 360 / period);
                float xVal = (float)(amplitude * Math.sin(rad) + w / 2);

                // add it to path
                p.lineTo(xVal, y);
                steps++;

                // The path is drawn in sections of 20 points, each starting again from the last
                // point, so no single Path gets too long.
                if(steps == POINTS_PER_SECTION)
                {
                    steps = 0;

                    // draw this section and start a new one from the current point
                    canvas.drawPath(p, mPathPaint);
                    p.reset();
                    p.moveTo(xVal, y);
                }

                // Adds a dot once y passes the next multiple of dotPitch. The check with <= allows
                // up to numDotsRequired + 1 points.
                if(y > (mPointList.size()+1)*dotPitch && mPointList.size() <= numDotsRequired)
                {
                    mPointList.add(new Point((int)xVal, y));
                }
            }
            canvas.drawPath(p, mPathPaint);

            Log.d("draw time: " + (System.currentTimeMillis() - dt));

            // notify the listener after this draw pass
            post(new Runnable() {
                @Override
                public void run() {
                    if (mDrawCallback != null && !mPointList.isEmpty()) {
                        mDrawCallback.onSinWaveDrawCompleted(mPointList);
                    }
                }
            });
        }
        else
        {
			drawDebugPath(canvas);
        }
    }

	private void drawDebugPath(Canvas canvas)
	{
		p.reset();
        p.moveTo(getWidth() / 2, 0);
        int count = 0;
        for (int y = 0; y < getHeight(); y++)
        {
            // Test curve for the layout editor: one full period over the view's height with a
            // fixed 100px amplitude.
            float newX = (float) (100 * Math.sin(Math.toRadians(y * 360 / getHeight())) + getWidth() / 2);
            if (y%STEP_SIZE == 0)
            {
                p.lineTo(newX, y);
                count++;
                if (count == POINTS_PER_SECTION)
                {
                    count = 0;
                    canvas.drawPath(p, mPathPaint);
                    p.reset();
                    p.moveTo(newX, y);
                }
            }
        }
        canvas.drawPath(p, mPathPaint);
	}

    private void drawDebugGrid(Canvas canvas)
    {
        // grid is very helpful for debugging
        if (drawGrid)
        {
            // draw guide lines at the place where the maximum amplitudes happen
            for (int y = 0; y < getHeight(); y += (period / 2))
            {
                canvas.drawLine(0, y, getWidth(), y, mCirclePaint);
            }
            canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), mCirclePaint);
        }
    }

    protected Paint circlePaint;
    private void drawDebugPoints(Canvas canvas)
    {
        // and now draw the resulting dots
        for(int i = 1; i < mPointList.size(); i++) {
            Point pt = mPointList.get(i);
            canvas.drawCircle(pt.x, pt.y, 20, circlePaint);
        }
    }
}
