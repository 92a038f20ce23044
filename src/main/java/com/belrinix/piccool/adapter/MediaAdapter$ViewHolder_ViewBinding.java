/*
 * Fills a MediaAdapter.ViewHolder's image, video badge and selection views by id and fails if any
 * is absent; unbind nulls the three fields again.
 */
package com.belrinix.piccool.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrinix.piccool.R;

public class MediaAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MediaAdapter.ViewHolder target;

  public MediaAdapter$ViewHolder_ViewBinding(MediaAdapter.ViewHolder target, View source) {
    this.target = target;

    // imageView and iconView are also checked to be ImageView, while selectView may be any View.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'imageView'", ImageView.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_video, "field 'iconView'", ImageView.class);
    target.selectView = Utils.findRequiredView(source, R.id.iv_select, "field 'selectView'");
  }

  @Override
  public void unbind() {
    MediaAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.iconView = null;
    target.selectView = null;
  }
}
