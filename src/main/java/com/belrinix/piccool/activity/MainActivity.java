/*
 * Hosts the five top-level pages as fragments under R.id.content, switched by the tab buttons and
 * starting on the page saved under HOME_PAGE. showPage hides the shown fragment and shows the one
 * tagged for the chosen page, creating it once, so each page keeps its state across switches. The
 * options menu shows settings and the parser filter only while nothing is being selected. The
 * parser item additionally needs the parser to be enabled.
 */
package com.belrinix.piccool.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.BaseConstants.PrefKeys;
import com.belrinix.piccool.base.EditAbleActivity;
import com.belrinix.piccool.base.MediaSelectFragment;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.fragment.FileFragment;
import com.belrinix.piccool.fragment.HiddenFolderFragment;
import com.belrinix.piccool.fragment.MediaFolderFragment;
import com.belrinix.piccool.fragment.MediaFragment;
import com.belrinix.piccool.parser.base.ParserFilterActivity;
import com.common.android.utils.PrefUtils;

/**
 * 主界面：所有 / 相册 / 活动 / 文件 / 隐藏 五个页面，首页由设置决定
 */
public class MainActivity extends EditAbleActivity {
    /**
     * TABS and TAGS are parallel: index i is page i, its tab button and the tag its fragment is
     * stored under.
     */
    private static final int[] TABS = {R.id.tab_all, R.id.tab_folder, R.id.tab_time, R.id.tab_file, R.id.tab_hidden};
    private static final String[] TAGS = {MediaFragment.ALL_MODE, MediaFolderFragment.FOLDER_TYPE, MediaFolderFragment.TIME_TYPE, FileFragment.TAG, HiddenFolderFragment.TAG};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * No super call: the main screen has no back arrow.
     */
    @Override
    protected void initViews() {
        for (int i = 0; i < TABS.length; i++) {
            final int page = i;
            findViewById(TABS[i]).setOnClickListener(v -> showPage(page));
        }
        // The saved home page has to be 0 to 4, since it indexes TAGS.
        showPage(PrefUtils.getInstance().get(PrefKeys.HOME_PAGE, 0));
    }

    /**
     * Hides the current page and shows the chosen one, created on first use; ignored while
     * selecting.
     */
    private void showPage(int page) {
        if (getEditState() != 0) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (contentFragment != null) {
            transaction.hide(contentFragment);
        }
        // Looking up by tag finds a fragment added on an earlier visit, so it is shown again
        // rather than recreated.
        contentFragment = (MediaSelectFragment) manager.findFragmentByTag(TAGS[page]);
        if (contentFragment == null) {
            if (page == 0) {
                contentFragment = new MediaFragment();
            } else if (page == 3) {
                contentFragment = new FileFragment();
            } else if (page == 4) {
                contentFragment = new HiddenFolderFragment();
            } else {
                // Pages 1 and 2 share MediaFolderFragment and differ only in the type argument,
                // which is their own tag.
                contentFragment = new MediaFolderFragment();
                Bundle args = new Bundle();
                args.putString(GalleryActivity.TYPE_KEY, TAGS[page]);
                contentFragment.setArguments(args);
            }
            transaction.add(R.id.content, contentFragment, TAGS[page]);
        } else {
            transaction.show(contentFragment);
        }
        transaction.commit();
        // The chosen tab is drawn fully opaque and the others at half alpha.
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TABS[i]).setAlpha(i == page ? 1f : 0.5f);
        }
        // Resets the menu to the non-selecting state for the new page.
        updateMenu(0);
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The parser switch may have changed in the settings.
        updateMenu(getEditState());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void updateMenu(int state) {
        super.updateMenu(state);
        if (menu != null) {
            // Settings and parser items appear only at state 0, with no selection; the parser item
            // also needs isParserEnabled.
            menu.findItem(R.id.menu_item_setting).setVisible(state == 0);
            menu.findItem(R.id.menu_item_parser).setVisible(state == 0 && MediaRepository.getInstance().isParserEnabled());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_setting) {
            openActivity(SettingActivity.class);
        } else if (item.getItemId() == R.id.menu_item_parser) {
            openActivity(ParserFilterActivity.class);
        } else {
            // Other items go to the base class, which decides the return value.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
