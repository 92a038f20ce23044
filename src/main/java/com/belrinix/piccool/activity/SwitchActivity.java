/*
 * A screen of on/off switches for display and behaviour options. initViews posts one task that
 * sets each switch from its stored value, attaches a listener that writes changes back to
 * MediaRepository and/or preferences, and tints the switch. Some changes also notify ThemeManager,
 * clear the image cache on a background thread, or, for the donation switch, need two confirmation
 * dialogs before they are kept.
 */
package com.belrinix.piccool.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;

import butterknife.BindView;

import com.common.android.utils.PrefUtils;
import com.common.android.utils.ToastUtils;
import com.belrinix.piccool.R;
import com.belrinix.piccool.base.BackActivity;
import com.belrinix.piccool.base.BaseConstants.PrefKeys;
import com.belrinix.piccool.base.glide.GlideHelper;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.theme.ThemeManager;

public class SwitchActivity extends BackActivity {
    /**
     * Each field is bound by id, so the views exist once binding has run.
     */
    @BindView(R.id.bottomDetailSwitch)
    SwitchCompat bottomDetailSwitch;
    @BindView(R.id.bottomBarSwitch)
    SwitchCompat bottomBarSwitch;
    @BindView(R.id.floatMenuSwitch)
    SwitchCompat floatMenuSwitch;
    @BindView(R.id.navBarSwitch)
    SwitchCompat navBarSwitch;
    @BindView(R.id.deleteAlertSwitch)
    SwitchCompat deleteAlertSwitch;
    @BindView(R.id.cropThumbnailsSwitch)
    SwitchCompat cropThumbnailsSwitch;
    @BindView(R.id.folderLayerSwitch)
    SwitchCompat folderLayerSwitch;
    @BindView(R.id.parserSwitch)
    SwitchCompat parserSwitch;
    @BindView(R.id.animationSwitch)
    SwitchCompat animationSwitch;
    @BindView(R.id.clickTurningSwitch)
    SwitchCompat clickTurningSwitch;
    @BindView(R.id.supportSwitch)
    SwitchCompat supportSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MediaRepository.getInstance().isBottomBarEnabled()) {
            setContentView(R.layout.activity_v_switch);
        } else {
            setContentView(R.layout.activity_switch);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("开关");
        // Posted to the main looper, so the switches are set up after initViews and its caller
        // have returned.
        new Handler().post(() -> {
            // The checked state is set before the listener is attached, so restoring the saved
            // value does not fire the listener and write it back.
            bottomDetailSwitch.setChecked(MediaRepository.getInstance().isBottomDetailEnabled());
            bottomDetailSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                MediaRepository.getInstance().setBottomDetailEnabled(isChecked);
            });
            ThemeManager.getInstance().tintSwitch(bottomDetailSwitch);
            bottomBarSwitch.setChecked(MediaRepository.getInstance().isBottomBarEnabled());
            bottomBarSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                // Only the preference is written, while onCreate chooses the layout from
                // MediaRepository.isBottomBarEnabled. The toast asks for the process to be killed
                // before the change shows.
                PrefUtils.getInstance().put(PrefKeys.BOTTOM_BAR, isChecked);
                ToastUtils.show("完全退出（杀死进程）后生效");
            });
            ThemeManager.getInstance().tintSwitch(bottomBarSwitch);
            // The initial state comes from the preference (default true). A change is written both
            // to MediaRepository and to the preference.
            floatMenuSwitch.setChecked(PrefUtils.getInstance().get(PrefKeys.FLOAT_MENU, true));
            floatMenuSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                MediaRepository.getInstance().setFloatMenuEnabled(isChecked);
                PrefUtils.getInstance().put(PrefKeys.FLOAT_MENU, isChecked);
            });
            ThemeManager.getInstance().tintSwitch(floatMenuSwitch);
            // The state is read through ThemeManager, but a change is written only to the NAV_BAR
            // preference.
            navBarSwitch.setChecked(ThemeManager.isNavigationBarTinted(getActivity()));
            navBarSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                PrefUtils.getInstance().put(PrefKeys.NAV_BAR, isChecked);
            });
            ThemeManager.getInstance().tintSwitch(navBarSwitch);
            deleteAlertSwitch.setChecked(MediaRepository.getInstance().isDeleteAlertEnabled());
            deleteAlertSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                MediaRepository.getInstance().setDeleteAlertEnabled(isChecked);
            });
            ThemeManager.getInstance().tintSwitch(deleteAlertSwitch);
            cropThumbnailsSwitch.setChecked(PrefUtils.getInstance().get(PrefKeys.CROP_THUMBNAILS, true));
            cropThumbnailsSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                MediaRepository.getInstance().setCropThumbnailsEnabled(isChecked);
                // The preference write and the Glide disk cache clear run on a new thread, and the
                // cache clear makes thumbnails load again. The in-memory MediaRepository value is
                // updated at once on the main thread.
                new Thread(() -> {
                    PrefUtils.getInstance().put(PrefKeys.CROP_THUMBNAILS, isChecked);
                    GlideHelper.get(getContext()).clearDiskCache();
                }).start();
            });
            ThemeManager.getInstance().tintSwitch(cropThumbnailsSwitch);
            folderLayerSwitch.setChecked(MediaRepository.getInstance().isFolderLayerEnabled());
            folderLayerSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                MediaRepository.getInstance().setFolderLayerEnabled(isChecked);
                // Notifies ThemeManager so that layouts depending on folder layering are
                // refreshed.
                ThemeManager.getInstance().notifyLayoutChanged();
            });
            ThemeManager.getInstance().tintSwitch(folderLayerSwitch);
            parserSwitch.setChecked(MediaRepository.getInstance().isParserEnabled());
            parserSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                MediaRepository.getInstance().setParserEnabled(isChecked);
            });
            ThemeManager.getInstance().tintSwitch(parserSwitch);
            animationSwitch.setChecked(MediaRepository.getInstance().isTransitionEnabled());
            animationSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                MediaRepository.getInstance().setTransitionEnabled(isChecked);
            });
            ThemeManager.getInstance().tintSwitch(animationSwitch);
            clickTurningSwitch.setChecked(MediaRepository.getInstance().isClickHelperEnabled());
            clickTurningSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                MediaRepository.getInstance().setClickHelperEnabled(isChecked);
            });
            ThemeManager.getInstance().tintSwitch(clickTurningSwitch);
            supportSwitch.setChecked(MediaRepository.getInstance().isNoDonationEnabled());
            supportSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                // Turning the switch on opens two dialogs in turn. Only the positive button of the
                // second dialog sets the flag to true. The donate button or a cancel on either
                // dialog turns the switch off and sets the flag to false.
                if (isChecked) {
                    ThemeManager.getInstance().createAlertBuilder(getContext())
                            .setMessage("坚决不给作者捐赠一分钱！！！")
                            .setPositiveButton("确定", (dialogInterface, i) ->
                                    ThemeManager.getInstance().createAlertBuilder(getContext())
                                            .setMessage("居然真有人打开这个开关，让我好伤心（sad）!!!")
                                            .setPositiveButton("确定", (dialogInterface1, i1) -> MediaRepository.getInstance().setNoDonationEnabled(true))
                                            .setNegativeButton("去捐赠", (dialogInterface1, i1) -> {
                                                openActivity(AboutActivity.class);
                                                // setChecked(false) runs this listener again with
                                                // false, which takes the else branch and writes
                                                // false once more.
                                                supportSwitch.setChecked(false);
                                                MediaRepository.getInstance().setNoDonationEnabled(false);
                                            })
                                            .setOnCancelListener(dialogInterface1 -> {
                                                supportSwitch.setChecked(false);
                                                MediaRepository.getInstance().setNoDonationEnabled(false);
                                            })
                                            .create()
                                            .show()
                            )
                            .setNegativeButton("去捐赠", (dialogInterface, i) -> {
                                openActivity(AboutActivity.class);
                                supportSwitch.setChecked(false);
                                MediaRepository.getInstance().setNoDonationEnabled(false);
                            })
                            .setOnCancelListener(dialogInterface -> {
                                supportSwitch.setChecked(false);
                                MediaRepository.getInstance().setNoDonationEnabled(false);
                            })
                            .create()
                            .show();
                } else {
                    // Turning the switch off needs no confirmation.
                    MediaRepository.getInstance().setNoDonationEnabled(false);
                }
            });
            ThemeManager.getInstance().tintSwitch(supportSwitch);
        });
    }
}
