/** Stand-in for the Android support library's Fragment (not served by any registry here): a piece of an activity whose lifecycle and view its FragmentManager drives. */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0, CREATED = 1, ACTIVITY_CREATED = 2, STARTED = 3, RESUMED = 4;

    int mState, mContainerId;
    String mTag;
    boolean mHidden;
    FragmentActivity mHost;
    FragmentManager mFragmentManager;
    private FragmentManager mChildFragmentManager;
    private Bundle mArguments;
    private ViewGroup mContainer;
    private View mView;

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public FragmentActivity getActivity() {
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public final LayoutInflater getLayoutInflater() {
        return mHost.getLayoutInflater();
    }

    public View getView() {
        return mView;
    }

    public Fragment getParentFragment() {
        return mFragmentManager == null ? null : mFragmentManager.mParent;
    }

    public FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) mChildFragmentManager = new FragmentManager(null, this, mState);
        return mChildFragmentManager;
    }

    public final boolean isAdded() {
        return mHost != null;
    }

    public boolean isVisible() {
        return isAdded() && !mHidden && mView != null && mView.getWindowToken() != null && mView.getVisibility() == View.VISIBLE;
    }

    public void startActivity(Intent intent) {
        // With no host attached this dereferences null, whereas the library's Fragment throws
        // IllegalStateException saying the fragment is not attached to an activity.
        mHost.startActivity(intent);
    }

    void moveTo(int state) {
        while (mState < state) {
            int next = mState + 1;
            if (next == CREATED) create();
            else if (next == ACTIVITY_CREATED) createView();
            else if (next == STARTED) onStart();
            else onResume();
            mState = next;
            if (mChildFragmentManager != null) mChildFragmentManager.dispatch(next);
        }
        while (mState > state) {
            int next = mState - 1;
            if (mChildFragmentManager != null) mChildFragmentManager.dispatch(next);
            if (next == STARTED) onPause();
            else if (next == ACTIVITY_CREATED) onStop();
            else if (next == CREATED) destroyView();
            else destroy();
            mState = next;
        }
    }

    private void create() {
        mHost = mFragmentManager.host();
        onAttach(mHost);
        // Saved state is never passed here: onCreate, onViewCreated and onActivityCreated all
        // receive null, while the library hands restored fragments their saved Bundle.
        onCreate(null);
    }

    private void createView() {
        if (mContainerId != 0) {
            Fragment parent = mFragmentManager.mParent;
            View root = parent == null ? mHost.getWindow().getDecorView() : parent.getView();
            mContainer = root == null ? null : root.findViewById(mContainerId);
            if (mContainer == null) {
                throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(mContainerId) + " for fragment " + this);
            }
        }
        mView = onCreateView(getLayoutInflater(), mContainer, null);
        if (mView != null) {
            if (mContainer != null) mContainer.addView(mView);
            if (mHidden) mView.setVisibility(View.GONE);
            onViewCreated(mView, null);
        }
        onActivityCreated(null);
    }

    private void destroyView() {
        onDestroyView();
        if (mContainer != null && mView != null) mContainer.removeView(mView);
        mView = null;
        mContainer = null;
    }

    private void destroy() {
        onDestroy();
        onDetach();
        mHost = null;
    }

    void setHidden(boolean hidden) {
        if (hidden == mHidden) return;
        mHidden = hidden;
        if (mView != null) mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        onHiddenChanged(hidden);
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }
}
