/*
 * Exercises the local media grids (main, folder and recycle bin) under Robolectric. It drives them
 * through long-click selection, toolbar menu taps, alert dialogs and the folder picker, then
 * checks the titles, grid contents and files on the emulated external storage. Fixture images are
 * written and scanned through Fixtures, an activity is launched and its grid cached, and every
 * helper that starts work calls Fixtures.settle so the following assertions see the finished
 * result. The static helpers always act on the latest shown dialog, so the dialog under test must
 * be the most recent one.
 */
package com.belrinix.piccool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toolbar;

import com.belrinix.piccool.Fixtures;
import com.belrinix.piccool.R;
import com.belrinix.piccool.activity.GalleryActivity;
import com.belrinix.piccool.activity.MainActivity;
import com.belrinix.piccool.activity.MediaActivity;
import com.belrinix.piccool.activity.RecycleBinActivity;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.view.DialogHelper;
import com.belrinix.piccool.view.FolderPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaActionsTest {
    /**
     * Both fields are set by launch, so every grid helper and assertion acts on the activity
     * launched most recently.
     */
    private Activity activity;
    private RecyclerView grid;

    /**
     * Writes count images named IMG_0 to IMG_{count-1} in DCIM/Camera, each with its own red
     * channel (40 * i), and scans them. Each file's modification time is one day earlier than the
     * one before it, so IMG_0 is the newest. The tests rely on that: selecting grid position 0
     * acts on IMG_0 (camera(3) gives reds 0, 40 and 80).
     */
    private File[] camera(int count) throws Exception {
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            files[i] = Fixtures.image("DCIM/Camera/IMG_" + i + ".jpg", Color.rgb(40 * i, 90, 200));
            // 86400000 ms is one day. The long literal keeps the product in long arithmetic.
            files[i].setLastModified(1700000000000L - i * 86400000L);
        }
        Fixtures.scan(files);
        return files;
    }

    /**
     * setup() takes the activity through create, start and resume. The settle step must run before
     * the lookup so the grid already holds its children.
     */
    private void launch(Class<? extends Activity> type, Intent intent) {
        activity = Robolectric.buildActivity(type, intent).setup().get();
        Fixtures.settle();
        grid = activity.findViewById(R.id.rv_media);
    }

    /**
     * Opens the folder view for the first entry of getFolderList(false). Callers expect that entry
     * to be DCIM/Camera, the only folder they have scanned images into.
     */
    private void cameraFolder() {
        launch(MediaActivity.class, new Intent().putExtra(GalleryActivity.TYPE_KEY, MediaFragment.FOLDER_MODE)
                .putExtra(GalleryActivity.FOLDER_KEY, MediaRepository.getInstance().getFolderList(false).get(0).getFolderid()));
    }

    private boolean menu(int id) {
        return menu(activity, id);
    }

    /** Taps the menu item when it is shown; tells whether it was. */
    static boolean menu(Activity activity, int id) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
        if (item.isVisible()) {
            activity.onOptionsItemSelected(item);
            Fixtures.settle();
        }
        return item.isVisible();
    }

    /**
     * Throws ClassCastException if the latest dialog is a plain Dialog rather than an AlertDialog.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        Fixtures.settle();
    }

    /**
     * Searches only the child views currently attached to the list, not the adapter's items, so an
     * entry scrolled out of view is reported as missing together with the visible texts.
     */
    static View entry(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Fixtures.texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError(name + " not in " + Fixtures.texts(list));
    }

    static void click(RecyclerView list, String name) {
        entry(list, name).performClick();
        Fixtures.settle();
    }

    /** Goes through the folder picker by entry names from the root and confirms. */
    static void pick(String... names) {
        RecyclerView list = dialog().findViewById(R.id.rv_folder);
        for (String name : names) click(list, name);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * The first position is long-clicked to enter selection mode, and the rest are plain clicks
     * that toggle. Positions index attached child views, and at least one position must be given.
     */
    private void select(int... positions) {
        grid.getChildAt(positions[0]).performLongClick();
        for (int i = 1; i < positions.length; i++) grid.getChildAt(positions[i]).performClick();
    }

    private String title() {
        return activity.getTitle().toString();
    }

    static File file(String relative) {
        return new File(Environment.getExternalStorageDirectory(), relative);
    }

    /**
     * Sorted because File.list returns no defined order. This throws NullPointerException if the
     * directory does not exist.
     */
    private static String[] names(String dir) {
        String[] names = file(dir).list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void multiSelectMedia() throws Exception {
        camera(4);
        launch(MainActivity.class, null);
        assertEquals(4, grid.getChildCount());
        grid.getChildAt(0).performLongClick();
        assertEquals("已选择1", title());
        View over = grid.getChildAt(2);
        long t = SystemClock.uptimeMillis();
        // A move and then an up event over child 2 (offset 5 px inside its bounds) drag-select
        // from the first pick to that item, so child 1 is selected as well and the count reaches
        // 3.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, over.getLeft() + 5, over.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, over.getLeft() + 5, over.getTop() + 5, 0));
        assertEquals("已选择3", title());
        Fixtures.settle();
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.iv_select).getVisibility());
        // A click on an already selected item deselects it: 3 becomes 2.
        grid.getChildAt(2).performClick();
        assertEquals("已选择2", title());
        // Select-all toggles: from 2 of 4 it selects all 4, and a second tap clears all of them.
        menu(R.id.menu_item_select_all);
        assertEquals("已选择4", title());
        menu(R.id.menu_item_select_all);
        assertEquals("已选择0", title());
        grid.getChildAt(3).performClick();
        // Back while in selection mode only leaves selection mode instead of finishing the
        // activity, which also hides select-all.
        activity.onBackPressed();
        Fixtures.settle();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, grid.getChildAt(3).findViewById(R.id.iv_select).getVisibility());
        assertFalse(menu(R.id.menu_item_select_all));
    }

    @Test
    public void shareSelectedMedia() throws Exception {
        camera(2);
        launch(MainActivity.class, null);
        select(0);
        menu(R.id.menu_item_share);
        // The started activity is a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.belrinix.piccool.fileprovider/external/DCIM/Camera/IMG_0.jpg", uri.toString());
        // A single item yields ACTION_SEND with one stream URI, and two items yield
        // ACTION_SEND_MULTIPLE with a list of two.
        select(0, 1);
        menu(R.id.menu_item_share);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void deleteSelectedMedia() throws Exception {
        File[] files = camera(3);
        launch(MainActivity.class, null);
        select(0);
        menu(R.id.menu_item_delete);
        assertEquals("删除1个媒体？", shadowOf(dialog()).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(files[0].exists());
        // Deleting into the bin renames the file with a _pc_bin_ suffix. It sits at index 1
        // because the sorted listing holds one other entry that sorts before it.
        assertTrue(names("PicCool/.recycle")[1].startsWith("IMG_0.jpg_pc_bin_"));
        assertEquals(2, grid.getChildCount());

        select(0);
        menu(R.id.menu_item_delete);
        // rb_delete picks permanent deletion, so the bin count stays at 2. After cb_no is ticked,
        // the next delete shows no new dialog.
        dialog().findViewById(R.id.rb_delete).performClick();
        dialog().findViewById(R.id.cb_no).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(files[1].exists());
        assertEquals(2, names("PicCool/.recycle").length);

        Dialog last = dialog();
        select(0);
        menu(R.id.menu_item_delete);
        // No new dialog appeared, yet the file is gone: the choice made with cb_no applies without
        // asking.
        assertSame(last, dialog());
        assertFalse(files[2].exists());
        assertEquals(0, grid.getChildCount());

        File[] twins = new File[4];
        for (int i = 0; i < 4; i++) twins[i] = Fixtures.image("DCIM/Phone" + i + "/IMG_0001.jpg", Color.RED);
        Fixtures.scan(twins);
        // The bin is switched back on, and four same-named files from different folders must each
        // get a distinct bin name, giving four matches for the prefix.
        MediaRepository.getInstance().setUseRecycleBin(true);
        Fixtures.pull(grid);
        select(0, 1, 2, 3);
        menu(R.id.menu_item_delete);
        for (File twin : twins) assertFalse(twin.exists());
        assertEquals(4, file("PicCool/.recycle").list((dir, n) -> n.startsWith("IMG_0001.jpg_pc_bin_")).length);
    }

    @Test
    public void moveSelectedMediaToFolder() throws Exception {
        File[] files = camera(2);
        file("Pictures/Target").mkdirs();
        cameraFolder();
        select(0);
        menu(R.id.menu_item_move);
        pick("Pictures", "Target");
        assertFalse(files[0].exists());
        assertTrue(file("Pictures/Target/IMG_0.jpg").exists());
        assertEquals(1, grid.getChildCount());
        // An edit state of 0 means selection mode has been left after the move.
        assertEquals(0, ((MediaActivity) activity).getEditState());
    }

    @Test
    public void copySelectedMediaIntoSameFolder() throws Exception {
        File[] files = camera(2);
        cameraFolder();
        select(1);
        menu(R.id.menu_item_copy);
        pick("Camera");
        assertTrue(files[1].exists());
        // A copy into its own folder gets -piccool before the extension, and the new copy joins
        // the grid (3 items).
        assertTrue(file("DCIM/Camera/IMG_1-piccool.jpg").exists());
        assertEquals(3, grid.getChildCount());
    }

    /** Clashing names get _piccool (each one in a batch its own, twins from two folders too; -piccool in the first item's folder, which takes the other folders' items too), a move into the items' own folder only leaves selection. */
    @Test
    public void moveAndCopyNameClashes() throws Exception {
        File[] files = camera(2);
        // Pre-existing files that the copied IMG_0 will clash with.
        Fixtures.file("Pictures/IMG_0.jpg", new byte[1]);
        Fixtures.file("Pictures/IMG_0_piccool.jpg", new byte[1]);
        cameraFolder();
        select(0, 1);
        menu(R.id.menu_item_copy);
        pick("Pictures");
        // IMG_0.jpg and IMG_0_piccool.jpg are taken, so _piccool is appended again, giving
        // IMG_0_piccool_piccool. In the sort, '.' comes before '_', which is why IMG_0.jpg comes
        // first.
        assertEquals("[IMG_0.jpg, IMG_0_piccool.jpg, IMG_0_piccool_piccool.jpg, IMG_1.jpg]", Arrays.toString(names("Pictures")));
        select(0);
        menu(R.id.menu_item_move);
        // Moving into the items' own folder leaves the file in place and only exits selection.
        pick("Camera");
        assertTrue(files[0].exists());
        assertEquals(0, ((MediaActivity) activity).getEditState());
        select(0, 1);
        menu(R.id.menu_item_move);
        pick("Pictures");
        // Both items now clash: IMG_0 gains a third _piccool and IMG_1 its first.
        assertEquals("[IMG_0.jpg, IMG_0_piccool.jpg, IMG_0_piccool_piccool.jpg, IMG_0_piccool_piccool_piccool.jpg, IMG_1.jpg, IMG_1_piccool.jpg]",
                Arrays.toString(names("Pictures")));
        assertEquals(0, names("DCIM/Camera").length);
        // Their modification times are later than the camera images', so they take grid positions
        // 0 and 1 in the main grid.
        File[] twins = {Fixtures.image("DCIM/A/IMG_9.jpg", Color.RED), Fixtures.image("DCIM/B/IMG_9.jpg", Color.BLUE)};
        for (File twin : twins) twin.setLastModified(1900000000000L);
        Fixtures.scan(twins);
        file("Twins").mkdirs();
        launch(MainActivity.class, null);
        Fixtures.pull(grid);
        select(0, 1);
        menu(R.id.menu_item_copy);
        pick("Twins");
        assertEquals("[IMG_9.jpg, IMG_9_piccool.jpg]", Arrays.toString(names("Twins")));
        File[] later = {Fixtures.image("DCIM/C/IMG_8.jpg", Color.RED), Fixtures.image("DCIM/D/IMG_8.jpg", Color.BLUE)};
        // D/IMG_8 is newer, so it is position 0, the first item, and D is also the target folder.
        later[0].setLastModified(1950000000000L);
        later[1].setLastModified(1960000000000L);
        Fixtures.scan(later);
        Fixtures.pull(grid);
        select(0, 1);
        menu(R.id.menu_item_copy);
        pick("DCIM", "D");
        // Both copies land in D in the -piccool form, stacked for the second. '-' sorts before
        // '.', so IMG_8.jpg comes last. C keeps only its original.
        assertEquals("[IMG_8-piccool-piccool.jpg, IMG_8-piccool.jpg, IMG_8.jpg]", Arrays.toString(names("DCIM/D")));
        assertEquals(1, names("DCIM/C").length);
    }

    /**
     * Plants two binned files straight into the bin folder. a.jpg is newer, so it is grid position
     * 0.
     */
    private void bin() throws Exception {
        Fixtures.image("PicCool/.recycle/a.jpg_pc_bin_1", Color.RED).setLastModified(1700000000000L);
        Fixtures.image("PicCool/.recycle/b.png_pc_bin_2", Color.BLUE).setLastModified(1600000000000L);
        launch(RecycleBinActivity.class, null);
    }

    @Test
    public void recycleBinListsDeletedMedia() throws Exception {
        bin();
        assertEquals("回收站", title());
        assertEquals(2, grid.getChildCount());
        // The || stops at the first true result. Because every call returns false here, all three
        // items are checked and none is tapped.
        assertFalse(menu(R.id.menu_item_camera) || menu(R.id.menu_item_filter) || menu(R.id.menu_item_order));
        select(0);
        assertFalse(menu(R.id.menu_item_copy));
        assertTrue(menu(R.id.menu_item_select_all));
    }

    @Test
    public void restoreFromRecycleBin() throws Exception {
        file("Pictures").mkdirs();
        bin();
        select(0);
        menu(R.id.menu_item_move);
        pick("Pictures");
        // Moving out of the bin drops the _pc_bin_ suffix and restores the original name.
        assertTrue(file("Pictures/a.jpg").exists());
        assertFalse(file("PicCool/.recycle/a.jpg_pc_bin_1").exists());
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void purgeRecycleBin() throws Exception {
        bin();
        select(0);
        menu(R.id.menu_item_select_all);
        menu(R.id.menu_item_delete);
        // Delete inside the bin asks for confirmation with the count and then removes the files
        // for good.
        assertEquals("确认清除2个媒体？", shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(file("PicCool/.recycle/a.jpg_pc_bin_1").exists() || file("PicCool/.recycle/b.png_pc_bin_2").exists());
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void folderPickerNavigatesCreatesAndReturnsPath() throws Exception {
        camera(1);
        launch(MainActivity.class, null);
        String[] chosen = new String[1];
        new FolderPickerDialog().show(activity, path -> chosen[0] = path);
        Fixtures.settle();
        AlertDialog picker = dialog();
        RecyclerView list = picker.findViewById(R.id.rv_folder);
        TextView path = picker.findViewById(R.id.tv_path);
        assertEquals("内部存储", path.getText().toString());
        // The root list shows the top-level DCIM and also the media folder Camera.
        assertTrue(Fixtures.texts(list).containsAll(Arrays.asList("Camera", "DCIM")));
        click(list, "DCIM");
        assertEquals("内部存储/DCIM", path.getText().toString());
        // Child 0 is the entry that goes back up one level.
        list.getChildAt(0).performClick();
        Fixtures.settle();
        assertEquals("内部存储", path.getText().toString());
        click(list, "DCIM");
        // The neutral button opens a name input. Confirming with an empty name keeps that input
        // open.
        press(AlertDialog.BUTTON_NEUTRAL);
        Dialog input = ShadowDialog.getLatestDialog();
        input.findViewById(R.id.confirm).performClick();
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.et_name)).setText("New");
        input.findViewById(R.id.confirm).performClick();
        Fixtures.settle();
        // The folder is created inside the current folder (DCIM), and the picker stays open.
        assertTrue(file("DCIM/New").isDirectory());
        assertTrue(picker.isShowing());
        click(list, "New");
        // After entering the new empty folder, the list no longer shows its name.
        assertFalse(Fixtures.texts(list).contains("New"));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        // The positive button returns the absolute path of the current folder to the callback.
        assertEquals(file("DCIM/New").getAbsolutePath(), chosen[0]);
    }

    @Test
    public void inputDialogReturnsText() throws Exception {
        launch(RecycleBinActivity.class, null);
        String[] typed = new String[1];
        new DialogHelper().showInputDialog(activity, "重命名", "a.jpg", text -> typed[0] = text);
        Dialog input = ShadowDialog.getLatestDialog();
        EditText name = input.findViewById(R.id.et_name);
        assertEquals("a.jpg", name.getText().toString());
        name.setText("b.jpg");
        input.findViewById(R.id.confirm).performClick();
        assertEquals("b.jpg", typed[0]);
        // Confirming passes the edited text to the callback and dismisses the input.
        assertFalse(input.isShowing());
    }
}
