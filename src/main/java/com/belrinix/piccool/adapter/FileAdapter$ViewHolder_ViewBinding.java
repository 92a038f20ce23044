/*
 * Fills a FileAdapter.ViewHolder's view fields from its item view and empties them again later.
 * The constructor looks up each view by id and fails when one is absent or, for the two typed
 * fields, of the wrong class; unbind nulls every field.
 */
package com.belrinix.piccool.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrinix.piccool.R;

public class FileAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FileAdapter.ViewHolder target;

  public FileAdapter$ViewHolder_ViewBinding(FileAdapter.ViewHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'imageView'", ImageView.class);
    target.folderView = Utils.findRequiredViewAsType(source, R.id.tv_folder, "field 'folderView'", TextView.class);
    target.sizeView = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'sizeView'", TextView.class);
    target.selectView = Utils.findRequiredView(source, R.id.iv_select, "field 'selectView'");
    target.infoView = Utils.findRequiredView(source, R.id.rl_info, "field 'infoView'");
  }

  @Override
  public void unbind() {
    FileAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding is released exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.folderView = null;
    target.sizeView = null;
    target.selectView = null;
    target.infoView = null;
  }
}
