/** Stand-in for BGASwipeBackLayout's BGASwipeBackHelper (not served by any registry here): wraps the activity's decor content in a frame that follows a rightward drag (from the left edge only, when so set) and, released past a third of the width, tells the delegate to go back. */
package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BGASwipeBackHelper {
    public interface Delegate {
        boolean isSupportSwipeBack();

        void onSwipeBackLayoutSlide(float slideOffset);

        void onSwipeBackLayoutCancel();

        void onSwipeBackLayoutExecuted();
    }

    private final Activity activity;
    private final Delegate delegate;
    private boolean swipeBackEnable = true;
    private boolean onlyTrackingLeftEdge = true;

    public BGASwipeBackHelper(Activity activity, Delegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
        new Handler(Looper.getMainLooper()).post(() -> {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View content = decor.getChildAt(0);
            decor.removeView(content);
            SwipeBackLayout layout = new SwipeBackLayout(activity);
            layout.addView(content);
            decor.addView(layout);
        });
    }

    public BGASwipeBackHelper setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        return this;
    }

    public BGASwipeBackHelper setIsOnlyTrackingLeftEdge(boolean onlyTrackingLeftEdge) {
        this.onlyTrackingLeftEdge = onlyTrackingLeftEdge;
        return this;
    }

    /** Only the library's shadow under the navigation bar depends on this; no shadow is drawn here. */
    public BGASwipeBackHelper setIsNavigationBarOverlap(boolean overlap) {
        return this;
    }

    public void swipeBackward() {
        activity.finish();
    }

    private final class SwipeBackLayout extends FrameLayout {
        private final int touchSlop;
        private float downX;
        private float downY;
        private boolean tracking;

        SwipeBackLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = e.getX();
                downY = e.getY();
                tracking = swipeBackEnable && delegate.isSupportSwipeBack()
                        && (!onlyTrackingLeftEdge || downX < 20 * getResources().getDisplayMetrics().density);
                return false;
            }
            float dx = e.getX() - downX;
            return tracking && e.getActionMasked() == MotionEvent.ACTION_MOVE && dx > touchSlop && dx > Math.abs(e.getY() - downY);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (!tracking) return false;
            View content = getChildAt(0);
            float offset = Math.max(0, e.getX() - downX);
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(offset);
                    delegate.onSwipeBackLayoutSlide(offset / getWidth());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    if (e.getActionMasked() == MotionEvent.ACTION_UP && offset > getWidth() / 3f) {
                        delegate.onSwipeBackLayoutExecuted();
                    } else {
                        content.setTranslationX(0);
                        delegate.onSwipeBackLayoutCancel();
                    }
            }
            return true;
        }
    }
}
