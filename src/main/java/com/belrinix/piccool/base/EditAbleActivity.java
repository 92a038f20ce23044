/*
 * Base for screens whose content fragment can switch between browsing and selecting. editState
 * decides which options menu items show, and while selecting, the selection count replaces the
 * title. Actions on a selection are passed to contentFragment, while sorting, type filtering and
 * folder pinning go to MediaRepository. Subclasses set contentFragment, which the menu, back press
 * and sort paths read. onActivityReenter maps the return shared-element transition onto the grid
 * thumbnail at the position a viewer reports.
 */
package com.belrinix.piccool.base;

import android.app.SharedElementCallback;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belrinix.piccool.R;
import com.belrinix.piccool.activity.GalleryActivity;
import com.belrinix.piccool.base.BaseConstants.PrefKeys;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.StorageHolder;
import com.belrinix.piccool.data.entity.Folder;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.fragment.MediaFolderFragment;
import com.belrinix.piccool.fragment.MediaFragment;
import com.belrinix.piccool.view.DialogHelper;
import com.common.android.utils.PrefUtils;
import com.common.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 可编辑的 Activity：承载 MediaSelectFragment，按编辑状态切换菜单。
 * Edit states: 0 browsing, 1 media, 2 folders, 3 hidden folders, 4 files.
 */
public abstract class EditAbleActivity extends BackActivity implements MediaSelectFragment.SelectionListener {
    /**
     * ORDER_NAMES and ORDER_CODES are index-aligned; the first entry, custom order, is offered
     * only for folders.
     */
    private static final String[] ORDER_NAMES = {"自定义", "日期降序", "日期升序", "大小降序", "大小升序", "名称降序", "名称升序"};
    private static final int[] ORDER_CODES = {-1, 0, 1, 10, 11, 12, 13};
    protected MediaSelectFragment contentFragment;
    protected Menu menu;
    private int editState;
    private CharSequence browseTitle;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_edit_options, menu);
        this.menu = menu;
        // Reapplies the current state, because setEditState may run before the menu exists and
        // then only records the state.
        updateMenu(editState);
        return true;
    }

    /**
     * Shows the browse items in state 0 and, in an edit state, the actions its fragment offers.
     */
    public void updateMenu(int state) {
        if (menu == null) {
            return;
        }
        menu.findItem(R.id.menu_item_camera).setVisible(state == 0);
        menu.findItem(R.id.menu_item_order).setVisible(state == 0
                && (contentFragment instanceof MediaFragment || contentFragment instanceof MediaFolderFragment));
        menu.findItem(R.id.menu_item_filter).setVisible(state == 0);
        menu.findItem(R.id.menu_item_delete).setVisible(state != 0);
        menu.findItem(R.id.menu_item_select_all).setVisible(state != 0);
        menu.findItem(R.id.menu_item_share).setVisible(state == 1 || state == 4);
        menu.findItem(R.id.menu_item_move).setVisible(state == 1);
        menu.findItem(R.id.menu_item_copy).setVisible(state == 1);
        menu.findItem(R.id.menu_item_hide).setVisible(state == 2);
        menu.findItem(R.id.menu_item_pin).setVisible(state == 2);
        menu.findItem(R.id.menu_item_unpin).setVisible(state == 2);
        menu.findItem(R.id.menu_item_show).setVisible(state == 3);
    }

    public void setEditState(int state) {
        // Going from browsing into selection saves the title and listens for count changes, and
        // going back restores the title. Moving between two edit states, say 1 to 2, leaves the
        // saved title as it is.
        if (editState == 0 && state != 0) {
            browseTitle = getTitle();
            contentFragment.setSelectionListener(this);
        } else if (editState != 0 && state == 0) {
            setTitle(browseTitle);
        }
        editState = state;
        updateMenu(state);
    }

    public int getEditState() {
        return editState;
    }

    /**
     * Swipe-back is switched off while selecting, so drag selection is not taken as a swipe.
     */
    public void setNavigationEnabled(boolean enabled) {
        swipeBackHelper.setSwipeBackEnable(enabled);
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // Counts reported while browsing are ignored, so the browse title stays.
        if (editState != 0) {
            setTitle("已选择" + count);
        }
    }

    /**
     * The fragment gets the back press first; it returns false when it consumed it.
     */
    @Override
    public void onBackPressed() {
        if (contentFragment == null || contentFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        MediaRepository repository = MediaRepository.getInstance();
        // Edit-group actions are swallowed when nothing is selected, so the fragment handlers
        // never see an empty selection.
        if (item.getGroupId() == R.id.menu_group_edit && !contentFragment.hasSelection()) {
            return true;
        }
        if (id == R.id.menu_item_camera) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no app handles the capture intent, and
            // startActivity would then throw.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                ToastUtils.show("没有相机应用");
            }
        } else if (id == R.id.menu_item_order) {
            // The folder grid offers the custom (drag) order too; media grids start at date.
            boolean folders = !(contentFragment instanceof MediaFragment);
            // Media grids leave out the custom entry, so the dialog index is shifted by one.
            // Picking the first entry gives ORDER_CODES[1], which is 0, on a media grid, and -1 on
            // folders.
            new DialogHelper().showListDialog(this, Arrays.copyOfRange(ORDER_NAMES, folders ? 0 : 1, ORDER_NAMES.length), (dialog, which) -> {
                if (folders) {
                    repository.setSortOrder(ORDER_CODES[which], true);
                } else {
                    sortMedia(ORDER_CODES[which + 1]);
                }
            });
        } else if (id == R.id.menu_item_filter) {
            new DialogHelper().showListDialog(this, new String[]{"全部", "图片", "视频"}, (dialog, which) -> {
                // The chosen type index (0 all, 1 images, 2 videos) is applied, kept in
                // preferences and then used by a refresh.
                repository.setMediaTypeFilter(which);
                PrefUtils.getInstance().put(PrefKeys.MEDIA_TYPE_FILTER, which);
                repository.refresh();
            });
        } else if (id == R.id.menu_item_select_all) {
            contentFragment.toggleSelectAll();
        } else if (id == R.id.menu_item_delete) {
            contentFragment.deleteSelected();
        } else if (id == R.id.menu_item_share) {
            contentFragment.shareSelected();
        } else if (id == R.id.menu_item_move) {
            contentFragment.moveSelected();
        } else if (id == R.id.menu_item_copy) {
            contentFragment.copySelected();
        } else if (id == R.id.menu_item_hide) {
            contentFragment.hideSelected();
        } else if (id == R.id.menu_item_show) {
            contentFragment.unhideSelected();
        } else if (id == R.id.menu_item_pin || id == R.id.menu_item_unpin) {
            // Walks a copy of the selection; each selected entry stands for a folder and is pinned
            // or unpinned by its folder id.
            for (Media folder : new ArrayList<>(contentFragment.getSelectedMedia())) {
                if (id == R.id.menu_item_pin) {
                    repository.pinFolder(folder.getFolderid());
                } else {
                    repository.unpinFolder(folder.getFolderid());
                }
            }
            // Called once, after every selected folder has been pinned or unpinned.
            contentFragment.onExitEditHook();
        } else {
            // Items not matched here go to BackActivity.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Sorts the shown media grid. A folder, hidden folder or the whole library keeps its order as
     * a stored Folder ("all" for the whole library); other grids are only re-sorted on screen.
     */
    private void sortMedia(int code) {
        // Without arguments, the grid counts as the whole library with no folder.
        Bundle args = contentFragment.getArguments();
        String type = args == null ? MediaFragment.ALL_MODE : args.getString(GalleryActivity.TYPE_KEY, MediaFragment.ALL_MODE);
        List<Media> shown = contentFragment.getMediaList();
        List<Media> sorted = MediaRepository.getInstance().getMediaForFolder(type, args == null ? null : args.getString(GalleryActivity.FOLDER_KEY), code);
        // A null result means the repository has no list for this type, so the shown list is
        // sorted in memory and nothing is stored.
        if (sorted == null) {
            sorted = MediaRepository.getInstance().sortMedia(shown, code);
        } else if (MediaFragment.ALL_MODE.equals(type) || !shown.isEmpty()) {
            Folder folder = new Folder();
            folder.setDir(MediaFragment.ALL_MODE.equals(type) ? type : shown.get(0).getFolderDir());
            folder.setOrderType(code);
            StorageHolder.getStorage().storeOrUpdate(folder);
        }
        contentFragment.setMediaList(sorted);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);

        // This is the position the returning screen reports under "pos", or 0 when it is absent;
        // the grid scrolls there so the thumbnail exists.
        final int position = data.getIntExtra("pos", 0);
        final MediaFragment fragment = (MediaFragment) contentFragment;
        fragment.scrollToPosition(position);
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // Both maps are cleared so that only the thumbnail at the returned position takes
                // part. If that thumbnail is not laid out yet, nothing is mapped and the callback
                // stays for the next call.
                names.clear();
                sharedElements.clear();
                View view = fragment.getThumbnailView(position);
                if (view != null) {
                    names.add(view.getTransitionName());
                    sharedElements.put(view.getTransitionName(), view);
                    // Removing the callback after a match keeps later exits from reusing this
                    // position.
                    setExitSharedElementCallback(null);
                }
            }
        });
        // postponeEnterTransition holds the return transition until startPostponedEnterTransition
        // is called, which gives the scrolled grid time to lay out the thumbnail.
        postponeEnterTransition();
        fragment.deferTransition();
    }
}
