/*
 * ButterKnife view binding for FileFragment: after the base binding runs, it finds the rv_media
 * view in the given root and assigns it to the fragment's FastScrollRecyclerView field, failing if
 * it is missing or of another type.
 */
package com.belrinix.piccool.fragment;

import android.view.View;

import butterknife.internal.Utils;

import com.belrinix.piccool.R;
import com.belrinix.piccool.base.BaseFragment_ViewBinding;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class FileFragment_ViewBinding extends BaseFragment_ViewBinding {
    private FileFragment target;

    public FileFragment_ViewBinding(FileFragment target, View source) {
        super(target, source);

        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_media, "field 'mRecyclerView'", FastScrollRecyclerView.class);
    }
}
