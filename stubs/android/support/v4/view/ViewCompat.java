/** Stand-in for the Android support library's ViewCompat (not served by any registry here): the framework calls it wraps. */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static String getTransitionName(View view) {
        return view.getTransitionName();
    }

    public static void setTransitionName(View view, String transitionName) {
        view.setTransitionName(transitionName);
    }
}
