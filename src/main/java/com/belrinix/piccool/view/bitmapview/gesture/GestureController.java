/*
 * Routes one view's touch events to a scale detector, a gesture detector and a two-finger rotation
 * detector, all reporting to the same listener. It then adds down, up, cancel and multi-touch
 * notices of its own. SimpleGestureListener gives every callback a default, so a subclass
 * overrides only what it needs. Its multiTouch flag is set only by onTouchEvent. cancelGestures
 * resets the GestureDetector from outside a touch stream.
 */
package com.belrinix.piccool.view.bitmapview.gesture;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.lang.reflect.Method;

public class GestureController
{
    private Context context;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private RotateGestureDetector rotateDetector;
    private SimpleGestureListener listener;

    public GestureController(Context context, SimpleGestureListener listener)
    {
        this.context = context;
        this.listener = listener;
        // The listener is passed to all three detectors, so one object receives scale, tap,
        // scroll, fling and rotation callbacks.
        scaleDetector = new ScaleGestureDetector(this.context, this.listener);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // setQuickScaleEnabled exists from API 19. Turning quick scale off keeps a
            // double-tap-and-drag from being read as a zoom.
            scaleDetector.setQuickScaleEnabled(false);
        }
        gestureDetector = new GestureDetector(this.context, listener);
        rotateDetector = new RotateGestureDetector(listener);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // Every action other than ACTION_DOWN reports the event as handled.
        boolean result = true;
        // The detectors see the event before the switch, so on a second finger's
        // ACTION_POINTER_DOWN they run while isMultiTouch still reads false.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // The flag is cleared only here, at the start of a new gesture; lifting the second
                // finger leaves it true.
                listener.setMultiTouch(false);
                // GestureDetector has already passed this event to the same listener's onDown, so
                // an override runs twice per down. This second result decides whether the view
                // keeps receiving the gesture.
                result = listener.onDown(event);
                break;
            case MotionEvent.ACTION_UP:
                listener.onUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                listener.onCancel();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                listener.setMultiTouch(true);
                break;
            default:
                break;
        }
        return result;
    }

    public void cancelGestures()
    {
        // GestureDetector's cancel() is not public, so it is called by reflection
        try
        {
            Class gestureDetectorClass = gestureDetector.getClass();
            // getDeclaredMethod finds the method only on the exact runtime class. Any failure is
            // printed and otherwise ignored.
            Method cancelMethod = gestureDetectorClass.getDeclaredMethod("cancel");
            cancelMethod.setAccessible(true);
            cancelMethod.invoke(gestureDetector);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static class SimpleGestureListener implements GestureDetector.OnDoubleTapListener,
            GestureDetector.OnGestureListener,
            ScaleGestureDetector.OnScaleGestureListener,
            RotateGestureDetector.RotationListener {

        private boolean multiTouch;

        public SimpleGestureListener()
        {

        }

        public void setMultiTouch(boolean flag)
        {
            multiTouch = flag;
        }

        public boolean isMultiTouch()
        {
            return multiTouch;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            return false;
        }

        public void onUp() {

        }

        public void onCancel() {

        }

        @Override
        public void onShowPress(MotionEvent e)
        {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Returning true lets ScaleGestureDetector keep delivering onScale for this gesture;
            // false would make it ignore the rest.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {

        }

        @Override
        public void onRotate(float anchorX, float anchorY, float angle)
        {

        }

        @Override
        public void onRotateEnd(float anchorX, float anchorY)
        {

        }
    }

}
