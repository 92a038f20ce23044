/*
 * Pager adapter that shows one zoomable image per page. Its image URLs are either given up front
 * or scraped page by page from a gallery page. loadPage fetches a page on an IO thread and applies
 * the tab's rules to get image URLs, an image count and the next-page URL; the images are then
 * appended on the main thread. nextUrls links the last image of each loaded page to the following
 * page, and instantiateItem starts that load when the image is shown. The context must be a
 * GalleryActivity, because logging and the count callback cast it.
 */
package com.belrinix.piccool.parser.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.glide.GlideHelper;
import com.belrinix.piccool.data.net.RetrofitClient;
import com.belrinix.piccool.parser.core.HtmlParser;
import com.belrinix.piccool.parser.entity.ImageSource;
import com.belrinix.piccool.view.bitmapview.photoview.PhotoView;
import com.common.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private ImageSource.Tabs tabs;
    private String url;
    /**
     * Maps the index of the last image of a loaded page to the URL of the page after it; it is
     * written in a posted main-thread task and read in instantiateItem.
     */
    private Map<Integer, String> nextUrls = new HashMap<>();
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Count parsed from the pageTotalImg rule; it stays 1 when the rule is empty or the value does
     * not parse.
     */
    private int pageCount = 1;

    public ImagePagerAdapter(Context context, String url, ImageSource.Tabs tabs, List<String> imageUrls) {
        this.context = context;
        this.tabs = tabs;
        this.url = url;

        // With no page URL, the given list is used directly; a null list makes getCount() throw on
        // size().
        if (TextUtils.isEmpty(url)) {
            if (imageUrls == null || imageUrls.size() == 0) {
                ToastUtils.show("规则错误");
            }
            this.imageUrls = imageUrls;
        } else {
            // The list starts empty, so the pager shows nothing until the first page's images
            // arrive.
            loadPage(url);
        }
    }

    private void loadPage(String pageUrl) {
        RetrofitClient.getParser().get(pageUrl).map(response -> {
            HtmlParser htmlParser = HtmlParser.create();
            htmlParser.setTabs(tabs).parse(response.string());

            List<String> tempImageUrls = new ArrayList<>();
            for (String imgUrl : htmlParser.getStrings(tabs.getPageImgUrl())) {
                log("pageImgUrl " + imgUrl);
                if (!TextUtils.isEmpty(imgUrl)) {
                    // Relative image links are resolved against the page being parsed, and empty
                    // matches are skipped.
                    tempImageUrls.add(tabs.handleUrl(pageUrl, imgUrl));
                }
            }
            // Read only while pageCount is still 1, normally from the first page.
            if (pageCount == 1 && !TextUtils.isEmpty(tabs.getPageTotalImg())) {
                String tempPageCount = htmlParser.getString(tabs.getPageTotalImg());
                log("pageTotalImg " + tempPageCount);
                try {
                    pageCount = Integer.parseInt(tempPageCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (pageCount != 1) {
                    // The activity is told on the main thread, since this code runs on the IO
                    // thread.
                    new Handler(Looper.getMainLooper()).post(() -> ((GalleryActivity) context).onPageCountLoaded());
                }
            }

            String pageNextUrl = htmlParser.getString(tabs.getPageNextUrl());
            if (!TextUtils.isEmpty(pageNextUrl)) {
                pageNextUrl = tabs.handleUrl(pageUrl, pageNextUrl);
                String nextUrl = pageNextUrl;
                // Recorded on the main thread, which reads nextUrls, before it appends these images.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!nextUrls.containsValue(nextUrl)) {
                        // Example: 10 images already shown and 5 on this page give key 14, the
                        // index this page's last image will have once appended; containsValue
                        // keeps a next URL from being recorded under a second key.
                        nextUrls.put(imageUrls.size() + tempImageUrls.size() - 1, nextUrl);
                    }
                });
            }
            log("pageNextUrl " + pageNextUrl);
            return tempImageUrls;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(images -> {
            imageUrls.addAll(images);
            notifyDataSetChanged();
        }, throwable -> {
            // A failed fetch or parse is only printed, so no images are appended.
            throwable.printStackTrace();
        });
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE,数据变化时重建页面
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and added to the container below; the returned view is also
        // the page object that isViewFromObject and destroyItem compare and remove.
        View view = LayoutInflater.from(context).inflate(R.layout.item_pager_image, null);
        PhotoView pvImage = view.findViewById(R.id.pv_image);

        pvImage.setOnClickListener(v -> {
            if (listener != null) {
                listener.onImageClick(position);
            }
        });
        pvImage.setAllowParentInterceptOnEdge(true);
        loadImage(position,pvImage);

        // 总页数未知或还有未加载的页
        if (pageCount == 1 || nextUrls.size() < pageCount) {
            // 已加载的最后一张
            if(position == imageUrls.size() - 1){
                // 有下一页,加载下一页
                if(!TextUtils.isEmpty(nextUrls.get(position))){
                    // Example: with images 0 to 14 loaded and nextUrls holding {14: next}, showing
                    // position 14 loads next; positions with no entry load nothing.
                    loadPage(nextUrls.get(position));
                }
            }
            container.addView(view);
        } else {
            container.addView(view);
        }
        return view;
    }

    private void loadImage(int position,PhotoView pvImage) {
        // Each image is requested with the tab's header map and with the tab host as Referer,
        // through GlideUrlBuilder.
        GlideHelper.withAppManager(context).load(GlideUrlBuilder.build(tabs.getHost(), imageUrls.get(position), tabs.getItemImgHeaderMap())).into(pvImage);

    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private ImagePagerAdapter.OnImageClickListener listener;

    public void setOnImageClickListener(ImagePagerAdapter.OnImageClickListener listener) {
        this.listener = listener;
    }

    public interface OnImageClickListener {
        void onImageClick(int position);
    }

    public void log(String msg) {
        ((GalleryActivity) context).log(msg);
    }

}
