/** Stand-in for DragSelectRecyclerView's DragSelectTouchListener (not served by any registry here): after startDragSelection, the finger's drag over the list reports each range it newly covers (selected) or leaves (deselected), until it lifts. */
package com.michaelflisar.dragselectrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {
    public interface OnDragSelectListener {
        void onSelectChange(int start, int end, boolean isSelected);
    }

    private OnDragSelectListener selectListener;
    private boolean active;
    private int start;
    private int end;

    public DragSelectTouchListener withSelectListener(OnDragSelectListener listener) {
        selectListener = listener;
        return this;
    }

    public void startDragSelection(int position) {
        active = true;
        start = end = position;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (active) onTouchEvent(rv, e);
        return active;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            active = false;
            return;
        }
        // This stub never auto-scrolls. The real listener scrolls the list when the finger nears
        // its top or bottom edge, but here only rows already on screen under the finger can be
        // reached.
        if (!active || action != MotionEvent.ACTION_MOVE) return;
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION || position == end) return;
        int oldMin = Math.min(start, end), oldMax = Math.max(start, end);
        int newMin = Math.min(start, position), newMax = Math.max(start, position);
        end = position;
        report(newMin, oldMin - 1, true);
        report(oldMax + 1, newMax, true);
        report(oldMin, newMin - 1, false);
        report(newMax + 1, oldMax, false);
    }

    private void report(int from, int to, boolean selected) {
        if (from <= to && selectListener != null) selectListener.onSelectChange(from, to, selected);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
