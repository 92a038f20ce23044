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

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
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
        int w = 2 * App.getScreenWidth() + 1;
        for (int i = 0; i < names.length; i++) {
            String n = "DCIM/A/" + names[i];
            files[i] = n.endsWith(".gif") ? Fixtures.file(n, new byte[]{'G', 'I', 'F', '8', '9', 'a', (byte) w, (byte) (w >> 8), 10, 0, (byte) 0x80, 0, 0,
                    -1, 0, 0, 0, 0, -1, 0x21, -7, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
                    0x21, -7, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 1, 0, 0x3B})
                    : n.endsWith(".mp4") ? Fixtures.file(n, new byte[2048])
                    : n.contains("big") ? Fixtures.image(n, Color.BLUE, w, 300) : Fixtures.image(n, Color.RED);
            files[i].setLastModified(1700000000000L - i * 1000000L);
        }
        Fixtures.scan(files);
        return files;
    }

    /** A red image, blue from (left, top) to its far corner, at full quality; the extension picks PNG or JPEG. */
    private static File redWithBlue(String relative, int width, int height, int left, int top) throws Exception {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.RED);
        canvas.clipRect(left, top, width, height);
        canvas.drawColor(Color.BLUE);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        image.compress(relative.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        return Fixtures.file(relative, out.toByteArray());
    }

    private static GalleryActivity open(Intent intent) {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        Fixtures.settle();
        return activity;
    }

    private static GalleryActivity open(String type, int index) {
        return open(new Intent().putExtra(GalleryActivity.TYPE_KEY, type).putExtra(GalleryActivity.INDEX_KEY, index));
    }

    private static ViewPager pager(Activity a) {
        return a.findViewById(R.id.media_pager);
    }

    private static String title(Activity a) {
        return String.valueOf(a.getTitle());
    }

    /** The pv_image (or the player) of the page on screen. */
    private static View shown(Activity a) {
        ViewPager p = pager(a);
        for (int i = 0; i < p.getChildCount(); i++) {
            View page = p.getChildAt(i);
            if (page.getLeft() == p.getCurrentItem() * p.getWidth()) {
                return page.findViewById(R.id.pv_image) != null ? page.findViewById(R.id.pv_image) : page.findViewById(R.id.player_video);
            }
        }
        return null;
    }

    private static void tap(Activity a, float x, long t) {
        float y = a.getWindow().getDecorView().getHeight() / 3f;
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tap(Activity a, float x) {
        tap(a, x, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static boolean barsHidden(Activity a) {
        return (a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
    }

    private static Dialog select(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        Fixtures.settle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static Intent chooser(Activity a, int id, String action) {
        shadowOf(a).clickMenuItem(id);
        Intent chooser = shadowOf(a).getNextStartedActivity(), intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(action, intent.getAction());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return intent;
    }

    private static void assertHidden(Menu menu, int... ids) {
        for (int id : ids) assertFalse(menu.findItem(id).isVisible());
    }

    @Test
    public void viewIntentOpensTheSiblingFolderAtTheItem() throws Exception {
        File[] f = media("a.jpg", "b.jpg", "c.jpg");
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id"}, "_data=?", new String[]{f[1].getPath()}, null);
        c.moveToFirst();
        for (Uri uri : new Uri[]{Uri.fromFile(f[1]), MediaStore.Files.getContentUri("external", c.getLong(0))}) {
            assertEquals("2 / 3", title(open(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg"))));
        }
        GalleryActivity a = open(new Intent(Intent.ACTION_VIEW));
        assertEquals("wrong data", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void viewIntentWithoutRealPathShowsTheItemWithoutFileActions() throws Exception {
        media("a.jpg", "b.jpg");
        GalleryActivity a = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://com.belrinix.piccool.fileprovider/external/DCIM/A/a.jpg"), "image/jpeg"));
        assertEquals(1, pager(a).getChildCount());
        assertTrue(((PhotoView) shown(a)).getDrawable() instanceof BitmapDrawable);
        assertHidden(((Toolbar) a.findViewById(R.id.toolbar)).getMenu(), R.id.menu_item_delete, R.id.menu_item_move, R.id.menu_item_copy, R.id.menu_item_rename);
        shadowOf(a).clickMenuItem(R.id.menu_item_detail);
        assertEquals("无法获取真实路径", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachKindOnItsPageWithTitle() throws Exception {
        File first = media("a.jpg", "b.gif", "big.png", "d.mp4")[0];
        ContentValues unknown = new ContentValues();
        unknown.put("height", 0);
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Files.getContentUri("external"), unknown, "_data=?", new String[]{first.getPath()});
        Fixtures.settle();
        GalleryActivity a = open("all", 0);
        assertEquals("1 / 4", title(a));
        assertTrue(((PhotoView) shown(a)).getDrawable() instanceof BitmapDrawable);
        pager(a).setCurrentItem(1);
        Fixtures.settle();
        assertEquals("2 / 4", title(a));
        GifDrawable gif = (GifDrawable) ((PhotoView) shown(a)).getDrawable();
        assertTrue(gif.isRunning() && gif.getFrameCount() == 2);
        pager(a).setCurrentItem(2);
        Fixtures.settle();
        GestureBitmapView big = (GestureBitmapView) shown(a);
        Bitmap screen = Bitmap.createBitmap(big.getWidth(), big.getHeight(), Bitmap.Config.ARGB_8888);
        big.draw(new Canvas(screen));
        Fixtures.settle();
        big.draw(new Canvas(screen));
        Field region = GestureBitmapView.class.getDeclaredField("region");
        region.setAccessible(true);
        assertNotNull(region.get(big));
        int middle = big.getHeight() / 2;
        assertEquals(Color.BLUE, screen.getPixel(big.getWidth() / 2, middle));
        assertEquals(0, screen.getPixel(big.getWidth() / 2, middle - 90));
        pager(a).setCurrentItem(3);
        assertEquals("4 / 4", title(a));
        assertTrue(shown(a) instanceof VideoPlayerView);
    }

    @Test
    public void tilesOnlyAboveTwiceTheScreen() throws Exception {
        File wide = Fixtures.image("DCIM/T/w.jpg", Color.RED, 2 * App.getScreenWidth(), 10);
        File tall = Fixtures.image("DCIM/T/t.jpg", Color.RED, 10, 2 * App.getScreenHeight() + 1);
        tall.setLastModified(1000000000L);
        Fixtures.scan(wide, tall);
        GalleryActivity a = open("all", 0);
        assertTrue(shown(a) instanceof PhotoView);
        pager(a).setCurrentItem(1);
        assertTrue(shown(a) instanceof GestureBitmapView);
    }

    @Test
    public void tapsToggleBarsOrTurnPagesAndDoubleTapZooms() throws Exception {
        media("a.jpg", "d.mp4");
        MediaRepository.getInstance().setShowHiddenFiles(true);
        GalleryActivity a = open("all", 0);
        int w = App.getScreenWidth();
        tap(a, w / 2f);
        assertTrue(barsHidden(a));
        tap(a, w / 2f);
        assertFalse(barsHidden(a));
        tap(a, w * 0.9f);
        assertEquals("2 / 2", title(a));
        tap(a, w / 2f);
        assertTrue(barsHidden(a));
        tap(a, w / 2f);
        assertFalse(barsHidden(a));
        tap(a, w * 0.1f);
        assertEquals("1 / 2", title(a));
        long t = SystemClock.uptimeMillis();
        tap(a, w / 2f, t);
        tap(a, w / 2f, t + 150);
        Fixtures.settle();
        assertEquals(ImageView.ScaleType.MATRIX, ((PhotoView) shown(a)).getScaleType());
        assertFalse(barsHidden(a));
    }

    @Test
    public void deleteAsksThenRecyclesAndDropsThePage() throws Exception {
        File[] f = media("a.jpg", "b.jpg");
        GalleryActivity a = open("all", 0);
        AlertDialog d = (AlertDialog) select(a, R.id.menu_item_delete);
        assertEquals("确认删除？", shadowOf(d).getTitle());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        assertEquals("1 / 1", title(a));
        assertFalse(f[0].exists());
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "PicCool/.recycle").list((dir, n) -> n.startsWith("a.jpg_pc_bin_")).length);
    }

    @Test
    public void deleteDialogChoicesStick() throws Exception {
        File[] f = media("a.jpg", "b.jpg");
        GalleryActivity a = open("all", 0);
        AlertDialog d = (AlertDialog) select(a, R.id.menu_item_delete);
        ((RadioButton) d.findViewById(R.id.rb_delete)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.cb_no)).setChecked(true);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        shadowOf(a).clickMenuItem(R.id.menu_item_delete);
        Fixtures.settle();
        assertEquals(d, ShadowDialog.getLatestDialog());
        assertFalse(f[0].exists() || f[1].exists() || new File(Environment.getExternalStorageDirectory(), "PicCool/.recycle").exists());
        assertFalse(MediaRepository.getInstance().isUseRecycleBin());
    }

    @Test
    public void deletesElsewhereDropThePage() throws Exception {
        media("a.jpg", "b.jpg");
        GalleryActivity a = open("all", 0);
        MediaRepository.getInstance().deleteMedia(MediaRepository.getInstance().getAllMedia().get(1), true);
        Fixtures.settle();
        assertEquals(1, pager(a).getChildCount());
    }

    @Test
    public void detailsShowThePlaceOrTheCoordinates() throws Exception {
        File f = media("a.jpg")[0];
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "47/1,27/1,311693/10000");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "122/1,30/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, "0");
        exif.saveAttributes();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"regeocode\":{\"formatted_address\":\"西湖区\"}}"));
        System.setProperty("piccool.server", server.url("/").toString());
        try {
            GalleryActivity a = open("all", 0);
            Dialog d = select(a, R.id.menu_item_detail);
            assertEquals(f.getPath(), text(d, R.id.tv_path));
            assertEquals("320x240", text(d, R.id.tv_resolution));
            assertEquals("Maker", text(d, R.id.tv_make));
            assertEquals("自动", text(d, R.id.tv_wb));
            assertEquals(View.GONE, d.findViewById(R.id.name_model).getVisibility());
            assertEquals("-122.5,-47.458656(联网获取位置信息)", text(d, R.id.tv_gps));
            assertEquals("-122.5,-47.458656", server.takeRequest().getRequestUrl().queryParameter("location"));
            assertEquals("西湖区", text(select(a, R.id.menu_item_detail), R.id.tv_gps));
        } finally {
            System.clearProperty("piccool.server");
            server.shutdown();
        }
    }

    @Test
    public void useOpenAndEditSendTheFileProviderUri() throws Exception {
        media("a.jpg");
        GalleryActivity a = open("all", 0);
        int[] ids = {R.id.menu_item_use, R.id.menu_item_open, R.id.menu_item_edit};
        String[] actions = {Intent.ACTION_ATTACH_DATA, Intent.ACTION_VIEW, Intent.ACTION_EDIT};
        for (int i = 0; i < 3; i++) {
            Intent intent = chooser(a, ids[i], actions[i]);
            assertEquals("content://com.belrinix.piccool.fileprovider/external/DCIM/A/a.jpg", String.valueOf(intent.getData()));
            assertEquals("image/*", intent.getType());
        }
    }

    @Test
    public void shareSendsTheFile() throws Exception {
        media("a.jpg");
        Intent intent = chooser(open("all", 0), R.id.menu_item_share, Intent.ACTION_SEND);
        assertEquals("image/*", intent.getType());
        assertTrue(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/DCIM/A/a.jpg"));
    }

    @Test
    public void renameRenamesTheFile() throws Exception {
        File f = media("a.jpg")[0];
        Dialog d = select(open("all", 0), R.id.menu_item_rename);
        EditText name = d.findViewById(R.id.et_name);
        assertEquals("a.jpg", name.getText().toString());
        name.setText("b.jpg");
        d.findViewById(R.id.confirm).performClick();
        assertFalse(f.exists());
        assertTrue(new File(f.getParent(), "b.jpg").exists());
    }

    @Test
    public void moveAndCopyThroughTheFolderPicker() throws Exception {
        File[] f = media("a.jpg", "b.jpg");
        GalleryActivity a = open("all", 0);
        ((AlertDialog) select(a, R.id.menu_item_move)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        assertEquals("1 / 1", title(a));
        assertFalse(f[0].exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "a.jpg").exists());
        ((AlertDialog) select(a, R.id.menu_item_copy)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        assertTrue(f[1].exists() && new File(Environment.getExternalStorageDirectory(), "b.jpg").exists());
    }

    @Test
    public void cropAddsASmallerCopyTheViewerShows() throws Exception {
        File[] f = media("a.jpg", "b.jpg");
        MediaRepository.getInstance().setShowHiddenFolders(true);
        GalleryActivity a = open("all", 0);
        shadowOf(a).clickMenuItem(R.id.menu_item_crop);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        crop.findViewById(R.id.btn_crop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        File out = new File(result.getStringExtra("path"));
        assertEquals(f[0].getParent(), out.getParent());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), o);
        assertEquals(240, o.outWidth);
        assertEquals(180, o.outHeight);
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("1 / 3", title(a));
        assertTrue(((TextView) a.findViewById(R.id.tv_detail)).getText().toString().startsWith(out.getName() + "\n240x180\n"));
    }

    @Test
    public void cropFrameStaysInsideTheImage() throws Exception {
        File f = media("a.jpg")[0];
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, new Intent().putExtra("path", f.getPath())).setup().get();
        View frame = crop.findViewById(R.id.crop_view);
        float y = frame.getHeight() / 2f;
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -50, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -50, y, 0));
        crop.findViewById(R.id.btn_crop).performClick();
        assertEquals(280, BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("path")).getWidth());
    }

    @Test
    public void paletteShowsTheImageColours() throws Exception {
        Fixtures.scan(redWithBlue("DCIM/P/p.png", 40, 20, 30, 0));
        GalleryActivity a = open("all", 0);
        shadowOf(a).clickMenuItem(R.id.menu_item_palette);
        PaletteActivity p = Robolectric.buildActivity(PaletteActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("#FF0000", "#0000FF"), Fixtures.texts(p.findViewById(R.id.ll_colors)));
    }

    @Test
    public void cropAndPaletteTakeImagesOnly() throws Exception {
        media("d.mp4");
        GalleryActivity a = open("all", 0);
        shadowOf(a).clickMenuItem(R.id.menu_item_crop);
        assertEquals("只支持图片", ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.menu_item_palette);
        assertEquals("只支持图片类型", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void rotateTurnsAJpegAQuarterAndRefusesAVideo() throws Exception {
        File f = redWithBlue("DCIM/R/r.jpg", 320, 240, 0, 120);
        File video = Fixtures.file("DCIM/R/v.mp4", new byte[2048]);
        video.setLastModified(f.lastModified() - 1000000L);
        Fixtures.scan(f, video);
        GalleryActivity a = open("all", 0);
        select(a, R.id.menu_item_rotate);
        Bitmap shown = ((BitmapDrawable) ((PhotoView) shown(a)).getDrawable()).getBitmap();
        assertTrue(shown.getHeight() > shown.getWidth());
        select(a, R.id.menu_item_rotate);
        shown = ((BitmapDrawable) ((PhotoView) shown(a)).getDrawable()).getBitmap();
        assertTrue(shown.getWidth() > shown.getHeight());
        int top = shown.getPixel(shown.getWidth() / 2, 2);
        assertTrue(Color.blue(top) > 200 && Color.red(top) < 60);
        assertEquals("180", text(select(a, R.id.menu_item_detail), R.id.tv_o));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_180, new ExifInterface(f.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        pager(a).setCurrentItem(1);
        select(a, R.id.menu_item_rotate);
        assertEquals("只支持图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void floatMenuAndBottomDetail() throws Exception {
        media("a.jpg", "b.jpg");
        MediaRepository.getInstance().setShowHiddenFolders(true);
        GalleryActivity a = open("all", 0);
        TextView detail = a.findViewById(R.id.tv_detail);
        assertTrue(detail.getText().toString().startsWith("a.jpg\n320x240\n"));
        pager(a).setCurrentItem(1);
        assertTrue(detail.getText().toString().startsWith("b.jpg\n320x240\n"));
        View menu = a.findViewById(R.id.fabMenu);
        a.findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList("详情", "使用", "打开", "编辑", "旋转", "调色板", "裁剪", "删除", "移动", "复制", "重命名", "分享"), Fixtures.texts(menu));
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        menu.findViewsWithText(rows, "详情", View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        assertEquals("详情", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void backReturnsThePosition() throws Exception {
        media("a.jpg", "b.jpg");
        MediaRepository.getInstance().setHideEmptyFolders(true);
        GalleryActivity a = open("all", 0);
        pager(a).setCurrentItem(1);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("pos", -1));
    }

    @Test
    public void recycledItemHidesActionsAndShowsTheBin() throws Exception {
        File bin = Fixtures.image("PicCool/.recycle/r.jpg_pc_bin_1", Color.RED);
        GalleryActivity a = open("recycle", 0);
        assertHidden(((Toolbar) a.findViewById(R.id.toolbar)).getMenu(), R.id.menu_item_crop, R.id.menu_item_edit, R.id.menu_item_open, R.id.menu_item_use,
                R.id.menu_item_copy, R.id.menu_item_rename);
        a.findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList("详情", "旋转", "调色板", "删除", "移动", "分享"), Fixtures.texts(a.findViewById(R.id.fabMenu)));
        assertEquals("回收站", text(select(a, R.id.menu_item_detail), R.id.tv_path));
        AlertDialog d = (AlertDialog) select(a, R.id.menu_item_delete);
        assertEquals("确认清除？", shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fixtures.settle();
        assertFalse(bin.exists());
        assertEquals(0, bin.getParentFile().list((dir, n) -> n.startsWith("r.jpg")).length);
    }

    @Test
    public void orientationReaderGivesExifDegrees() throws Exception {
        File f = Fixtures.image("o.jpg", Color.RED);
        int[][] cases = {{1, 0}, {3, 180}, {6, 90}, {8, 270}};
        for (int[] c : cases) {
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + c[0]);
            exif.saveAttributes();
            assertEquals(c[1], OrientationReader.readRotation(f.getPath()));
            try (InputStream in = new FileInputStream(f)) {
                assertEquals(c[1], OrientationReader.readRotation(in));
            }
        }
        assertEquals(0, OrientationReader.readRotation("/missing.jpg"));
    }
}
