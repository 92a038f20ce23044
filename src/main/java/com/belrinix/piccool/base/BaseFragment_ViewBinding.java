/*
 * ButterKnife binding that fills BaseFragment's mRefreshLayout from the inflated view and clears
 * it again on unbind.
 */
package com.belrinix.piccool.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrinix.piccool.R;

/**
 * Binds refresh_layout to mRefreshLayout for every fragment binding built on it.
 */
public class BaseFragment_ViewBinding implements Unbinder {
    private BaseFragment target;

    public BaseFragment_ViewBinding(BaseFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the layout has no refresh_layout view of that type.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        BaseFragment target = this.target;
        // A second unbind fails instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshLayout = null;
    }
}
