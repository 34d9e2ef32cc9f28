/*
 * Paints a speech-bubble shape in one fill color: a rounded rectangle with a triangular pointer on
 * its right edge. The view draws it in opaque white with corner radius 15 over its full size. The
 * static helpers can draw the shape into any frame and fit one rectangle into another.
 */
package com.bribemex.treatments.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CalloutView extends View
{
    public enum ResizingBehavior
    {
        AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
        AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
        Stretch, //!< The content is stretched to match the entire target rectangle.
        Center //!< The content is centered in the target rectangle, but it is NOT resized.
    }

    private RectF drawRect = new RectF();

    public CalloutView(Context context)
    {
        super(context);
    }

    public CalloutView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas c)
    {
        // Left and top stay 0, so the frame always starts at the view origin and tracks the
        // current size.
        drawRect.right = getWidth();
        drawRect.bottom = getHeight();
        drawCallout(c, drawRect, 0xffffffff, 15);
    }

    public static void drawCallout(Canvas canvas, RectF frame, int calloutColor, float cornerRadius)
    {
        // initialize variables for drawing rectangles
        RectF arrowFrame     = new RectF(frame.left + (float)Math.floor(frame.width() * 0.79375f + 0.5f), frame.top + (float)Math.floor(frame.height() * 0.27500f + 0.5f), frame.right, frame.top + (float)Math.floor(frame.height() * 0.73750f + 0.5f));
        // The body ends 23 px short of the right edge to leave room for the pointer, whose base
        // also sits at right minus 23.
        RectF headFrame     = new RectF(frame.left, frame.top, frame.right - 23, frame.bottom);
        RectF rectangleRect = new RectF(headFrame.left, headFrame.top, headFrame.right, headFrame.bottom);


        Path rectanglePath = new Path();
        rectanglePath.addRoundRect(rectangleRect, cornerRadius, cornerRadius, Path.Direction.CW);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(calloutColor);
        canvas.drawPath(rectanglePath, paint);

        RectF ovalRect = new RectF(arrowFrame.left + 10, arrowFrame.top + 6, arrowFrame.left + 33, arrowFrame.top + 30);

        Path bezierPath = new Path();
        // Example for a 200x80 frame: arrowFrame spans y 22 to 59 (height 37), so the pointer runs
        // from (177, 28) to the tip at (200, 40) and back to (177, 52). The cubic's control points
        // equal its end point, which makes that edge straight, and the fill closes the path.
        bezierPath.moveTo(arrowFrame.right - 23, arrowFrame.top + arrowFrame.height() * 0.16216f);
        bezierPath.cubicTo(arrowFrame.right, arrowFrame.top + arrowFrame.height() * 0.48649f, arrowFrame.right, arrowFrame.top + arrowFrame.height() * 0.48649f, arrowFrame.right, arrowFrame.top + arrowFrame.height() * 0.48649f);
        bezierPath.lineTo(arrowFrame.right - 23, arrowFrame.top + arrowFrame.height() * 0.81081f);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(calloutColor);
        canvas.drawPath(bezierPath, paint);
    }

    public static RectF resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target)
    {
        // A null target, or one equal to rect, returns rect itself.
        if (rect.equals(target) || target == null) return rect;

        if (behavior == ResizingBehavior.Stretch) return  target;

        PointF ratio = new PointF();
        ratio.x = Math.abs(target.width() / rect.width());
        ratio.y = Math.abs(target.height() / rect.height());

        float scale = 0.f;

        // Example: fitting a 100x50 rect into a 200x200 target gives ratios 2 and 4. AspectFit
        // scales by 2 to 200x100, AspectFill scales by 4 to 400x200, and Center keeps 100x50.
        switch (behavior)
        {
            case AspectFit: scale = Math.min(ratio.x, ratio.y); break;
            case AspectFill: scale = Math.max(ratio.x, ratio.y);break;
            case Center: scale = 1.f; break;
            default: break;
        }

        PointF newSize = new PointF(Math.abs(rect.width() * scale), Math.abs(rect.height() * scale));

        // A zero-size rect at the target's center is grown by half the new size in each direction,
        // which centers the result on the target.
        RectF resizedRect = new RectF(target.centerX(), target.centerY(), target.centerX(), target.centerY());
        resizedRect.inset(-newSize.x / 2, -newSize.y / 2);

        return resizedRect;
    }
}
