/*
 * ButterKnife binding for GalleryActivity: the constructor looks up media_pager in the given view
 * as a ViewPager and stores it in mediaPager, failing if it is missing; unbind clears that field
 * and throws if called a second time.
 */
package com.belrinix.piccool.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrinix.piccool.R;

public class GalleryActivity_ViewBinding implements Unbinder {
    private GalleryActivity target;

    public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
        this.target = target;

        target.mediaPager = Utils.findRequiredViewAsType(source, R.id.media_pager, "field 'mediaPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        GalleryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mediaPager = null;
    }
}
