/*
 * Base for screens with a way back. The framework action bar gets an up arrow whose home item
 * calls onBackPressed. BGASwipeBackHelper provides the swipe gesture, which subclasses turn off by
 * overriding isSupportSwipeBack.
 */
package com.belrinix.piccool.base;

import android.os.Bundle;
import android.view.MenuItem;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;

/**
 * 可返回的 Activity：工具栏返回键与侧滑返回，子类可用 isSupportSwipeBack 关闭侧滑
 */
public abstract class BackActivity extends BaseActivity implements BGASwipeBackHelper.Delegate {
    protected BGASwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper must exist before the window content is set.
        swipeBackHelper = new BGASwipeBackHelper(this, this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // getActionBar is the framework action bar, which BaseActivity sets from its
        // android.widget.Toolbar; the null check covers screens without one.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isSupportSwipeBack() {
        return true;
    }

    @Override
    public void onSwipeBackLayoutSlide(float slideOffset) {
    }

    @Override
    public void onSwipeBackLayoutCancel() {
    }

    @Override
    public void onSwipeBackLayoutExecuted() {
        // A completed swipe closes the activity through the helper.
        swipeBackHelper.swipeBackward();
    }
}
