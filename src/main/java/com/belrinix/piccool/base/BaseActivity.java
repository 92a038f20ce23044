/*
 * Base of the app's activities. setContentView does the shared setup after inflating, then calls
 * the subclass's initViews and paints the theme. It also registers the activity with ThemeManager
 * so later theme changes re-run applyTheme. onDestroy unregisters it and releases the
 * ImmersionBar.
 */
package com.belrinix.piccool.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toolbar;

import butterknife.ButterKnife;

import com.belrinix.piccool.R;
import com.belrinix.piccool.theme.ThemeManager;
import com.gyf.barlibrary.ImmersionBar;

/**
 * Activity 基类：绑定视图、设置工具栏与状态栏，并跟随主题变化
 */
public abstract class BaseActivity extends AppCompatActivity implements ThemeManager.ThemeListener {
    protected Toolbar toolbar;
    protected View appBar;
    protected ImmersionBar immersionBar;

    @Override
    public void setContentView(int layoutResID) {
        // Views take their default colours from the light or the dark theme, as ThemeManager has it.
        setTheme(ThemeManager.getInstance().isLightTheme() ? R.style.AppTheme_Light : R.style.AppTheme);
        // Inflating after setTheme lets the layout pick up the chosen style.
        super.setContentView(layoutResID);
        // Binding precedes initViews, so ButterKnife fields are already set when it runs.
        ButterKnife.bind(this);
        toolbar = findViewById(R.id.toolbar);
        appBar = findViewById(R.id.app_bar);
        if (isToolbarEnabled() && toolbar != null) {
            setActionBar(toolbar);
        }
        initViews();
        // applyTheme runs after initViews so overrides can reach views found there, and the
        // listener is added only once setup is done.
        applyTheme(false);
        ThemeManager.getInstance().addListener(this);
    }

    protected abstract void initViews();

    protected boolean isStatusBarEnabled() {
        return true;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Tints the status bar with the primary color, and the navigation bar too when the nav-bar
     * switch is on.
     */
    protected void applyStatusBarStyle() {
        // The ImmersionBar is made on first use and reused on later theme changes; init applies
        // the colours set on it.
        if (immersionBar == null) {
            immersionBar = ImmersionBar.with(this);
        }
        int primaryColor = ThemeManager.getInstance().getPrimaryColor();
        immersionBar.statusBarColorInt(primaryColor);
        if (ThemeManager.isNavigationBarTinted(this)) {
            immersionBar.navigationBarColorInt(primaryColor);
        }
        immersionBar.init();
    }

    public void applyThemeBackground(boolean changed) {
        // The window background takes the theme background, and the app bar, when the layout has
        // one, the primary colour.
        getWindow().getDecorView().setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        if (appBar != null) {
            appBar.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor());
        }
    }

    public void applyTheme(boolean changed) {
        if (isStatusBarEnabled()) {
            applyStatusBarStyle();
        }
        applyThemeBackground(changed);
    }

    @Override
    public void onThemeChanged(boolean fromSettings) {
        applyTheme(fromSettings);
    }

    @Override
    public void onLayoutChanged() {
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops ThemeManager from calling this activity after it is destroyed.
        ThemeManager.getInstance().removeListener(this);
        if (immersionBar != null) {
            immersionBar.destroy();
        }
        super.onDestroy();
    }
}
