/*
 * Shows media grouped either by folder or by date in a grid, where the user can open a group,
 * select groups, drag folders into a custom order, and delete, hide or exclude the selected ones.
 * onCreate() reads the group type from the fragment arguments. initViews() then fills the grid
 * from the database cache, or from the repository when the cache is empty, and asks the repository
 * to refresh. Each repository change runs dataListener on an io thread: it reloads the groups,
 * carries the selection over by path, rewrites the cache and diffs the new list into the adapter
 * on the main thread. Clicks, long presses, drag callbacks and the edit actions all share the
 * selection state held in selectMode, selectedMedia and allSelected.
 */
package com.belrinix.piccool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.common.android.utils.LogUtils;
import com.common.android.utils.PrefUtils;
import com.common.android.utils.ToastUtils;
import com.belrinix.piccool.R;
import com.belrinix.piccool.activity.GalleryActivity;
import com.belrinix.piccool.activity.MediaActivity;
import com.belrinix.piccool.adapter.MediaFolderAdapter;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.base.BaseConstants;
import com.belrinix.piccool.base.EditAbleActivity;
import com.belrinix.piccool.base.MediaSelectFragment;
import com.belrinix.piccool.data.MediaDiffCallback;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.entity.CachedFolder;
import com.belrinix.piccool.data.entity.CachedTimeFolder;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.theme.ThemeManager;
import com.belrinix.piccool.view.FolderPickerDialog;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class MediaFolderFragment extends MediaSelectFragment {
    /**
     * Possible group type values. Folder is also the default when no argument is given, and the
     * value is passed on to MediaActivity together with the clicked group.
     */
    public static String TIME_TYPE = "time";
    public static String FOLDER_TYPE = "folder";
    @BindView(R.id.rv_media)
    FastScrollRecyclerView mRecyclerView;

    /**
     * Grid column count, read from preferences in initViews() and again in onStart(), with 2 as
     * the fallback.
     */
    private int spanCount = 2;
    private MediaFolderAdapter adapter = new MediaFolderAdapter();
    /**
     * True from the start of a drag in onSelectedChanged() until clearView(). While it is set,
     * taps in selection mode are ignored so that a drag does not also toggle the item.
     */
    private boolean dragging;
    /**
     * Created only for folder grouping, in setupDragSort().
     */
    android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
    /**
     * Either TIME_TYPE or FOLDER_TYPE as set in onCreate(). It picks the repository query and the
     * cache table, and decides whether drag and long press are set up.
     */
    private String groupType;

    /**
     * Runs on each repository change notification. It loads the groups off the main thread and
     * keeps selected groups selected by matching paths rather than objects. It then swaps the data
     * in through a diff, so only changed cells are rebound.
     */
    MediaRepository.ChangeListener dataListener = new MediaRepository.ChangeListener() {
        @Override
        public void onDataChanged() {
            Observable.<List<Media>>create(emitter -> {
                List<Media> mediaList;
                if (FOLDER_TYPE.equals(groupType)) {
                    mediaList = MediaRepository.getInstance().getFolderList(true);
                } else {
                    mediaList = MediaRepository.getInstance().getDateGroups(true);
                }
                if (mediaList.size() > 0) {
                    // Example: folders A and B were selected and the reload returns A, B and C.
                    // The new A and B objects go into selectedMedia and are marked selected, and C
                    // stays unselected. A path that no longer appears simply drops out of the
                    // selection.
                    HashSet<String> selectedPaths = new HashSet<>();
                    for (Media media : selectedMedia) {
                        selectedPaths.add(media.getPath());
                    }
                    // The old objects are removed before the matching new ones are added, so old
                    // and new instances never sit in the selection together.
                    selectedMedia.clear();
                    for (Media media : mediaList) {
                        if (selectedPaths.contains(media.getPath())) {
                            selectedMedia.add(media);
                            media.setSelected(true);
                        }
                    }
                    emitter.onNext(mediaList);
                } else {
                    // An empty result still emits, so the grid and the selection are cleared and the
                    // refresh spinner stops.
                    selectedMedia.clear();
                    emitter.onNext(Collections.emptyList());
                }

                // The cache is written only after onNext, so the grid can update while the table
                // is wiped and refilled in one transaction. The next initViews() then shows this
                // list at once, and an empty result leaves the table empty.
                if (FOLDER_TYPE.equals(groupType)) {
                    List<CachedFolder> cachedFolders = new ArrayList<>();
                    for (Media folder : mediaList){
                        cachedFolders.add(new CachedFolder(folder));
                    }
                    App.getDaoSession().getCachedFolderDao().deleteAll();
                    App.getDaoSession().getCachedFolderDao().insertInTx(cachedFolders);
                } else {
                    List<CachedTimeFolder> cachedTimeFolders = new ArrayList<>();
                    for (Media timeFolder : mediaList){
                        cachedTimeFolders.add(new CachedTimeFolder(timeFolder));
                    }
                    App.getDaoSession().getCachedTimeFolderDao().deleteAll();
                    App.getDaoSession().getCachedTimeFolderDao().insertInTx(cachedTimeFolders);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(medias -> {
                                // The diff is computed against the adapter list before it is
                                // cleared. Computed afterwards, it would compare the new list with
                                // an empty one and redraw everything.
                                android.support.v7.util.DiffUtil.DiffResult diffResult = android.support.v7.util.DiffUtil.calculateDiff(new MediaDiffCallback(adapter.getData(), medias));
                                adapter.getData().clear();
                                adapter.addData(medias);
                                diffResult.dispatchUpdatesTo(adapter);
                                mRefreshLayout.setRefreshing(false);
                            },
                            error -> mRefreshLayout.setRefreshing(false));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered here and removed in onDestroy(), so it covers the whole fragment
        // lifetime.
        MediaRepository.getInstance().addListener(dataListener);
        // Without arguments, or when the type key is absent, folder grouping is used.
        if (getArguments() == null) {
            groupType = FOLDER_TYPE;
        } else {
            groupType = getArguments().getString(GalleryActivity.TYPE_KEY, FOLDER_TYPE);
        }
        // onStart() compares this key with "default" before reacting to a change in the layering
        // setting.
        adapter.setFolderKey(groupType);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media_folder;
    }

    @Override
    protected void initViews() {
        // The span count is re-read in onStart(), so a changed preference applies when the fragment is
        // shown again.
        spanCount = PrefUtils.getInstance().get(BaseConstants.PrefKeys.SPAN_COUNT, 2);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.setSpanCount(spanCount);

        // With selectMode 0 a tap opens MediaActivity for the group, passing the group type and
        // its folder id. In selection mode the tap toggles the item instead, unless a drag is in
        // progress.
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            if (this.selectMode == 0) {
                Intent intent = new Intent(getActivity(), MediaActivity.class);
                intent.putExtra(GalleryActivity.TYPE_KEY, groupType);
                intent.putExtra(GalleryActivity.FOLDER_KEY, adapter.getData().get(position).getFolderid());
                startActivity(intent);
            } else {
                if (!dragging) {
                    toggleSelection(position);
                }
            }
        });

        // First load, on an io thread. A non-empty cache for the current type is shown at once,
        // and then a repository refresh is requested whose result later arrives through
        // dataListener. With an empty cache the repository is queried directly, and that result is
        // shown and stored as the new cache. The result is appended to the adapter with addData().
        Observable.<List<Media>>create(emitter -> {
                    if (FOLDER_TYPE.equals(groupType)) {
                        List<CachedFolder> cachedFolders = App.getDaoSession().getCachedFolderDao().loadAll();
                        LogUtils.d("gggggggggg cachedFolders.size() " + cachedFolders.size());
                        if (cachedFolders != null && cachedFolders.size() > 0) {
                            List<Media> folders = new ArrayList<>();
                            // handleSubs is applied only when folders are layered.
                            if (MediaRepository.getInstance().isFolderLayerEnabled()) {
                                for (CachedFolder cachedFolder : cachedFolders){
                                    cachedFolder.handleSubs();
                                }
                            }
                            // Cached entities go straight into a List<Media>, so CachedFolder is
                            // itself a Media and no conversion is needed.
                            folders.addAll(cachedFolders);
                            emitter.onNext(folders);
                            // The refresh is requested only after the cached list has been
                            // emitted, so cached data appears first.
                            MediaRepository.getInstance().refresh();
                        } else {
                            List<Media> mediaList = MediaRepository.getInstance().getFolderList(false);
                            emitter.onNext(mediaList);

                            List<CachedFolder> newCachedFolders = new ArrayList<>();
                            for (Media folder : mediaList){
                                newCachedFolders.add(new CachedFolder(folder));
                            }
                            App.getDaoSession().getCachedFolderDao().deleteAll();
                            App.getDaoSession().getCachedFolderDao().insertInTx(newCachedFolders);
                        }

                    } else {
                        // Same steps as the folder branch, using the date groups and their own
                        // cache table.
                        List<CachedTimeFolder> cachedTimeFolders = App.getDaoSession().getCachedTimeFolderDao().loadAll();
                        LogUtils.d("gggggggggg CachedTimeFolder.size() " + cachedTimeFolders.size());
                        if (cachedTimeFolders != null && cachedTimeFolders.size() > 0) {
                            List<Media> timeFolders = new ArrayList<>();
                            if (MediaRepository.getInstance().isFolderLayerEnabled()) {
                                for (CachedTimeFolder cachedFolder : cachedTimeFolders){
                                    cachedFolder.handleSubs();
                                }
                            }
                            timeFolders.addAll(cachedTimeFolders);
                            emitter.onNext(timeFolders);
                            MediaRepository.getInstance().refresh();
                        } else {
                            List<Media> timeFolders = MediaRepository.getInstance().getDateGroups(false);
                            LogUtils.d("gggggggggg getTimeFolders.size() " + timeFolders.size());
                            emitter.onNext(timeFolders);

                            List<CachedTimeFolder> newCachedTimeFolders = new ArrayList<>();
                            for (Media timeFolder : timeFolders){
                                newCachedTimeFolders.add(new CachedTimeFolder(timeFolder));
                            }
                            App.getDaoSession().getCachedTimeFolderDao().deleteAll();
                            App.getDaoSession().getCachedTimeFolderDao().insertInTx(newCachedTimeFolders);
                        }
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(medias -> adapter.addData(medias), Throwable::printStackTrace);
        // A pull to refresh while the repository is already loading only stops the spinner.
        // Otherwise a refresh is requested, and dataListener stops the spinner once it runs.
        mRefreshLayout.setOnRefreshListener(() -> {
            if (MediaRepository.getInstance().isLoading()) {
                mRefreshLayout.setRefreshing(false);
            } else {
                MediaRepository.getInstance().refresh();
            }
        });

        setupItemClick();
    }

    /**
     * Only folder grouping gets extra item handling. A long press follows the sort order of the
     * moment: a custom order (-1) drags, any other order enters selection mode and toggles the item.
     */
    private void setupItemClick() {
        if (FOLDER_TYPE.equals(groupType)) {
            setupDragSort();
            adapter.setOnItemLongClickListener((quickAdapter, view, position) -> {
                if (MediaRepository.getInstance().getSortOrder() == -1) {
                    // In custom order the long press is left to the drag helper, whose
                    // isLongPressDragEnabled() is true for that same order.
                    return false;
                }
                if (this.selectMode == 0) {
                    // Entering selection mode turns pull to refresh off until onBackPressed()
                    // turns it back on.
                    mRefreshLayout.setEnabled(false);
                    this.selectMode = 1;
                    ((EditAbleActivity) getActivity()).setEditState(2);
                }
                if (this.selectMode == 1) {
                    Media media = adapter.getData().get(position);
                    if (media.isSelected()) {
                        selectedMedia.remove(media);
                        media.setSelected(false);
                    } else {
                        selectedMedia.add(media);
                        media.setSelected(true);
                    }
                    // allSelected is true only when every item is selected.
                    // toggleSelectAll uses it to decide between select-all and
                    // clear-all.
                    allSelected = selectedMedia.size() == adapter.getData().size();
                    adapter.notifyItemChanged(position);
                    if (selectionListener != null) {
                        selectionListener.onSelectionCountChanged(selectedMedia.size());
                    }
                    return true;
                }
                return true;
            });
        }
    }

    /**
     * Builds the drag helper for folder grouping, and dragging works only while the sort order is
     * -1. A drag started while browsing turns selection mode on, so the folder is selected when it
     * is dropped. If the folder is actually moved while the activity's edit state is 0, that
     * temporary selection mode is undone again, so a reorder does not select anything.
     */
    private void setupDragSort() {
        itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(new android.support.v7.widget.helper.ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return MediaRepository.getInstance().getSortOrder() == -1;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // grid
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    // ItemTouchHelper's UP, DOWN, LEFT and RIGHT flags are 1, 2, 4 and 8. So 15
                    // lets grid cells move in all four directions, and 3 allows only up and down.
                    // Swipe flags are 0, so items cannot be swiped away.
                    return  makeMovementFlags(15, 0);
                } else {
                    return makeMovementFlags(3, 0);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                if (isLongPressDragEnabled()) {
                    int from = source.getAdapterPosition();
                    int to = target.getAdapterPosition();
                    // The repository's folder list is reordered in step with the adapter list. The
                    // swaps keep the two aligned only if both start with the same folders at the
                    // same positions.
                    List<Media> folders = MediaRepository.getInstance().getFolderList(false);
                    // A move over several places is done as adjacent swaps, which shifts the items
                    // in between by one. Example: moving from 1 to 3 swaps (1,2) and then (2,3),
                    // so [a,b,c,d] becomes [a,c,d,b].
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(adapter.getData(), i, i + 1);
                            Collections.swap(folders, i, i + 1);
                        }
                    } else {
                        for (int i = from; i > to; i--) {
                            Collections.swap(adapter.getData(), i, i - 1);
                            Collections.swap(folders, i, i - 1);
                        }
                    }
                    adapter.notifyItemMoved(from, to);
                    // The order is saved after every move step of a drag, not only when the folder
                    // is dropped.
                    MediaRepository.getInstance().setFolderOrder(adapter.getData());
                    return true;
                }
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // The helper passes a null holder when the drag ends and the state returns to
                // idle, so there is no cell to mark.
                if (viewHolder == null) {
                    return;
                }
                View ivSelect = viewHolder.itemView.findViewById(R.id.iv_select);
                // drag started
                if (actionState == android.support.v7.widget.helper.ItemTouchHelper.ACTION_STATE_DRAG) {
                    dragging = true;
                    // Only a drag that starts while browsing switches into selection mode and
                    // shows the check mark. clearView() later decides whether the folder becomes
                    // selected.
                    if (selectMode == 0) {
                        selectMode = 1;
                        ivSelect.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  int fromPos, RecyclerView.ViewHolder target,
                                  int toPos, int x, int y) {
                super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
                // The first actual move in custom order, with edit state 0, clears the temporary
                // selection mode and hides the check mark. clearView() then finds nothing to
                // select.
                if (isLongPressDragEnabled() && ((EditAbleActivity) MediaFolderFragment.this.getActivity()).getEditState() == 0) {
                    View ivSelect = viewHolder.itemView.findViewById(R.id.iv_select);
                    if (selectMode == 1 && ivSelect.getVisibility() == View.VISIBLE) {
                        selectMode = 0;
                        ivSelect.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Reset first, so that taps toggle selection again after the drop.
                dragging = false;
                // Read after the moves, so the layout position points to the folder's new place.
                Media media = adapter.getData().get(viewHolder.getLayoutPosition());
                View ivSelect = viewHolder.itemView.findViewById(R.id.iv_select);
                // Selection mode is still on with the check mark visible when the folder was
                // long-pressed but not moved, or when selection was already active. The dropped
                // folder is then added once, and a folder that is already selected is left as it
                // is.
                if (selectMode == 1 && ivSelect.getVisibility() == View.VISIBLE) {
                    if (!media.isSelected()) {
                        ((EditAbleActivity) MediaFolderFragment.this.getActivity()).setEditState(2);
                        media.setSelected(true);
                        selectedMedia.add(media);
                        allSelected = selectedMedia.size() == adapter.getData().size();
                        if (selectionListener != null) {
                            selectionListener.onSelectionCountChanged(selectedMedia.size());
                        }
                    }
                }
            }
        });

        itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    public void toggleSelection(int position) {
        // Flips one item in or out of selectedMedia, redraws that cell and recomputes allSelected
        // before the superclass runs, so the superclass sees the updated selection.
        Media media = adapter.getData().get(position);
        if (media.isSelected()) {
            selectedMedia.remove(media);
            media.setSelected(false);
        } else {
            selectedMedia.add(media);
            media.setSelected(true);
        }
        adapter.notifyItemChanged(position);
        allSelected = selectedMedia.size() == adapter.getData().size();
        super.toggleSelection(position);
    }

    @Override
    public boolean onBackPressed() {
        // In selection mode, back leaves it: it re-enables pull to refresh, clears every selected
        // flag and the list, redraws all cells and resets the edit state to 0. Outside selection
        // mode the superclass handles back.
        if (selectMode == 1) {
            selectMode = 0;
            mRefreshLayout.setEnabled(true);
            for (Media media : selectedMedia) {
                media.setSelected(false);
            }
            adapter.notifyDataSetChanged();
            selectedMedia.clear();
            ((EditAbleActivity) getActivity()).setEditState(0);
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public void toggleSelectAll() {
        // super.toggleSelectAll() is called both before and after the toggle.
        super.toggleSelectAll();
        // allSelected is read before it is flipped. If not everything was selected, every item is
        // marked and selectedMedia becomes the whole list. Otherwise all items are unmarked and
        // the list is emptied.
        for (Media media : adapter.getData()) {
            media.setSelected(!allSelected);
        }
        this.allSelected = !allSelected;
        if (allSelected) {
            selectedMedia.clear();
            selectedMedia.addAll(adapter.getData());
        } else {
            selectedMedia.clear();
        }
        adapter.notifyDataSetChanged();
        super.toggleSelectAll();
    }

    @Override
    public void onExitEditHook() {
        // Only the selected flags are cleared here. selectedMedia is handed to exitEditMode() as
        // it stands.
        for (Media media : selectedMedia) {
            media.setSelected(false);
        }
        adapter.notifyDataSetChanged();
        exitEditMode();
    }

    @Override
    public void deleteSelected() {
        // With nothing selected, only a toast is shown.
        if (selectedMedia.size() == 0) {
            ToastUtils.show("请先选择");
        } else {
            // Collects the folder ids to delete and sums getSize() over the selected groups for
            // the dialog title. Example: two folders with sizes 3 and 5 show 8.
            String[] folderList = new String[selectedMedia.size()];
            int size = 0;
            for (int i = 0; i < selectedMedia.size(); i++) {
                folderList[i] = selectedMedia.get(i).getFolderid();
                size += selectedMedia.get(i).getSize();
            }
            // When isDeleteAlertEnabled is false, folders are deleted with no dialog, using the current
            // recycle-bin setting.
            if (!MediaRepository.getInstance().isDeleteAlertEnabled()) {
                MediaRepository.getInstance().deleteFolders(folderList);
                exitEditMode();
            } else {
                AlertDialog.Builder builder = ThemeManager.getInstance().createAlertBuilder(getContext());
                final View view = getLayoutInflater().inflate(R.layout.dialog_delete_alert, null);
                RadioGroup rgType = view.findViewById(R.id.rg_type);
                ThemeManager.getInstance().tintRadioGroup(rgType);
                // The radio group starts on the current recycle-bin setting. The choice made in
                // the dialog is stored back before deletion, so it also becomes the default next
                // time.
                if (MediaRepository.getInstance().isUseRecycleBin()) {
                    rgType.check(R.id.rb_recycle);
                } else {
                    rgType.check(R.id.rb_delete);
                }
                AppCompatCheckBox checkBox = view.findViewById(R.id.cb_no);
                ThemeManager.getInstance().tintCheckBox(checkBox);
                // This branch runs only while the alert is enabled, so the checkbox always starts
                // unchecked. Checking it turns the alert off after this deletion.
                checkBox.setChecked(!MediaRepository.getInstance().isDeleteAlertEnabled());
                builder.setTitle("删除" + size + "个媒体？")
                        .setView(view)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确认", (dialog, which) -> {
                            RadioButton rbDelete = view.findViewById(R.id.rb_delete);
                            MediaRepository.getInstance().setUseRecycleBin(!rbDelete.isChecked());
                            MediaRepository.getInstance().deleteFolders(folderList);
                            exitEditMode();
                            if (checkBox.isChecked()) {
                                MediaRepository.getInstance().setDeleteAlertEnabled(false);
                            }
                        })
                        .create()
                        .show();
            }
        }

    }

    @Override
    public void hideSelected() {
        // Offers two actions for the selected folders. Hide removes them from the grid, asks the
        // repository to suppress dataListener, and then hides them. Exclude with exactly one
        // folder opens a folder picker at its directory and excludes the chosen path. Exclude with
        // several folders removes them from the grid and excludes all of them.
        super.hideSelected();

        AlertDialog.Builder builder = ThemeManager.getInstance().createAlertBuilder(getContext())
                .setMessage("隐藏将导致媒体文件无法被其他应用读取，排除表示本软件不显示，确认操作" + selectedMedia.size() + "个文件夹？")
                .setNegativeButton("取消", null)
                .setPositiveButton("隐藏", (dialog, which) -> {
                    for (Media media : selectedMedia) {
                        // The index is looked up for each item, because every removal shifts the
                        // positions of the items after it.
                        if (adapter.getData().contains(media)) {
                            int position = adapter.getData().indexOf(media);
                            adapter.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                    }
                    MediaRepository.getInstance().suppressListener(dataListener);
                    List<Media> mediaList = new ArrayList<>();
                    // hideFolders() receives a new list, so later changes to selectedMedia do not
                    // reach it.
                    mediaList.addAll(selectedMedia);
                    MediaRepository.getInstance().hideFolders(mediaList);
                    exitEditMode();
                })
                .setNeutralButton("排除", (dialog, which) -> {
                    if (selectedMedia.size() == 1) {
                        // The picker starts at this folder's directory. Nothing is excluded and
                        // edit mode stays on until a path is picked.
                        FolderPickerDialog pickerDialog = new FolderPickerDialog(selectedMedia.get(0).getFolderDir());
                        pickerDialog.show(getActivity(), path -> {
                            MediaRepository.getInstance().addExcludedDir(path);
                            exitEditMode();
                        });
                    } else {
                        for (Media media : selectedMedia) {
                            if (adapter.getData().contains(media)) {
                                int position = adapter.getData().indexOf(media);
                                adapter.remove(position);
                                adapter.notifyItemRemoved(position);
                            }
                        }
                        MediaRepository.getInstance().addExcludedDirs(selectedMedia);
                        exitEditMode();
                    }
                });
        builder.create().show();
    }

    @Override
    public List<Media> getMediaList() {
        // The adapter's data list serves as this fragment's media list.
        return adapter.getData();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate(), so the repository stops calling into a
        // destroyed fragment.
        MediaRepository.getInstance().removeListener(dataListener);
        super.onDestroy();
    }

    @Override
    public void applyTheme(boolean isAnim) {
        super.applyTheme(isAnim);
        // The fast-scroll bar is tinted after the base theme has been applied.
        ThemeManager.getInstance().tintFastScroll(mRecyclerView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the column count each time the fragment starts, so a changed preference reaches
        // both the adapter and the layout manager.
        spanCount = PrefUtils.getInstance().get(BaseConstants.PrefKeys.SPAN_COUNT, 2);

        GridLayoutManager gridLayoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        adapter.setSpanCount(spanCount);
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(spanCount);
        }

        // Unless the adapter's key is "default", a change in the repository's layering setting
        // since the last check triggers a full redraw and stores the new setting. The rebind
        // happens in a later layout pass, so it already sees the new flag.
        if (!"default".equals(adapter.getFolderKey()) && adapter.isLayered() != MediaRepository.getInstance().isFolderLayerEnabled()) {
            adapter.notifyDataSetChanged();
            adapter.setLayered(MediaRepository.getInstance().isFolderLayerEnabled());
        }
    }
}
