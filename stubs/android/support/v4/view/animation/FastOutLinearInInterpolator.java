/** Stand-in for the Android support library's FastOutLinearInInterpolator (not served by any registry here): the material curve as a framework PathInterpolator. */
package android.support.v4.view.animation;

import android.view.animation.PathInterpolator;

public class FastOutLinearInInterpolator extends PathInterpolator {
    public FastOutLinearInInterpolator() {
        super(0.4f, 0f, 1f, 1f);
    }
}
