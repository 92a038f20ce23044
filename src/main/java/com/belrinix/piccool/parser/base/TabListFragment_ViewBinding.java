/*
 * Binds TabListFragment's grid: after the base binding runs, the view with id rv_media is looked
 * up in the source view and assigned to mRecyclerView as a FastScrollRecyclerView.
 */
package com.belrinix.piccool.parser.base;

import android.view.View;

import butterknife.internal.Utils;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.BaseFragment_ViewBinding;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class TabListFragment_ViewBinding extends BaseFragment_ViewBinding {
    private TabListFragment target;

    public TabListFragment_ViewBinding(TabListFragment fragment, View source) {
        super(fragment, source);
        this.target = fragment;
        fragment.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_media, "field 'mRecyclerView'", FastScrollRecyclerView.class);
    }
}
