/** Stand-in for the Android support library's RecyclerView (not served by any registry here): binds every adapter item through its ViewHolder and lays them out as a scrolling vertical list or grid. */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final ArrayList<ViewHolder> mPool = new ArrayList<>();
    private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
    private final ArrayList<OnItemTouchListener> mTouchListeners = new ArrayList<>();
    private final int mTouchSlop;
    private Adapter mAdapter;
    private LayoutManager mLayout;
    private OnItemTouchListener mActiveTouchListener;
    private boolean mUpdatesPending, mDataChanged;
    private int mScrollY, mDispatchedScrollY, mContentHeight, mMeasuredFor = -1, mScrollState, mDownY, mLastY;
    private int mPendingPosition = NO_POSITION, mPendingOffset, mFirst = NO_POSITION, mLast = NO_POSITION;

    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            changed();
        }

        @Override
        public void onItemRangeChanged(int start, int count) {
            for (int i = Math.max(0, start); i < start + count && i < mHolders.size(); i++) {
                if (mHolders.get(i) != null) mHolders.get(i).mBound = false;
            }
            changed();
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            mHolders.addAll(Math.max(0, Math.min(start, mHolders.size())), Collections.nCopies(count, (ViewHolder) null));
            changed();
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            for (int i = 0; i < count && start >= 0 && start < mHolders.size(); i++) recycle(mHolders.remove(start));
            changed();
        }

        @Override
        public void onItemRangeMoved(int from, int to, int count) {
            if (from >= 0 && to >= 0 && from < mHolders.size() && to < mHolders.size()) mHolders.add(to, mHolders.remove(from));
            changed();
        }
    };

    /**
     * Only this three-argument constructor exists here, while the real class also has one taking
     * just a Context and one taking a Context and an AttributeSet.
     */
    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) mAdapter.unregisterAdapterDataObserver(mObserver);
        mHolders.clear();
        mPool.clear();
        removeAllViews();
        mAdapter = adapter;
        mScrollY = mDispatchedScrollY = 0;
        if (adapter != null) adapter.registerAdapterDataObserver(mObserver);
        mDataChanged = true;
        changed();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) mLayout.mRecyclerView = null;
        mLayout = layout;
        if (layout != null) layout.mRecyclerView = this;
        layoutChanged();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        mTouchListeners.add(listener);
    }

    void layoutChanged() {
        mMeasuredFor = -1;
        requestLayout();
    }

    private void changed() {
        mUpdatesPending = true;
        requestLayout();
    }

    private void recycle(ViewHolder holder) {
        if (holder != null) mPool.add(holder);
    }

    private void consumeUpdates() {
        if (!mUpdatesPending || mAdapter == null) return;
        mUpdatesPending = false;
        int n = mAdapter.getItemCount();
        boolean all = mDataChanged || mHolders.size() != n;
        mDataChanged = false;
        while (mHolders.size() > n) recycle(mHolders.remove(n));
        while (mHolders.size() < n) mHolders.add(null);
        detachAllViewsFromParent();
        // Each adapter item gets its own holder, created or rebound and attached as a child, so n
        // items always means n child views; the real RecyclerView creates and binds only the rows
        // its LayoutManager places in view and recycles those that scroll off.
        for (int i = 0; i < n; i++) {
            ViewHolder vh = mHolders.get(i);
            int type = mAdapter.getItemViewType(i);
            if (vh != null && vh.mItemViewType != type) {
                recycle(vh);
                vh = null;
            }
            for (int p = mPool.size() - 1; vh == null && p >= 0; p--) {
                if (mPool.get(p).mItemViewType == type) vh = mPool.remove(p);
            }
            if (vh == null) {
                vh = mAdapter.onCreateViewHolder(this, type);
                vh.mItemViewType = type;
                vh.mOwner = this;
            }
            if (mHolders.get(i) != vh) vh.mBound = false;
            mHolders.set(i, vh);
            vh.mPosition = i;
            if (all || !vh.mBound) {
                vh.mBound = true;
                mAdapter.onBindViewHolder(vh, i, Collections.emptyList());
            }
            View v = vh.itemView;
            ViewGroup.LayoutParams p = v.getLayoutParams();
            LayoutParams lp = p instanceof LayoutParams ? (LayoutParams) p : p == null ? generateDefaultLayoutParams() : generateLayoutParams(p);
            lp.mViewHolder = vh;
            if (v.getParent() == this) attachViewToParent(v, -1, lp);
            else addViewInLayout(v, -1, lp, true);
        }
        for (ViewHolder vh : mPool) {
            if (vh.itemView.getParent() == this) removeDetachedView(vh.itemView, false);
        }
    }

    /**
     * Measuring and placing happen here in the RecyclerView itself, as equal columns counted by
     * spans(), which is 1 unless overridden within this package; the real RecyclerView leaves both
     * jobs to the LayoutManager's own methods.
     */
    private void measureItems(int width) {
        consumeUpdates();
        mMeasuredFor = width;
        if (mLayout == null) return;
        int span = mLayout.spans(), avail = width - getPaddingLeft() - getPaddingRight(), y = 0, col = 0, rowHeight = 0;
        for (int i = 0; i < mHolders.size(); i++) {
            ViewHolder vh = mHolders.get(i);
            View v = vh.itemView;
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            if (col == span) {
                y += rowHeight;
                col = 0;
                rowHeight = 0;
            }
            Rect ins = lp.mDecorInsets;
            int x0 = avail * col / span, vertical = ins.top + ins.bottom + lp.topMargin + lp.bottomMargin;
            v.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(avail * (col + 1) / span - x0, MeasureSpec.EXACTLY),
                            ins.left + ins.right + lp.leftMargin + lp.rightMargin, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), vertical, lp.height));
            vh.mLeft = getPaddingLeft() + x0 + ins.left + lp.leftMargin;
            vh.mTop = y + ins.top + lp.topMargin;
            rowHeight = Math.max(rowHeight, v.getMeasuredHeight() + vertical);
            col++;
        }
        mContentHeight = y + rowHeight;
    }

    private void positionItems() {
        if (mLayout == null || mMeasuredFor < 0) return;
        int viewport = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mPendingPosition >= 0 && mPendingPosition < mHolders.size()) {
            ViewHolder vh = mHolders.get(mPendingPosition);
            LayoutParams lp = (LayoutParams) vh.itemView.getLayoutParams();
            int top = vh.mTop - lp.topMargin - lp.mDecorInsets.top;
            int bottom = vh.mTop + vh.itemView.getMeasuredHeight() + lp.bottomMargin + lp.mDecorInsets.bottom;
            if (mPendingOffset != Integer.MIN_VALUE) mScrollY = top - mPendingOffset;
            else if (top < mScrollY) mScrollY = top;
            else if (bottom > mScrollY + viewport) mScrollY = bottom - viewport;
        }
        mPendingPosition = NO_POSITION;
        mScrollY = Math.max(0, Math.min(mScrollY, mContentHeight - viewport));
        for (ViewHolder vh : mHolders) {
            View v = vh.itemView;
            int top = getPaddingTop() + vh.mTop - mScrollY;
            v.layout(vh.mLeft, top, vh.mLeft + v.getMeasuredWidth(), top + v.getMeasuredHeight());
        }
        int dy = mScrollY - mDispatchedScrollY, first = findVisible(false), last = findVisible(true);
        if (dy != 0 || first != mFirst || last != mLast) {
            mDispatchedScrollY = mScrollY;
            mFirst = first;
            mLast = last;
            for (int i = mScrollListeners.size() - 1; i >= 0; i--) mScrollListeners.get(i).onScrolled(this, 0, dy);
        }
        invalidate();
    }

    private void relayout() {
        if (getWidth() > 0) {
            if (mUpdatesPending || mMeasuredFor != getWidth()) measureItems(getWidth());
            positionItems();
        } else {
            consumeUpdates();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        measureItems(width);
        setMeasuredDimension(width, resolveSize(mContentHeight + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mUpdatesPending || mMeasuredFor != r - l) measureItems(r - l);
        positionItems();
    }

    @Override
    public void scrollBy(int x, int y) {
        if (mLayout == null) return;
        relayout();
        mScrollY += y;
        positionItems();
    }

    public void scrollToPosition(int position) {
        scrollToPosition(position, Integer.MIN_VALUE);
    }

    void scrollToPosition(int position, int offset) {
        mPendingPosition = position;
        mPendingOffset = offset;
        relayout();
    }

    int findVisible(boolean last) {
        boolean clip = getClipToPadding();
        int top = clip ? getPaddingTop() : 0, bottom = getHeight() - (clip ? getPaddingBottom() : 0), found = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v.getBottom() > top && v.getTop() < bottom) {
                found = getChildViewHolder(v).mPosition;
                if (!last) break;
            }
        }
        return found;
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        ViewHolder vh = position >= 0 && position < mHolders.size() ? mHolders.get(position) : null;
        return vh != null && vh.mBound && vh.itemView.getParent() == this ? vh : null;
    }

    public ViewHolder findViewHolderForLayoutPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder vh = getChildViewHolder(getChildAt(i));
            if (vh.mPosition == position) return vh;
        }
        return null;
    }

    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            float tx = v.getTranslationX(), ty = v.getTranslationY();
            if (x >= v.getLeft() + tx && x <= v.getRight() + tx && y >= v.getTop() + ty && y <= v.getBottom() + ty) return v;
        }
        return null;
    }

    public ViewHolder getChildViewHolder(View child) {
        return ((LayoutParams) child.getLayoutParams()).mViewHolder;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder vh = getChildViewHolder(child);
        return vh == null ? NO_POSITION : vh.getAdapterPosition();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return mScrollY;
    }

    @Override
    public int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollRange() {
        return mContentHeight + getPaddingTop() + getPaddingBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) mActiveTouchListener = null;
        for (OnItemTouchListener l : new ArrayList<>(mTouchListeners)) {
            if (l.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
                mActiveTouchListener = l;
                setScrollState(SCROLL_STATE_IDLE);
                return true;
            }
        }
        return drag(e, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (mActiveTouchListener != null && action != MotionEvent.ACTION_DOWN) {
            mActiveTouchListener.onTouchEvent(this, e);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) mActiveTouchListener = null;
            return true;
        }
        mActiveTouchListener = null;
        for (OnItemTouchListener l : new ArrayList<>(mTouchListeners)) {
            if (action != MotionEvent.ACTION_DOWN && l.onInterceptTouchEvent(this, e)) {
                mActiveTouchListener = l;
                setScrollState(SCROLL_STATE_IDLE);
                return true;
            }
        }
        return drag(e, true);
    }

    private boolean drag(MotionEvent e, boolean own) {
        int y = (int) (e.getY() + 0.5f);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScrollState != SCROLL_STATE_DRAGGING && Math.abs(y - mDownY) > mTouchSlop) {
                    mLastY = y;
                    setScrollState(SCROLL_STATE_DRAGGING);
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (own && mScrollState == SCROLL_STATE_DRAGGING) {
                    scrollBy(0, mLastY - y);
                    mLastY = y;
                }
                break;
            // Lifting the finger only returns to idle here, with no fling and no settling state,
            // whereas the real RecyclerView flings on with the release velocity.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
        }
        return own || mScrollState == SCROLL_STATE_DRAGGING;
    }

    public void stopScroll() {
        setScrollState(SCROLL_STATE_IDLE);
    }

    private void setScrollState(int state) {
        if (state == mScrollState) return;
        mScrollState = state;
        for (int i = mScrollListeners.size() - 1; i >= 0; i--) mScrollListeners.get(i).onScrollStateChanged(this, state);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        for (OnItemTouchListener l : mTouchListeners) l.onRequestDisallowInterceptTouchEvent(disallow);
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.remove(observer);
        }

        private void dispatch(int op, int a, int b) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                AdapterDataObserver o = mObservers.get(i);
                if (op == 0) o.onChanged();
                else if (op == 1) o.onItemRangeChanged(a, b);
                else if (op == 2) o.onItemRangeInserted(a, b);
                else if (op == 3) o.onItemRangeRemoved(a, b);
                else o.onItemRangeMoved(a, b, 1);
            }
        }

        public final void notifyDataSetChanged() {
            dispatch(0, 0, 0);
        }

        public final void notifyItemChanged(int position) {
            dispatch(1, position, 1);
        }

        public final void notifyItemRangeChanged(int start, int count) {
            dispatch(1, start, count);
        }

        public final void notifyItemInserted(int position) {
            dispatch(2, position, 1);
        }

        public final void notifyItemRangeInserted(int start, int count) {
            dispatch(2, start, count);
        }

        public final void notifyItemRemoved(int position) {
            dispatch(3, position, 1);
        }

        public final void notifyItemMoved(int from, int to) {
            dispatch(4, from, to);
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        RecyclerView mOwner;
        int mPosition = NO_POSITION, mItemViewType, mLeft, mTop;
        boolean mBound;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mOwner == null ? NO_POSITION : mOwner.mHolders.indexOf(this);
        }

        public final int getLayoutPosition() {
            return mPosition;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        int spans() {
            return 1;
        }

        public View findViewByPosition(int position) {
            ViewHolder vh = mRecyclerView == null ? null : mRecyclerView.findViewHolderForLayoutPosition(position);
            return vh == null ? null : vh.itemView;
        }

        public int getDecoratedTop(View child) {
            return child.getTop() - getTopDecorationHeight(child);
        }

        public int getTopDecorationHeight(View child) {
            return ((LayoutParams) child.getLayoutParams()).mDecorInsets.top;
        }

        public int getBottomDecorationHeight(View child) {
            return ((LayoutParams) child.getLayoutParams()).mDecorInsets.bottom;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        /**
         * These insets always stay zero in this stub, because it has no addItemDecoration and
         * never calls getItemOffsets, so getTopDecorationHeight and getBottomDecorationHeight give
         * 0; in the real class the insets come from the added ItemDecorations.
         */
        final Rect mDecorInsets = new Rect();
        ViewHolder mViewHolder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
        }
    }

    /**
     * Empty here, unlike the real State, which reports item counts and layout details to layout
     * managers and decorations.
     */
    public static class State {
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
