/*
 * Lists media folders for picking. On the first load, folders cached in the database are shown and
 * a MediaStoreRepository refresh is started; with no cache, the folder list is queried directly.
 * The change listener then fetches the folder list again, applies a diff and stops the pull to
 * refresh spinner. Tapping a folder starts PickMediaActivity for that folder with request code
 * 100.
 */
package com.belrinix.piccool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;

import butterknife.BindView;

import com.common.android.utils.PrefUtils;
import com.belrinix.piccool.R;
import com.belrinix.piccool.activity.GalleryActivity;
import com.belrinix.piccool.activity.PickMediaActivity;
import com.belrinix.piccool.adapter.MediaFolderAdapter;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.base.BaseConstants;
import com.belrinix.piccool.base.BaseFragment;
import com.belrinix.piccool.data.MediaDiffCallback;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.MediaStoreRepository;
import com.belrinix.piccool.data.entity.CachedFolder;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.theme.ThemeManager;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PickMediaFolderFragment extends BaseFragment {
    @BindView(R.id.rv_media)
    FastScrollRecyclerView mRecyclerView;

    private MediaFolderAdapter mAdapter = new MediaFolderAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 文件夹适配器
        mAdapter.setFolderKey(MediaFolderFragment.FOLDER_TYPE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media_folder;
    }

    @Override
    protected void initViews() {
        // The listener is added with the view and removed in onDestroyView, so a rebuilt view gets
        // it again.
        MediaStoreRepository.getInstance().addListener(mMediaListener);
        // Column count from preferences, 2 when nothing is stored.
        int spanCount = PrefUtils.getInstance().get(BaseConstants.PrefKeys.SPAN_COUNT, 2);
        GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setSpanCount(spanCount);
        mAdapter.setOnItemClickListener((adapter, view, index) -> {
            Intent intent = new Intent(getActivity(), PickMediaActivity.class);
            // The folder id, not a path, is passed under FOLDER_KEY.
            intent.putExtra(GalleryActivity.FOLDER_KEY, mAdapter.getData().get(index).getFolderid());
            // Started from the activity, so the result goes to the hosting activity.
            getActivity().startActivityForResult(intent, 100);
        });
        Observable.create((ObservableOnSubscribe<List<Media>>) emitter -> {
            // Runs on an io thread; cached folders fill the grid at once, and the refresh that
            // follows lets the listener replace them with current data.
            List<CachedFolder> cached = App.getDaoSession().getCachedFolderDao().loadAll();
            if(cached != null && cached.size() > 0) {
                List<Media> data = new ArrayList<>();
                // When folder layering is enabled, handleSubs runs on each cached folder before
                // the list is emitted.
                if(MediaStoreRepository.getInstance().isFolderLayerEnabled()){
                    for(CachedFolder cache : cached){
                        cache.handleSubs();
                    }
                }
                data.addAll(cached);
                emitter.onNext(data);
                MediaStoreRepository.getInstance().refresh();
            } else {
                emitter.onNext(MediaStoreRepository.getInstance().getFolderList(false));
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> mAdapter.addData(list), Throwable::printStackTrace);
        mRefreshLayout.setOnRefreshListener(() -> {
            if(MediaStoreRepository.getInstance().isLoading()) {
                mRefreshLayout.setRefreshing(false);
            } else {
                MediaStoreRepository.getInstance().refresh();
            }
        });
    }
    /**
     * Registered on MediaStoreRepository; on each data change it fetches getFolderList(true) on an
     * io thread and updates the grid on the main thread.
     */
    MediaRepository.ChangeListener mMediaListener = new MediaRepository.ChangeListener() {
        @Override
        public void onDataChanged() { Observable.create((ObservableOnSubscribe<List<Media>>) emitter -> {
            List<Media> list  = MediaStoreRepository.getInstance().getFolderList(true);
            if(list.size() > 0){
                emitter.onNext(list);
            } else {
                emitter.onNext(Collections.emptyList());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((list) -> {
                    // The diff is taken against the old list before it is cleared, and dispatched
                    // after the adapter holds the new list.
                    DiffUtil.DiffResult result = DiffUtil.calculateDiff(new MediaDiffCallback(mAdapter.getData(),list));
                    mAdapter.getData().clear();
                    mAdapter.addData(list);
                    result.dispatchUpdatesTo(mAdapter);
                    mRefreshLayout.setRefreshing(false);
                }, (e)->{
                    // On an error only the spinner stops, and the old list stays.
                    mRefreshLayout.setRefreshing(false);
                });
        }
    };

    @Override
    public void applyTheme(boolean isAnim) {
        super.applyTheme(isAnim);
        ThemeManager.getInstance().tintFastScroll(mRecyclerView);
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in initViews, so a rebuilt view doesn't receive callbacks
        // twice.
        MediaStoreRepository.getInstance().removeListener(mMediaListener);
        super.onDestroyView();
    }
}
