/*
 * Settings screen: it shows the cache size and grid column counts, edits them, clears caches,
 * opens sub-screens and offers an app update. onCreate sets the layout and starts checkUpdate,
 * whose network reply fills latestVersion and downloadUrl. update() compares the installed version
 * against latestVersion and, if a newer one exists, startDownload hands downloadUrl to the system
 * DownloadManager. Each column change is stored in preferences or MediaRepository and then
 * announced through ThemeManager.notifyLayoutChanged. applyTheme re-tints the views, and walks the
 * whole content tree only when the light/dark mode has flipped.
 */
package com.belrinix.piccool.activity;

import android.app.DownloadManager;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.android.utils.AppUtils;
import com.common.android.utils.FileUtils;
import com.common.android.utils.FormatUtils;
import com.common.android.utils.PrefUtils;
import com.common.android.utils.ToastUtils;
import com.belrinix.piccool.R;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.base.BackActivity;
import com.belrinix.piccool.base.BaseConstants.PrefKeys;
import com.belrinix.piccool.base.glide.GlideHelper;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.net.DownloadManagerReceiver;
import com.belrinix.piccool.data.net.RetrofitClient;
import com.belrinix.piccool.parser.base.ParserFilterActivity;
import com.belrinix.piccool.theme.ThemeManager;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SettingActivity extends BackActivity {
    @BindView(R.id.tv_cache_size)
    TextView cacheSizeView;
    @BindView(R.id.spinner_page)
    Spinner pageSpinner;
    @BindView(R.id.tv_column_media)
    TextView colomnMediaView;
    @BindView(R.id.tv_column_folder)
    TextView colomnFolderView;

    /**
     * Set only by checkUpdate, and null until a reply arrives.
     */
    String downloadUrl;
    /**
     * Together with apkDirName this gives the fixed download path apk/new.apk under the app's
     * external files directory. startDownload deletes that file and then writes it again.
     */
    static String apkFileName = "new.apk";
    static String apkDirName = "apk";

    /**
     * Stays 0 until the reply is parsed. Until then, or after a failed request, any non-negative
     * version code is >= 0 and update() reports no update.
     */
    int latestVersion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MediaRepository.getInstance().isBottomBarEnabled()) {
            setContentView(R.layout.activity_v_setting);
        } else {
            setContentView(R.layout.activity_setting);
        }
        checkUpdate();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("设置");

        /**
         * pageSpinner
         */
        new Handler().post(() -> {
            List<String> viewModeLabels = new ArrayList<>();
            viewModeLabels.add("所有");
            viewModeLabels.add("相册");
            viewModeLabels.add("活动");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item, viewModeLabels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            pageSpinner.setAdapter(adapter);
            // The saved index (default 0) is applied before the listener is attached.
            pageSpinner.setSelection(PrefUtils.getInstance().get(PrefKeys.HOME_PAGE, 0));
            pageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The listener recolours the text and saves the position only when an item
                    // view is passed. With a null view it does neither.
                    if (view != null) {
                        ((TextView) view).setTextColor(ThemeManager.getInstance().getTextColor());
                        PrefUtils.getInstance().put(PrefKeys.HOME_PAGE, position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            ThemeManager.getInstance().tintSpinner(pageSpinner);
            // The folder column count defaults to 2 when it has never been saved.
            colomnFolderView.setText(PrefUtils.getInstance().get(PrefKeys.FOLDER_COLUMNS, 2) + "");
            colomnMediaView.setText(MediaRepository.getInstance().getGridColumns() + "");
            cacheSizeView.setText(getCacheSize());
        });
    }

    /**
     * Adds up the "http" cache under the external cache directory and the "image" cache under the
     * internal cache directory.
     */
    private String getCacheSize() {
        final File cacheDir = new File(getExternalCacheDir(), "http");
        final File glideCacheDir = new File(getCacheDir(), "image");
        long length = FileUtils.getFolderSize(cacheDir);
        length += FileUtils.getFolderSize(glideCacheDir);
        // Clamps a negative total to 0 so formatSize never receives a negative size.
        if (length < 0) length = 0;
        return FormatUtils.formatSize(length);
    }

    @OnClick(R.id.rl_clear)
    void clearCache() {
        ThemeManager.getInstance().createAlertBuilder(getContext())
                .setMessage("确认清理？")
                .setPositiveButton("确认", (dialog, which) -> Observable.create(emitter -> {
                    GlideHelper.get(getContext()).clearDiskCache();
                    FileUtils.deleteDir(new File(getExternalCacheDir(), "http"));
                    emitter.onNext("");
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(ok -> {
                            // The label is set to a zero size directly instead of being measured
                            // again. An exception thrown while clearing goes to the error branch
                            // and leaves the label unchanged.
                            cacheSizeView.setText("0.000B");
                        }, err -> {
                            ToastUtils.show("失败了");
                        }))
                .setNegativeButton("取消", null)
                .create().show();
    }

    @OnClick(R.id.rl_theme)
    void theme() {
        openActivity(ThemeActivity.class);
    }

    @OnClick(R.id.rl_about)
    void about() {
        openActivity(AboutActivity.class);
    }

    @OnClick(R.id.rl_update)
    void update() {
        int currentVersion = AppUtils.getVersionCode();
        // For example, installed 12 and latest 13 shows the download dialog. Installed 12 and
        // latest 0 (no reply yet) shows the toast.
        if (currentVersion >= latestVersion) {
            ToastUtils.show("已是最新版本");
        } else {
            ThemeManager.getInstance().createAlertBuilder(getContext())
                    .setMessage("发现新版本，是否下载？")
                    .setPositiveButton("确认", (dialog, which) -> startDownload())
                    .setNegativeButton("取消", null).create().show();
        }
    }

    @OnClick(R.id.tv_column_folder_plus)
    void plusColumnFolder() {
        // There is no upper limit on adding columns.
        setColumnFolder(PrefUtils.getInstance().get(PrefKeys.FOLDER_COLUMNS, 2) + 1);
    }

    @OnClick(R.id.tv_column_folder_sub)
    void subColumnFolder() {
        int v = PrefUtils.getInstance().get(PrefKeys.FOLDER_COLUMNS, 2) - 1;
        // Keeps at least one column: from 2 the count becomes 1, but from 1 the value would be 0
        // and the call is skipped.
        if (v >= 1) {
            setColumnFolder(v);
        }
    }

    @OnClick(R.id.tv_column_media_plus)
    void plusColumnMedia() {
        setColumnMedia(MediaRepository.getInstance().getGridColumns() + 1);
    }

    @OnClick(R.id.tv_column_media_sub)
    void subColumnMedia() {
        int v = MediaRepository.getInstance().getGridColumns() - 1;
        if (v >= 1) {
            setColumnMedia(v);
        }
    }

    @OnClick(R.id.rl_switch)
    void switchActivity() {
        openActivity(SwitchActivity.class);
    }

    @OnClick(R.id.rl_parser)
    void parserFilter() {
        openActivity(ParserFilterActivity.class);
    }

    @OnClick(R.id.rl_exclude)
    void exclude() {
        openActivity(ExcludeFolderActivity.class);
    }

    @OnClick(R.id.rl_hidden)
    void hiddenDir() {
        openActivity(ExcludeFolderActivity.class);
    }

    @OnClick(R.id.rl_recycle)
    void recycleBinActivity() {
        openActivity(RecycleBinActivity.class);
    }

    /**
     * Updates the label, stores the value, and only then notifies, so listeners read the new
     * count.
     */
    void setColumnFolder(int v) {
        colomnFolderView.setText(v + "");
        PrefUtils.getInstance().put(PrefKeys.FOLDER_COLUMNS, v);
        ThemeManager.getInstance().notifyLayoutChanged();
    }

    /**
     * The media column count is stored through MediaRepository, not directly in PrefUtils.
     */
    void setColumnMedia(int v) {
        colomnMediaView.setText(v + "");
        MediaRepository.getInstance().setGridColumns(v);
        ThemeManager.getInstance().notifyLayoutChanged();
    }

    private void checkUpdate() {
        RetrofitClient.getInstance().getVersionService().fetchVersion()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        json -> {
                            // Expects an object with an integer "new" and a string "url". A
                            // malformed reply throws here, RxJava passes the exception to the
                            // error consumer, and it is only printed.
                            JSONObject object = new JSONObject(json);
                            latestVersion = object.getInt("new");
                            downloadUrl = object.getString("url");
                        }, Throwable::printStackTrace);
    }

    private void startDownload() {
        // The receiver is registered once, on the Application context, and then marked enabled, so
        // later downloads skip registering it again. Because it is registered on that context, it
        // stays registered after this activity is gone.
        if (!DownloadManagerReceiver.getInstance().isEnabled()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
            intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
            App.getInstance().registerReceiver(DownloadManagerReceiver.getInstance(), intentFilter);
            DownloadManagerReceiver.getInstance().setEnabled(true);
        }
        try {
            // Removes the earlier package so the new download can use the same fixed path.
            FileUtils.deleteFile(getExternalFilesDir(apkDirName).getPath() + "/" + apkFileName);
            Uri uri = Uri.parse(downloadUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            request.setDestinationInExternalFilesDir(App.getInstance(), apkDirName, apkFileName);
            manager.enqueue(request);
            ToastUtils.show("开始下载。。。");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("失败了");
        }
    }

    /**
     * 主题变换
     */
    private boolean isLightTheme = ThemeManager.getInstance().isLightTheme();
    @Override
    public void applyTheme(boolean changed) {
        super.applyTheme(changed);
        // immersionBar is inherited. The navigation bar and the spinner are re-tinted on every
        // call, whether or not anything changed.
        immersionBar.navigationBarColorInt(ThemeManager.getInstance().getPrimaryColor()).init();
        ThemeManager.getInstance().tintSpinner(pageSpinner);
        if (changed) {
            // The full view walk runs only when the light/dark mode has actually flipped, and the
            // new mode is stored so the next call compares against it.
            if (isLightTheme != ThemeManager.getInstance().isLightTheme()) {
                isLightTheme = ThemeManager.getInstance().isLightTheme();
                View view = findViewById(R.id.content);
                final List<View> viewList = this.collectChildViews(view);
                for (View child : viewList) {
                    // The SwitchCompat test must come before the TextView test, because
                    // SwitchCompat is itself a TextView subclass and would otherwise only get its
                    // text colour set.
                    if (child instanceof RelativeLayout) {
                        ThemeManager.getInstance().applyRipple(child);
                        int bg = ThemeManager.getInstance().isLightTheme()?R.color.bg_item_light:R.color.bg_item_dark;
                        child.setBackgroundResource(bg);
                    } else if (child instanceof SwitchCompat) {
                        ThemeManager.getInstance().tintSwitch((SwitchCompat)child);
                    } else if (child instanceof TextView) {
                        ((TextView) child).setTextColor(ThemeManager.getInstance().getTextColor());
                    }
                }
            }
        }
    }

    /**
     * Collects descendants depth-first in pre-order and leaves out v itself. For example, a layout
     * holding a RelativeLayout that holds a TextView yields [RelativeLayout, TextView]. A view
     * that is not a group yields an empty list.
     */
    private List<View> collectChildViews(View v) {
        List<View> viewList = new ArrayList<>();
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                viewList.add(child);
                viewList.addAll(collectChildViews(child));
            }
        }
        return viewList;
    }
}
