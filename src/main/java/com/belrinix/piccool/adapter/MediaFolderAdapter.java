/*
 * Shows folder or date-group entries as tiles in one of two layouts. getDefItemViewType picks the
 * layered type when the repository's layer setting is on and folderKey is not "default".
 * onCreateDefViewHolder then inflates the matching layout, and convert hands each entry to the
 * holder's bindMedia. In layered mode a tile shows up to three previews, taken from the entry's
 * subs or, when subs is empty, from a repository lookup by folderid; otherwise it shows one
 * thumbnail and a count. The same test runs again when a holder is made and when it is bound, and
 * leftView and rightView exist only if the test held when the holder was made.
 */
package com.belrinix.piccool.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.base.glide.GlideHelper;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.fragment.MediaFolderFragment;
import com.belrinix.piccool.theme.ThemeManager;
import com.belrinix.piccool.view.ViewFactory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder adapter over Media entries (folders or date groups).
 */
public class MediaFolderAdapter extends BaseQuickAdapter<Media, BaseViewHolder> implements
        FastScrollRecyclerView.SectionedAdapter {
    /**
     * View types returned by getDefItemViewType: 0 for the single-image layout, 1 for the layered
     * one.
     */
    static final int TYPE_DEFAULT = 0;
    static final int TYPE_LAYER = 1;
    /**
     * "default" forces the single-image layout; bindMedia compares other values with the
     * fragment's folder and time keys to choose a lookup.
     */
    private String folderKey = "default";
    private int spanCount = 2;
    private boolean layered = false;

    @Override
    protected void convert(BaseViewHolder holder, Media item) {
        // The cast holds because onCreateDefViewHolder always returns this adapter's ViewHolder.
        bindMedia((ViewHolder) holder, item);
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);
    }

    public MediaFolderAdapter() {
        // No layout id is given here; createFolderViewHolder picks the layout for each view type.
        super(new ArrayList<>());
        // Captures the layer setting once, at construction.
        layered = MediaRepository.getInstance().isFolderLayerEnabled();
    }

    public void setFolderKey(String folderKey) {
        this.folderKey = folderKey;
    }

    public String getFolderKey() {
        return folderKey;
    }

    public boolean isLayered() {
        return layered;
    }

    public void setLayered(boolean layered) {
        this.layered = layered;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public ViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        View view;
        // TYPE_DEFAULT inflates item_media_folder and any other type inflates
        // item_media_folder_layer; both use the same holder class.
        if (viewType == TYPE_DEFAULT) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_folder, parent, false);
            holder = new ViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_folder_layer, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    // Layered items show several previews per folder
    @Override
    public int getDefItemViewType(int position) {
        // Every position gets the same type, since nothing here depends on position.
        if (!MediaRepository.getInstance().isFolderLayerEnabled() || "default".equals(folderKey)) {
            return TYPE_DEFAULT;
        } else {
            return TYPE_LAYER;
        }
    }

    /**
     * Protected hook between convert and the holder; a subclass can override it to change how an
     * entry is bound.
     */
    protected void bindMedia(ViewHolder holder, Media media) {
        holder.bindMedia(media);
    }

    @Override
    public String getSectionName(int position) {
        // The fast-scroll bubble shows the entry's display name.
        return getData().get(position).getDesplayName();
    }

    class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_img)
        ImageView imageView;
        @BindView(R.id.tv_folder)
        TextView folderView;
        @BindView(R.id.tv_size)
        TextView sizeView;
        @BindView(R.id.iv_select)
        View selectView;
        ImageView leftView;
        ImageView rightView;

        /**
         * Crop fills the tile and fit shows the whole image; the setting is read once per holder,
         * at creation.
         */
        private void applyScaleType(ImageView iv) {
            if (MediaRepository.getInstance().isCropThumbnailsEnabled()) {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            applyScaleType(imageView);

            // Same test as getDefItemViewType, using the adapter's folderKey at creation time;
            // only layered holders get the two side previews.
            if (MediaRepository.getInstance().isFolderLayerEnabled() && !"default".equals(folderKey)) {
                leftView = (ImageView) itemView.findViewById(R.id.iv_img1);
                rightView = (ImageView) itemView.findViewById(R.id.iv_img2);
                applyScaleType(leftView);
                applyScaleType(rightView);
            }

        }

        public void bindMedia(Media media) {
            folderView.setText(media.getDesplayName());
            if (MediaRepository.getInstance().isFolderLayerEnabled() && !"default".equals(folderKey)) {
                // Layered tiles show only the count, prefixed with a space: size 8 gives " 8".
                sizeView.setText(" " + media.getSize());
                List<Media> mediaList = media.getSubs();
                // An entry without subs falls back to the repository, by folder id for the folder
                // key and by date for the time key; any other key keeps the empty list, and the
                // tile is cleared below.
                if (mediaList.size() == 0) {
                    if (MediaFolderFragment.FOLDER_TYPE.equals(folderKey)) {
                        mediaList = MediaRepository.getInstance().getFolderMedia(media.getFolderid());
                    } else if (MediaFolderFragment.TIME_TYPE.equals(folderKey)) {
                        mediaList = MediaRepository.getInstance().getMediaByDate(media.getFolderid());
                    }
                }
                // Slots this item leaves unused are cleared, pending loads included, so a reused
                // holder shows no image of the folder it showed before.
                if (mediaList != null && mediaList.size() > 0) {
                    // With one item, the folder's own path goes into the left slot and the other
                    // two slots are cleared.
                    if (mediaList.size() == 1) {
                        GlideHelper.withAppManager(mContext)
                                .load(media.getPath())
                                .placeholder(ViewFactory.getPlaceholder(imageView.getContext(), ThemeManager.getInstance().getTintColor()))
                                .override(App.getScreenWidth() / spanCount)
                                .into(leftView);
                        GlideHelper.withAppManager(mContext).clear(imageView);
                        GlideHelper.withAppManager(mContext).clear(rightView);
                        imageView.setImageBitmap(null);
                        rightView.setImageBitmap(null);
                    } else if (mediaList.size() == 2) {
                        GlideHelper.withAppManager(mContext)
                                .load(mediaList.get(0).getPath())
                                .placeholder(ViewFactory.getPlaceholder(imageView.getContext(), ThemeManager.getInstance().getTintColor()))
                                .override(App.getScreenWidth() / spanCount)
                                .into(leftView);
                        GlideHelper.withAppManager(mContext)
                                .load(mediaList.get(1).getPath())
                                .placeholder(ViewFactory.getPlaceholder(imageView.getContext(), ThemeManager.getInstance().getTintColor()))
                                .override(App.getScreenWidth() / spanCount)
                                .into(rightView);
                        GlideHelper.withAppManager(mContext).clear(imageView);
                        imageView.setImageBitmap(null);
                    } else {
                        // With three or more items, items 0, 1 and 2 fill the centre, left and
                        // right slots; with five items, the last two are not shown.
                        GlideHelper.withAppManager(mContext)
                                .load(mediaList.get(0).getPath())
                                .placeholder(ViewFactory.getPlaceholder(imageView.getContext(), ThemeManager.getInstance().getTintColor()))
                                .override(App.getScreenWidth() / spanCount)
                                .into(imageView);
                        GlideHelper.withAppManager(mContext)
                                .load(mediaList.get(1).getPath())
                                .placeholder(ViewFactory.getPlaceholder(imageView.getContext(), ThemeManager.getInstance().getTintColor()))
                                .override(App.getScreenWidth() / spanCount)
                                .into(leftView);
                        GlideHelper.withAppManager(mContext)
                                .load(mediaList.get(2).getPath())
                                .placeholder(ViewFactory.getPlaceholder(imageView.getContext(), ThemeManager.getInstance().getTintColor()))
                                .override(App.getScreenWidth() / spanCount)
                                .into(rightView);
                    }
                } else {
                    // When there are no previews at all, for example because a lookup returned
                    // null or an empty list, all three slots are cleared.
                    for (ImageView view : new ImageView[]{imageView, leftView, rightView}) {
                        GlideHelper.withAppManager(mContext).clear(view);
                        view.setImageBitmap(null);
                    }
                }
            } else {
                // Single-image layout: the count gets a text suffix, e.g. 5 gives "5个媒体", and the
                // entry's own path is loaded as the thumbnail at screen width over spanCount.
                sizeView.setText(media.getSize() + "个媒体");
                GlideHelper.withAppManager(mContext)
                        .load(media.getPath())
                        .placeholder(ViewFactory.getPlaceholder(imageView.getContext(), ThemeManager.getInstance().getTintColor()))
                        .override(App.getScreenWidth() / spanCount)
                        .into(imageView);
            }

            // Set both ways so a reused holder drops the last entry's selection mark.
            if (media.isSelected()) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }
        }
    }

}
