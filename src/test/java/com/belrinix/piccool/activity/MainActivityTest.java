/*
 * Drives the main screen under Robolectric against a small media library that library() writes to
 * external storage and indexes with Fixtures.scan. Tests cover the folder, moment and all-media
 * grids, multi-select edit state, toolbar menu actions and the dialogs they open. launch() saves
 * the home page preference, builds the activity from the package's launch intent and returns the
 * grid of the visible fragment. The helpers tap, hold, back, menu, choose and drag each perform
 * one UI action and then call Fixtures.settle, so later assertions see the refreshed views. The
 * shared activity field is reassigned when a test follows a started intent into MediaActivity, and
 * every helper after that acts on the new screen.
 */
package com.belrinix.piccool.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toolbar;

import com.belrinix.piccool.Fixtures;
import com.belrinix.piccool.R;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.base.BaseConstants.PrefKeys;
import com.belrinix.piccool.base.EditAbleActivity;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.data.StorageHolder;
import com.belrinix.piccool.data.entity.Folder;
import com.belrinix.piccool.util.DateFormatUtils;
import com.common.android.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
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
public class MainActivityTest {
    /**
     * DAY is one day in milliseconds. NOON is a fixed epoch-millisecond base that library()
     * offsets by whole days, so each fixture date is distinct in the moment grid.
     */
    private static final long DAY = 86400000L, NOON = 1699963200000L;
    /**
     * Holds the screen under test. launch() sets it, and tests replace it with a MediaActivity
     * built from a captured intent, so back, menu and shown then act on that screen.
     */
    private EditAbleActivity activity;

    /** Camera: IMG_0, IMG_1 (day 2), VID_0 (day 1); Trip: trip_0 (day 0). */
    private static void library() throws Exception {
        // Three Camera entries and one Trip entry give the folder grid its counts of 3 and 1. The
        // video is written as plain bytes rather than an image.
        File[] files = {Fixtures.image("DCIM/Camera/IMG_0.jpg", Color.RED), Fixtures.image("DCIM/Camera/IMG_1.jpg", Color.BLUE),
                Fixtures.file("DCIM/Camera/VID_0.mp4", new byte[2048]), Fixtures.image("Pictures/Trip/trip_0.jpg", Color.GREEN)};
        // These times pair with files by index. IMG_0 is one hour later than IMG_1 on day 2, so
        // newest-first order is IMG_0, IMG_1, VID_0 (day 1), trip_0 (day 0), and the moment grid
        // groups them as 2, 1, 1.
        long[] times = {NOON + 2 * DAY + 3600000L, NOON + 2 * DAY, NOON + DAY, NOON};
        for (int i = 0; i < files.length; i++) files[i].setLastModified(times[i]);
        Fixtures.scan(files);
        // Fixes the folder sort order so the grid starts as Camera then Trip, as the tests assert.
        // dragReordersFoldersAndLongPressSelects overrides this with -1 before launching.
        MediaRepository.getInstance().setSortOrder(13, false);
    }

    private static String root() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The home page is saved before the activity is built, so the screen opens on that tab. The
     * tests use 0 for all media, 1 for folders and 2 for moments, as their assertions show.
     */
    private RecyclerView launch(int homePage) {
        PrefUtils.getInstance().put(PrefKeys.HOME_PAGE, homePage);
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Fixtures.settle();
        return grid();
    }

    private RecyclerView grid() {
        // Takes the first visible fragment, so after a tab switch this returns the newly shown
        // page's grid. get() throws if no fragment is visible.
        View page = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f.isVisible()).findFirst().get().getView();
        return page.findViewById(R.id.rv_media);
    }

    private View child(RecyclerView grid, String text) {
        // Only children currently laid out are searched. Returning null lets
        // hideAndExcludeSelectedFolders assert that a folder has vanished.
        for (int i = 0; i < grid.getChildCount(); i++) if (Fixtures.texts(grid.getChildAt(i)).contains(text)) return grid.getChildAt(i);
        return null;
    }

    private List<String> paths(RecyclerView grid) {
        List<String> paths = new ArrayList<>();
        // Each thumbnail's transition name is an absolute path. Cutting off root().length()
        // characters leaves a form such as "/DCIM/Camera/IMG_0.jpg".
        for (int i = 0; i < grid.getChildCount(); i++) paths.add(grid.getChildAt(i).findViewById(R.id.iv_img).getTransitionName().substring(root().length()));
        return paths;
    }

    private static void tap(View view) {
        // Each action helper settles afterwards, so posted work such as adapter refreshes and
        // dialog creation finishes before the next assertion.
        view.performClick();
        Fixtures.settle();
    }

    private static void hold(View view) {
        view.performLongClick();
        Fixtures.settle();
    }

    private void back() {
        activity.onBackPressed();
        Fixtures.settle();
    }

    private void menu(int id) {
        // Runs the item's action as if it were picked from the toolbar, including items that sit
        // in the overflow.
        menu().performIdentifierAction(id, 0);
        Fixtures.settle();
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private List<String> shown() {
        Menu menu = menu();
        List<String> titles = new ArrayList<>();
        // Only visible items are collected, so the list shows which actions the current edit state
        // exposes.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    private AlertDialog dialog() {
        // Whatever dialog was shown last, cast to AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the row at index in the latest dialog's list, as picking a sort or filter option
     * would.
     */
    private void choose(int index) {
        ((ListView) shadowOf(dialog()).getView()).performItemClick(null, index, index);
        Fixtures.settle();
    }

    private void press(int button) {
        tap(dialog().getButton(button));
    }

    /** Long-presses item from and, unless it is to, drags it over item to and drops it there. */
    private static void drag(RecyclerView grid, int from, int to) {
        // All events share one timestamp. The one-second idle after ACTION_DOWN lets the
        // long-press timeout fire before any move arrives.
        long t = SystemClock.uptimeMillis();
        View held = grid.getChildAt(from), target = grid.getChildAt(to);
        // The drop point is the centre of the target child.
        float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, held.getLeft() + held.getWidth() / 2f, held.getTop() + held.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // When from equals to, i starts at 3, so no moves are sent and the gesture becomes a long
        // press released in place. Otherwise three moves to the target's centre are sent.
        for (int i = from == to ? 3 : 0; i < 3; i++) grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        Fixtures.settle();
    }

    @Test
    public void launcherShowsHomePageAndOpensFolderAndItem() throws Exception {
        library();
        RecyclerView grid = launch(1);
        // Each folder contributes two texts, its name and its media count.
        assertEquals(Arrays.asList("Camera", "3个媒体", "Trip", "1个媒体"), Fixtures.texts(grid));
        tap(child(grid, "Camera"));
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), folder.getComponent().getClassName());
        // Reassigning activity here makes paths, tap and the intent checks below act on the folder
        // screen.
        activity = Robolectric.buildActivity(MediaActivity.class, folder).setup().get();
        Fixtures.settle();
        assertEquals("Camera", activity.getTitle().toString());
        RecyclerView items = activity.findViewById(R.id.rv_media);
        assertEquals(Arrays.asList("/DCIM/Camera/IMG_0.jpg", "/DCIM/Camera/IMG_1.jpg", "/DCIM/Camera/VID_0.mp4"), paths(items));
        tap(items.getChildAt(1));
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("folder", gallery.getStringExtra(GalleryActivity.TYPE_KEY));
        // The gallery intent carries the same folder key that MediaActivity received, and index 1
        // for the second item tapped.
        assertEquals(folder.getStringExtra(GalleryActivity.FOLDER_KEY), gallery.getStringExtra(GalleryActivity.FOLDER_KEY));
        assertEquals(1, gallery.getIntExtra(GalleryActivity.INDEX_KEY, -1));
    }

    @Test
    public void albumAndMomentGridsShowNamesAndCounts() throws Exception {
        library();
        RecyclerView grid = launch(2);
        // The moment grid is newest first: two items on day 2, then one each on day 1 and day 0,
        // each labelled with its formatted date.
        assertEquals(Arrays.asList(DateFormatUtils.formatDate(NOON + 2 * DAY), "2个媒体", DateFormatUtils.formatDate(NOON + DAY), "1个媒体",
                DateFormatUtils.formatDate(NOON), "1个媒体"), Fixtures.texts(grid));
        tap(activity.findViewById(R.id.tab_folder));
        assertEquals(Arrays.asList("Camera", "3个媒体", "Trip", "1个媒体"), Fixtures.texts(grid()));
        tap(activity.findViewById(R.id.tab_time));
        // After all fixture files are deleted, a pull must empty the moment grid and also the
        // cached time-folder table.
        for (File f : new File(root(), "DCIM/Camera").listFiles()) f.delete();
        new File(root(), "Pictures/Trip/trip_0.jpg").delete();
        Fixtures.pull(grid());
        assertEquals(0, grid().getChildCount());
        assertTrue(App.getDaoSession().getCachedTimeFolderDao().loadAll().isEmpty());
    }

    @Test
    public void pullToRefreshShowsNewFolder() throws Exception {
        library();
        RecyclerView grid = launch(1);
        Fixtures.scan(Fixtures.image("Pictures/New/n.jpg", Color.CYAN));
        // The new file is indexed, but the grid still shows 2 folders until the pull refreshes it
        // to 3.
        assertEquals(2, grid.getChildCount());
        Fixtures.pull(grid);
        assertEquals(3, grid.getChildCount());
        assertTrue(Fixtures.texts(grid).contains("New"));
    }

    @Test
    public void multiSelectFolders() throws Exception {
        library();
        RecyclerView grid = launch(1);
        hold(child(grid, "Camera"));
        // A long press enters edit state 2, selects the folder and shows the selection count in
        // the title.
        assertEquals(2, activity.getEditState());
        assertEquals("已选择1", activity.getTitle().toString());
        assertEquals(View.VISIBLE, child(grid, "Camera").findViewById(R.id.iv_select).getVisibility());
        tap(child(grid, "Trip"));
        assertEquals("已选择2", activity.getTitle().toString());
        // Back only leaves edit state: the selection marks hide, the title returns and the
        // activity keeps running.
        back();
        assertEquals(0, activity.getEditState());
        assertEquals("PicCool", activity.getTitle().toString());
        assertEquals(View.GONE, child(grid, "Camera").findViewById(R.id.iv_select).getVisibility());
        assertFalse(activity.isFinishing());
        tap(child(grid, "Trip"));
        assertEquals(MediaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu(R.id.menu_item_order);
        // Index 0 saves sort order -1 (see sortFolderGridAndAlbums), the order that
        // dragReordersFoldersAndLongPressSelects starts from.
        choose(0);
        List<String> before = Fixtures.texts(grid);
        drag(grid, 0, 1);
        assertEquals(0, activity.getEditState());
        // Dragging Camera onto Trip swaps the two name/count pairs, and the drag does not enter
        // edit state.
        assertEquals(Arrays.asList(before.get(2), before.get(3), before.get(0), before.get(1)), Fixtures.texts(grid));
    }

    @Test
    public void dragReordersFoldersAndLongPressSelects() throws Exception {
        library();
        MediaRepository.getInstance().setSortOrder(-1, false);
        RecyclerView grid = launch(1);
        List<String> before = Fixtures.texts(grid);
        List<String> ids = new ArrayList<>();
        // Folder ids are captured before the drag so the saved order can be checked afterwards.
        for (int i = 0; i < 2; i++) ids.add(MediaRepository.getInstance().getFolderList(false).get(i).getFolderid());
        drag(grid, 0, 1);
        assertEquals(Arrays.asList(before.get(2), before.get(3), before.get(0), before.get(1)), Fixtures.texts(grid));
        // The saved order joins ids with SEPARATOR, and the dragged folder is now second.
        assertEquals(ids.get(1) + MediaRepository.SEPARATOR + ids.get(0), PrefUtils.getInstance().get(PrefKeys.FOLDER_ORDER, ""));
        assertEquals(0, activity.getEditState());
        // A drag onto itself is a plain long press, which selects the folder.
        drag(grid, 0, 0);
        assertEquals(2, activity.getEditState());
        assertEquals("已选择1", activity.getTitle().toString());
        back();
        menu(R.id.menu_item_order);
        // Under another sort order, a long press still selects.
        choose(5);
        hold(child(grid, "Trip"));
        assertEquals("已选择1", activity.getTitle().toString());
    }

    @Test
    public void deleteSelectedFoldersToBinOrForever() throws Exception {
        library();
        RecyclerView grid = launch(1);
        hold(child(grid, "Trip"));
        menu(R.id.menu_item_delete);
        // With default preferences, delete first asks for confirmation and names the number of
        // media.
        assertEquals("删除1个媒体？", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(root(), "Pictures/Trip/trip_0.jpg").exists());
        // The recycled file is kept under the recycle directory with its original name as a
        // prefix.
        String[] bin = new File(root(), "PicCool/.recycle").list((d, n) -> n.startsWith("trip_0.jpg_pc_bin_"));
        assertEquals(1, bin.length);
        assertEquals(Arrays.asList("Camera", "3个媒体"), Fixtures.texts(grid));
        hold(child(grid, "Camera"));
        menu(R.id.menu_item_delete);
        ((RadioButton) dialog().findViewById(R.id.rb_delete)).setChecked(true);
        ((CheckBox) dialog().findViewById(R.id.cb_no)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(root(), "DCIM/Camera/IMG_0.jpg").exists());
        assertEquals(2, new File(root(), "PicCool/.recycle").list().length);
        assertFalse(PrefUtils.getInstance().get(PrefKeys.DELETE_ALERT, true));
        assertFalse(PrefUtils.getInstance().get(PrefKeys.USE_RECYCLE_BIN, true));
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void hideAndExcludeSelectedFolders() throws Exception {
        library();
        // A third folder lets the second step exclude two folders at once.
        Fixtures.scan(Fixtures.image("Pictures/Other/o.jpg", Color.YELLOW));
        RecyclerView grid = launch(1);
        hold(child(grid, "Trip"));
        menu(R.id.menu_item_hide);
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("确认操作1个文件夹？"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Hiding writes a .nomedia file into the folder, and the folder leaves the grid.
        assertTrue(new File(root(), "Pictures/Trip/.nomedia").exists());
        assertNull(child(grid, "Trip"));
        hold(child(grid, "Camera"));
        tap(child(grid, "Other"));
        menu(R.id.menu_item_hide);
        // The neutral button adds every selected folder to EXCLUDED_DIRS.
        press(DialogInterface.BUTTON_NEUTRAL);
        String excluded = PrefUtils.getInstance().get(PrefKeys.EXCLUDED_DIRS, "");
        // The pref value is passed as the failure message so a failed check shows what was saved.
        assertTrue(excluded, excluded.contains(root() + "/DCIM/Camera") && excluded.contains(root() + "/Pictures/Other"));
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void pinAndUnpinFolder() throws Exception {
        library();
        RecyclerView grid = launch(1);
        hold(child(grid, "Trip"));
        menu(R.id.menu_item_pin);
        // Pinning moves Trip to the front and ends edit state. The pinned folder is marked inside
        // FOLDER_ORDER.
        assertEquals(Arrays.asList("Trip", "1个媒体", "Camera", "3个媒体"), Fixtures.texts(grid));
        assertEquals(0, activity.getEditState());
        assertTrue(PrefUtils.getInstance().get(PrefKeys.FOLDER_ORDER, "").contains("$piccool$Trip"));
        hold(child(grid, "Trip"));
        menu(R.id.menu_item_unpin);
        assertEquals(Arrays.asList("Camera", "3个媒体", "Trip", "1个媒体"), Fixtures.texts(grid));
    }

    @Test
    public void allMediaNewestFirstWithVideoBadge() throws Exception {
        library();
        RecyclerView grid = launch(0);
        // All media appear newest first across folders, in the order library() sets up.
        assertEquals(Arrays.asList("/DCIM/Camera/IMG_0.jpg", "/DCIM/Camera/IMG_1.jpg", "/DCIM/Camera/VID_0.mp4", "/Pictures/Trip/trip_0.jpg"), paths(grid));
        // Only index 2, VID_0.mp4, shows the video badge.
        for (int i = 0; i < 4; i++) assertEquals(i == 2 ? View.VISIBLE : View.GONE, grid.getChildAt(i).findViewById(R.id.icon_video).getVisibility());
    }

    @Test
    public void pullToRefreshMediaGrid() throws Exception {
        library();
        RecyclerView grid = launch(0);
        File added = Fixtures.image("Pictures/New/n.jpg", Color.CYAN);
        // Dated day 3, the added file is the newest, so after the pull it is first of 5.
        added.setLastModified(NOON + 3 * DAY);
        Fixtures.scan(added);
        Fixtures.pull(grid);
        assertEquals("/Pictures/New/n.jpg", paths(grid).get(0));
        assertEquals(5, grid.getChildCount());
    }

    @Test
    public void menuFollowsEditStateAndBackLeavesSelection() throws Exception {
        library();
        RecyclerView grid = launch(0);
        assertEquals(Arrays.asList("解析", "设置", "拍照", "排序", "筛选"), shown());
        hold(grid.getChildAt(0));
        // Edit state swaps the toolbar for selection actions.
        assertEquals(Arrays.asList("全选", "删除", "分享", "移动", "复制"), shown());
        back();
        assertEquals(Arrays.asList("解析", "设置", "拍照", "排序", "筛选"), shown());
        tap(activity.findViewById(R.id.tab_folder));
        grid = grid();
        hold(child(grid, "Trip"));
        assertEquals(Arrays.asList("全选", "删除", "隐藏/排除", "置顶", "取消置顶"), shown());
        tap(activity.findViewById(R.id.tab_time));
        // While in edit state, tapping the moment tab leaves the folder page showing.
        assertEquals(grid, grid());
        // In edit state a tap toggles selection, so this deselects Trip and leaves nothing
        // selected. Delete then shows a toast and no dialog.
        tap(child(grid, "Trip"));
        menu(R.id.menu_item_delete);
        assertEquals("请先选择", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        back();
        assertEquals(0, activity.getEditState());
        assertFalse(activity.isFinishing());
        // The first back leaves edit state and only the second finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraItemStartsImageCapture() throws Exception {
        launch(0);
        menu(R.id.menu_item_camera);
        // With no activity resolving the capture intent, a toast appears instead of a launch.
        assertEquals("没有相机应用", ShadowToast.getTextOfLatestToast());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        menu(R.id.menu_item_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void sortFolderGridAndAlbums() throws Exception {
        library();
        RecyclerView grid = launch(1);
        menu(R.id.menu_item_order);
        // The folder sort dialog offers 7 options, while the folder screen's dialog offers 6.
        assertEquals(7, ((ListView) shadowOf(dialog()).getView()).getCount());
        choose(5);
        // Index 5 is expected to save 12 and put Trip before Camera.
        assertEquals(12, PrefUtils.getInstance().get(PrefKeys.SORT_ORDER, 0));
        assertEquals(Arrays.asList("Trip", "1个媒体", "Camera", "3个媒体"), Fixtures.texts(grid));
        menu(R.id.menu_item_order);
        choose(0);
        assertEquals(-1, PrefUtils.getInstance().get(PrefKeys.SORT_ORDER, 0));
        tap(child(grid, "Camera"));
        activity = Robolectric.buildActivity(MediaActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Fixtures.settle();
        menu(R.id.menu_item_order);
        assertEquals(6, ((ListView) shadowOf(dialog()).getView()).getCount());
        choose(4);
        // Index 4 in MediaActivity reverses the Camera items and stores 12 as that folder's own
        // order type.
        assertEquals(Arrays.asList("/DCIM/Camera/VID_0.mp4", "/DCIM/Camera/IMG_1.jpg", "/DCIM/Camera/IMG_0.jpg"), paths(activity.findViewById(R.id.rv_media)));
        assertEquals(12, StorageHolder.getStorage().load(Folder.class, root() + "/DCIM/Camera").getOrderType());
    }

    @Test
    public void filterShowsOnlyImages() throws Exception {
        library();
        RecyclerView grid = launch(0);
        menu(R.id.menu_item_filter);
        choose(1);
        // Index 1 saves filter 1 and drops the video from the grid.
        assertEquals(Arrays.asList("/DCIM/Camera/IMG_0.jpg", "/DCIM/Camera/IMG_1.jpg", "/Pictures/Trip/trip_0.jpg"), paths(grid));
        assertEquals(1, PrefUtils.getInstance().get(PrefKeys.MEDIA_TYPE_FILTER, 0));
    }

    @Test
    public void columnCountAppliedLive() throws Exception {
        library();
        RecyclerView grid = launch(0);
        // The tolerance of 1 pixel absorbs integer rounding of width divided by columns.
        assertEquals(grid.getWidth() / 3, grid.getChildAt(0).getWidth(), 1);
        menu(R.id.menu_item_setting);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // Lowering the media column count on a separately built settings screen changes the live
        // grid's span from 3 to 2.
        tap(Robolectric.buildActivity(SettingActivity.class, settings).setup().get().findViewById(R.id.tv_column_media_sub));
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(grid.getWidth() / 2, grid.getChildAt(0).getWidth(), 1);
    }
}
