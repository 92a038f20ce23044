/*
 * Connects SettingActivity's annotated fields and click handlers to its layout and disconnects
 * them again. The constructor looks up four views into the activity's fields and gives each
 * clickable row or button a listener that calls the matching activity method. It keeps each
 * clickable view so that unbind can remove its listener. unbind may be called only once.
 */
package com.belrinix.piccool.activity;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belrinix.piccool.R;

public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private SettingActivity target;

    /**
     * These references exist only so unbind can detach the listeners it attached.
     */
    private View clearView;
    private View themeView;
    private View aboutView;
    private View updateView;
    private View columnFolderPlusView;
    private View columnFolderSubView;
    private View columnMediaPlusView;
    private View columnMediaSubView;
    private View switchView;
    private View parserView;
    private View excludeView;
    private View hiddenView;
    private View recycleView;

    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with the quoted description when the id is missing from the
        // layout or the view has the wrong type.
        target.cacheSizeView = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'cacheSizeView'", TextView.class);
        target.pageSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_page, "field 'pageSpinner'", Spinner.class);
        target.colomnMediaView = Utils.findRequiredViewAsType(source, R.id.tv_column_media, "field 'colomnMediaView'", TextView.class);
        target.colomnFolderView = Utils.findRequiredViewAsType(source, R.id.tv_column_folder, "field 'colomnFolderView'", TextView.class);
        View view;
        // findRequiredView fails in the same way when the id is missing, so every listed id must
        // exist in both layout variants.
        view = Utils.findRequiredView(source, R.id.rl_clear, "method 'clearCache'");
        clearView = view;
        // DebouncingOnClickListener drops further clicks until the main thread has finished
        // handling the current one, so a double tap calls clearCache only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clearCache();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_theme, "method 'theme'");
        themeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.theme();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_about, "method 'about'");
        aboutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.about();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_update, "method 'update'");
        updateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.update();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_column_folder_plus, "method 'plusColumnFolder'");
        columnFolderPlusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.plusColumnFolder();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_column_folder_sub, "method 'subColumnFolder'");
        columnFolderSubView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.subColumnFolder();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_column_media_plus, "method 'plusColumnMedia'");
        columnMediaPlusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.plusColumnMedia();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_column_media_sub, "method 'subColumnMedia'");
        columnMediaSubView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.subColumnMedia();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_switch, "method 'switchActivity'");
        switchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.switchActivity();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_parser, "method 'parserFilter'");
        parserView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.parserFilter();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_exclude, "method 'exclude'");
        excludeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.exclude();
            }
        });
        // This row calls hiddenDir, and that method decides which screen opens.
        view = Utils.findRequiredView(source, R.id.rl_hidden, "method 'hiddenDir'");
        hiddenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.hiddenDir();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_recycle, "method 'recycleBinActivity'");
        recycleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.recycleBinActivity();
            }
        });
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // A second call throws instead of detaching the listeners again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the activity's references into the view tree.
        target.cacheSizeView = null;
        target.pageSpinner = null;
        target.colomnMediaView = null;
        target.colomnFolderView = null;

        // Removing each listener breaks the link from the view back to the activity through the
        // listener.
        clearView.setOnClickListener(null);
        clearView = null;
        themeView.setOnClickListener(null);
        themeView = null;
        aboutView.setOnClickListener(null);
        aboutView = null;
        updateView.setOnClickListener(null);
        updateView = null;
        columnFolderPlusView.setOnClickListener(null);
        columnFolderPlusView = null;
        columnFolderSubView.setOnClickListener(null);
        columnFolderSubView = null;
        columnMediaPlusView.setOnClickListener(null);
        columnMediaPlusView = null;
        columnMediaSubView.setOnClickListener(null);
        columnMediaSubView = null;
        switchView.setOnClickListener(null);
        switchView = null;
        parserView.setOnClickListener(null);
        parserView = null;
        excludeView.setOnClickListener(null);
        excludeView = null;
        hiddenView.setOnClickListener(null);
        hiddenView = null;
        recycleView.setOnClickListener(null);
        recycleView = null;
    }
}
