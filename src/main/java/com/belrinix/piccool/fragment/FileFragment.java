/*
 * Shows the device's files and folders as a grid and lets the user walk down into folders, go back
 * up, open files, and select items to delete. Listings come from MediaBrowser on an io thread and
 * pass through updateList, which puts a status-1 row on top below the root and applies a DiffUtil
 * result. Repository change events set a dirty flag that is acted on at the next onResume or show,
 * except onLoaded, which refreshes at once. Long-pressing a row enters selection mode, and back
 * leaves selection mode before it leaves a folder.
 */
package com.belrinix.piccool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;

import com.common.android.utils.PrefUtils;
import com.common.android.utils.ToastUtils;
import com.belrinix.piccool.R;
import com.belrinix.piccool.activity.GalleryActivity;
import com.belrinix.piccool.activity.MediaActivity;
import com.belrinix.piccool.adapter.FileAdapter;
import com.belrinix.piccool.base.BaseConstants;
import com.belrinix.piccool.base.EditAbleActivity;
import com.belrinix.piccool.base.MediaSelectFragment;
import com.belrinix.piccool.data.MediaBrowser;
import com.belrinix.piccool.data.MediaDiffCallback;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.theme.ThemeManager;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FileFragment extends MediaSelectFragment {
    public static String TAG = "FileFragment";
    private FileAdapter adapter = new FileAdapter();
    /**
     * The current folder, which starts at the external storage root and changes as the user
     * descends or goes back.
     */
    private String folderId = MediaBrowser.externalRoot;
    /**
     * The grid's column count, read from preferences in initViews and again in onStart; it is also
     * used to turn an item position into a row when saving scroll.
     */
    private int spanCount = 2;
    @BindView(R.id.rv_media)
    FastScrollRecyclerView mRecyclerView;
    /**
     * Set by repository events so the reload waits until the fragment is visible, and cleared
     * after the refresh it triggers.
     */
    private boolean dirty = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removed again in onDestroy(); the listener holds this fragment, so the pair must stay matched.
        MediaRepository.getInstance().addListener(listener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes when the fragment is shown again.
        if (!hidden && dirty) {
            refresh();
            dirty = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (dirty) {
            refresh();
            dirty = false;
        }
    }

    /**
     * onLoaded refreshes at once, while the other events only mark the list dirty.
     */
    MediaRepository.ChangeListener listener = new MediaRepository.ChangeListener() {
        @Override
        public void onLoaded() {
            super.onLoaded();
            refresh();
        }

        @Override
        public void onItemsRemoved(List<Media> items) {
            super.onItemsRemoved(items);
            dirty = true;
        }

        @Override
        public void onDataChanged() {
            super.onDataChanged();
            dirty = true;
        }

        @Override
        public void onHiddenFoldersDeleted(List<Media> items) {
            super.onHiddenFoldersDeleted(items);
            dirty = true;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media_folder;
    }

    @Override
    protected void initViews() {


        spanCount = PrefUtils.getInstance().get(BaseConstants.PrefKeys.SPAN_COUNT, 2);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        adapter.setSpanCount(spanCount);
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            Media media = adapter.getItem(position);
            // A status-1 row, which updateList puts on top below the root, acts as an "up" row and
            // goes back a level.
            if (media.getStatus() == 1) {
                onBackPressed();
                return;
            }
            // selectMode 0 is browse mode; 1 is selection mode, where taps toggle selection.
            if (this.selectMode == 0) {
                // Items with a positive size open in MediaActivity in file mode for their folder
                // id. Others are folders to descend into, or files to open directly.
                if (media.getSize() > 0) {
                    Intent intent = new Intent(getActivity(), MediaActivity.class);
                    intent.putExtra(GalleryActivity.TYPE_KEY, MediaFragment.FILE_MODE);
                    intent.putExtra(GalleryActivity.FOLDER_KEY, adapter.getData().get(position).getFolderid());
                    startActivity(intent);
                } else {
                    if (media.isFolder()) {
                        folderId = media.getFolderid();
                        // GridLayoutManager is a LinearLayoutManager, so this cast holds.
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                        View firstView = linearLayoutManager.findViewByPosition(firstPosition);
                        int firstHeight = firstView.getHeight();

                        // Saves the current level's pixel offset for onBackPressed to restore. For
                        // example, with spanCount 2, first visible position 7, row height 200 and
                        // top -50, row 3 gives 3*200 + 50 = 650. Every row is taken to be as tall
                        // as the first visible one.
                        MediaBrowser.getInstance().getPathStack().peek().scrollPosition = (firstPosition / spanCount) * firstHeight - firstView.getTop();
                        loadFolder(folderId);
                    } else {
                        // choices and types are parallel arrays, and the dialog's index picks the
                        // MIME type, so both must keep the same order and length.
                        String[] choices = {"图片", "视频", "音频", "文本"};
                        String[] types = {"image/*", "video/*", "audio/*", "text/*"};
                        ThemeManager.getInstance().createAlertBuilder(getContext())
                                .setTitle("打开为")
                                .setItems(choices, (dialog, which) -> {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(adapter.getData().get(position).getUri(), types[which]);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(Intent.createChooser(intent, "打开"));
                                }).create().show();
                    }
                }
            } else {
                toggleSelection(position);
            }
        });

        adapter.setOnItemLongClickListener((quickAdapter, view, position) -> {
            if (adapter.getData().get(position).getStatus() != 1) {
                // A long press on a normal row switches browsing to selection mode and updates the
                // activity's edit state, then toggles the row; returning true consumes the press.
                if (this.selectMode == 0) {
                    this.selectMode = 1;
                    ((EditAbleActivity) getActivity()).setEditState(4);
                }
                toggleSelection(position);
            }
            return true;
        });

        loadFolder(folderId);

        // Pull-to-refresh goes through refresh, which hides the spinner at once rather than when
        // loading ends.
        mRefreshLayout.setOnRefreshListener(() -> {
            refresh();
        });
    }

    private void refresh() {
        // The spinner is hidden before the reload starts, not after it finishes.
        mRefreshLayout.setRefreshing(false);
        // Emits one list from reloadCurrent on an io thread and applies it on the main thread;
        // errors are only printed.
        Observable.<List<Media>>create(emitter -> emitter.onNext(MediaBrowser.getInstance().reloadCurrent()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateList, Throwable::printStackTrace);
    }

    private void loadFolder(String folderId) {
        // scanDirectory runs on an io thread, and updateList applies its result on the main
        // thread.
        Observable
                .<List<Media>>create(emitter -> emitter.onNext(MediaBrowser.getInstance().scanDirectory(folderId)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateList, Throwable::printStackTrace);
    }

    @Override
    public void toggleSelection(int at) {
        Media selected = adapter.getData().get(at);
        // The top "up" row can never be selected.
        if (selected.getStatus() == 1)
            return;
        if (selected.isSelected()) {
            selectedMedia.remove(selected);
            selected.setSelected(false);
        } else {
            selectedMedia.add(selected);
            selected.setSelected(true);
        }
        adapter.notifyItemChanged(at);

        // allSelected becomes true only when every row but the placeholder is selected.
        allSelected = selectedMedia.size() == adapter.getData().size() - (adapter.getData().get(0).getStatus() == 1 ? 1 : 0);

        super.toggleSelection(at);
    }

    @Override
    public boolean onBackPressed() {
        // In selection mode, back only leaves that mode: it clears every mark, sets the activity's
        // edit state to 0 and keeps the folder.
        if (selectMode == 1) {
            selectMode = 0;
            for (Media m : selectedMedia)
                m.setSelected(false);
            adapter.notifyDataSetChanged();
            selectedMedia.clear();
            ((EditAbleActivity) getActivity()).setEditState(0);
            return false;
        }
        //未在系统根目录
        if (!folderId.equals(MediaBrowser.externalRoot)) {
            //未在外部存储根目录
            if (MediaBrowser.getInstance().getPathStack().size() > 1) {
                // Going back a level pops this folder, shows the parent's stored items without
                // rescanning, then scrolls by the offset saved when descending. It returns false
                // like the branch above; at the root, the base class decides.
                MediaBrowser.BrowseLevel browseLevel = MediaBrowser.getInstance().popLevel().peek();
                folderId = browseLevel.path;
                updateList(browseLevel.items);
                mRecyclerView.scrollBy(0, browseLevel.scrollPosition);
                return false;
            }
        }
        return super.onBackPressed();
    }


    /**
     * 根据新的列表更新列表
     */
    private void updateList(List<Media> items) {
        List<Media> rows = new ArrayList<>(items);
        // Below the root, the folder path is longer than the root path, so the "up" row goes
        // first. For root "/r", folder "/r/Pictures" gets one, but "/r" itself does not.
        if (folderId.length() > MediaBrowser.externalRoot.length()) {
            rows.add(0, MediaBrowser.getInstance().newPlaceholderMedia());
        }
        // The diff is computed from the old list to the new rows, placeholder included, before the
        // old list is cleared, then dispatched after the new rows are in.
        android.support.v7.util.DiffUtil.DiffResult result = android.support.v7.util.DiffUtil.calculateDiff(new MediaDiffCallback(adapter.getData(), rows));
        adapter.getData().clear();
        adapter.addData(rows);
        result.dispatchUpdatesTo(adapter);
    }

    @Override
    public void toggleSelectAll() {
        super.toggleSelectAll();
        // allSelected still holds the old value in this loop, so every normal row gets its
        // negation, and "up" rows are always cleared.
        List<Media> selected = new ArrayList<>();
        for (Media media : adapter.getData()) {
            if (media.getStatus() != 1) {
                media.setSelected(!allSelected);
                selected.add(media);
            } else {
                media.setSelected(false);
            }
        }
        // For example, when not all are selected, the rows become selected, the flag turns true
        // and selectedMedia holds them all; a second call clears both.
        allSelected = !allSelected;
        if (allSelected) {
            selectedMedia.clear();
            selectedMedia.addAll(selected);
        } else {
            selectedMedia.clear();
        }
        adapter.notifyDataSetChanged();
        super.toggleSelectAll();
    }

    @Override
    public void onExitEditHook() {
        // Each selected item's mark is cleared before exitEditMode runs.
        for (Media media : selectedMedia)
            media.setSelected(false);
        adapter.notifyDataSetChanged();
        exitEditMode();
    }

    @Override
    public void deleteSelected() {
        // With nothing selected, a toast asks the user to choose first and no dialog appears.
        if (selectedMedia.size() == 0) {
            ToastUtils.show("请先选择");
            return;
        }
        ThemeManager.getInstance().createAlertBuilder(getContext())
                .setMessage("确认删除" + selectedMedia.size() + "个文件（夹）？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", (dialog, which) -> {
                    List<Media> media = new ArrayList<>();
                    // deleteMedia gets a copy, so it works on its own list while the loop below
                    // walks selectedMedia.
                    media.addAll(selectedMedia);
                    MediaBrowser.getInstance().deleteMedia(media);
                    for (Media m : selectedMedia) {
                        // Each deleted item is removed from the adapter at its current index and
                        // also from MediaBrowser's current items.
                        int index = adapter.getData().indexOf(m);
                        adapter.remove(index);
                        adapter.notifyItemRemoved(index);
                        MediaBrowser.getInstance().getCurrentItems().remove(m);
                    }

                    exitEditMode();
                })
                .create().show();
    }

    @Override
    public List<Media> getMediaList() {
        return adapter.getData();
    }

    @Override
    public void onDestroy() {
        MediaRepository.getInstance().removeListener(listener);
        super.onDestroy();
    }

    @Override
    public void applyTheme(boolean isAnim) {
        super.applyTheme(isAnim);
        ThemeManager.getInstance().tintFastScroll(mRecyclerView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The span count is re-read on every start so a changed preference applies without
        // rebuilding the view; the manager is null-checked before use.
        spanCount = PrefUtils.getInstance().get(BaseConstants.PrefKeys.SPAN_COUNT, 2);
        GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();

        adapter.setSpanCount(spanCount);

        if (layoutManager != null) {
            layoutManager.setSpanCount(spanCount);
        }
        adapter.setSpanCount(spanCount);
    }
}
