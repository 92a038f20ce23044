/** Stand-in for the Android support library's FragmentManager (not served by any registry here): holds the added fragments of an activity or of a parent fragment and moves them to its host's state. */
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final Fragment mParent;
    private final FragmentActivity mActivity;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    private int mState;

    FragmentManager(FragmentActivity activity, Fragment parent, int state) {
        mActivity = activity;
        mParent = parent;
        mState = state;
    }

    FragmentActivity host() {
        return mParent == null ? mActivity : mParent.mHost;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(mAdded.get(i).mTag)) return mAdded.get(i);
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    void add(Fragment fragment, int containerId, String tag) {
        if (mAdded.contains(fragment)) throw new IllegalStateException("Fragment already added: " + fragment);
        fragment.mFragmentManager = this;
        fragment.mContainerId = containerId;
        fragment.mTag = tag;
        mAdded.add(fragment);
        fragment.moveTo(mState);
    }

    void dispatch(int state) {
        mState = state;
        for (Fragment f : getFragments()) f.moveTo(state);
    }
}
