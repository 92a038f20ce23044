/*
 * Shows media entries as a grid of folder tiles, with fast-scroll labels. BaseQuickAdapter
 * inflates item_media_folder for each row and calls convert, which hands the entry to the holder's
 * bindMedia. bindMedia picks one of four looks from the entry's status, size and folder flag, and
 * loads either a thumbnail or a stock icon through Glide; spanCount sets the thumbnail width.
 */
package com.belrinix.piccool.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.base.glide.GlideHelper;
import com.belrinix.piccool.data.MediaBrowser;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.theme.ThemeManager;
import com.belrinix.piccool.view.ViewFactory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class FileAdapter extends BaseQuickAdapter<Media, FileAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Number of columns in the grid; thumbnails are requested at screen width divided by this, so
     * it must not be zero.
     */
    private int spanCount = 2;

    public FileAdapter() {
        super(R.layout.item_media_folder, new ArrayList<Media>());
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    protected void convert(ViewHolder holder, Media media) {
        holder.bindMedia(media);
    }

    @Override
    public String getSectionName(int position) {
        // The fast-scroll bubble shows the display name of the entry at that position.
        return getData().get(position).getDesplayName();
    }

    /**
     * Inner rather than static, so bindMedia can read the adapter's spanCount and mContext.
     */
    class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_img)
        ImageView imageView;
        @BindView(R.id.tv_folder)
        TextView folderView;
        @BindView(R.id.tv_size)
        TextView sizeView;
        @BindView(R.id.iv_select)
        View selectView;
        @BindView(R.id.rl_info)
        View infoView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

        void bindMedia(Media media) {
            folderView.setText(media.getDesplayName());
            // Holders are reused, so the info area hidden for a back entry has to be made visible
            // again for every other entry.
            if (media.getStatus() != 1) {
                infoView.setVisibility(View.VISIBLE);
            }
            // Status 1 marks the entry for going back up a level
            if (media.getStatus() == 1) {
                infoView.setVisibility(View.GONE);
                GlideHelper.withAppManager(mContext)
                        .load(MediaBrowser.getInstance().getFileBackIcon())
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(ViewFactory.getPlaceholder(imageView.getContext(), ThemeManager.getInstance().getTintColor()))
                        .into(imageView);
            } else if (media.getSize() > 0) {
                // Only reached when status is not 1, so a back entry never shows a count. The
                // count gets a text suffix: size 12 gives "12个媒体".
                sizeView.setVisibility(View.VISIBLE);
                sizeView.setText(media.getSize() + "个媒体");
                // Width example: a 1080-pixel screen with spanCount 2 asks Glide for 540 pixels.
                GlideHelper.withAppManager(mContext)
                        .load(media.getPath())
                        .placeholder(ViewFactory.getPlaceholder(imageView.getContext(), ThemeManager.getInstance().getTintColor()))
                        .override(App.getScreenWidth() / spanCount)
                        .into(imageView);
            } else if (media.isFolder()) {
                // Empty folders, and other empty entries in the last branch, get a stock icon that
                // is disk-cached as source data.
                sizeView.setVisibility(View.GONE);
                GlideHelper.withAppManager(mContext)
                        .load(MediaBrowser.getInstance().getFolderIcon())
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(ViewFactory.getPlaceholder(imageView.getContext(), ThemeManager.getInstance().getTintColor()))
                        .into(imageView);
            } else {
                sizeView.setVisibility(View.GONE);
                GlideHelper.withAppManager(mContext)
                        .load(MediaBrowser.getInstance().getFileIcon())
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(ViewFactory.getPlaceholder(imageView.getContext(), ThemeManager.getInstance().getTintColor()))
                        .into(imageView);
            }

            // Set both ways so a reused holder drops the previous entry's selection mark.
            if (media.isSelected()) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }
        }
    }

}
