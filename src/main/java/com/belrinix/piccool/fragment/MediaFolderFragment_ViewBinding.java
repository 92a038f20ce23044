/*
 * Binds the fragment's grid: after the base binding it finds the required rv_media view in the
 * given root and assigns it to mRecyclerView, failing if the view is missing or of another type.
 */
package com.belrinix.piccool.fragment;

import android.view.View;

import butterknife.internal.Utils;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.BaseFragment_ViewBinding;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class MediaFolderFragment_ViewBinding extends BaseFragment_ViewBinding {
  private MediaFolderFragment target;

  public MediaFolderFragment_ViewBinding(MediaFolderFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_media, "field 'mRecyclerView'", FastScrollRecyclerView.class);
  }
}
