/** Stand-in for the Android support library's LinearOutSlowInInterpolator (not served by any registry here): the material curve as a framework PathInterpolator. */
package android.support.v4.view.animation;

import android.view.animation.PathInterpolator;

public class LinearOutSlowInInterpolator extends PathInterpolator {
    public LinearOutSlowInInterpolator() {
        super(0f, 0f, 0.2f, 1f);
    }
}
