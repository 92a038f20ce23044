/** Stand-in for the Android support library's ViewPager (not served by any registry here): shows its adapter's current page beside its two neighbours, pages by horizontal swipe and reports page changes. */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewPager extends ViewGroup {
    private static final int IDLE = 0, DRAGGING = 1, SETTLING = 2;

    private final ArrayList<Page> mItems = new ArrayList<>();
    private final ArrayList<OnPageChangeListener> mListeners = new ArrayList<>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };
    private final int mTouchSlop;
    private PagerAdapter mAdapter;
    private int mCurItem, mScrollState;
    private boolean mFirstLayout = true, mInLayout, mDragging;
    private float mDownX, mDownY, mLastX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            for (Page p : mItems) mAdapter.destroyItem(this, p.position, p.object);
            mItems.clear();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (adapter == null) return;
        adapter.registerDataSetObserver(mObserver);
        if (mFirstLayout) requestLayout();
        else populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        // Always jumps without animation, while the library scrolls smoothly once the first layout
        // is done.
        setCurrentItemInternal(item, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // smoothScroll is ignored, so the page always jumps, unlike the library, which animates
        // when it is true.
        setCurrentItemInternal(item, false);
    }

    private void setCurrentItemInternal(int item, boolean always) {
        if (mAdapter == null || mAdapter.getCount() <= 0) return;
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (!always && item == mCurItem && !mItems.isEmpty()) return;
        boolean selected = item != mCurItem;
        mCurItem = item;
        if (!mFirstLayout) populate();
        if (selected) {
            // Listeners run last-added first, the reverse of the library's order.
            for (int i = mListeners.size() - 1; i >= 0; i--) mListeners.get(i).onPageSelected(item);
        }
        if (mFirstLayout) {
            requestLayout();
            return;
        }
        scrollTo(item * pageWidth(), 0);
        pageScrolled();
        setScrollState(IDLE);
    }

    private void populate() {
        // Keeps one page on each side, the library's default, which it lets callers change.
        // startUpdate, setPrimaryItem and finishUpdate are never called on the adapter.
        int start = Math.max(0, mCurItem - 1), end = Math.min(mAdapter.getCount() - 1, mCurItem + 1);
        for (Iterator<Page> it = mItems.iterator(); it.hasNext(); ) {
            Page p = it.next();
            if (p.position < start || p.position > end) {
                it.remove();
                mAdapter.destroyItem(this, p.position, p.object);
            }
        }
        for (int position : new int[]{mCurItem, mCurItem - 1, mCurItem + 1}) {
            boolean skip = position < start || position > end;
            for (Page p : mItems) skip |= p.position == position;
            if (!skip) mItems.add(new Page(position, mAdapter.instantiateItem(this, position)));
        }
        if (!mInLayout) requestLayout();
    }

    private void dataSetChanged() {
        int count = mAdapter.getCount(), newCurItem = mCurItem;
        boolean needPopulate = mItems.size() < 3 && mItems.size() < count;
        for (Iterator<Page> it = mItems.iterator(); it.hasNext(); ) {
            Page p = it.next();
            int newPosition = mAdapter.getItemPosition(p.object);
            if (newPosition == PagerAdapter.POSITION_NONE) {
                it.remove();
                mAdapter.destroyItem(this, p.position, p.object);
                needPopulate = true;
                if (p.position == mCurItem) newCurItem = Math.max(0, Math.min(mCurItem, count - 1));
            } else if (newPosition != PagerAdapter.POSITION_UNCHANGED && newPosition != p.position) {
                if (p.position == mCurItem) newCurItem = newPosition;
                p.position = newPosition;
                needPopulate = true;
            }
        }
        if (needPopulate) setCurrentItemInternal(newCurItem, true);
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void pageScrolled() {
        int width = pageWidth(), x = getScrollX();
        if (width <= 0) return;
        int position = x / width, offsetPixels = x - position * width;
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
        }
    }

    private void setScrollState(int state) {
        if (state == mScrollState) return;
        mScrollState = state;
        for (int i = mListeners.size() - 1; i >= 0; i--) mListeners.get(i).onPageScrollStateChanged(state);
    }

    private Page pageFor(View child) {
        for (Page p : mItems) {
            if (mAdapter.isViewFromObject(child, p.object)) return p;
        }
        return null;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mInLayout) addViewInLayout(child, index, params);
        else super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        if (mFirstLayout && mAdapter != null && mAdapter.getCount() > 0) {
            mInLayout = true;
            populate();
            mInLayout = false;
        }
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Page p = pageFor(child);
            if (p == null) continue;
            // Each page is one full pager width; the adapter's page width factor and any page
            // margin, both honoured by the library, are not applied.
            int left = getPaddingLeft() + p.position * width;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (!mDragging) scrollTo(mCurItem * width, 0);
        if (mFirstLayout) pageScrolled();
        mFirstLayout = false;
    }

    private void startDragIfNeeded(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
        // Does not ask children whether they can scroll sideways, as the library does, so the
        // pager takes horizontal swipes from such a page.
        if (dx > mTouchSlop && dx * 0.5f > dy) {
            mDragging = true;
            mLastX = ev.getX();
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            setScrollState(DRAGGING);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && !mDragging) {
            startDragIfNeeded(ev);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) startDragIfNeeded(ev);
                if (mDragging) {
                    float x = Math.max(0, Math.min(getScrollX() + mLastX - ev.getX(), (mAdapter.getCount() - 1) * pageWidth()));
                    mLastX = ev.getX();
                    scrollTo((int) x, 0);
                    pageScrolled();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) break;
                float dx = mDownX - ev.getX();
                // Turns a page only when the finger moved more than a third of the page width. The
                // library also weighs fling velocity, and it animates the settle that this stub
                // finishes at once.
                boolean turn = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > pageWidth() / 3f;
                mDragging = false;
                setScrollState(SETTLING);
                setCurrentItemInternal(mCurItem + (turn ? (dx > 0 ? 1 : -1) : 0), true);
        }
        return true;
    }

    private static class Page {
        int position;
        final Object object;

        Page(int position, Object object) {
            this.position = position;
            this.object = object;
        }
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
