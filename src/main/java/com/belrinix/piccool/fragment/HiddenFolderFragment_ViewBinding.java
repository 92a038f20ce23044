/*
 * Binds the FastScrollRecyclerView with id rv_media into the fragment's mRecyclerView after the
 * base binding runs. findRequiredViewAsType fails at bind time if the view is missing or of
 * another type.
 */
package com.belrinix.piccool.fragment;

import android.view.View;

import butterknife.internal.Utils;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.BaseFragment_ViewBinding;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class HiddenFolderFragment_ViewBinding extends BaseFragment_ViewBinding {
  private HiddenFolderFragment target;

  public HiddenFolderFragment_ViewBinding(HiddenFolderFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_media, "field 'mRecyclerView'", FastScrollRecyclerView.class);
  }
}
