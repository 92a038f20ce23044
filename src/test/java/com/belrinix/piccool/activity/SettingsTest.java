/*
 * Exercises the settings screen and the screens it opens, including switches, theme, exclusions,
 * about, the version check and APK download, as well as the content picker, under Robolectric.
 * Before each test a MockWebServer starts and its URL is published through a system property;
 * tearDown clears the property and stops the server. With its fail-fast queue dispatcher, each
 * request takes the next enqueued response, and an empty queue answers at once with an error
 * instead of blocking. launch and click settle after each step. settingsWithVersion queues a
 * version reply before opening settings, and download() walks the update prompt through to exactly
 * one DownloadManager request.
 */
package com.belrinix.piccool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrinix.piccool.Fixtures;
import com.belrinix.piccool.R;
import com.belrinix.piccool.adapter.MediaFolderAdapter;
import com.belrinix.piccool.base.BaseConstants.PrefKeys;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.MediaStoreRepository;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.parser.base.ParserFilterActivity;
import com.belrinix.piccool.theme.ThemeManager;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.android.utils.AppUtils;
import com.common.android.utils.PrefUtils;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * Used for system services, cache and files directories, and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a fresh instance for each test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Counted by the layout listener registered in columnButtonsSaveCountsAndRefreshGrids.
     */
    private int refreshes;

    @Before
    public void setUp() throws Exception {
        QueueDispatcher dispatcher = new QueueDispatcher();
        // An unexpected request gets an immediate error response rather than waiting for one to be
        // enqueued.
        dispatcher.setFailFast(true);
        server.setDispatcher(dispatcher);
        server.start();
        // The app reads its server base URL from this property. Clearing it in tearDown stops a
        // later test from reaching a server that has shut down.
        System.setProperty("piccool.server", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("piccool.server");
        server.shutdown();
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Settling lets loads started in onCreate or onResume finish before the activity is
        // returned.
        Fixtures.settle();
        return activity;
    }

    private <T extends Activity> T launch(Class<T> type) {
        return launch(type, null);
    }

    private void click(View view) {
        view.performClick();
        Fixtures.settle();
    }

    private void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SettingActivity settingsWithVersion(int code) {
        // The reply gives the version code under "new" and an APK URL on the same mock server. It
        // is queued before the screen opens, so it is ready whenever the version request is made.
        server.enqueue(new MockResponse().setBody("{\"new\": " + code + ", \"url\": \"" + server.url("/app.apk") + "\"}"));
        return launch(SettingActivity.class);
    }

    private AlertDialog dialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the message here makes a wrong or missing dialog fail at this step.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private void press(AlertDialog dialog, int which) {
        click(dialog.getButton(which));
    }

    private ShadowDownloadManager.ShadowRequest download() {
        // A version one above the installed code triggers the download prompt. Accepting it must
        // enqueue exactly one request.
        click(settingsWithVersion(AppUtils.getVersionCode() + 1), R.id.rl_update);
        press(dialog("发现新版本，是否下载？"), DialogInterface.BUTTON_POSITIVE);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        return shadowOf(shadowOf(manager).getRequest(0));
    }

    private View row(ViewGroup list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Fixtures.texts(list.getChildAt(i)).contains(label)) return list.getChildAt(i);
        }
        // The failure lists every text in the list so a missing label can be diagnosed.
        throw new AssertionError(label + " not in " + Fixtures.texts(list));
    }

    private List<String> albums() {
        List<String> names = new ArrayList<>();
        // Reads folder names straight from the repository, independent of any open screen.
        for (Media folder : MediaRepository.getInstance().getFolderList(true)) names.add(folder.getDesplayName());
        return names;
    }

    @Test
    public void homePageSpinnerSavesHomePage() {
        Spinner spinner = launch(SettingActivity.class).findViewById(R.id.spinner_page);
        // Selection index 2 is saved as HOME_PAGE 2.
        spinner.setSelection(2);
        Fixtures.settle();
        assertEquals(2, PrefUtils.getInstance().get(PrefKeys.HOME_PAGE, 0));
    }

    @Test
    public void columnButtonsSaveCountsAndRefreshGrids() {
        SettingActivity activity = launch(SettingActivity.class);
        ThemeManager.getInstance().addListener(new ThemeManager.ThemeListener() {
            public void onThemeChanged(boolean fromSettings) {
            }

            public void onLayoutChanged() {
                refreshes++;
            }
        });
        // Folder columns go from 2 to 3 and media columns go from 3 to 2, with each change firing
        // onLayoutChanged once, for a total of 2.
        click(activity, R.id.tv_column_folder_plus);
        click(activity, R.id.tv_column_media_sub);
        assertEquals("3", text(activity, R.id.tv_column_folder));
        assertEquals("2", text(activity, R.id.tv_column_media));
        assertEquals(3, PrefUtils.getInstance().get(PrefKeys.SPAN_COUNT, 2));
        // A freshly constructed repository also reports 2, so the value was stored and not only
        // held in memory.
        assertEquals(2, new MediaRepository().getGridColumns());
        assertEquals(2, refreshes);
    }

    @Test
    public void cacheSizeShownAndClearEmptiesIt() throws Exception {
        File http = new File(app.getExternalCacheDir(), "http");
        File image = new File(app.getCacheDir(), "image");
        http.mkdirs();
        image.mkdirs();
        // 1 << 20 is 1048576 bytes, so the two files total 2 MiB, shown as "2.000MB".
        Files.write(new File(http, "x").toPath(), new byte[1 << 20]);
        Files.write(new File(image, "y").toPath(), new byte[1 << 20]);
        SettingActivity activity = launch(SettingActivity.class);
        assertEquals("2.000MB", text(activity, R.id.tv_cache_size));
        click(activity, R.id.rl_clear);
        press(dialog("确认清理？"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0.000B", text(activity, R.id.tv_cache_size));
        // Clearing removes the whole http directory but only the file inside the image directory.
        assertFalse(http.exists() || new File(image, "y").exists());
    }

    @Test
    public void newerVersionDownloadsApk() throws Exception {
        File old = new File(app.getExternalFilesDir("apk"), "new.apk");
        // A stale APK left at the download destination must be deleted before the new request is
        // made.
        Files.write(old.toPath(), new byte[8]);
        ShadowDownloadManager.ShadowRequest request = download();
        assertFalse(old.exists());
        assertEquals(server.url("/app.apk").toString(), request.getUri().toString());
        // The request downloads to the same file the stale APK occupied.
        assertEquals(Uri.fromFile(old), request.getDestination());
        assertEquals("开始下载。。。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        SettingActivity activity = launch(SettingActivity.class);
        // Rows and screens pair by index. The exclude and hidden rows both open
        // ExcludeFolderActivity.
        int[] rows = {R.id.rl_theme, R.id.rl_about, R.id.rl_switch, R.id.rl_parser, R.id.rl_exclude, R.id.rl_hidden, R.id.rl_recycle};
        Class<?>[] screens = {ThemeActivity.class, AboutActivity.class, SwitchActivity.class, ParserFilterActivity.class,
                ExcludeFolderActivity.class, ExcludeFolderActivity.class, RecycleBinActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(activity, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void lightThemeReTintsOpenSettingsRows() {
        SettingActivity settings = launch(SettingActivity.class);
        // The light switch on a separate ThemeActivity recolours the settings rows that are
        // already open.
        click(launch(ThemeActivity.class), R.id.lightSwitch);
        assertTrue(PrefUtils.getInstance().get("theme_is_light", false));
        View row = settings.findViewById(R.id.rl_theme);
        assertEquals(app.getColor(R.color.bg_item_light), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(app.getColor(R.color.text_color_light), ((TextView) ((ViewGroup) row).getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void switchesSaveWhatTheirReadersSee() throws Exception {
        SwitchActivity activity = launch(SwitchActivity.class);
        int[] ids = {R.id.bottomDetailSwitch, R.id.bottomBarSwitch, R.id.floatMenuSwitch, R.id.navBarSwitch, R.id.deleteAlertSwitch,
                R.id.cropThumbnailsSwitch, R.id.folderLayerSwitch, R.id.parserSwitch, R.id.animationSwitch, R.id.clickTurningSwitch};
        // Each switch's prior state is recorded so the expected saved value is its inverse.
        boolean[] was = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            was[i] = ((SwitchCompat) activity.findViewById(ids[i])).isChecked();
            click(activity, ids[i]);
            // Index 1, the bottom-bar switch, warns that it only applies after the process fully
            // exits.
            if (i == 1) assertEquals("完全退出（杀死进程）后生效", ShadowToast.getTextOfLatestToast());
        }
        MediaRepository live = MediaRepository.getInstance(), restarted = new MediaRepository();
        for (MediaRepository repo : Arrays.asList(live, restarted)) {
            boolean[] now = {repo.isBottomDetailEnabled(), repo.isBottomBarEnabled(), repo.isFloatMenuEnabled(), ThemeManager.isNavigationBarTinted(activity),
                    repo.isDeleteAlertEnabled(), repo.isCropThumbnailsEnabled(), repo.isFolderLayerEnabled(), repo.isParserEnabled(), repo.isTransitionEnabled(), repo.isClickHelperEnabled()};
            // Every value must be the inverse of its prior state. The exception is index 1 on the
            // live repository, which keeps the old value, as XOR with true restores was[i]; the
            // restarted repository sees the new one.
            for (int i = 0; i < ids.length; i++) assertEquals("switch " + i, !was[i] ^ (repo == live && i == 1), now[i]);
        }

        SwitchCompat support = activity.findViewById(R.id.supportSwitch);
        click(support);
        // Turning the switch on requires two confirmations before it checks and saves NO_DONATION
        // as true.
        press(dialog("坚决不给作者捐赠一分钱！！！"), DialogInterface.BUTTON_POSITIVE);
        press(dialog("居然真有人打开这个开关，让我好伤心（sad）!!!"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(support.isChecked() && PrefUtils.getInstance().get(PrefKeys.NO_DONATION, false));
        // Unchecking shows no dialog, and the second click starts the prompt again.
        click(support);
        click(support);
        // The negative button opens AboutActivity and leaves the switch off and the pref false.
        press(dialog("坚决不给作者捐赠一分钱！！！"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(support.isChecked() || PrefUtils.getInstance().get(PrefKeys.NO_DONATION, true));
        click(support);
        // Cancelling the dialog also leaves the switch off.
        dialog("坚决不给作者捐赠一分钱！！！").cancel();
        Fixtures.settle();
        assertFalse(support.isChecked() || PrefUtils.getInstance().get(PrefKeys.NO_DONATION, true));

        // A layered card that moves on to a smaller folder before its previews arrive shows none of the old folder's.
        live.setFolderLayerEnabled(true);
        Media big = new Media(), small = new Media();
        for (String name : new String[]{"a", "b", "c"}) {
            Media item = new Media();
            item.setPath(Fixtures.image("DCIM/L/" + name + ".jpg", Color.RED).getPath());
            big.getSubs().add(item);
        }
        // small shares the first two of big's three items.
        small.getSubs().addAll(big.getSubs().subList(0, 2));
        MediaFolderAdapter cards = new MediaFolderAdapter();
        cards.setFolderKey("folder");
        cards.setNewData(Arrays.asList(big, small));
        BaseViewHolder card = cards.onCreateViewHolder(new FrameLayout(activity), 1);
        // Binding one holder to position 0 and then 1 before settling mirrors a recycled card
        // whose earlier previews are still loading.
        cards.onBindViewHolder(card, 0);
        cards.onBindViewHolder(card, 1);
        Fixtures.settle();
        // The image view is expected to hold a BitmapDrawable with no bitmap.
        assertNull(((BitmapDrawable) ((ImageView) card.itemView.findViewById(R.id.iv_img)).getDrawable()).getBitmap());
    }

    @Test
    public void pickerReturnsPickedImageWithReadGrant() throws Exception {
        Fixtures.scan(Fixtures.image("DCIM/Pick/a.jpg", Color.RED), Fixtures.file("Movies/Clip/v.mp4", new byte[2048]));
        Intent get = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        // An image GET_CONTENT intent resolves to the folder picker.
        assertEquals(PickMediaFolderActivity.class.getName(), app.getPackageManager().resolveActivity(get, 0).activityInfo.name);
        PickMediaFolderActivity folders = launch(PickMediaFolderActivity.class, get);
        RecyclerView grid = folders.findViewById(R.id.rv_media);
        // With an image type, the video-only Clip folder is left out.
        assertFalse(Fixtures.texts(grid).contains("Clip"));
        MediaRepository picker = MediaStoreRepository.getInstance();
        String pin = picker.getFolderList(false).get(0).getFolderid();
        picker.pinFolder(pin);
        // Pinning the same folder twice still leaves a single entry, so repeat pins add no
        // duplicate.
        picker.pinFolder(pin);
        Fixtures.settle();
        assertEquals(1, picker.getFolderList(true).size());
        click(row(grid, "Pick"));
        // Tapping a folder starts PickMediaActivity for a result. The test builds it from that
        // intent and forwards its result back by hand.
        Intent open = shadowOf(folders).getNextStartedActivityForResult().intent;
        PickMediaActivity pick = launch(PickMediaActivity.class, open);
        click(((RecyclerView) pick.findViewById(R.id.rv_media)).getChildAt(0));
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        shadowOf(folders).receiveResult(open, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        Intent result = shadowOf(folders).getResultIntent();
        assertTrue(folders.isFinishing());
        assertEquals("content://com.belrinix.piccool.fileprovider/external/DCIM/Pick/a.jpg", result.getDataString());
        // The result carries a file-provider content URI and exactly the read-grant flag.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, result.getFlags());
        // A video ACTION_PICK shows only the video folder.
        List<String> videos = Fixtures.texts(launch(PickMediaFolderActivity.class, new Intent(Intent.ACTION_PICK).setType("video/*")).findViewById(R.id.rv_media));
        assertTrue(videos.contains("Clip") && !videos.contains("Pick"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("external.db").getPath(), null, 0);
        // Renaming the media table makes the picker's queries fail. The screen must still open,
        // and a pull after restoring the table brings Pick back.
        db.execSQL("ALTER TABLE files RENAME TO gone");
        grid = launch(PickMediaFolderActivity.class, get).findViewById(R.id.rv_media);
        db.execSQL("ALTER TABLE gone RENAME TO files");
        Fixtures.pull(grid);
        assertTrue(Fixtures.texts(grid).contains("Pick"));
        Fixtures.scan(Fixtures.image("DCIM/New/b.jpg", Color.BLUE));
        // A pull that fails after a new scan must not stop the next successful pull from showing
        // the new folder.
        db.execSQL("ALTER TABLE files RENAME TO gone");
        Fixtures.pull(grid);
        db.execSQL("ALTER TABLE gone RENAME TO files");
        Fixtures.pull(grid);
        assertTrue(Fixtures.texts(grid).contains("New"));
    }

    @Test
    public void finishedDownloadStartsInstaller() {
        ShadowDownloadManager.ShadowRequest request = download();
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId());
        app.sendBroadcast(done);
        Fixtures.settle();
        // Without install permission, completion opens the unknown-sources settings for this
        // package and shows a toast.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals("没有安装权限", ShadowToast.getTextOfLatestToast());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        app.sendBroadcast(done);
        Fixtures.settle();
        // Once installs are allowed, the same broadcast starts ACTION_VIEW on the APK through the
        // file provider with read access granted.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.belrinix.piccool.fileprovider/apk/new.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[]{request.getId()}));
        Fixtures.settle();
        // Clicking the download notification opens the same APK URI.
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void responsesCachedAnHourAndServedOffline() {
        server.enqueue(new MockResponse().setBody("thanks"));
        // The first launch uses the only queued response. Later launches, including one with no
        // active network, must come from the HTTP cache.
        launch(AboutActivity.class);
        assertEquals("thanks", text(launch(AboutActivity.class), R.id.tv_support));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("thanks", text(launch(AboutActivity.class), R.id.tv_support));
        // One request in total proves the later launches never reached the server.
        assertEquals(1, server.getRequestCount());
        assertTrue(new File(app.getExternalCacheDir(), "http").list().length > 1);
    }

    @Test
    public void aboutShowsVersionAndSupportText() throws Exception {
        server.enqueue(new MockResponse().setBody("感谢支持"));
        AboutActivity about = launch(AboutActivity.class);
        // The support text is fetched from the mock server at this path.
        assertEquals("/sample-dev/PicCoolData/master/support.txt", server.takeRequest().getPath());
        // The decor view shows the title, the version line and the fetched text, in that order.
        assertEquals(Arrays.asList("关于", "版本 1.0 (1)", "感谢支持"),
                Fixtures.texts(about.getWindow().getDecorView()));
    }

    @Test
    public void themeColourSavedAndReachesOpenScreensAndLabelsFollowLightOrDark() {
        SettingActivity settings = launch(SettingActivity.class);
        // Under the default theme, switch labels are light, with luminance above 0.5.
        assertTrue(Color.luminance(((TextView) launch(SwitchActivity.class).findViewById(R.id.bottomDetailSwitch)).getCurrentTextColor()) > 0.5f);
        ThemeActivity theme = launch(ThemeActivity.class);
        // The third swatch saves its colour and recolours the app bar of the settings screen that
        // is already open.
        click(((ViewGroup) theme.findViewById(R.id.ll_colors)).getChildAt(2));
        assertEquals(0xFF2196F3, PrefUtils.getInstance().get("theme_primary_color", 0));
        assertEquals(0xFF2196F3, ((ColorDrawable) settings.findViewById(R.id.app_bar).getBackground()).getColor());
        click(theme, R.id.lightSwitch);
        // After switching to the light theme, newly opened labels are dark.
        assertTrue(Color.luminance(((TextView) launch(SwitchActivity.class).findViewById(R.id.bottomDetailSwitch)).getCurrentTextColor()) < 0.5f);
    }

    @Test
    public void excludedFolderLeavesListAndComesBackWhenRemoved() throws Exception {
        File skipped = Fixtures.image("Pictures/Skip/b.jpg", Color.BLUE);
        Fixtures.scan(Fixtures.image("DCIM/Keep/a.jpg", Color.RED), skipped);
        assertTrue(albums().containsAll(Arrays.asList("Keep", "Skip")));
        ExcludeFolderActivity activity = launch(ExcludeFolderActivity.class);
        click(activity, R.id.btn_add);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing Skip in the add dialog and confirming excludes its directory, which removes it
        // from the folder list.
        click(row(picker.findViewById(R.id.rv_folder), "Skip"));
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Keep"), albums());
        String path = skipped.getParent();
        ListView list = activity.findViewById(R.id.lv_folder);
        assertTrue(Fixtures.texts(list).contains(path));
        // The repository's index is used as the list position, on the assumption that the rows
        // follow getExcludedDirs order.
        list.performItemClick(null, MediaRepository.getInstance().getExcludedDirs().indexOf(path), 0);
        press(dialog("不再排除 " + path + " ？"), DialogInterface.BUTTON_POSITIVE);
        // Removing the exclusion brings Skip back and drops its path from the list.
        assertTrue(albums().containsAll(Arrays.asList("Keep", "Skip")));
        assertFalse(Fixtures.texts(list).contains(path));
    }

    @Test
    public void versionCheckFailureAndEqualVersionAreLatestAndColumnsStopAtOne() {
        // A 500 reply is reported the same way as an up-to-date version.
        server.enqueue(new MockResponse().setResponseCode(500));
        click(launch(SettingActivity.class), R.id.rl_update);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        // Resetting ensures the next toast check sees a new toast, not the first one.
        ShadowToast.reset();
        SettingActivity activity = settingsWithVersion(AppUtils.getVersionCode());
        click(activity, R.id.rl_update);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        // An equal version code opens no download prompt.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // Three decrements from 2 and 3 both stop at 1 rather than going lower.
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.tv_column_folder_sub);
            click(activity, R.id.tv_column_media_sub);
        }
        assertEquals("1", text(activity, R.id.tv_column_folder));
        assertEquals("1", text(activity, R.id.tv_column_media));
        assertEquals(1, PrefUtils.getInstance().get(PrefKeys.FOLDER_COLUMNS, 2));
        assertEquals(1, MediaRepository.getInstance().getGridColumns());
    }
}
