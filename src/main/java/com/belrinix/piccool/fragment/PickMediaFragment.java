/*
 * Shows the media of one folder and returns the tapped item's Uri to the calling activity. The
 * folder comes from the FOLDER_KEY argument, and the list is loaded once from MediaStoreRepository
 * on an io thread. Thumbnails are preloaded with Glide at one column's width, and pull to refresh
 * is turned off.
 */
package com.belrinix.piccool.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import butterknife.BindView;

import com.belrinix.piccool.R;
import com.belrinix.piccool.activity.GalleryActivity;
import com.belrinix.piccool.adapter.MediaAdapter;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.base.BaseFragment;
import com.belrinix.piccool.base.glide.GlideHelper;
import com.belrinix.piccool.data.MediaStoreRepository;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.theme.ThemeManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public class PickMediaFragment extends BaseFragment {
    @BindView(R.id.rv_media)
    FastScrollRecyclerView mRecyclerView;

    private MediaAdapter mAdapter = new MediaAdapter();
    private String folderDir;
    private int spanCount = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set when the fragment is created; a missing folder key falls back to
        // the ALL_MODE string.
        folderDir = getArguments().getString(GalleryActivity.FOLDER_KEY, MediaFragment.ALL_MODE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media;
    }

    @Override
    protected void initViews() {
        // A count below 1 becomes 3, which keeps the grid valid and the preload size division
        // nonzero.
        spanCount = MediaStoreRepository.getInstance().getGridColumns();
        if(spanCount < 1){
            spanCount = 3;
        }
        GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setSpanCount(spanCount);
        ViewPreloadSizeProvider<Media> sizeProvider = new ViewPreloadSizeProvider<>();
        PickMediaPreloadModel preloadModel = new PickMediaPreloadModel();
        RecyclerViewPreloader<Media> preloader =
                new RecyclerViewPreloader<>(Glide.with( getContext()), preloadModel,
                        sizeProvider, 9);
        mRecyclerView.addOnScrollListener(preloader);
        mAdapter.setOnItemClickListener((adapter, view, index) -> {
            // The tapped item's Uri becomes the result data with RESULT_OK, and the activity
            // finishes so the result goes back to whoever started it.
            Uri uri = mAdapter.getData().get(index).getUri();
            Intent resultIntent = new Intent();
            resultIntent.setData(uri);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            getActivity().finish();
        });

        Observable.create((ObservableOnSubscribe<List<Media>>) emitter -> {
            emitter.onNext(MediaStoreRepository.getInstance().getFolderMedia(folderDir));
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(medias ->
                        mAdapter.addData(medias), Throwable::printStackTrace);
        // There is no refresh listener here, so pull to refresh is disabled.
        mRefreshLayout.setEnabled(false);
        mRecyclerView.setVerticalScrollBarEnabled(true);
    }

    /**
     * Gives the preloader one Media per position and a request sized to screen width divided by
     * the column count, so 1080 pixels and 3 columns give 360.
     */
    private class PickMediaPreloadModel implements ListPreloader.PreloadModelProvider<Media> {
        @Override
        public List<Media> getPreloadItems(int position) {
            return Collections.singletonList(mAdapter.getData().get(position));
        }

        @Override
        public RequestBuilder<?> getPreloadRequestBuilder(Media item) {
            return  GlideHelper.withAppManager(getContext())
                    .load(item.getPath())
                    .dontAnimate()
                    .override(App.getScreenWidth()/PickMediaFragment.this.spanCount);
        }
    }

    @Override
    public void applyTheme(boolean isAnim) {
        super.applyTheme(isAnim);
        ThemeManager.getInstance().tintFastScroll(mRecyclerView);
    }
}
