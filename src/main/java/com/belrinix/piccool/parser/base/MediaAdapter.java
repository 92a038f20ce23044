/*
 * Grid adapter that loads each gallery's thumbnail with Glide, through a URL built from the tab's
 * host, the item's path and the tab's image headers.
 */
package com.belrinix.piccool.parser.base;

import android.widget.ImageView;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.base.glide.GlideHelper;
import com.belrinix.piccool.parser.entity.ImageSource;
import com.belrinix.piccool.parser.entity.Media;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * Thumbnail grid of a tab's web galleries, fetched with the tab's image headers.
 */
public class MediaAdapter extends BaseQuickAdapter<Media, BaseViewHolder> {
    private final int spanCount;
    private final ImageSource.Tabs tabs;

    public MediaAdapter(int spanCount, ImageSource.Tabs tabs) {
        super(R.layout.item_media, new ArrayList<Media>());
        this.spanCount = spanCount;
        this.tabs = tabs;
    }

    @Override
    protected void convert(BaseViewHolder holder, Media media) {
        // The requested size is one column's share of the screen width, so on a 1080 pixel wide
        // screen with 3 columns, images load at 360 pixels.
        GlideHelper.withAppManager(mContext)
                .load(GlideUrlBuilder.build(tabs.getHost(), media.getPath(), tabs.getItemImgHeaderMap()))
                .override(App.getScreenWidth() / spanCount)
                .into((ImageView) holder.itemView.findViewById(R.id.iv_img));
    }
}
