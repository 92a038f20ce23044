/*
 * ButterKnife binding for SwitchActivity's eleven SwitchCompat fields. The constructor finds each
 * by its id in the given view and stores it on the target, and unbind drops all of them. The
 * target is held only until unbind.
 */
package com.belrinix.piccool.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrinix.piccool.R;

public class SwitchActivity_ViewBinding implements Unbinder {
    private SwitchActivity target;

    public SwitchActivity_ViewBinding(SwitchActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view is not a SwitchCompat,
        // naming the field in the message, so a layout lacking one of these switches fails at
        // binding.
        target.bottomDetailSwitch = Utils.findRequiredViewAsType(source, R.id.bottomDetailSwitch, "field 'bottomDetailSwitch'", SwitchCompat.class);
        target.bottomBarSwitch = Utils.findRequiredViewAsType(source, R.id.bottomBarSwitch, "field 'bottomBarSwitch'", SwitchCompat.class);
        target.floatMenuSwitch = Utils.findRequiredViewAsType(source, R.id.floatMenuSwitch, "field 'floatMenuSwitch'", SwitchCompat.class);
        target.navBarSwitch = Utils.findRequiredViewAsType(source, R.id.navBarSwitch, "field 'navBarSwitch'", SwitchCompat.class);
        target.deleteAlertSwitch = Utils.findRequiredViewAsType(source, R.id.deleteAlertSwitch, "field 'deleteAlertSwitch'", SwitchCompat.class);
        target.cropThumbnailsSwitch = Utils.findRequiredViewAsType(source, R.id.cropThumbnailsSwitch, "field 'cropThumbnailsSwitch'", SwitchCompat.class);
        target.folderLayerSwitch = Utils.findRequiredViewAsType(source, R.id.folderLayerSwitch, "field 'folderLayerSwitch'", SwitchCompat.class);
        target.parserSwitch = Utils.findRequiredViewAsType(source, R.id.parserSwitch, "field 'parserSwitch'", SwitchCompat.class);
        target.animationSwitch = Utils.findRequiredViewAsType(source, R.id.animationSwitch, "field 'animationSwitch'", SwitchCompat.class);
        target.clickTurningSwitch = Utils.findRequiredViewAsType(source, R.id.clickTurningSwitch, "field 'clickTurningSwitch'", SwitchCompat.class);
        target.supportSwitch = Utils.findRequiredViewAsType(source, R.id.supportSwitch, "field 'supportSwitch'", SwitchCompat.class);
    }

    @Override
    public void unbind() {
        SwitchActivity target = this.target;
        // Unbinding twice throws, because the target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every bound field is nulled so the activity keeps no reference to the layout's views
        // after unbind.
        target.bottomDetailSwitch = null;
        target.bottomBarSwitch = null;
        target.floatMenuSwitch = null;
        target.navBarSwitch = null;
        target.deleteAlertSwitch = null;
        target.cropThumbnailsSwitch = null;
        target.folderLayerSwitch = null;
        target.parserSwitch = null;
        target.animationSwitch = null;
        target.clickTurningSwitch = null;
        target.supportSwitch = null;
    }
}
