/** Stand-in for the Android support library's ItemTouchHelper (not served by any registry here): long-press drag of RecyclerView items, reported to its Callback. */
package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ItemTouchHelper implements RecyclerView.OnItemTouchListener {
    public static final int ACTION_STATE_IDLE = 0;
    public static final int ACTION_STATE_DRAG = 2;
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;

    private final Callback mCallback;
    private RecyclerView mRecyclerView;
    private GestureDetector mGestureDetector;
    private RecyclerView.ViewHolder mSelected;
    private float mInitialX, mInitialY, mStartLeft, mStartTop;
    private int mFlags;

    public ItemTouchHelper(Callback callback) {
        mCallback = callback;
    }

    /**
     * A null argument throws here, while the real attachToRecyclerView accepts null to detach from
     * the current RecyclerView.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(this);
        mGestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child == null || mSelected != null || !mCallback.isLongPressDragEnabled()) return;
                RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);
                mFlags = mCallback.getMovementFlags(mRecyclerView, vh) >> (ACTION_STATE_DRAG * 8) & 0xff;
                if (mFlags == 0) return;
                mInitialX = e.getX();
                mInitialY = e.getY();
                mStartLeft = child.getLeft();
                mStartTop = child.getTop();
                mSelected = vh;
                child.setTranslationZ(child.getTranslationZ() + 8);
                if (mRecyclerView.getParent() != null) mRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                mCallback.onSelectedChanged(vh, ACTION_STATE_DRAG);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        int action = e.getActionMasked();
        if (mSelected != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) drop(rv);
        return mSelected != null;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        if (mSelected == null) return;
        int action = e.getActionMasked();
        // Dragging near an edge does not scroll the list here, as it does in the real
        // ItemTouchHelper, and the drop target is just the child under the dragged view's center
        // rather than one picked through Callback.chooseDropTarget.
        if (action == MotionEvent.ACTION_MOVE) {
            float dx = e.getX() - mInitialX, dy = e.getY() - mInitialY;
            if ((mFlags & LEFT) == 0) dx = Math.max(0, dx);
            if ((mFlags & RIGHT) == 0) dx = Math.min(0, dx);
            if ((mFlags & UP) == 0) dy = Math.max(0, dy);
            if ((mFlags & DOWN) == 0) dy = Math.min(0, dy);
            View view = mSelected.itemView;
            view.setTranslationX(mStartLeft + dx - view.getLeft());
            view.setTranslationY(mStartTop + dy - view.getTop());
            View under = findTarget(view);
            if (under != null) {
                RecyclerView.ViewHolder target = rv.getChildViewHolder(under);
                int from = mSelected.getAdapterPosition(), to = target.getAdapterPosition();
                if (mCallback.onMove(rv, mSelected, target)) {
                    mCallback.onMoved(rv, mSelected, from, target, to, under.getLeft(), under.getTop());
                    // scrollBy lays out the pending move before the next event
                    rv.scrollBy(0, 0);
                    view.setTranslationX(mStartLeft + dx - view.getLeft());
                    view.setTranslationY(mStartTop + dy - view.getTop());
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            drop(rv);
        }
    }

    /** Ends the drag; as after the library's settle animation, clearView comes later than a click the release makes. */
    private void drop(RecyclerView rv) {
        RecyclerView.ViewHolder selected = mSelected;
        mSelected = null;
        selected.itemView.setTranslationZ(selected.itemView.getTranslationZ() - 8);
        mCallback.onSelectedChanged(null, ACTION_STATE_IDLE);
        rv.postDelayed(() -> mCallback.clearView(rv, selected), 200);
    }

    private View findTarget(View dragged) {
        float cx = dragged.getLeft() + dragged.getTranslationX() + dragged.getWidth() / 2f;
        float cy = dragged.getTop() + dragged.getTranslationY() + dragged.getHeight() / 2f;
        for (int i = mRecyclerView.getChildCount() - 1; i >= 0; i--) {
            View v = mRecyclerView.getChildAt(i);
            if (v != dragged && cx >= v.getLeft() && cx < v.getRight() && cy >= v.getTop() && cy < v.getBottom()) return v;
        }
        return null;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * This stub never detects a swipe, so onSwiped is never called and swipe flags have no effect,
     * unlike the real helper, which supports swiping items away.
     */
    public abstract static class Callback {
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return (swipeFlags | dragFlags) | swipeFlags << 8 | dragFlags << (ACTION_STATE_DRAG * 8);
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos,
                            RecyclerView.ViewHolder target, int toPos, int x, int y) {
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setTranslationX(0);
            viewHolder.itemView.setTranslationY(0);
        }
    }
}
