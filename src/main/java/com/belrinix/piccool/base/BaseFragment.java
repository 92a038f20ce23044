/*
 * Base for fragments whose layout is inflated and bound with ButterKnife in onCreateView. After
 * binding, the subclass sets up its views, the theme is applied once without animation, and the
 * fragment joins ThemeManager's listeners. Theme and layout callbacks are passed on to the
 * applyTheme and refreshSpanCount hooks. onDestroyView leaves the listeners and releases the
 * bindings before the view is gone.
 */
package com.belrinix.piccool.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belrinix.piccool.theme.ThemeManager;

/**
 * Fragment 基类：加载布局并绑定视图，跟随主题与列数变化
 */
public abstract class BaseFragment extends Fragment implements ThemeManager.ThemeListener {
    protected SwipeRefreshLayout mRefreshLayout;
    protected boolean enabled;
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        initViews();
        applyTheme(false);
        ThemeManager.getInstance().addListener(this);
        return view;
    }

    public void applyTheme(boolean isAnim) {
    }

    public void refreshSpanCount() {
    }

    @Override
    public void onThemeChanged(boolean fromSettings) {
        // The theme change is animated only when it comes from settings.
        applyTheme(fromSettings);
    }

    @Override
    public void onLayoutChanged() {
        refreshSpanCount();
    }

    @Override
    public void onDestroyView() {
        ThemeManager.getInstance().removeListener(this);
        unbinder.unbind();
        super.onDestroyView();
    }
}
