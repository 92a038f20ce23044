/*
 * A Material TextInputEditText that gets the theme's text colour and background tint from
 * ThemeManager. Each constructor calls applyTheme once after super, so an existing field keeps its
 * colours after a theme change.
 */
package com.belrinix.piccool.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

public class ThemeTextInputEditText extends TextInputEditText {
    public ThemeTextInputEditText(Context context) {
        super(context);
        applyTheme();
    }

    public ThemeTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    public ThemeTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTheme();
    }

    private void applyTheme() {
        setTextColor(ThemeManager.getInstance().getTextColor());
        setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getInstance().getTintColor()));
    }
}
