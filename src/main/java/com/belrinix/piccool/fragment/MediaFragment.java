/*
 * Shows a grid of media in one of several modes chosen by the fragment arguments, loads the list
 * on an io thread from MediaRepository or MediaBrowser, and keeps it in step with the repository
 * through a change listener. In browse mode a tap opens GalleryActivity, and in select mode it
 * toggles the item; a long press enters select mode and starts drag selection. toggleSelection,
 * toggleSelectAll, onBackPressed and onExitEditHook keep selectedMedia and each Media's selected
 * flag together, and after a reload onLoaded marks the new objects again by path. Move and copy
 * ask for a target folder, build new Media with names not yet used there, and hand both lists to
 * the repository.
 */
package com.belrinix.piccool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.BindView;

import com.belrinix.piccool.R;
import com.belrinix.piccool.activity.GalleryActivity;
import com.belrinix.piccool.adapter.MediaAdapter;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.base.EditAbleActivity;
import com.belrinix.piccool.base.MediaSelectFragment;
import com.belrinix.piccool.base.glide.GlideHelper;
import com.belrinix.piccool.data.MediaBrowser;
import com.belrinix.piccool.data.MediaDiffCallback;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.theme.ThemeManager;
import com.belrinix.piccool.view.FolderPickerDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.michaelflisar.dragselectrecyclerview.DragSelectTouchListener;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of media for one mode (all, hidden, folder, date, file browser or recycle bin). selectMode 0
 * means browsing and 1 means multi-select.
 */
public class MediaFragment extends MediaSelectFragment {
    @BindView(R.id.rv_media)
    FastScrollRecyclerView mRecyclerView;

    /**
     * Holds the list shown in the grid; its getData() list is what selection indexes, the
     * preloader positions and every diff refer to.
     */
    private MediaAdapter mAdapter = new MediaAdapter();
    /**
     * One of the *_MODE values, set in onCreate; it picks the data source on the first load and on
     * reload, and decides whether pull to refresh reloads anything.
     */
    private String mode;
    public static String ALL_MODE = "all";
    public static String HIDDEN_MODE = "hidden";
    /**
     * These two modes take their values from MediaFolderFragment's type constants, so a type
     * string passed from there selects the matching mode here.
     */
    public static String FOLDER_MODE = MediaFolderFragment.FOLDER_TYPE;
    public static String TIME_MODE = MediaFolderFragment.TIME_TYPE;
    public static String FILE_MODE = "file";
    public static String RECYCLE_MODE = "recycle";
    /**
     * Folder path or date key for the folder, hidden and time modes; it is passed on to
     * GalleryActivity so that screen can load the same list.
     */
    private String folderDir;
    /**
     * Grid column count; it also divides the screen width to size preloaded thumbnails.
     */
    private int spanCount = 3;
    /**
     * Created in initViews; its callback toggles every index in the dragged range.
     */
    DragSelectTouchListener dragSelectHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment shows all media and folderDir stays null.
        if (getArguments() == null) {
            mode = ALL_MODE;
        } else {
            mode = getArguments().getString(GalleryActivity.TYPE_KEY, ALL_MODE);
            // When no folder key was passed, folderDir takes the ALL_MODE string.
            folderDir = getArguments().getString(GalleryActivity.FOLDER_KEY, ALL_MODE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media;
    }

    @Override
    protected void initViews() {
        // Registered with the view and removed in onDestroyView, so a view recreated from the back
        // stack gets the listener again and never a second one.
        MediaRepository.getInstance().addListener(mMediaListener);
        // A stored column count below 1 would make GridLayoutManager throw and the preload size
        // divide by zero, so 3 is used instead.
        spanCount = MediaRepository.getInstance().getGridColumns();
        if(spanCount < 1){
            spanCount = 3;
        }
        GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setSpanCount(spanCount);
        // The size provider reads the size of a laid-out item view, and the preloader fetches
        // thumbnails for up to 9 items ahead in the scroll direction.
        ViewPreloadSizeProvider<Media> sizeProvider = new ViewPreloadSizeProvider<>();
        MediaPreloadModel preloadModel = new MediaPreloadModel();
        RecyclerViewPreloader<Media> preloader =
                new RecyclerViewPreloader<>(Glide.with( getContext()), preloadModel,
                        sizeProvider, 9);
        mRecyclerView.addOnScrollListener(preloader);

        // The extras carry mode, folder and index so GalleryActivity can rebuild the same list and
        // open at the tapped item.
        mAdapter.setOnItemClickListener((adapter, view, index) -> {
            if (selectMode == 0) {
                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                // 传递图片类型到大图浏览界面，以便可以正常进行加载
                intent.putExtra(GalleryActivity.TYPE_KEY, mode);
                intent.putExtra(GalleryActivity.FOLDER_KEY, folderDir);
                intent.putExtra(GalleryActivity.INDEX_KEY, index);

                // 使用共享元素转场动画启动大图浏览界面
                if (MediaRepository.getInstance().isTransitionEnabled()) {
                    // The tapped row's thumbnail and its transition name are used as the shared
                    // element.
                    View shareView = view.findViewById(R.id.iv_img);
                    ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                    shareView,
                                    ViewCompat.getTransitionName(shareView));
                    // Started through ActivityCompat with request code 100 so the options bundle
                    // with the transition is passed along.
                    ActivityCompat.startActivityForResult(getActivity(), intent, 100, options.toBundle());
                } else {
                    getActivity().startActivity(intent);
                }
            } else {
                toggleSelection(index);
            }
        });
        // start and end are both inclusive: a drag covering items 2 to 4 toggles three items.
        dragSelectHandler = new DragSelectTouchListener().withSelectListener((start, end, isSelected) -> {
            for(int i=start;i<= end;i++){
                toggleSelection(i);
            }
        });
        mRecyclerView.addOnItemTouchListener(dragSelectHandler);
        // The first long press switches to select mode and disables pull to refresh and
        // navigation; then, in either case, the item is toggled and drag selection starts from it.
        mAdapter.setOnItemLongClickListener((adapter, view, index) -> {
            if(selectMode == 0) {
                mRefreshLayout.setEnabled(false);
                ((EditAbleActivity) getActivity()).setNavigationEnabled(false);
                selectMode = 1;
                ((EditAbleActivity) getActivity()).setEditState(selectMode);
            }
            toggleSelection(index);
            if(selectMode == 1) {
                dragSelectHandler.startDragSelection(index);
            }
            return true;
        });

        // Both emissions are appended with addData, so in all mode before the repository has
        // loaded, the results of queryMedia(true) and then queryMedia(false) arrive one after the
        // other.
        Observable.create((ObservableOnSubscribe<List<Media>>) emitter -> {
            if (ALL_MODE.equals(mode)) {
                // showAll is set on the io thread before the first list reaches the adapter.
                mAdapter.showAll = true;
                if (MediaRepository.getInstance().isLoaded()) {
                    emitter.onNext(MediaRepository.getInstance().getAllMedia());
                } else {
                    emitter.onNext(MediaRepository.getInstance().queryMedia(true));
                    emitter.onNext(MediaRepository.getInstance().queryMedia(false));
                }
            } else if (HIDDEN_MODE.equals(mode)) {
                emitter.onNext(MediaRepository.getInstance().getHiddenFolderMedia(folderDir));
            } else if (TIME_MODE.equals(mode)){
                emitter.onNext(MediaRepository.getInstance().getMediaByDate(folderDir));
            } else if (FILE_MODE.equals(mode)) {
                emitter.onNext(MediaBrowser.getInstance().getCurrentSubs());
            } else if (RECYCLE_MODE.equals(mode)) {
                emitter.onNext(MediaRepository.getInstance().getRecycledMedia());
            } else {
                emitter.onNext(MediaRepository.getInstance().getFolderMedia(folderDir));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(medias ->
                        mAdapter.addData(medias), Throwable::printStackTrace);

        // Hidden, file and recycle modes have no repository reload here, so the spinner stops at
        // once. Otherwise a load already running stops the spinner and leaves select mode, while a
        // new refresh ends in onLoaded, which stops it.
        mRefreshLayout.setOnRefreshListener(() -> {
            if (HIDDEN_MODE.equals(mode) || FILE_MODE.equals(mode) || RECYCLE_MODE.equals(mode)) {
                mRefreshLayout.setRefreshing(false);
            } else {
                if (MediaRepository.getInstance().isLoading()) {
                    mRefreshLayout.setRefreshing(false);
                    exitEditMode();
                } else {
                    MediaRepository.getInstance().refresh();
                }
            }
        });

        mRecyclerView.setVerticalScrollBarEnabled(true);
    }

    /**
     * Registered in initViews and removed in onDestroyView; it removes deleted items in place and
     * rebuilds the whole list after the repository finishes loading.
     */
    MediaRepository.ChangeListener mMediaListener = new MediaRepository.ChangeListener() {
        @Override
        public void onItemsRemoved(List<Media> medias) {
            // Items are found with contains and indexOf, so matching rests on Media equality;
            // items not shown in this grid are skipped.
            for (Media media : medias) {
                if (mAdapter.getData().contains(media)) {
                    int index = mAdapter.getData().indexOf(media);
                    mAdapter.remove(index);
                    mAdapter.notifyItemRemoved(index);
                }
            }
        }

        @Override
        public void onLoaded() {
            // result is filled on the io thread and read in the main thread callback, which runs
            // only after the emission.
            final List<Media> result = new ArrayList<>();
            Observable.create(emitter -> {
                if (ALL_MODE.equals(mode)) {
                    result.addAll(MediaRepository.getInstance().getAllMedia());
                } else if (HIDDEN_MODE.equals(mode)) {
                    // Hidden and file modes have no repository query here, so the items already
                    // shown are only re-sorted.
                    result.addAll(MediaRepository.getInstance().sortMediaByDefault(mAdapter.getData()));
                } else if (TIME_MODE.equals(mode)) {
                    result.addAll(MediaRepository.getInstance().getMediaByDate(folderDir));
                } else if (FOLDER_MODE.equals(mode)) {
                    result.addAll(MediaRepository.getInstance().getFolderMedia(folderDir));
                } else if (FILE_MODE.equals(mode)) {
                    result.addAll(MediaRepository.getInstance().sortMediaByDefault(mAdapter.getData()));
                } else if (RECYCLE_MODE.equals(mode)) {
                    result.addAll(MediaRepository.getInstance().getRecycledMedia());
                }
                // Selection is carried over by path because the reloaded list holds new Media
                // objects: if paths a and c were selected and the new list holds a, b and c, the
                // new a and c are flagged and replace the old objects in selectedMedia.
                if(result.size() > 0) {
                    Set<String> checked = new HashSet<>();
                    for (Media m : selectedMedia) {
                        checked.add(m.getPath());
                    }
                    selectedMedia.clear();
                    for (Media data : result) {
                        if (checked.contains(data.getPath())) {
                            selectedMedia.add(data);
                            data.setSelected(true);
                        }
                    }
                } else {
                    selectedMedia.clear();
                }
                // 数据量过大时不计算差异，直接全量刷新
                if(result.size() > 500){
                    // The subscriber checks for this empty string to choose notifyDataSetChanged
                    // instead of dispatching a DiffResult.
                    emitter.onNext("");
                } else {
                    // The diff compares the adapter's current list with result, so it must run
                    // before the adapter list is cleared below.
                    emitter.onNext(DiffUtil.calculateDiff(new MediaDiffCallback(mAdapter.getData(), result)));
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((diff) -> {
                        // The list is swapped before the updates are dispatched, so the adapter
                        // already holds the new items when the change notifications arrive.
                        mAdapter.getData().clear();
                        mAdapter.addData(result);
                        if("".equals(diff)){
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ((DiffUtil.DiffResult) diff).dispatchUpdatesTo(mAdapter);
                        }
                        // Stops the spinner that the refresh listener leaves running while the
                        // repository reloads.
                        mRefreshLayout.setRefreshing(false);
                    }, (e) -> {
                        mRefreshLayout.setRefreshing(false);
                    });
        }
    };

    @Override
    public void setMediaList(List<Media> medias) {
        // The incoming list replaces the adapter contents, so medias is expected to be the
        // whole list to show, not only the changed items.
        super.setMediaList(medias);
        // Uses the same scheme as onLoaded: a diff on the io thread unless there are more than 500
        // items, then the adapter list is swapped and notified on the main thread.
        Observable.create(emitter -> {
            // 数据量过大时不计算差异，直接全量刷新
            if(medias.size() > 500){
                emitter.onNext("");
            }else {
                emitter.onNext(DiffUtil.calculateDiff(new MediaDiffCallback(mAdapter.getData(), medias)));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    mAdapter.getData().clear();
                    mAdapter.addData(medias);
                    if("".equals(result)){
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ((DiffUtil.DiffResult) result).dispatchUpdatesTo(mAdapter);
                    }
                }, (e) -> {
                });
    }

    /**
     * Gives Glide's preloader one Media for each adapter position and a thumbnail request sized to
     * one grid column.
     */
    private class MediaPreloadModel implements ListPreloader.PreloadModelProvider<Media> {
        @Override
        public List<Media> getPreloadItems(int position) {
            return Collections.singletonList(mAdapter.getData().get(position));
        }

        @Override
        public RequestBuilder<?> getPreloadRequestBuilder(Media item) {
            // override with one size sets width and height alike: a 1080 pixel wide screen with 3
            // columns gives 360 by 360 pixel requests.
            return  GlideHelper.withAppManager(getContext())
                    .load(item.getPath())
                    .dontAnimate()
                    .override(App.getScreenWidth()/MediaFragment.this.spanCount);
        }
    }

    @Override
    public List<Media> getMediaList(){
        return mAdapter.getData();
    }

    /**
     * Toggles one item. allSelected is set to true only when every item in the adapter is selected.
     */
    @Override
    public void toggleSelection(int index) {
        // Flips the item's selected flag, keeps selectedMedia in step with it, and redraws only
        // that row.
        Media data = mAdapter.getData().get(index);
        if(data.isSelected()) {
            selectedMedia.remove(data);
            data.setSelected(false);
        }
        else {
            selectedMedia.add(data);
            data.setSelected(true);
        }
        mAdapter.notifyItemChanged(index);
        // 是否已全部选中
        allSelected = selectedMedia.size() == mAdapter.getData().size();
        // The superclass is called last, once selectedMedia and allSelected are current.
        super.toggleSelection(index);
    }

    @Override
    public boolean onBackPressed(){
        boolean handle = false;
        if(selectMode == 1){
            handle = false;
            selectMode = 0;
            for(Media data : selectedMedia){
                data.setSelected(false);
            }
            mAdapter.notifyDataSetChanged();
            selectedMedia.clear();
            ((EditAbleActivity) getActivity()).setEditState(selectMode);
            mRefreshLayout.setEnabled(true);
            ((EditAbleActivity) getActivity()).setNavigationEnabled(true);
        } else {
            handle = super.onBackPressed();
        }
        return handle;
    }

    @Override
    public void toggleSelectAll(){
        super.toggleSelectAll();
        // Every item gets the opposite of the old allSelected: with 5 of 5 selected, all are
        // cleared and selectedMedia is emptied; otherwise all 5 are flagged and copied into
        // selectedMedia.
        for(Media data : mAdapter.getData()){
            data.setSelected(!allSelected);
        }
        allSelected = !allSelected;
        if(allSelected){
            selectedMedia.clear();
            selectedMedia.addAll(mAdapter.getData());
        }
        else{
            selectedMedia.clear();
        }
        mAdapter.notifyDataSetChanged();
        super.toggleSelectAll();
    }

    @Override
    public void deleteSelected(){
        // In recycle mode the selected items are deleted through deleteMediaList with true, after
        // a confirmation dialog that shows their count; other modes leave deletion to the
        // superclass.
        if(RECYCLE_MODE.equals(mode)) {
            ThemeManager.getInstance().createAlertBuilder(getContext())
                    .setMessage("确认清除" + selectedMedia.size() + "个媒体？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确认", (dialog, which) -> {
                        MediaRepository.getInstance().deleteMediaList(selectedMedia, true);
                        exitEditMode();
                    })
                    .create().show();
        } else {
            super.deleteSelected();
        }
    }

    @Override
    public void moveSelected() {
        super.moveSelected();
        // The picker returns a folder path; if it is the first selected item's own folder, the
        // move only leaves select mode.
        new FolderPickerDialog().show(getActivity(), filePath -> {
            List<Media> list = new ArrayList<>();
            list.addAll(selectedMedia);
            List<Media> restores = new ArrayList<>();
            if(filePath.equals(list.get(0).getFolderDir())){
                onExitEditHook();
            } else {
                // The names already in the target folder are passed to Media.name for each new
                // item, and each chosen name is added, so later items in the batch are named
                // against the earlier ones.
                String[] nameList=new File(filePath).list();
                Set<String> usedNames = new HashSet<>();
                for(String name :nameList){
                    usedNames.add(name);
                }
                for(Media media:list){
                    Media restore = new Media();
                    boolean nameEquals = true;
                    // The file name is taken from the media's own path.
                    String name = media.getPath().substring(media.getPath().lastIndexOf("/")+1);
                    // When the file name in the path differs from the display name, the target
                    // path uses the display name; otherwise it keeps the file name from the source
                    // path.
                    if(!name.equals(media.getDesplayName())){
                        nameEquals = false;
                    }
                    if(!nameEquals){
                        restore.setPath(filePath + "/" + media.getDesplayName());
                    } else {
                        restore.setPath(filePath + media.getPath().substring(media.getPath().lastIndexOf("/")));
                    }
                    restore.name(usedNames);
                    restores.add(restore);
                    usedNames.add(restore.getDesplayName());
                }
                // The moved items leave the grid at once through the same removal callback the
                // repository uses, before the repository move starts.
                mMediaListener.onItemsRemoved(selectedMedia);
                MediaRepository.getInstance().restoreMedia(list, restores);
                onExitEditHook();
            }
        });
    }

    @Override
    public void copySelected() {
        super.copySelected();
        new FolderPickerDialog().show(getActivity(), filePath -> {
            List<Media> list = new ArrayList<>();
            list.addAll(selectedMedia);
            List<Media> restores = new ArrayList<>();
            // When the copy goes into the first item's folder, names are checked against the items
            // listed in the adapter and the copies made before, and the copies are shown at once in
            // sorted order.
            if(filePath.equals(list.get(0).getFolderDir())){
                List<Media> taken = new ArrayList<>(mAdapter.getData());
                for(Media media:list){
                    // This branch copies each Media with new Media(media), while the other branch
                    // starts from an empty Media.
                    Media restore = new Media(media);
                    // Items of other folders (the All page) go into the chosen folder as well.
                    restore.setPath(filePath + media.getPath().substring(media.getPath().lastIndexOf("/")));
                    // taken starts as the adapter's list and grows with each copy, so later copies
                    // in the batch are named against the earlier ones.
                    restore.name(taken);
                    restores.add(restore);
                    taken.add(restore);
                }
            } else {
                String[] nameList=new File(filePath).list();
                Set<String> usedNames = new HashSet<>();
                for(String name :nameList){
                    usedNames.add(name);
                }
                for(Media media:list){
                    Media restore = new Media();
                    restore.setPath(filePath + media.getPath().substring(media.getPath().lastIndexOf("/")));
                    restore.name(usedNames);
                    restores.add(restore);
                    usedNames.add(restore.getDesplayName());
                }
            }
            // Selection is cleared before the grid is updated and before the repository copy
            // starts.
            onExitEditHook();
            if(filePath.equals(list.get(0).getFolderDir())){
                List<Media> result = new ArrayList<>();
                result.addAll(mAdapter.getData());
                result.addAll(restores);
                List<Media> resultList = MediaRepository.getInstance().sortMediaByDefault(result);
                // This diff runs on the main thread and has no 500 item limit.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MediaDiffCallback(mAdapter.getData(), resultList));
                mAdapter.getData().clear();
                mAdapter.addData(resultList);
                diffResult.dispatchUpdatesTo(mAdapter);
            }
            // The repository copy starts after the grid already shows the new items.
            MediaRepository.getInstance().copyMedia(list, restores);
        });
    }

    @Override
    public void onExitEditHook(){
        // Called after a move or copy: it clears each selected flag, redraws, and turns pull to
        // refresh and navigation back on, which the long press had turned off.
        for(Media data : selectedMedia){
            data.setSelected(false);
        }
        mAdapter.notifyDataSetChanged();
        exitEditMode();
        mRefreshLayout.setEnabled(true);
        ((EditAbleActivity) getActivity()).setNavigationEnabled(true);
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in initViews, so callbacks stop reaching a view that no
        // longer exists.
        MediaRepository.getInstance().removeListener(mMediaListener);
        super.onDestroyView();
    }

    /**
     * Starts the activity's postponed enter transition on the grid's next pre-draw, once the rows
     * have been laid out.
     */
    public void deferTransition() {
        mRecyclerView.getViewTreeObserver()
                .addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // Remove the listener to prevent being called infinitely
                                mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                                // Now we can start postponed Transition
                                mRecyclerView.requestLayout();
                                getActivity().startPostponedEnterTransition();
                                return true;
                            }
                        });
    }

    @Override
    public void applyTheme(boolean isAnim) {
        super.applyTheme(isAnim);
        ThemeManager.getInstance().tintFastScroll(mRecyclerView);
    }

    @Override
    public void refreshSpanCount() {
        // Applies the current column count to both the adapter and the layout manager, and stores
        // it so preload sizes follow the new grid.
        super.refreshSpanCount();
        int newSpanCount = MediaRepository.getInstance().getGridColumns();
        GridLayoutManager manager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        mAdapter.setSpanCount(newSpanCount);
        if (manager != null) {
            manager.setSpanCount(newSpanCount);
        }
        spanCount = newSpanCount;
    }

    public void scrollToPosition(int index) {
        mRecyclerView.scrollToPosition(index);
    }

    /**
     * Finds the iv_img thumbnail, the same view used as the shared element on tap, in the row at
     * index.
     */
    public View getThumbnailView(int index) {
        return mAdapter.getViewByPosition(mRecyclerView, index, R.id.iv_img);
    }
}
