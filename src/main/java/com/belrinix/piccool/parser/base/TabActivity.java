/*
 * Shows one image source: its title, a row of tab names under the app bar and, below that, one
 * TabListFragment per tab. Each fragment is created on the first visit under the tag "tab" plus
 * its index, then hidden or shown afterwards so it keeps its state. The debug extra from
 * ParserFilterActivity is kept for isDebug and log.
 */
package com.belrinix.piccool.parser.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.BackActivity;
import com.belrinix.piccool.parser.entity.ImageSource;
import com.belrinix.piccool.theme.ThemeManager;
import com.common.android.utils.LogUtils;
import com.common.android.utils.SizeUtils;

import java.util.List;

/**
 * 一个图源的分类页：标题栏下一排分类名，各自的 TabListFragment 以 hide/show 切换
 */
public class TabActivity extends BackActivity {
    public static final String EXTRA_SOURCE = "source";
    private List<ImageSource.Tabs> tabs;
    private boolean debug;
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ImageSource source = getIntent().getParcelableExtra(EXTRA_SOURCE);
        // handleSubs runs before getTabs, so the tabs read below are the ones it leaves.
        source.handleSubs();
        debug = getIntent().getBooleanExtra("debug", false);
        setTitle(source.getTitle());
        tabs = source.getTabs();
        // With no tabs, the activity shows only the title, with no tab names and no fragments.
        if (tabs == null || tabs.isEmpty()) {
            return;
        }
        LinearLayout row = findViewById(R.id.ll_tabs);
        int padding = SizeUtils.dp2px(16);
        for (int i = 0; i < tabs.size(); i++) {
            // Copied to a final local for the click lambda, which cannot capture the changing loop
            // variable.
            final int index = i;
            TextView title = new TextView(this);
            title.setText(tabs.get(i).getTitle());
            title.setGravity(Gravity.CENTER);
            title.setPadding(padding, 0, padding, 0);
            title.setTextColor(ThemeManager.getInstance().getTextColor());
            title.setOnClickListener(v -> showTab(index));
            row.addView(title, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The first tab opens at start.
        showTab(0);
    }

    private void showTab(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // current is null only before the first tab is shown.
        if (current != null) {
            transaction.hide(current);
        }
        // Looking up by tag means a tab visited before is shown again rather than added a second
        // time.
        current = manager.findFragmentByTag("tab" + index);
        if (current == null) {
            current = new TabListFragment();
            Bundle args = new Bundle();
            args.putParcelable(TabListFragment.ARG_TABS, tabs.get(index));
            current.setArguments(args);
            transaction.add(R.id.content, current, "tab" + index);
        } else {
            transaction.show(current);
        }
        transaction.commit();
        LinearLayout row = findViewById(R.id.ll_tabs);
        for (int i = 0; i < row.getChildCount(); i++) {
            // The selected tab name is drawn fully opaque and the rest at half opacity.
            row.getChildAt(i).setAlpha(i == index ? 1f : 0.5f);
        }
    }

    public boolean isDebug() {
        return debug;
    }

    public void log(String msg) {
        if (debug) {
            LogUtils.d(msg);
        }
    }
}
