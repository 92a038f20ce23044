/*
 * An AppCompat edit text that takes its text colour and background tint from the ThemeManager
 * singleton while it is built. Each constructor calls applyTheme after super, and nothing here
 * reapplies those colours when the theme later changes.
 */
package com.belrinix.piccool.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class ThemeAppCompatEditText extends AppCompatEditText {
    public ThemeAppCompatEditText(Context context) {
        super(context);
        applyTheme();
    }

    public ThemeAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    public ThemeAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme();
    }

    private void applyTheme() {
        setTextColor(ThemeManager.getInstance().getTextColor());
        setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getInstance().getTintColor()));
    }
}
