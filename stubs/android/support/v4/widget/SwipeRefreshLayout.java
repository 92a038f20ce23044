/** Stand-in for the Android support library's SwipeRefreshLayout (not served by any registry here): a pull down from the top of its child shows a spinner and calls the refresh listener. */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    private final CircularProgressDrawable mProgress;
    private final int mTouchSlop, mTrigger, mSpinnerSize;
    private OnRefreshListener mListener;
    private boolean mRefreshing, mPulling;
    private float mDownY, mPull;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (64 * density);
        mSpinnerSize = (int) (40 * density);
        mProgress = new CircularProgressDrawable(context);
        mProgress.setCallback(this);
        setWillNotDraw(false);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (refreshing) mProgress.start();
        else mProgress.stop();
        invalidate();
    }

    private boolean canPull() {
        View target = getChildCount() > 0 ? getChildAt(0) : null;
        return isEnabled() && !mRefreshing && (target == null || !target.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) return mPulling = false;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = false;
        } else if (action == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop) {
            mPulling = true;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            return canPull();
        }
        if (action == MotionEvent.ACTION_MOVE) {
            mPull = Math.max(0, ev.getY() - mDownY);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Raw finger travel past 64 dp triggers a refresh here; the library halves the travel
            // first, so it needs about twice as far.
            boolean refresh = action == MotionEvent.ACTION_UP && mPull > mTrigger && canPull();
            mPulling = false;
            mPull = 0;
            if (refresh) {
                setRefreshing(true);
                if (mListener != null) mListener.onRefresh();
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mProgress || super.verifyDrawable(who);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mRefreshing && mPull == 0) return;
        // The spinner is drawn straight onto the canvas with no circle background and disappears
        // at once; the library shows it in its own circular child view and animates it in and out.
        int top = (int) (mRefreshing ? mTrigger : Math.min(mPull, mTrigger)) / 2, left = (getWidth() - mSpinnerSize) / 2;
        mProgress.setBounds(left, top, left + mSpinnerSize, top + mSpinnerSize);
        mProgress.draw(canvas);
    }
}
