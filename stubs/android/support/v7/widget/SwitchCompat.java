/** Stand-in for the Android support library's SwitchCompat (not served by any registry here): the framework Switch, whose thumb and track tints it uses. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Extends the framework Switch, unlike SwitchCompat, which extends CompoundButton.
 */
public class SwitchCompat extends Switch {
    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
