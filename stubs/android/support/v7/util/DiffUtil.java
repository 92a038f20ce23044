/** Stand-in for the Android support library's DiffUtil (not served by any registry here): a longest-common-subsequence diff dispatched as removals, insertions and changes. */
package android.support.v7.util;

import android.support.v7.widget.RecyclerView;

public class DiffUtil {
    public static DiffResult calculateDiff(Callback cb) {
        int n = cb.getOldListSize(), m = cb.getNewListSize();
        // The table costs time and memory in proportion to n times m, and moves are never
        // detected, unlike the library's algorithm.
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                lcs[i][j] = cb.areItemsTheSame(i, j) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        return new DiffResult(cb, lcs, n, m);
    }

    public abstract static class Callback {
        public abstract int getOldListSize();

        public abstract int getNewListSize();

        public abstract boolean areItemsTheSame(int oldItemPosition, int newItemPosition);

        public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);
    }

    public static class DiffResult {
        private final Callback mCallback;
        private final int[][] mLcs;
        private final int mOldSize, mNewSize;

        DiffResult(Callback callback, int[][] lcs, int oldSize, int newSize) {
            mCallback = callback;
            mLcs = lcs;
            mOldSize = oldSize;
            mNewSize = newSize;
        }

        /**
         * Sends single-item notifications from front to back, with positions in the partly updated
         * list; the library goes from the end and merges them into ranges.
         */
        public void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
            int i = 0, j = 0;
            while (i < mOldSize || j < mNewSize) {
                if (i < mOldSize && j < mNewSize && mLcs[i][j] == mLcs[i + 1][j + 1] + 1 && mCallback.areItemsTheSame(i, j)) {
                    if (!mCallback.areContentsTheSame(i, j)) adapter.notifyItemChanged(j);
                    i++;
                    j++;
                } else if (j < mNewSize && (i == mOldSize || mLcs[i][j + 1] >= mLcs[i + 1][j])) {
                    adapter.notifyItemInserted(j++);
                } else {
                    adapter.notifyItemRemoved(j);
                    i++;
                }
            }
        }
    }
}
