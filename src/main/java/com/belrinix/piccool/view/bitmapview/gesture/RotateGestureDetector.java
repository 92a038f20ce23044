/*
 * Turns two-finger twists into incremental rotation callbacks. When a second finger lands, it
 * records both pointer ids and the angle between them. On later moves it measures the angle again;
 * once the change passes 10 degrees, it reports each further change with the fingers' midpoint.
 * Lifting either tracked finger, or a cancel, ends the gesture, and onRotateEnd is sent only if
 * rotation had started.
 */
package com.belrinix.piccool.view.bitmapview.gesture;

import android.view.MotionEvent;

public class RotateGestureDetector
{
    /**
     * startAngle is the angle when tracking began and is the reference for the start threshold.
     * lastAngle is the angle at the previous report and is the reference for each delta.
     */
    private float startAngle;
    private float lastAngle;
    private float focusX;
    private float focusY;
    private boolean tracking;
    private boolean rotating;
    private int pointerId1;
    private int pointerId2;

    private RotationListener listener;

    public RotateGestureDetector(RotationListener listener)
    {
        super();
        startAngle = 0;
        lastAngle = 0;
        focusX = 0;
        focusY = 0;
        tracking = false;
        rotating = false;
        pointerId1 = 0;
        pointerId2 = 0;
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                tracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stream (e.g. a parent intercepting it) ends the gesture too.
                reset();
                tracking = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking)
                {
                    // Angles come from atan2, so they lie in -180..180; differences are wrapped
                    // into the same range so crossing that edge does not jump by about 360.
                    float currentAngle = angleBetween(event);
                    if (!rotating)
                    {
                        // rotation starts only after the angle has changed by more than 10 degrees
                        rotating = Math.abs(wrap(currentAngle - startAngle)) > 10;
                        // On the move that crosses the threshold, lastAngle is set first, so that
                        // move reports a delta of 0. For example, start 170 and current -175 give
                        // wrap(-345) = 15 > 10, which starts rotation, and later moves report
                        // changes from -175.
                        lastAngle = currentAngle;
                    }
                    if (rotating)
                    {
                        // The anchor uses pointer indices 0 and 1, while the angle uses the
                        // tracked pointer ids.
                        focusX = (event.getX(0) + event.getX(1)) / 2;
                        focusY = (event.getY(0) + event.getY(1)) / 2;
                        listener.onRotate(focusX, focusY, wrap(currentAngle - lastAngle));
                        lastAngle = currentAngle;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                boolean secondDown = event.getPointerCount() == 2;
                // Only the second finger starts tracking; a third finger is ignored.
                if (secondDown && !rotating)
                {
                    pointerId1 = event.getPointerId(0);
                    pointerId2 = event.getPointerId(1);
                    startAngle = lastAngle = angleBetween(event);
                    tracking = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerId = event.getPointerId(event.getActionIndex());
                if (pointerId == pointerId2 || pointerId == pointerId1)
                {
                    reset();
                    tracking = false;
                }
                break;
        }
        return false;
    }


    private void reset()
    {
        // onRotateEnd fires only if rotation actually began, so a two-finger touch that never
        // passed 10 degrees ends silently.
        if (rotating)
        {
            listener.onRotateEnd(focusX, focusY);
            startAngle = 0;
            lastAngle = 0;
            rotating = false;
            focusX = 0;
            focusY = 0;
        }
        startAngle = 0;
        lastAngle = 0;
        pointerId1 = 0;
        pointerId2 = 0;
    }


    private static float wrap(float delta)
    {
        // Maps the difference of two -180..180 angles back into -180..180; for example, 350
        // becomes -10 and -350 becomes 10.
        return delta > 180 ? delta - 360 : delta < -180 ? delta + 360 : delta;
    }


    private float angleBetween(MotionEvent event)
    {
        int pointerIndex1 = event.findPointerIndex(pointerId1);
        int pointerIndex2 = event.findPointerIndex(pointerId2);
        double dx = event.getX(pointerIndex1) - event.getX(pointerIndex2);
        double dy = event.getY(pointerIndex1) - event.getY(pointerIndex2);
        // atan2 of the vector from the second tracked pointer to the first gives its direction in
        // screen coordinates, where y grows downward.
        double radian = Math.atan2(dy, dx);
        return (float) Math.toDegrees(radian);
    }


    public interface RotationListener
    {
        void onRotate(float anchorX, float anchorY, float angle);
        void onRotateEnd(float anchorX, float anchorY);
    }

}
