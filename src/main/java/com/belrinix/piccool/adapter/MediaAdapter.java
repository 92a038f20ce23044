/*
 * Shows media items as a thumbnail grid whose fast-scroll label follows the folder's sort order.
 * BaseQuickAdapter inflates item_media and passes each item through convert to the holder's
 * bindMedia. getSectionName looks up a stored Folder by the item's folder dir, or by "all" when
 * showAll is set. It then formats a date, a size or a name according to that folder's order type.
 */
package com.belrinix.piccool.adapter;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.base.glide.GlideHelper;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.StorageHolder;
import com.belrinix.piccool.data.entity.Folder;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.theme.ThemeManager;
import com.belrinix.piccool.util.DateFormatUtils;
import com.belrinix.piccool.view.ViewFactory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class MediaAdapter extends BaseQuickAdapter<Media, MediaAdapter.ViewHolder> implements
        FastScrollRecyclerView.SectionedAdapter  {
    /**
     * When true, section labels follow the sort order stored for the "all" folder instead of the
     * item's own folder.
     */
    public boolean showAll = false;
    /**
     * Thumbnail width is screen width over this, e.g. 1080 / 3 = 360 pixels; zero would make that
     * division throw.
     */
    private int spanCount = 3;

    public MediaAdapter() {
        super(R.layout.item_media, new ArrayList<Media>());
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    protected void convert(ViewHolder holder, Media media) {
        holder.bindMedia(media);
    }

    @Override
    public void addData(Media media) {
        super.addData(media);
    }

    @Override
    public String getSectionName(int position) {
        Media media = getData().get(position);
        Folder folder;
        if (showAll) {
            folder = StorageHolder.getStorage().load(Folder.class, "all");
        } else {
            // Storage is read each time a label is requested.
            folder = StorageHolder.getStorage().load(Folder.class, media.getFolderDir());
        }
        // With no stored folder, the repository's default order is used.
        int orderType = MediaRepository.getInstance().getDefaultSortOrder();
        if (folder != null) {
            orderType = folder.getOrderType();
        }
        // The sort order decides the label: date, size or name
        if (orderType <= 2) {
            return DateFormatUtils.formatDate(media.getDateModified());
        } else if (orderType <= 11) {
            return media.getSizeFormat();
        } else {
            return media.getDesplayName();
        }
    }

    class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_img)
        ImageView imageView;
        @BindView(R.id.iv_select)
        View selectView;
        @BindView(R.id.icon_video)
        ImageView iconView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The scale type is chosen once per holder, so a changed crop setting reaches only
            // holders created afterwards.
            if (MediaRepository.getInstance().isCropThumbnailsEnabled()) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }

        public void bindMedia(Media media) {
            // Naming the image with the item's UID lets a shared-element transition find this
            // view.
            ViewCompat.setTransitionName(imageView, media.getUID());
            GlideHelper.withAppManager(mContext)
                    .load(media.getPath())
                    .placeholder(ViewFactory.getPlaceholder(imageView.getContext(), ThemeManager.getInstance().getTintColor()))
                    .override(App.getScreenWidth() / spanCount)
                    .into(imageView);

            // The badge and the selection mark are set both ways so a reused holder keeps nothing
            // from its last item.
            if (media.isVideo()) {
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }

            if (media.isSelected()) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }
        }
    }
}
