/*
 * Lets the user pick the primary colour from eight swatches and switch between light and dark
 * themes. Each choice is stored in ThemeManager and broadcast with notifyThemeChanged, so
 * registered activities re-apply their theme. applyTheme also tints the light switch.
 */
package com.belrinix.piccool.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.BackActivity;
import com.belrinix.piccool.theme.ThemeManager;
import com.common.android.utils.SizeUtils;

public class ThemeActivity extends BackActivity {
    private static final int[] COLORS = {Color.BLACK, 0xFF3F51B5, 0xFF2196F3, 0xFF009688, 0xFF4CAF50, 0xFFFF9800, 0xFFF44336, 0xFFE91E63};
    private SwitchCompat lightSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("主题");
        LinearLayout colorsView = findViewById(R.id.ll_colors);
        int margin = SizeUtils.dp2px(4);
        for (int color : COLORS) {
            View view = new View(this);
            view.setBackgroundColor(color);
            view.setOnClickListener(v -> {
                ThemeManager.getInstance().setPrimaryColor(color);
                ThemeManager.getInstance().notifyThemeChanged();
            });
            // Width 0 with weight 1 gives every swatch an equal share of the row, 48dp tall with
            // 4dp margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, SizeUtils.dp2px(48), 1);
            params.setMargins(margin, margin, margin, margin);
            colorsView.addView(view, params);
        }
        lightSwitch = findViewById(R.id.lightSwitch);
        // The switch is set before its listener is attached, so showing the saved state does not
        // trigger a theme change.
        lightSwitch.setChecked(ThemeManager.getInstance().isLightTheme());
        lightSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            ThemeManager.getInstance().setLightTheme(isChecked);
            ThemeManager.getInstance().notifyThemeChanged();
        });
    }

    @Override
    public void applyTheme(boolean changed) {
        // BaseActivity calls applyTheme from setContentView after initViews, so lightSwitch is
        // already found when it is tinted here.
        super.applyTheme(changed);
        ThemeManager.getInstance().tintSwitch(lightSwitch);
        lightSwitch.setTextColor(ThemeManager.getInstance().getTextColor());
    }
}
