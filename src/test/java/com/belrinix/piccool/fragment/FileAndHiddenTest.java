/*
 * Robolectric UI tests for MainActivity's file browser and hidden-folder tabs, driven through the
 * click, menu, press, dialog, entry and file helpers shared from MediaActionsTest. page builds the
 * activity once per test, switches tabs and points list at that fragment's rv_media; camera and
 * hidden lay out fixture folders and open the tab each test starts from. Tests then click rows,
 * run selection menus and dialogs, and check row texts, started intents, toasts and the files left
 * on disk.
 */
package com.belrinix.piccool.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.belrinix.piccool.Fixtures;
import com.belrinix.piccool.R;
import com.belrinix.piccool.activity.GalleryActivity;
import com.belrinix.piccool.activity.MainActivity;
import com.belrinix.piccool.activity.MediaActivity;
import com.belrinix.piccool.data.MediaRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.belrinix.piccool.fragment.MediaActionsTest.click;
import static com.belrinix.piccool.fragment.MediaActionsTest.dialog;
import static com.belrinix.piccool.fragment.MediaActionsTest.entry;
import static com.belrinix.piccool.fragment.MediaActionsTest.file;
import static com.belrinix.piccool.fragment.MediaActionsTest.menu;
import static com.belrinix.piccool.fragment.MediaActionsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileAndHiddenTest {
    /**
     * Built on the first page call and kept for the whole test, so later tab switches reuse it.
     */
    private MainActivity activity;
    /**
     * Re-read on each page call, since each tab has its own fragment and list.
     */
    private RecyclerView list;

    private void page(int tab, String tag) {
        if (activity == null) activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(tab).performClick();
        Fixtures.settle();
        // Fails with a NullPointerException when no fragment carries the tag.
        list = activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.rv_media);
    }

    private void camera() throws Exception {
        Fixtures.scan(Fixtures.image("DCIM/Camera/IMG_0.jpg", Color.RED), Fixtures.image("DCIM/Camera/IMG_1.png", Color.BLUE));
        Fixtures.file("DCIM/Camera/notes.txt", "n".getBytes());
        // Sub is an empty folder shown as a row; Skip is excluded just below and never appears.
        file("DCIM/Camera/Sub").mkdirs();
        file("DCIM/Camera/Skip").mkdirs();
        MediaRepository.getInstance().addExcludedDir(file("DCIM/Camera/Skip").getPath());
        // Ends inside DCIM/Camera, whose rows are the up entry labelled Camera, the media-count
        // header, Sub and notes.txt; the two images appear only through the header count.
        page(R.id.tab_file, FileFragment.TAG);
        click(list, "DCIM");
        click(list, "Camera");
    }

    private void hidden() throws Exception {
        Fixtures.scan(Fixtures.image("DCIM/Camera/IMG_0.jpg", Color.RED));
        Fixtures.image("Secret/a.jpg", Color.GREEN);
        Fixtures.image("Secret/b.jpg", Color.GRAY);
        // Secret is hidden by its .nomedia and .dot by its leading dot; neither is scanned, while
        // the Camera image is.
        Fixtures.file("Secret/.nomedia", new byte[0]);
        Fixtures.image(".dot/c.jpg", Color.CYAN);
        page(R.id.tab_hidden, HiddenFolderFragment.TAG);
    }

    @Test
    public void fileBrowserListsFoldersHeaderAndFiles() throws Exception {
        camera();
        assertEquals(Arrays.asList("Camera", "2个媒体", "Sub", "notes.txt"), Fixtures.texts(list));
        assertEquals(4, list.getChildCount());
    }

    @Test
    public void intoFolderAndBackRestoresScroll() throws Exception {
        // Fourteen folders, F10 to F23, make the root list long enough to scroll by 400.
        for (int i = 10; i < 24; i++) file("F" + i).mkdirs();
        file("F20/In").mkdirs();
        page(R.id.tab_file, FileFragment.TAG);
        list.scrollBy(0, 400);
        int offset = list.computeVerticalScrollOffset();
        assertTrue(offset > 0);
        click(list, "F20");
        assertEquals(Arrays.asList("In"), Fixtures.texts(list));
        click(list, "In");
        // Child 0 inside In is the up entry; clicking it returns to F20, whose only row text is
        // In.
        list.getChildAt(0).performClick();
        Fixtures.settle();
        assertEquals(Arrays.asList("In"), Fixtures.texts(list));
        activity.onBackPressed();
        Fixtures.settle();
        // Back from F20 to the root restores the scroll offset saved on the way in.
        assertEquals(offset, list.computeVerticalScrollOffset());
        assertFalse(activity.isFinishing());
        // At the root there is nothing to go up to, so back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void headerOpensFolderMedia() throws Exception {
        camera();
        // Child 1 is the header; it opens the folder's media in file mode.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaFragment.FILE_MODE, intent.getStringExtra(GalleryActivity.TYPE_KEY));
        assertEquals(file("DCIM/Camera").getPath(), intent.getStringExtra(GalleryActivity.FOLDER_KEY));
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
        Fixtures.settle();
        assertEquals(2, ((RecyclerView) media.findViewById(R.id.rv_media)).getChildCount());
        click(list, "Sub");
        // Building GalleryActivity from the same intent only checks that it starts.
        Robolectric.buildActivity(GalleryActivity.class, intent).setup();
    }

    @Test
    public void openPlainFileAs() throws Exception {
        camera();
        click(list, "notes.txt");
        ListView choices = (ListView) shadowOf(dialog()).getView();
        assertEquals("打开为", shadowOf(dialog()).getTitle().toString());
        // Choice 3 views the file as text, as the asserted type shows.
        choices.performItemClick(null, 3, 3);
        // The started activity wraps the view intent in EXTRA_INTENT, which carries a FileProvider
        // uri with read permission granted.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/*", view.getType());
        assertEquals(Uri.parse("content://com.belrinix.piccool.fileprovider/external/DCIM/Camera/notes.txt"), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteSelectedFilesAndFolders() throws Exception {
        camera();
        // A long click on Sub starts selection and a click on notes.txt adds it, giving two.
        list.getChildAt(2).performLongClick();
        list.getChildAt(3).performClick();
        assertEquals("已选择2", activity.getTitle().toString());
        menu(activity, R.id.menu_item_delete);
        assertEquals("确认删除2个文件（夹）？", shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming deletes the folder and the file from disk, leaves selection mode and keeps
        // only the up entry and the header.
        assertFalse(file("DCIM/Camera/Sub").exists() || file("DCIM/Camera/notes.txt").exists());
        assertEquals(Arrays.asList("Camera", "2个媒体"), Fixtures.texts(list));
        assertEquals(0, activity.getEditState());
    }

    @Test
    public void refreshFileBrowser() throws Exception {
        camera();
        Fixtures.file("DCIM/Camera/zz.txt", new byte[1]);
        // Pulling to refresh rereads the folder, so zz.txt appears.
        Fixtures.pull(list);
        assertEquals(Arrays.asList("Camera", "2个媒体", "Sub", "notes.txt", "zz.txt"), Fixtures.texts(list));
        page(R.id.tab_all, MediaFragment.ALL_MODE);
        // Deleting one image from the all tab lowers the file tab's header count to one on return.
        list.getChildAt(0).performLongClick();
        menu(activity, R.id.menu_item_delete);
        press(AlertDialog.BUTTON_POSITIVE);
        page(R.id.tab_file, FileFragment.TAG);
        assertEquals("1个媒体", Fixtures.texts(list).get(1));
    }

    @Test
    public void shareSelectedFiles() throws Exception {
        camera();
        list.getChildAt(3).performLongClick();
        menu(activity, R.id.menu_item_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("*/*", send.getType());
        assertEquals(Uri.parse("content://com.belrinix.piccool.fileprovider/external/DCIM/Camera/notes.txt"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(0, activity.getEditState());
    }

    /** The up entry takes no selection, select-all skips it, an empty selection is refused, back leaves selection before going up. */
    @Test
    public void fileSelectionRules() throws Exception {
        camera();
        // Child 0 is the up entry, so a long click there does not enter selection mode.
        list.getChildAt(0).performLongClick();
        assertEquals(0, activity.getEditState());
        list.getChildAt(3).performLongClick();
        menu(activity, R.id.menu_item_select_all);
        // Select all counts three, header, Sub and notes.txt, skipping the up entry.
        assertEquals("已选择3", activity.getTitle().toString());
        // A second select all clears the selection, so delete is refused with a toast.
        menu(activity, R.id.menu_item_select_all);
        menu(activity, R.id.menu_item_delete);
        assertEquals("请先选择", ShadowToast.getTextOfLatestToast());
        // The first back only leaves selection and keeps all four rows; the second goes up to
        // DCIM.
        activity.onBackPressed();
        assertEquals(0, activity.getEditState());
        assertEquals(4, list.getChildCount());
        activity.onBackPressed();
        Fixtures.settle();
        assertEquals(Arrays.asList("Camera"), Fixtures.texts(list));
    }

    @Test
    public void openHiddenFolder() throws Exception {
        hidden();
        // Clicking Secret opens its media in hidden mode, where MediaActivity shows both images.
        click(list, "Secret");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaFragment.HIDDEN_MODE, intent.getStringExtra(GalleryActivity.TYPE_KEY));
        assertEquals(file("Secret").getPath(), intent.getStringExtra(GalleryActivity.FOLDER_KEY));
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
        Fixtures.settle();
        assertEquals(2, ((RecyclerView) media.findViewById(R.id.rv_media)).getChildCount());
    }

    @Test
    public void rescanHiddenFolders() throws Exception {
        hidden();
        Fixtures.image("Later/d.jpg", Color.BLACK);
        // Later is created after the tab has loaded; the pull rescans and lists it with its count,
        // giving three folder rows.
        Fixtures.file("Later/.nomedia", new byte[0]);
        Fixtures.pull(list);
        assertEquals(Arrays.asList(".dot", "1个媒体", "Secret", "2个媒体", "Later", "1个媒体"), Fixtures.texts(list));
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void selectHiddenFolders() throws Exception {
        hidden();
        // The long click selects .dot, and select all adds Secret for two.
        list.getChildAt(0).performLongClick();
        assertEquals("已选择1", activity.getTitle().toString());
        menu(activity, R.id.menu_item_select_all);
        assertEquals("已选择2", activity.getTitle().toString());
        // Back leaves selection without finishing the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.getEditState());
    }

    @Test
    public void deleteHiddenFolders() throws Exception {
        hidden();
        entry(list, "Secret").performLongClick();
        menu(activity, R.id.menu_item_delete);
        // The prompt counts the folder's media, two, rather than folders.
        assertEquals("删除2个媒体？", shadowOf(dialog()).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(file("Secret/a.jpg").exists() || file("Secret/b.jpg").exists());
        String bin = Arrays.toString(file("PicCool/.recycle").list());
        // Deleted hidden media goes to the recycle bin under _pc_bin_ names, and Secret's row
        // disappears.
        assertTrue(bin.contains("a.jpg_pc_bin_") && bin.contains("b.jpg_pc_bin_"));
        assertEquals(Arrays.asList(".dot", "1个媒体"), Fixtures.texts(list));
    }

    @Test
    public void unhideFolders() throws Exception {
        hidden();
        list.getChildAt(0).performLongClick();
        menu(activity, R.id.menu_item_select_all);
        menu(activity, R.id.menu_item_show);
        assertEquals("确认取消隐藏2个文件夹？", shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        // Secret is unhidden by removing its .nomedia; .dot cannot be, which a toast reports, and
        // only its row remains.
        assertFalse(file("Secret/.nomedia").exists());
        assertEquals(".dot为隐藏文件夹，无法取消隐藏", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getChildCount());
        // After a pull .dot is still listed, while Secret now shows in the folder tab.
        Fixtures.pull(list);
        assertEquals(Arrays.asList(".dot", "1个媒体"), Fixtures.texts(list));
        page(R.id.tab_folder, MediaFolderFragment.FOLDER_TYPE);
        assertTrue(Fixtures.texts(list).contains("Secret"));
    }
}
