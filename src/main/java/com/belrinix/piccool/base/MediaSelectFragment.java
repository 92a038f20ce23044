/*
 * Keeps multi-select state for a media list screen (the selectedMedia list, the allSelected flag
 * and selectMode) and reports the selected count to an optional SelectionListener. Subclasses
 * supply getMediaList and the action hooks that are empty here. The base class builds delete and
 * share on selectedMedia. Deleting, directly or after the confirmation dialog, ends in
 * exitEditMode, which clears the selection, enables refresh again and sets the host activity's
 * edit state to 0; sharing ends in onExitEditHook instead. onDestroy unmarks the selected Media
 * and reports a count of 0 before dropping the listener.
 */
package com.belrinix.piccool.base;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.common.android.utils.ToastUtils;
import com.belrinix.piccool.R;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.theme.ThemeManager;
import com.belrinix.piccool.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体选择基类：管理选择状态
 */

public abstract class MediaSelectFragment extends BaseFragment {

    /**
     * 0 while browsing, 1 while selecting; exitEditMode resets it to 0.
     */
    protected int selectMode=0;
    /**
     * Reset to false by exitEditMode together with the selection.
     */
    protected boolean allSelected;
    /**
     * getSelectedMedia hands out this same list object, and deleteSelected passes it to
     * deleteMedia, so clearing it in exitEditMode empties it for every holder.
     */
    protected List<Media> selectedMedia=new ArrayList<>();
    /**
     * May be null; each notification checks for null, and onDestroy sets it back to null after
     * reporting 0.
     */
    protected SelectionListener selectionListener;

    public SelectionListener getSelectionListener() {
        return selectionListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * 选择变化的回调的接口
     */
    public interface SelectionListener{
        void onSelectionCountChanged(int count);
    }

    public abstract List<Media> getMediaList();

    /**
     * 检查是否已选择媒体，未选择时给出提示
     * @return 是否有选择
     */
    public boolean hasSelection(){
        // An empty selection both shows a toast and returns false, so a caller can guard an action
        // with one check.
        if (selectedMedia.size()==0){
            ToastUtils.show("请先选择");
            return false;
        }
        return true;
    }

    public boolean onBackPressed() {
        return true;
    }

    /**
     * 通知选择数量变化，使用当前已选数量
     */
    public void toggleSelection(int index){
        // The index argument is not read here; the listener is given selectedMedia.size(), so the
        // list must already hold the change when this runs.
        if (selectionListener!=null){
            selectionListener.onSelectionCountChanged(selectedMedia.size());
        }
    }
    public void toggleSelectAll(){
        if (selectionListener!=null){
            selectionListener.onSelectionCountChanged(selectedMedia.size());
        }
    }

    /**
     * Empty here; shareSelected calls it after sharing, while exitEditMode does not.
     */
    public void onExitEditHook() {
    }

    /**
     * 退出编辑模式并清空选择
     */
    public void exitEditMode(){
        // Clearing happens before setEditState(0), so the host activity never sees a stale
        // selection after edit mode ends.
        selectedMedia.clear();
        allSelected=false;
        selectMode=0;
        // The host activity must be an EditAbleActivity, or the cast below throws
        // ClassCastException.
        mRefreshLayout.setEnabled(true);
        ((EditAbleActivity)getActivity()).setEditState(0);
    }

    /**
     * 删除选择的媒体
     */
    public void deleteSelected(){
        // Passes the live selectedMedia list itself, not a copy.
        deleteMedia(selectedMedia);
    }

    /**
     * 删除指定的媒体列表，需要确认时先弹出对话框
     * @param mediaList 媒体列表
     */
    public void deleteMedia(List<Media> mediaList) {
        // With isDeleteAlertEnabled false the media are removed at once, with no confirmation dialog and no
        // recycle-bin choice.
        if (!MediaRepository.getInstance().isDeleteAlertEnabled()) {
            // removeMedia runs before exitEditMode because exitEditMode clears selectedMedia,
            // which is the very list passed in when called from deleteSelected.
            MediaRepository.getInstance().removeMedia(mediaList);
            exitEditMode();
        }else {
            AlertDialog.Builder builder = ThemeManager.getInstance().createAlertBuilder(getContext());
            View view = getLayoutInflater().inflate(R.layout.dialog_delete_alert, null);
            RadioGroup radioGroup = view.findViewById(R.id.rg_type);
            ThemeManager.getInstance().tintRadioGroup(radioGroup);
            // The radio group starts on the last saved choice, which the confirm handler writes
            // back through setUseRecycleBin.
            if (MediaRepository.getInstance().isUseRecycleBin()) {
                radioGroup.check(R.id.rb_recycle);
            } else {
                radioGroup.check(R.id.rb_delete);
            }
            AppCompatCheckBox checkBox = view.findViewById(R.id.cb_no);
            ThemeManager.getInstance().tintCheckBox(checkBox);
            // In this branch isDeleteAlertEnabled is true, so the "don't ask again" box always starts
            // unchecked.
            checkBox.setChecked(!MediaRepository.getInstance().isDeleteAlertEnabled());

            // The title carries the count, e.g. three media give "删除3个媒体？"; the null negative
            // listener only dismisses the dialog and deletes nothing.
            builder.setTitle("删除" + mediaList.size() + "个媒体？")
                    .setView(view)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确认", (dialog, which) -> {
                        // With rb_delete checked, useRecycleBin is saved as false and true goes as
                        // the second argument; with rb_recycle checked, true is saved and false is
                        // passed.
                        RadioButton rb = view.findViewById(R.id.rb_delete);
                        MediaRepository.getInstance().setUseRecycleBin(!rb.isChecked());
                        MediaRepository.getInstance().deleteMediaList(mediaList, rb.isChecked());
                        // Runs after deleteMediaList for the same reason as in the no-dialog
                        // branch: it clears the list that may have been passed in.
                        exitEditMode();
                        // Checking the box turns off isDeleteAlertEnabled, so later deletes take the
                        // no-dialog branch above.
                        if (checkBox.isChecked()){
                            MediaRepository.getInstance().setDeleteAlertEnabled(false);
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Does nothing in this base class, like unhideSelected, moveSelected, copySelected and
     * setMediaList; these actions take effect only where a subclass overrides them.
     */
    public void hideSelected() {
    }

    public void unhideSelected() {
    }

    /**
     * 分享选择的媒体
     */
    public void shareSelected(){
        // For one item the type is 0 for an image, 1 for a video and 2 otherwise; any other count,
        // zero included, goes to shareFiles with the list of paths.
        int type=0;
        if (selectedMedia.size()==1) {
            if (selectedMedia.get(0).isImg()) {
                type = 0;
            } else if (selectedMedia.get(0).isVideo()) {
                type = 1;
            } else {
                type = 2;
            }
            ShareHelper.shareFile(getActivity(), selectedMedia.get(0).getPath(),type);
        }else {
            List<String> paths=new ArrayList<>();
            for (Media media : selectedMedia) {
                paths.add(media.getPath());
            }
            ShareHelper.shareFiles(getActivity(), paths);
        }
        // Only the hook runs, not exitEditMode, so the base class leaves the selection and
        // selectMode as they were.
        onExitEditHook();
    }

    public void moveSelected() {
    }

    public void copySelected() {
    }

    public void setMediaList(List<Media> mediaList) {
    }

    /**
     * 获取选择的媒体列表
     * @return 选择的媒体列表
     */
    public List<Media> getSelectedMedia() {
        // Returns the live list; changes made by the caller change this fragment's selection.
        return selectedMedia;
    }

    /**
     * 清除选中状态并解除监听
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unmarks each selected Media so those objects do not keep the selected flag after this
        // fragment is gone, then tells the listener the count is 0.
        for (Media media : selectedMedia) {
            media.setSelected(false);
        }
        if (selectionListener != null){
            selectionListener.onSelectionCountChanged(0);
            selectionListener = null;
        }
    }

}
