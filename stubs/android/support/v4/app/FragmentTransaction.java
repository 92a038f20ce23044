/** Stand-in for the Android support library's FragmentTransaction (not served by any registry here): records fragment operations and runs them on commit. */
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private final FragmentManager mManager;
    private final ArrayList<Runnable> mOps = new ArrayList<>();
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        mOps.add(() -> mManager.add(fragment, containerViewId, tag));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        mOps.add(() -> fragment.setHidden(true));
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        mOps.add(() -> fragment.setHidden(false));
        return this;
    }

    public int commit() {
        if (mCommitted) throw new IllegalStateException("commit already called");
        mCommitted = true;
        // Operations run at once here; the library schedules them for the main thread and rejects
        // commit after state is saved.
        for (Runnable op : mOps) op.run();
        return -1;
    }

    public int commitAllowingStateLoss() {
        return commit();
    }
}
