/*
 * Shows the folders that hold hidden media as a grid, filled by an RxJava scan that runs on an IO
 * thread and appends each emitted folder on the main thread. A repository change listener,
 * registered for the fragment's lifetime, keeps the list in step when items are hidden, folders
 * are deleted or the repository refreshes. A tap opens a folder in hidden mode, and a long press
 * enters select mode, where selectedMedia, allSelected and each item's selected flag are kept in
 * step by toggleSelection, toggleSelectAll, onBackPressed and onExitEditHook. Selected folders can
 * then be deleted, with an optional confirmation dialog, or unhidden or excluded through a
 * three-button dialog.
 */
package com.belrinix.piccool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.common.android.utils.PrefUtils;
import com.common.android.utils.ToastUtils;
import com.belrinix.piccool.R;
import com.belrinix.piccool.activity.GalleryActivity;
import com.belrinix.piccool.activity.MediaActivity;
import com.belrinix.piccool.adapter.MediaFolderAdapter;
import com.belrinix.piccool.base.BaseConstants;
import com.belrinix.piccool.base.EditAbleActivity;
import com.belrinix.piccool.base.MediaSelectFragment;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.theme.ThemeManager;
import com.belrinix.piccool.view.FolderPickerDialog;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HiddenFolderFragment extends MediaSelectFragment {

    public static String TAG = HiddenFolderFragment.class.getSimpleName();
    @BindView(R.id.rv_media)
    FastScrollRecyclerView mRecyclerView;
    private MediaFolderAdapter adapter = new MediaFolderAdapter();
    /**
     * Defaults to 2 columns and is replaced from preferences in initViews and again in every
     * onStart.
     */
    private int spanCount = 2;

    /**
     * Patches the adapter in place on each repository callback instead of reloading, except
     * onRefreshed, which reloads the whole list.
     */
    MediaRepository.ChangeListener mediaChangeListener = new MediaRepository.ChangeListener() {
        @Override
        public void onRefreshed() {
            super.onRefreshed();
            refreshFolders();
        }
        @Override
        public void onItemsHidden(List<Media> folders) {
            // Each reported folder is matched against the current list by equals. A known folder
            // gets its new size and path, or is dropped at size 0, and an unknown one is appended
            // at the end.
            for (Media folder:folders){
                List<Media> list = adapter.getData();
                System.out.println(list);
                if (adapter.getData().contains(folder)) {
                    int index = adapter.getData().indexOf(folder);
                    // a folder reported with size 0 no longer has hidden media
                    if (folder.getSize() == 0){
                        adapter.remove(index);
                        continue;
                    }
                    // The existing object is changed rather than replaced, so any other reference
                    // to it, such as an entry in selectedMedia, sees the new size and path.
                    adapter.getData().get(index).setSize(folder.getSize());
                    adapter.getData().get(index).setPath(folder.getPath());
                    adapter.notifyItemChanged(index);
                } else {
                    adapter.addData(folder);
                }
            }
        }

        @Override
        public void onHiddenFoldersDeleted(List<Media> folders) {
            // Folders that are not in the list are ignored, and the position is looked up again
            // for each folder, so earlier removals cannot leave a stale index.
            for (Media folder:folders) {
                if (adapter.getData().contains(folder)) {
                    int index = adapter.getData().indexOf(folder);
                    adapter.remove(index);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is registered here and removed in onDestroy, so the listener lives exactly as long as the
        // fragment.
        MediaRepository.getInstance().addListener(mediaChangeListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media_folder;
    }

    @Override
    protected void initViews() {
        // The column count comes from the shared preference, falling back to 2, and the adapter
        // gets the same value as the layout manager so the two agree.
        spanCount = PrefUtils.getInstance().get(BaseConstants.PrefKeys.SPAN_COUNT, 2);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.setSpanCount(spanCount);
        adapter.setOnItemClickListener((quickAdapter, view, pos) -> {
            // selectMode 0 means normal browsing, so a tap opens the folder in hidden mode.
            // Otherwise the tap toggles selection.
            if (selectMode == 0) {
                Intent intent = new Intent(getActivity(), MediaActivity.class);
                intent.putExtra(GalleryActivity.TYPE_KEY, MediaFragment.HIDDEN_MODE);
                intent.putExtra(GalleryActivity.FOLDER_KEY, adapter.getData().get(pos).getFolderid());
                startActivity(intent);
            } else {
                toggleSelection(pos);
            }
        });
        adapter.setOnItemLongClickListener((quickAdapter, view, pos) -> {
            // A long press while browsing switches to selecting (selectMode 1) before toggling the
            // pressed folder. Returning true consumes the event so no plain tap follows.
            if (selectMode == 0) {
                selectMode = 1;
                ((EditAbleActivity) getActivity()).setEditState(3);
            }
            toggleSelection(pos);
            return true;
        });
        // The first load starts only after the layout manager, adapter and click listeners are in
        // place.
        loadFolders();
        mRefreshLayout.setOnRefreshListener(this::refreshFolders);

    }


    /**
     * Called by pull-to-refresh and by the repository's onRefreshed. The spinner is hidden at
     * once, and while a scan is running the request is dropped, leaving the current list
     * untouched.
     */
    private void refreshFolders() {
        mRefreshLayout.setRefreshing(false);
        if (!MediaRepository.getInstance().isScanning()) {
            // Clearing first matters because loadFolders only appends, so reloading without it
            // would duplicate every folder.
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            loadFolders();
        }
    }

    private void loadFolders() {
       // scanMedia pushes folders into the emitter on an IO thread, and each one is added on the
       // main thread as it arrives, so the grid fills progressively. On error the trace is printed
       // and resetScanning is called on the repository.
       Observable.create((ObservableEmitter<Media> subscriber) -> {
           MediaRepository.getInstance().scanMedia(false, subscriber);
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(media -> adapter.addData(media), throwable -> {
                throwable.printStackTrace();
                MediaRepository.getInstance().resetScanning();
            });
    }

    @Override
    public void toggleSelection(int position) {
        // The Media object's own flag decides whether this adds or removes, and selectedMedia is
        // kept in step with it. Only that one cell is redrawn.
        Media media = adapter.getData().get(position);
        if (media.isSelected()) {
            selectedMedia.remove(media);
            media.setSelected(false);
        } else {
            selectedMedia.add(media);
            media.setSelected(true);
        }
        adapter.notifyItemChanged(position);
        // allSelected becomes true only when every folder is selected, for example 3 of 3. Selecting
        // 2 of 3 leaves it false.
        allSelected = selectedMedia.size() == adapter.getData().size();
        super.toggleSelection(position);
    }

    @Override
    public boolean onBackPressed() {
        // In select mode a back press clears every selected flag, empties the selection, sets edit
        // state 0 and returns false without calling super. Otherwise the base class decides.
        if (selectMode == 1) {
            selectMode = 0;
            for (Media media : selectedMedia
            ) {
                media.setSelected(false);
            }
            adapter.notifyDataSetChanged();
            selectedMedia.clear();
            ((EditAbleActivity) getActivity()).setEditState(0);
            return false;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void toggleSelectAll() {
        super.toggleSelectAll();
        for (Media media : adapter.getData()) {
            // Toggles between select-all and select-none. Every item is set to the inverse of the
            // current allSelected before the flag is flipped.
            media.setSelected(!allSelected);
        }
        allSelected = !allSelected;
        // When selecting all, selectedMedia is rebuilt from the full adapter list, so 4 folders
        // give 4 entries. When deselecting, it is simply emptied.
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
        // Only the selected items need their flag cleared, and one full redraw then refreshes the
        // grid before edit mode ends.
        for (Media media : selectedMedia) {
            media.setSelected(false);
        }
        adapter.notifyDataSetChanged();
        exitEditMode();
    }

    @Override
    public void deleteSelected() {
        // An empty selection only shows a toast and deletes nothing.
        if (selectedMedia.size() == 0) {
            ToastUtils.show("请先选择");
        } else {
            // The folder ids are what the repository deletes by, while size adds up getSize of
            // each folder for the dialog title, so folders with sizes 3 and 5 give 8.
            int size = 0;
            final String[] folderdir = new String[selectedMedia.size()];
            for (int i = 0; i < selectedMedia.size(); i++) {
                folderdir[i] = selectedMedia.get(i).getFolderid();
                size += selectedMedia.get(i).getSize();
            }

            // With the alert turned off, the deletion runs at once without touching the
            // recycle-bin setting.
            if (!MediaRepository.getInstance().isDeleteAlertEnabled()) {
                MediaRepository.getInstance().deleteHiddenFolders(folderdir);
                exitEditMode();
            } else {
                AlertDialog.Builder builder = ThemeManager.getInstance().createAlertBuilder(getContext());
                View view = getLayoutInflater().inflate(R.layout.dialog_delete_alert, null);
                final RadioGroup radioGroup = view.findViewById(R.id.rg_type);
                ThemeManager.getInstance().tintRadioGroup(radioGroup);
                if (MediaRepository.getInstance().isUseRecycleBin()) {
                    radioGroup.check(R.id.rb_recycle);
                } else {
                    radioGroup.check(R.id.rb_delete);
                }
                final AppCompatCheckBox checkBox = view.findViewById(R.id.cb_no);
                ThemeManager.getInstance().tintCheckBox(checkBox);
                // This branch runs only when the alert is enabled, so the checkbox always starts
                // unchecked.
                checkBox.setChecked(!MediaRepository.getInstance().isDeleteAlertEnabled());
                builder.setTitle("删除" + size + "个媒体？")
                    .setView(view)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确认", (dialog, which) -> {
                        // The choice is saved before deleting: a checked rb_delete turns the
                        // recycle bin off, and anything else turns it on. A ticked checkbox then
                        // disables the alert for later deletions.
                        RadioButton rb = view.findViewById(R.id.rb_delete);
                        MediaRepository.getInstance().setUseRecycleBin(!rb.isChecked());
                        MediaRepository.getInstance().deleteHiddenFolders(folderdir);
                        HiddenFolderFragment.this.exitEditMode();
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
    public void unhideSelected() {
        super.unhideSelected();
        // Each folder's directory is the parent of its media path, so /sdcard/.pics/a.jpg gives
        // /sdcard/.pics. The array is filled before the dialog so that its indices match
        // selectedMedia.
        final String[] folderdir = new String[selectedMedia.size()];
        for (int i = 0; i < selectedMedia.size(); i++) {
            folderdir[i] = new File(selectedMedia.get(i).getPath())
                    .getParent();
        }
        final List<String> cancelHiddenFolders = new ArrayList<>();
        final List<String> noMediaFolders = new ArrayList<>();
        final List<Media> showFiles = new ArrayList<>();
        ThemeManager.getInstance().createAlertBuilder(getContext())
                .setMessage("确认取消隐藏"+selectedMedia.size()+"个文件夹？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", (dialog, which) -> {
                    // A folder stays listed but deselected when its directory is itself hidden or
                    // the repository reports it hidden by .nomedia, and its last path segment,
                    // such as .pics, is kept for the toast. Only the remaining folders leave the
                    // grid and go to showFolders.
                    for (int i = 0; i < selectedMedia.size(); i++) {
                        Media media = selectedMedia.get(i);
                        if (new File(folderdir[i]).isHidden()) {
                            cancelHiddenFolders.add(folderdir[i].substring(folderdir[i].lastIndexOf("/") + 1));
                            media.setSelected(false);
                            int position = adapter.getData().indexOf(media);
                            adapter.notifyItemChanged(position);
                        } else if (MediaRepository.getInstance().isHiddenByNoMedia(folderdir[i])) {
                            noMediaFolders.add(folderdir[i].substring(folderdir[i].lastIndexOf("/") + 1));
                            media.setSelected(false);
                            int position = adapter.getData().indexOf(media);
                            adapter.notifyItemChanged(position);
                        } else {
                            showFiles.add(selectedMedia.get(i));
                            int position = adapter.getData().indexOf(media);
                            adapter.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                    }
                    // the list was already updated here, so this listener is passed to the repository before showing
                    MediaRepository.getInstance().suppressListener(mediaChangeListener);
                    MediaRepository.getInstance().showFolders(showFiles);
                    HiddenFolderFragment.this.exitEditMode();
                    // The toast names the folders of both kinds that could not be unhidden, and it
                    // is skipped when every folder could be shown.
                    if ((cancelHiddenFolders.size()+noMediaFolders.size())>0) {
                        String info = "";
                        if (cancelHiddenFolders.size()>0) {
                            info =  TextUtils.join(",",cancelHiddenFolders)+"为隐藏文件夹，";
                        }
                        if (noMediaFolders.size()>0) {
                            info += TextUtils.join(",", noMediaFolders)+"父文件夹存在.nomedia，";
                        }
                        ToastUtils.showLong(info+"无法取消隐藏");
                    }
                })
                .setNeutralButton("排除", (dialog, which) -> {
                    // A single folder opens a picker rooted at its directory and excludes
                    // whichever directory is chosen. Several folders are removed from the grid and
                    // all passed to addExcludedDirs.
                    if (selectedMedia.size() == 1) {
                        FolderPickerDialog pickerDialog = new FolderPickerDialog(selectedMedia.get(0).getFolderDir());
                        pickerDialog.show(getActivity(), new FolderPickerDialog.FolderSelectListener() {
                            @Override
                            public void onFolderSelected(String path) {
                                MediaRepository.getInstance().addExcludedDir(path);
                                HiddenFolderFragment.this.exitEditMode();
                            }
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
                        HiddenFolderFragment.this.exitEditMode();
                    }
                })
                .create().show();
    }

    @Override
    public List<Media> getMediaList() {
        // Returns the adapter's live list, not a copy.
        return adapter.getData();
    }

    @Override
    public void onDestroy() {
        // Removing the listener here stops the repository from calling into a destroyed fragment.
        MediaRepository.getInstance().removeListener(mediaChangeListener);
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
        // The count is read again on every start so that a change made elsewhere takes effect. The
        // null check covers a RecyclerView that has no layout manager yet.
        spanCount = PrefUtils.getInstance().get(BaseConstants.PrefKeys.SPAN_COUNT, 2);
        GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        adapter.setSpanCount(spanCount);
        if (layoutManager != null) {
            layoutManager.setSpanCount(spanCount);
        }
    }
}
