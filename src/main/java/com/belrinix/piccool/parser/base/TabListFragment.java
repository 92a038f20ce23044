/*
 * Fragment that shows one tab of an image source as a grid of thumbnails, loaded page by page.
 * createMediaObservable requests the tab URL for the current page, applies the request's replace
 * rule, parses the HTML with the tab's rules and turns each list element into a Media. loadData
 * runs it on an IO thread, fills the grid on the main thread and then advances page. A tap opens
 * GalleryActivity with the item's page URL or its image list. The host activity must be a
 * TabActivity.
 */
package com.belrinix.piccool.parser.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;

import butterknife.BindView;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.BaseFragment;
import com.belrinix.piccool.data.net.RetrofitClient;
import com.belrinix.piccool.parser.core.ElementIterator;
import com.belrinix.piccool.parser.core.HtmlParser;
import com.belrinix.piccool.parser.core.PageRequest;
import com.belrinix.piccool.parser.entity.ImageSource;
import com.belrinix.piccool.parser.entity.Media;
import com.belrinix.piccool.theme.ThemeManager;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class TabListFragment extends BaseFragment {

    @BindView(R.id.rv_media)
    FastScrollRecyclerView mRecyclerView;
    public static final String ARG_TABS = "tab";
    protected ImageSource.Tabs tabs;
    protected MediaAdapter mediaAdapter;

    /**
     * Column count, shared by the adapter and the grid layout manager.
     */
    protected int spanCount = 2;
    /**
     * Page that the next load requests; it starts at 1 and is advanced only after a successful
     * load, so a failed page is requested again.
     */
    protected int page = 1;
    /**
     * -1 means the total is unknown, and while it stays -1 this fragment never ends load-more.
     */
    protected int totalPage = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enabled = true;
        // The Tabs must be in the arguments under ARG_TABS; a missing argument makes the lines
        // below throw.
        tabs = getArguments().getParcelable(ARG_TABS);
        mediaAdapter = new MediaAdapter(spanCount, tabs);
        System.out.println("onCreate " + tabs.getTitle());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.paser_fragment_media;
    }


    @Override
    protected void initViews() {
        System.out.println("initView " + tabs.getTitle());


        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mediaAdapter);

        // The first load runs once the views exist, with page still 1.
        loadData();
        // Pull-to-refresh loads the tab again from page 1; that page replaces the grid.
        mRefreshLayout.setOnRefreshListener(() -> {
            page = 1;
            loadData();
        });

        mediaAdapter.setOnLoadMoreListener(() -> {
            loadData();
        }, mRecyclerView);

        mediaAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(getActivity(), GalleryActivity.class);
            intent.putExtra(GalleryActivity.EXTRA_PAGE_URL, mediaAdapter.getData().get(position).getPageUrl());
            // getPageImgUrls is null when the item has a pageUrl.
            intent.putStringArrayListExtra("pageImgUrls", mediaAdapter.getData().get(position).getPageImgUrls());
            intent.putExtra(GalleryActivity.EXTRA_TABS, tabs);
            // The debug flag is read from the host activity, which must be a TabActivity.
            intent.putExtra("debug", ((TabActivity) getActivity()).isDebug());
            startActivity(intent);
        });
    }

    private void loadData() {
        createMediaObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(medias -> {
            mediaAdapter.loadMoreComplete();
            mRefreshLayout.setRefreshing(false);
            if (page == 1) {
                mediaAdapter.setNewData(medias);
            } else {
                mediaAdapter.addData(medias);
            }
            page++;
            // Example: with totalPage 3, loading page 3 makes page 4, which exceeds 3, so
            // load-more is ended.
            if (totalPage != -1 && page > totalPage) {
                mediaAdapter.loadMoreEnd();
            }
        }, throwable -> {
            throwable.printStackTrace();
            mRefreshLayout.setRefreshing(false);
            mediaAdapter.loadMoreFail();
        });
    }

    protected Observable<ArrayList<Media>> createMediaObservable() {
        // Built when the observable is created, so it captures the page number at that moment; the
        // map below runs later on the IO thread.
        PageRequest request = new PageRequest(tabs.getUrl(), "", page, null);

        log("url " + request.getUrl());
        return RetrofitClient.getParser().requestHtml(request.getUrl(), request.getBody(), request.getHeaders()).map(response -> {
            String html = response.string();
            // The request's replace rule is applied to the raw HTML before parsing, and only when
            // its regex is non-empty.
            if (!TextUtils.isEmpty(request.getReplaceRule().regex)) {
                html = html.replaceAll(request.getReplaceRule().regex, request.getReplaceRule().replacement);
            }
            log("html " + html);

            HtmlParser htmlParser = HtmlParser.create();
            htmlParser.setTabs(tabs).parse(html);

            // Parsed only while the total is unknown; a value that fails to parse leaves -1, so
            // the next page tries again.
            if (totalPage == -1 && !TextUtils.isEmpty(tabs.getTotalPage())) {
                String tempTotalPage = htmlParser.getString(tabs.getTotalPage());
                log("totalPage " + tempTotalPage);
                try {
                    totalPage = Integer.parseInt(tempTotalPage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ElementIterator iterator = htmlParser.iterate(tabs.getListImg());
            if (iterator.getElements() != null) {
                log("listImg " + iterator.getElements().toString());
            }
            ArrayList<Media> medias = new ArrayList<>();
            while (iterator.hasNext()) {
                // The item rules below are read from htmlParser after each next call, giving one
                // set of values per list element.
                iterator.next(htmlParser);
                String itemImgUrl = htmlParser.getString(tabs.getItemImgUrl());
                // handleUrl resolves relative links against the request URL and turns a missing
                // match into an empty string.
                itemImgUrl = tabs.handleUrl(request.getUrl(), itemImgUrl);
                String itemImgName = htmlParser.getString(tabs.getItemImgName());
                String pageUrl = htmlParser.getString(tabs.getPageUrl());
                pageUrl = tabs.handleUrl(request.getUrl(), pageUrl);

                log("itemImgUrl " + itemImgUrl);
                log("itemImgName " + itemImgName);
                log("pageUrl " + pageUrl);
                // Elements without a thumbnail URL produce no item.
                if (!TextUtils.isEmpty(itemImgUrl)) {
                    Media media = new Media();
                    if (TextUtils.isEmpty(pageUrl)) {
                        // With no page URL the item carries its own image list: the itemPageImgUrl
                        // matches, or just [itemImgUrl] when there are none. The click handler
                        // passes this list to GalleryActivity.
                        List<String> pageImgUrls = htmlParser.getStrings(tabs.getItemPageImgUrl());
                        if (pageImgUrls == null || pageImgUrls.size() == 0) {
                            pageImgUrls = new ArrayList<>();
                            pageImgUrls.add(itemImgUrl);
                        }
                        media.setPageImgUrls(pageImgUrls);
                    }

                    media.setPath(itemImgUrl);
                    media.setDesplayName(itemImgName);
                    media.setPageUrl(pageUrl);
                    medias.add(media);
                }
            }

            return medias;
        });
    }

    public void log(String msg) {
        ((TabActivity) getActivity()).log(msg);
    }

    @Override
    public void applyTheme(boolean isAnim) {
        super.applyTheme(isAnim);
        ThemeManager.getInstance().tintFastScroll(mRecyclerView);
    }

}
