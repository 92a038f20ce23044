/** Stand-in for the Android support library's FragmentActivity (not served by any registry here): an Activity whose lifecycle drives the fragments of its FragmentManager. */
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

public class FragmentActivity extends Activity {
    private final FragmentManager mFragments = new FragmentManager(this, null, Fragment.INITIALIZING);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    public void setEnterSharedElementCallback(SharedElementCallback callback) {
        // Only onMapSharedElements is forwarded here, while the library's adapter forwards every
        // callback.
        setEnterSharedElementCallback(callback == null ? null : new android.app.SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                callback.onMapSharedElements(names, sharedElements);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments are not restored from savedInstanceState here, unlike the library's
        // FragmentActivity, which recreates saved fragments.
        mFragments.dispatch(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.dispatch(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.dispatch(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        mFragments.dispatch(Fragment.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mFragments.dispatch(Fragment.ACTIVITY_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mFragments.dispatch(Fragment.INITIALIZING);
        super.onDestroy();
    }
}
