package com.bribemex.treatments.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

/**
 * Draws the wave as a chain of quadratic Bézier half-periods that bend alternately to the right
 * and left of the centre line, instead of sampling a sine.
 */
public class BezierView extends SinView
{
    private Path p = new Path();
    private Point start = new Point(), control = new Point(), end = new Point();
    private int controlDist = 0;
    private int dotsPerCurve = 0;
    private static final float POINT_CALCULATION_OFFSET = 0.08f;

    // Required methods
    public BezierView(final Context context) { super(context); }
    public BezierView(final Context context, final AttributeSet attrs) { super(context, attrs); }

    /**
     * Set the color of the path
     * @param colorString A string color representation like #FFFFFF or #FFFFFF00 (note the
     *                    leading hash!)
     */
    public void setPathColor(String colorString)
    {
        // Throws IllegalArgumentException for strings Color.parseColor cannot read, such as a
        // value without the leading hash.
        mLineColor = Color.parseColor(colorString);
    }

    /**
     * Set the OnDrawListener that will be called once the drawing is finished with the points
     * on the graph
     *
     * @param callback      OnDrawListener
     */
    @Override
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
     * @param drawGrid      Whether to display the grid pattern behind the wave
     */
    @Override
    public void drawSinWave(int amplitude, int period, int dotsPerPeriod, int numDots, boolean drawGrid) {
        super.drawSinWave(amplitude, period, dotsPerPeriod, numDots, drawGrid);
        // The control point is placed at twice the amplitude because a quadratic curve's peak only
        // reaches half of the control point's distance. For example, an amplitude of 50 gives a
        // control distance of 100 and a peak 50px from the centre.
        controlDist = amplitude*2;
        // Integer division: 5 dots per period gives 2 per curve, and 1 gives 0, so no dots are
        // produced.
        dotsPerCurve = dotsPerPeriod/2;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        mPathPaint.setColor(mLineColor);
        mCirclePaint.setColor(mDotColor);
        float t;
        if(!isInEditMode())
        {
            // Nothing is drawn until drawSinWave has given a period.
            if (period == 0) return;
            int width = getWidth(); int height = getHeight();
            mPointList.clear();
            boolean dir = true;

            // Each pass draws one half-period; a period below 2 makes period/2 zero, so y never
            // increases and the loop never ends.
            for (int y = 0; y < height; )
            {
                start.x = width/2; start.y = y;
                end.x = width/2; end.y = y+period/2;
                control.x = dir ? width/2+controlDist:width/2-controlDist; control.y = y+period/4;

                p.reset();
                p.moveTo(start.x, start.y);
                p.quadTo(control.x, control.y, end.x, end.y);

                canvas.drawPath(p, mPathPaint);

                for(int j = 0; j < dotsPerCurve; j++)
                {
                    // The offset moves each sample forward along the curve, so no dot sits on the
                    // joint between curves. With 4 dots the t values are 0.08, 0.33, 0.58 and
                    // 0.83.
                    t = j/(float)dotsPerCurve + POINT_CALCULATION_OFFSET; // return points along quadratic bezier curve
                    float posx = (1 - t) * (1 - t) * start.x + 2 * (1 - t) * t * control.x + t * t * end.x;
                    float posy = (1 - t) * (1 - t) * start.y + 2 * (1 - t) * t * control.y + t * t * end.y;
                    // Points past the bottom of the view are dropped, so the last curve can
                    // produce fewer dots.
                    if(posy < height) mPointList.add(new Point((int)posx, (int)posy));
                }

                y += period/2;
                // Switches the bend side for the next half-period so the curves join into a wave.
                if (!dir) dir = true;
                else dir = false;
            }

            if (mDrawCallback != null && !mPointList.isEmpty()) mDrawCallback.onSinWaveDrawCompleted(mPointList);
        }
        else
        {
            p.reset();
            p.moveTo(getWidth() / 2, 0);

            p.quadTo(getWidth() / 2+100, getHeight()/2, getWidth()/2, getHeight());
            canvas.drawPath(p, mPathPaint);
        }
    }
}
