/*
 * Pages through a web gallery's images with an ImagePagerAdapter built from the page URL, the tab
 * rules and any image URLs passed in the intent. The title shows the position and total. It is
 * refreshed on page scroll, on page selection and when onPageCountLoaded reports a total. Tapping
 * an image toggles the app bar and the system bars together.
 */
package com.belrinix.piccool.parser.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.BackActivity;
import com.common.android.utils.LogUtils;
import com.gyf.barlibrary.BarHide;

/**
 * 网页图集浏览：翻页看一个图集的图片，点图片显示或隐藏标题栏
 */
public class GalleryActivity extends BackActivity {
    public static final String EXTRA_PAGE_URL = "pageUrl";
    public static final String EXTRA_TABS = "tabs";
    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    private boolean debug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parser_gallery);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The debug extra only turns on log output.
        debug = getIntent().getBooleanExtra("debug", false);
        viewPager = findViewById(R.id.view_pager);
        adapter = new ImagePagerAdapter(this, getIntent().getStringExtra(EXTRA_PAGE_URL),
                getIntent().getParcelableExtra(EXTRA_TABS), getIntent().getStringArrayListExtra("pageImgUrls"));
        adapter.setOnImageClickListener(position -> {
            // If the app bar is visible, the tap hides both bars; if it is hidden, the tap shows
            // them again.
            boolean hide = appBar.getVisibility() == View.VISIBLE;
            appBar.setVisibility(hide ? View.GONE : View.VISIBLE);
            immersionBar.hideBar(hide ? BarHide.FLAG_HIDE_BAR : BarHide.FLAG_SHOW_BAR).init();
        });
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Also follows the pages a loaded gallery page adds, which re-scroll the pager.
                updateTitle();
            }

            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        updateTitle();
    }

    /**
     * "i / n", where n is the parsed image total when known, else the images loaded so far.
     */
    private void updateTitle() {
        // With a parsed total of 20 and 8 images loaded, count is 20, so on the first page the
        // title reads 1 / 20.
        int count = Math.max(adapter.getPageCount(), adapter.getImageUrls().size());
        // The title is left unchanged while the adapter has no pages.
        if (adapter.getCount() > 0) {
            setTitle((viewPager.getCurrentItem() + 1) + " / " + count);
        }
    }

    public void onPageCountLoaded() {
        updateTitle();
    }

    public void log(String msg) {
        // Messages are dropped unless the activity was started in debug mode.
        if (debug) {
            LogUtils.d(msg);
        }
    }
}
