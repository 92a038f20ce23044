/*
 * Robolectric tests drive GalleryActivity, the pager-based media viewer, end to end. Most tests
 * lay files under external storage with Fixtures and let the device's scanner index them so
 * MediaRepository sees them. They then open the activity with an intent (a list type and index, or
 * an ACTION_VIEW URI) and act through menu clicks, dialogs, touch events or the pager. Helpers
 * such as media, open, select and chooser bundle those steps and call Fixtures.settle after
 * anything that starts background work, so assertions run once loading and delayed refreshes have
 * finished. Several tests change MediaRepository singleton settings before opening the activity,
 * and some build CropActivity or PaletteActivity from the intent the gallery started.
 */
package com.belrinix.piccool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toolbar;

import com.belrinix.piccool.Fixtures;
import com.belrinix.piccool.R;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.view.bitmapview.GestureBitmapView;
import com.belrinix.piccool.view.bitmapview.OrientationReader;
import com.belrinix.piccool.view.bitmapview.photoview.PhotoView;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    /** Media newest first: .gif a two-frame GIF wider than twice the screen, .mp4 a video, "big" an image wider than twice the screen. */
    private static File[] media(String... names) throws Exception {
        File[] files = new File[names.length];
        // This is one pixel past twice the screen width. tilesOnlyAboveTwiceTheScreen shows that
        // exactly twice the width stays in a plain PhotoView, so "big" images cross into the tiled
        // view. eachKindOnItsPageWithTitle shows that the GIF still stays in a PhotoView.
        int width = 2 * App.getScreenWidth() + 1;
        for (int i = 0; i < names.length; i++) {
            // Every name shares DCIM/A, so the files form one folder.
            String path = "DCIM/A/" + names[i];
            // The .mp4 holds 2048 zero bytes, not a playable stream. Any other name becomes a
            // 320x240 red image.
            files[i] = path.endsWith(".gif") ? Fixtures.file(path, new byte[]{'G', 'I', 'F', '8', '9', 'a', (byte) width, (byte) (width >> 8), 10, 0, (byte) 0x80, 0, 0,
                    -1, 0, 0, 0, 0, -1, 0x21, -7, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
                    0x21, -7, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 1, 0, 0x3B})
                    : path.endsWith(".mp4") ? Fixtures.file(path, new byte[2048])
                    : path.contains("big") ? Fixtures.image(path, Color.BLUE, width, 300) : Fixtures.image(path, Color.RED);
            // Each later name is 1,000,000 ms older, so names[0] is the newest and lands at index
            // 0 of the "all" list. For example, media("a.jpg", "b.jpg") puts a.jpg on page 1 and
            // b.jpg on page 2.
            files[i].setLastModified(1700000000000L - i * 1000000L);
        }
        // Scanning also settles, so the repository has loaded the files before the caller opens
        // the gallery.
        Fixtures.scan(files);
        return files;
    }

    /** A red image, blue from (left, top) to its far corner, at full quality; the extension picks PNG or JPEG. */
    private static File redWithBlue(String relative, int width, int height, int left, int top) throws Exception {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.RED);
        // The clip limits the second fill to the corner from (left, top) to (width, height). For
        // example, left 30 and top 0 on a 40x20 image leave columns 0–29 red and columns 30–39
        // blue.
        canvas.clipRect(left, top, width, height);
        canvas.drawColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG colours close to pure red and blue for the pixel checks. PNG is
        // exact.
        image.compress(relative.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        // Fixtures.file only writes the bytes, so callers scan the result themselves when the
        // gallery must see it.
        return Fixtures.file(relative, out.toByteArray());
    }

    private static GalleryActivity open(Intent intent) {
        // Runs the full create, start and resume sequence, then settles so the pager has its pages
        // before the caller asserts.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        Fixtures.settle();
        return activity;
    }

    private static GalleryActivity open(String type, int index) {
        // TYPE_KEY names the list to show ("all" or "recycle" in these tests), and INDEX_KEY gives
        // the starting position within that list.
        return open(new Intent().putExtra(GalleryActivity.TYPE_KEY, type).putExtra(GalleryActivity.INDEX_KEY, index));
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.media_pager);
    }

    private static String title(Activity activity) {
        return String.valueOf(activity.getTitle());
    }

    /** The pv_image (or the player) of the page on screen. */
    private static View shown(Activity activity) {
        ViewPager pager = pager(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager places item i at a left offset of i times its width, so the child whose
            // left edge equals currentItem * width is the page on screen.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                // Image pages carry pv_image (a PhotoView or a GestureBitmapView), and video pages
                // carry player_video instead.
                return page.findViewById(R.id.pv_image) != null ? page.findViewById(R.id.pv_image) : page.findViewById(R.id.player_video);
            }
        }
        // Returns null when no laid-out child sits at the current offset.
        return null;
    }

    private static void tap(Activity activity, float x, long t) {
        // Taps a third of the way down the window, so only x varies between calls. The up event
        // comes 50 ms after the down event, which makes a quick tap.
        float y = activity.getWindow().getDecorView().getHeight() / 3f;
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tap(Activity activity, float x) {
        tap(activity, x, SystemClock.uptimeMillis());
        // The 500 ms idle outlasts the double-tap window, so each single tap resolves on its own.
        // The three-argument form skips this idle so that two taps can pair into a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static boolean barsHidden(Activity activity) {
        // The bars count as hidden while SYSTEM_UI_FLAG_FULLSCREEN is set on the decor view.
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
    }

    private static Dialog select(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        Fixtures.settle();
        // Returns whichever dialog opened last. If the click opened none, this may be an earlier
        // dialog, which deleteDialogChoicesStick relies on.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Intent chooser(Activity activity, int id, String action) {
        shadowOf(activity).clickMenuItem(id);
        // The started intent must be a chooser whose EXTRA_INTENT holds the real request. The
        // read-grant flag lets the receiving app open the content URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity(), intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(action, intent.getAction());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return intent;
    }

    private static void assertHidden(Menu menu, int... ids) {
        // A missing id makes findItem return null and the check throw, rather than pass.
        for (int id : ids) assertFalse(menu.findItem(id).isVisible());
    }

    @Test
    public void viewIntentOpensTheSiblingFolderAtTheItem() throws Exception {
        File[] files = media("a.jpg", "b.jpg", "c.jpg");
        // Looks up the scanner's row id for b.jpg, so the same file can also be opened by a
        // content URI.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id"}, "_data=?", new String[]{files[1].getPath()}, null);
        cursor.moveToFirst();
        // Both a file URI and a MediaStore content URI for the middle file must open the whole
        // sibling folder at that file: page 2 of 3.
        for (Uri uri : new Uri[]{Uri.fromFile(files[1]), MediaStore.Files.getContentUri("external", cursor.getLong(0))}) {
            assertEquals("2 / 3", title(open(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg"))));
        }
        // An ACTION_VIEW with no data shows the "wrong data" toast, and back then finishes the
        // activity.
        GalleryActivity activity = open(new Intent(Intent.ACTION_VIEW));
        assertEquals("wrong data", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewIntentWithoutRealPathShowsTheItemWithoutFileActions() throws Exception {
        media("a.jpg", "b.jpg");
        // This FileProvider URI is not resolved to the indexed file. The viewer shows only that
        // single item, hides the actions that need a real file, and answers the detail action with
        // a toast instead of a dialog.
        GalleryActivity activity = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://com.belrinix.piccool.fileprovider/external/DCIM/A/a.jpg"), "image/jpeg"));
        assertEquals(1, pager(activity).getChildCount());
        assertTrue(((PhotoView) shown(activity)).getDrawable() instanceof BitmapDrawable);
        assertHidden(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu(), R.id.menu_item_delete, R.id.menu_item_move, R.id.menu_item_copy, R.id.menu_item_rename);
        shadowOf(activity).clickMenuItem(R.id.menu_item_detail);
        assertEquals("无法获取真实路径", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachKindOnItsPageWithTitle() throws Exception {
        File first = media("a.jpg", "b.gif", "big.png", "d.mp4")[0];
        ContentValues unknown = new ContentValues();
        // Zeroing the indexed height of the newest file leaves its stored size unusable. The
        // viewer must still show it as a normal bitmap.
        unknown.put("height", 0);
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Files.getContentUri("external"), unknown, "_data=?", new String[]{first.getPath()});
        Fixtures.settle();
        GalleryActivity activity = open("all", 0);
        assertEquals("1 / 4", title(activity));
        assertTrue(((PhotoView) shown(activity)).getDrawable() instanceof BitmapDrawable);
        pager(activity).setCurrentItem(1);
        // Each page change is followed by a settle, because the drawable of the new page loads in
        // the background.
        Fixtures.settle();
        assertEquals("2 / 4", title(activity));
        // Although the GIF is wider than twice the screen, it stays in a PhotoView as a running
        // two-frame GifDrawable.
        GifDrawable gif = (GifDrawable) ((PhotoView) shown(activity)).getDrawable();
        assertTrue(gif.isRunning() && gif.getFrameCount() == 2);
        pager(activity).setCurrentItem(2);
        Fixtures.settle();
        GestureBitmapView big = (GestureBitmapView) shown(activity);
        Bitmap screen = Bitmap.createBitmap(big.getWidth(), big.getHeight(), Bitmap.Config.ARGB_8888);
        // The test draws once, settles, and draws again before checking the private region field
        // by reflection. The second capture is the one whose pixels are tested.
        big.draw(new Canvas(screen));
        Fixtures.settle();
        big.draw(new Canvas(screen));
        Field region = GestureBitmapView.class.getDeclaredField("region");
        region.setAccessible(true);
        assertNotNull(region.get(big));
        // The image is blue and only 300 px tall. The centre is expected blue, and the point 90 px
        // above it is expected empty (0): scaled to fit a width over twice the screen's, the image
        // covers less than that band.
        int middle = big.getHeight() / 2;
        assertEquals(Color.BLUE, screen.getPixel(big.getWidth() / 2, middle));
        assertEquals(0, screen.getPixel(big.getWidth() / 2, middle - 90));
        pager(activity).setCurrentItem(3);
        // The title updates without settling, and the video page holds a VideoPlayerView rather
        // than an image view.
        assertEquals("4 / 4", title(activity));
        assertTrue(shown(activity) instanceof VideoPlayerView);
    }

    @Test
    public void tilesOnlyAboveTwiceTheScreen() throws Exception {
        // Exactly twice the screen width stays below the tiling threshold, while one pixel over
        // twice the screen height crosses it.
        File wide = Fixtures.image("DCIM/T/w.jpg", Color.RED, 2 * App.getScreenWidth(), 10);
        File tall = Fixtures.image("DCIM/T/t.jpg", Color.RED, 10, 2 * App.getScreenHeight() + 1);
        // The old timestamp puts the tall image second in newest-first order.
        tall.setLastModified(1000000000L);
        Fixtures.scan(wide, tall);
        GalleryActivity activity = open("all", 0);
        assertTrue(shown(activity) instanceof PhotoView);
        pager(activity).setCurrentItem(1);
        assertTrue(shown(activity) instanceof GestureBitmapView);
    }

    @Test
    public void tapsToggleBarsOrTurnPagesAndDoubleTapZooms() throws Exception {
        media("a.jpg", "d.mp4");
        // With the click helper on, taps at 10% and 90% of the width turn pages, while a middle
        // tap toggles the bars. It is a repository-wide setting, so it must be set before opening.
        MediaRepository.getInstance().setClickHelperEnabled(true);
        GalleryActivity activity = open("all", 0);
        int width = App.getScreenWidth();
        tap(activity, width / 2f);
        assertTrue(barsHidden(activity));
        tap(activity, width / 2f);
        assertFalse(barsHidden(activity));
        // A tap at 90% of the width moves forward to page 2. The toggle then works the same on the
        // video page.
        tap(activity, width * 0.9f);
        assertEquals("2 / 2", title(activity));
        tap(activity, width / 2f);
        assertTrue(barsHidden(activity));
        tap(activity, width / 2f);
        assertFalse(barsHidden(activity));
        // A tap at 10% of the width moves back to page 1.
        tap(activity, width * 0.1f);
        assertEquals("1 / 2", title(activity));
        // Two taps 150 ms apart with no idle between them form a double tap. It zooms the
        // PhotoView (matrix scale type) and, unlike a single middle tap, leaves the bars as they
        // were.
        long t = SystemClock.uptimeMillis();
        tap(activity, width / 2f, t);
        tap(activity, width / 2f, t + 150);
        Fixtures.settle();
        assertEquals(ImageView.ScaleType.MATRIX, ((PhotoView) shown(activity)).getScaleType());
        assertFalse(barsHidden(activity));
    }

    @Test
    public void deleteAsksThenRecyclesAndDropsThePage() throws Exception {
        File[] files = media("a.jpg", "b.jpg");
        GalleryActivity activity = open("all", 0);
        // With default choices, confirming moves a.jpg into PicCool/.recycle under a name starting
        // a.jpg_pc_bin_ and drops its page, leaving 1 / 1.
        AlertDialog dialog = (AlertDialog) select(activity, R.id.menu_item_delete);
        assertEquals("确认删除？", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        assertEquals("1 / 1", title(activity));
        assertFalse(files[0].exists());
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "PicCool/.recycle").list((dir, n) -> n.startsWith("a.jpg_pc_bin_")).length);
    }

    @Test
    public void deleteDialogChoicesStick() throws Exception {
        File[] files = media("a.jpg", "b.jpg");
        GalleryActivity activity = open("all", 0);
        AlertDialog dialog = (AlertDialog) select(activity, R.id.menu_item_delete);
        ((RadioButton) dialog.findViewById(R.id.rb_delete)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cb_no)).setChecked(true);
        // Confirming with rb_delete and cb_no checked makes both choices stick. The next delete
        // runs with no new dialog, both files go outright, no recycle folder appears, and the
        // repository's recycle-bin setting turns off.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        shadowOf(activity).clickMenuItem(R.id.menu_item_delete);
        Fixtures.settle();
        // The latest dialog is still the first one, which shows the second delete opened no
        // dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertFalse(files[0].exists() || files[1].exists() || new File(Environment.getExternalStorageDirectory(), "PicCool/.recycle").exists());
        assertFalse(MediaRepository.getInstance().isUseRecycleBin());
    }

    @Test
    public void deletesElsewhereDropThePage() throws Exception {
        media("a.jpg", "b.jpg");
        GalleryActivity activity = open("all", 0);
        // Deleting through the repository rather than the activity still removes the page, so the
        // pager follows repository changes.
        MediaRepository.getInstance().deleteMedia(MediaRepository.getInstance().getAllMedia().get(1), true);
        Fixtures.settle();
        assertEquals(1, pager(activity).getChildCount());
    }

    @Test
    public void detailsShowThePlaceOrTheCoordinates() throws Exception {
        File file = media("a.jpg")[0];
        ExifInterface exif = new ExifInterface(file.getPath());
        // The latitude is 47°27'31.1693" S: 47 + 27/60 + 31.1693/3600 ≈ 47.4587, made negative by
        // S. The longitude is 122°30'0" W: 122 + 30/60 = 122.5, made negative by W.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "47/1,27/1,311693/10000");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "122/1,30/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, "0");
        exif.saveAttributes();
        MockWebServer server = new MockWebServer();
        // The first reply fails with 500, so the first detail dialog shows the coordinates as
        // longitude,latitude plus a parenthesised note. The second reply supplies the address for
        // the second opening.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"regeocode\":{\"formatted_address\":\"西湖区\"}}"));
        // The piccool.server property points the app at the mock server. It is cleared in the
        // finally block so it does not reach other tests.
        System.setProperty("piccool.server", server.url("/").toString());
        try {
            GalleryActivity activity = open("all", 0);
            Dialog dialog = select(activity, R.id.menu_item_detail);
            assertEquals(file.getPath(), text(dialog, R.id.tv_path));
            assertEquals("320x240", text(dialog, R.id.tv_resolution));
            assertEquals("Maker", text(dialog, R.id.tv_make));
            // EXIF white balance 0 (auto) is shown as its label, not as the number, and the row
            // for the unset model is hidden.
            assertEquals("自动", text(dialog, R.id.tv_wb));
            assertEquals(View.GONE, dialog.findViewById(R.id.name_model).getVisibility());
            assertEquals("-122.5,-47.458656(联网获取位置信息)", text(dialog, R.id.tv_gps));
            // The request's location parameter carries the same longitude,latitude string.
            assertEquals("-122.5,-47.458656", server.takeRequest().getRequestUrl().queryParameter("location"));
            assertEquals("西湖区", text(select(activity, R.id.menu_item_detail), R.id.tv_gps));
        } finally {
            System.clearProperty("piccool.server");
            server.shutdown();
        }
    }

    @Test
    public void useOpenAndEditSendTheFileProviderUri() throws Exception {
        media("a.jpg");
        GalleryActivity activity = open("all", 0);
        int[] ids = {R.id.menu_item_use, R.id.menu_item_open, R.id.menu_item_edit};
        String[] actions = {Intent.ACTION_ATTACH_DATA, Intent.ACTION_VIEW, Intent.ACTION_EDIT};
        // Use, open and edit each send a FileProvider content URI with a generic image type. The
        // file's path under external storage follows the provider's external root.
        for (int i = 0; i < 3; i++) {
            Intent intent = chooser(activity, ids[i], actions[i]);
            assertEquals("content://com.belrinix.piccool.fileprovider/external/DCIM/A/a.jpg", String.valueOf(intent.getData()));
            assertEquals("image/*", intent.getType());
        }
    }

    @Test
    public void shareSendsTheFile() throws Exception {
        media("a.jpg");
        // Share passes the file as EXTRA_STREAM rather than as data, and only the end of its path
        // is checked.
        Intent intent = chooser(open("all", 0), R.id.menu_item_share, Intent.ACTION_SEND);
        assertEquals("image/*", intent.getType());
        assertTrue(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/DCIM/A/a.jpg"));
    }

    @Test
    public void renameRenamesTheFile() throws Exception {
        File file = media("a.jpg")[0];
        // The rename dialog starts with the current name, and confirming renames the file within
        // the same folder.
        Dialog dialog = select(open("all", 0), R.id.menu_item_rename);
        EditText name = dialog.findViewById(R.id.et_name);
        assertEquals("a.jpg", name.getText().toString());
        name.setText("b.jpg");
        // The rename happens before performClick returns, so the checks need no settle.
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(file.exists());
        assertTrue(new File(file.getParent(), "b.jpg").exists());
    }

    @Test
    public void moveAndCopyThroughTheFolderPicker() throws Exception {
        File[] files = media("a.jpg", "b.jpg");
        GalleryActivity activity = open("all", 0);
        ((AlertDialog) select(activity, R.id.menu_item_move)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        assertEquals("1 / 1", title(activity));
        assertFalse(files[0].exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "a.jpg").exists());
        ((AlertDialog) select(activity, R.id.menu_item_copy)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        assertTrue(files[1].exists() && new File(Environment.getExternalStorageDirectory(), "b.jpg").exists());
    }

    @Test
    public void cropAddsASmallerCopyTheViewerShows() throws Exception {
        File[] files = media("a.jpg", "b.jpg");
        // Bottom detail is turned on so that tv_detail can be checked after the crop result
        // arrives.
        MediaRepository.getInstance().setBottomDetailEnabled(true);
        GalleryActivity activity = open("all", 0);
        shadowOf(activity).clickMenuItem(R.id.menu_item_crop);
        // Crop starts for a result. The test builds CropActivity from that intent itself and later
        // feeds the result back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        // Cropping with the untouched frame writes a copy beside the original. For the 320x240
        // fixture the copy is 240x180, three quarters of each side.
        crop.findViewById(R.id.btn_crop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        File out = new File(result.getStringExtra("path"));
        assertEquals(files[0].getParent(), out.getParent());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), options);
        assertEquals(240, options.outWidth);
        assertEquals(180, options.outHeight);
        // Delivering the result adds the copy as the newest item and shows it: page 1 of 3, with
        // the detail text starting with its name and size.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("1 / 3", title(activity));
        assertTrue(((TextView) activity.findViewById(R.id.tv_detail)).getText().toString().startsWith(out.getName() + "\n240x180\n"));
    }

    @Test
    public void cropFrameStaysInsideTheImage() throws Exception {
        File file = media("a.jpg")[0];
        // CropActivity needs only a path extra, so it can run without the gallery.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, new Intent().putExtra("path", file.getPath())).setup().get();
        View frame = crop.findViewById(R.id.crop_view);
        float y = frame.getHeight() / 2f;
        // The frame is dragged from x 40 to x -50, past the view's left side. The expected width
        // is 280, which is 320 − 40 and fits the left edge stopping at the image edge instead of
        // following the finger.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -50, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -50, y, 0));
        crop.findViewById(R.id.btn_crop).performClick();
        assertEquals(280, BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("path")).getWidth());
    }

    @Test
    public void paletteShowsTheImageColours() throws Exception {
        // A 40x20 PNG, blue from column 30, is three quarters red and one quarter blue. The
        // palette lists both as exact hex values, red first.
        Fixtures.scan(redWithBlue("DCIM/P/p.png", 40, 20, 30, 0));
        GalleryActivity activity = open("all", 0);
        shadowOf(activity).clickMenuItem(R.id.menu_item_palette);
        // The palette opens with a plain start, not for a result, and its intent is reused to
        // build PaletteActivity.
        PaletteActivity palette = Robolectric.buildActivity(PaletteActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("#FF0000", "#0000FF"), Fixtures.texts(palette.findViewById(R.id.ll_colors)));
    }

    @Test
    public void cropAndPaletteTakeImagesOnly() throws Exception {
        media("d.mp4");
        GalleryActivity activity = open("all", 0);
        // On a video page, crop and palette each stop with a toast and start no activity.
        shadowOf(activity).clickMenuItem(R.id.menu_item_crop);
        assertEquals("只支持图片", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.menu_item_palette);
        assertEquals("只支持图片类型", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rotateTurnsAJpegAQuarterAndRefusesAVideo() throws Exception {
        // A 320x240 JPEG whose lower half, from y 120, is blue.
        File image = redWithBlue("DCIM/R/r.jpg", 320, 240, 0, 120);
        File video = Fixtures.file("DCIM/R/v.mp4", new byte[2048]);
        // Making the video older puts it on the second page.
        video.setLastModified(image.lastModified() - 1000000L);
        Fixtures.scan(image, video);
        GalleryActivity activity = open("all", 0);
        // Each rotate turns a quarter. After one, the shown bitmap is taller than wide; after two,
        // it is wide again with the blue half now on top, a 180° turn.
        select(activity, R.id.menu_item_rotate);
        Bitmap shown = ((BitmapDrawable) ((PhotoView) shown(activity)).getDrawable()).getBitmap();
        assertTrue(shown.getHeight() > shown.getWidth());
        select(activity, R.id.menu_item_rotate);
        shown = ((BitmapDrawable) ((PhotoView) shown(activity)).getDrawable()).getBitmap();
        assertTrue(shown.getWidth() > shown.getHeight());
        int top = shown.getPixel(shown.getWidth() / 2, 2);
        // Loose colour bounds allow for JPEG loss near the top edge.
        assertTrue(Color.blue(top) > 200 && Color.red(top) < 60);
        assertEquals("180", text(select(activity, R.id.menu_item_detail), R.id.tv_o));
        // The turn is saved into the file's EXIF orientation, and the detail dialog reports the
        // same degrees.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_180, new ExifInterface(image.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        pager(activity).setCurrentItem(1);
        // Rotating on the video page is refused with a toast.
        select(activity, R.id.menu_item_rotate);
        assertEquals("只支持图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void floatMenuAndBottomDetail() throws Exception {
        media("a.jpg", "b.jpg");
        // With bottom detail on, tv_detail starts with the name and size of the current page and
        // follows page changes.
        MediaRepository.getInstance().setBottomDetailEnabled(true);
        GalleryActivity activity = open("all", 0);
        TextView detail = activity.findViewById(R.id.tv_detail);
        assertTrue(detail.getText().toString().startsWith("a.jpg\n320x240\n"));
        pager(activity).setCurrentItem(1);
        assertTrue(detail.getText().toString().startsWith("b.jpg\n320x240\n"));
        View menu = activity.findViewById(R.id.fabMenu);
        // The floating button opens fabMenu with twelve labelled actions in this order. Its first
        // row opens the same detail dialog as the toolbar item.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList("详情", "使用", "打开", "编辑", "旋转", "调色板", "裁剪", "删除", "移动", "复制", "重命名", "分享"), Fixtures.texts(menu));
        ArrayList<View> rows = new ArrayList<>();
        menu.findViewsWithText(rows, "详情", View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        assertEquals("详情", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void backReturnsThePosition() throws Exception {
        media("a.jpg", "b.jpg");
        // With transitions enabled, back finishes with the current position in the "pos" extra for
        // the caller.
        MediaRepository.getInstance().setTransitionEnabled(true);
        GalleryActivity activity = open("all", 0);
        pager(activity).setCurrentItem(1);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("pos", -1));
    }

    @Test
    public void recycledItemHidesActionsAndShowsTheBin() throws Exception {
        // Bin entries live in PicCool/.recycle with the _pc_bin_ suffix. Nothing is scanned before
        // the "recycle" list opens.
        File bin = Fixtures.image("PicCool/.recycle/r.jpg_pc_bin_1", Color.RED);
        GalleryActivity activity = open("recycle", 0);
        // Actions that need a file outside the bin are hidden in the toolbar and left out of the
        // float menu, which keeps six items.
        assertHidden(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu(), R.id.menu_item_crop, R.id.menu_item_edit, R.id.menu_item_open, R.id.menu_item_use,
                R.id.menu_item_copy, R.id.menu_item_rename);
        activity.findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList("详情", "旋转", "调色板", "删除", "移动", "分享"), Fixtures.texts(activity.findViewById(R.id.fabMenu)));
        // The detail path shows a recycle-bin label instead of the stored path.
        assertEquals("回收站", text(select(activity, R.id.menu_item_detail), R.id.tv_path));
        AlertDialog dialog = (AlertDialog) select(activity, R.id.menu_item_delete);
        // Delete in the bin asks in the message, not the title, and removes the file outright, so
        // nothing starting with r.jpg stays in the bin folder.
        assertEquals("确认清除？", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        assertFalse(bin.exists());
        assertEquals(0, bin.getParentFile().list((dir, n) -> n.startsWith("r.jpg")).length);
    }

    @Test
    public void orientationReaderGivesExifDegrees() throws Exception {
        File file = Fixtures.image("o.jpg", Color.RED);
        // Each pair is an EXIF orientation code and the expected degrees: 1 is upright, and 3, 6
        // and 8 are the rotated codes.
        int[][] cases = {{1, 0}, {3, 180}, {6, 90}, {8, 270}};
        for (int[] testCase : cases) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + testCase[0]);
            exif.saveAttributes();
            assertEquals(testCase[1], OrientationReader.readRotation(file.getPath()));
            // The stream overload must agree with the path overload for every code.
            try (InputStream in = new FileInputStream(file)) {
                assertEquals(testCase[1], OrientationReader.readRotation(in));
            }
        }
        // A missing file reads as 0 rather than throwing.
        assertEquals(0, OrientationReader.readRotation("/missing.jpg"));
    }
}
