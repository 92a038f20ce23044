/*
 * Robolectric tests for MediaRepository: each test writes image files under external storage,
 * scans them into the MediaStore provider that TestApp registers, and checks what the repository's
 * queries, folder lists, date groups, caches and file operations return. Helpers wrap the repeated
 * steps: refresh reloads and settle waits out background loads, folders renders getFolderList as
 * name=count pairs, and media, folderKey and bucket look entries up by path or name. Loads run in
 * the background, so tests settle after an operation before asserting, and TestApp's reset keeps
 * preferences and repository state from carrying over between tests.
 */
package com.belrinix.piccool.data;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.belrinix.piccool.Fixtures;
import com.belrinix.piccool.R;
import com.belrinix.piccool.activity.MainActivity;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.base.BaseConstants.PrefKeys;
import com.belrinix.piccool.data.entity.CachedFolder;
import com.belrinix.piccool.data.entity.CachedTimeFolder;
import com.belrinix.piccool.data.entity.Folder;
import com.belrinix.piccool.data.entity.Media;
import com.common.android.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaRepositoryTest {
    /**
     * Fixed base modification time in milliseconds; fixtures add offsets to it so every ordering
     * in the assertions is deterministic.
     */
    private static final long T0 = 1699963200000L;
    private static final long DAY = 86400000L;

    private static File root() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Ordering assertions depend on the modification time set here, not on when the file was
     * written.
     */
    private static File img(String rel, long time) throws IOException {
        File file = Fixtures.image(rel, Color.BLUE, 8, 8);
        file.setLastModified(time);
        return file;
    }

    private static void refresh() {
        MediaRepository.getInstance().refresh();
        settle();
    }

    /** Fixtures.settle until no load of the repository is running. */
    private static void settle() {
        // Runs Fixtures.settle at least once even when no load is running, and repeats while
        // isLoading still reports one.
        do Fixtures.settle(); while (MediaRepository.getInstance().isLoading());
    }

    /** Folder names and counts in getFolderList order. */
    private static String folders() {
        // Insertion order keeps getFolderList order in the string; two folders with the same name
        // would collapse into a single entry.
        Map<String, Long> counts = new LinkedHashMap<>();
        for (Media folder : MediaRepository.getInstance().getFolderList(true)) counts.put(folder.getFolderName(), folder.getSize());
        return counts.toString();
    }

    private static List<String> names(List<Media> list) {
        List<String> names = new ArrayList<>();
        for (Media m : list) names.add(m.getDesplayName());
        return names;
    }

    /**
     * Throws an AssertionError carrying the file when getAllMedia has no entry with exactly that
     * path.
     */
    private static Media media(File file) {
        for (Media m : MediaRepository.getInstance().getAllMedia()) if (m.getPath().equals(file.getPath())) return m;
        throw new AssertionError(file);
    }

    /**
     * Returns the id of the first folder whose display name matches, so tests keep folder names
     * unique.
     */
    private static String folderKey(String name) {
        for (Media folder : MediaRepository.getInstance().getFolderList(true)) if (folder.getFolderName().equals(name)) return folder.getFolderid();
        throw new AssertionError(name);
    }

    /** The bucket_id of the file's row in the MediaStore stand-in, null without a row. */
    private static String bucket(File file) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"bucket_id"}, "_data=?", new String[]{file.getPath()}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * scanMedia runs synchronously inside create and emits onto the emitter; toList collects every
     * emitted item and blockingGet returns them.
     */
    private static List<Media> scanHidden() {
        return Observable.<Media>create(e -> {
            MediaRepository.getInstance().scanMedia(false, e);
            e.onComplete();
        }).toList().blockingGet();
    }

    @Test
    public void appBootOpensDaoSessionAndStatics() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertSame(App.getInstance(), App.getContext());
        Set<String> tables = new HashSet<>();
        try (Cursor cursor = App.getDaoSession().getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (cursor.moveToNext()) tables.add(cursor.getString(0));
        }
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("CACHED_FOLDER", "CACHED_TIME_FOLDER", "S")));
        assertTrue(App.getScreenWidth() > 0 && App.getScreenHeight() > 0 && App.getActionBarHeight() > 0);
    }

    @Test
    public void refreshGroupsTheMediaStoreByBucket() throws IOException {
        // Times rise a, b, c, gone, so newest-first order is c, b, a.
        File a = img("DCIM/Camera/a.jpg", T0), b = img("DCIM/Camera/b.jpg", T0 + DAY), c = img("Pictures/Trip/c.png", T0 + 2 * DAY);
        File gone = img("Pictures/Trip/gone.jpg", T0 + 3 * DAY);
        Fixtures.scan(a, b, c, gone);
        // gone keeps its MediaStore row but loses its file, and the query result leaves it out.
        assertTrue(gone.delete());
        MediaRepository repo = MediaRepository.getInstance();
        List<Media> first = repo.queryMedia(true);
        // With fewer than 500 rows, the first stage returns everything and the second stage is
        // empty.
        assertEquals(0, repo.queryMedia(false).size());
        assertEquals(Arrays.asList("c.png", "b.jpg", "a.jpg"), names(first));
        assertEquals(first, repo.getAllMedia());
        // Folder keys join the MediaStore bucket_id, the marker $piccool$ and the folder name.
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), names(repo.getFolderMedia(bucket(a) + "$piccool$Camera")));

        int[] changes = {0};
        MediaRepository.ChangeListener listener = new MediaRepository.ChangeListener() {
            @Override
            public void onDataChanged() {
                changes[0]++;
            }
        };
        repo.addListener(listener);
        // Suppression covers one notification: the first refresh leaves the count at 0, the second
        // raises it to 1.
        repo.suppressListener(listener);
        Fixtures.scan(img("Pictures/Trip/d.jpg", T0));
        refresh();
        assertEquals(0, changes[0]);
        refresh();
        assertEquals(1, changes[0]);
        // Trip holds c and d once gone is dropped; with equal counts either folder order is
        // accepted.
        assertTrue(folders(), folders().matches("\\{(Camera=2, Trip=2|Trip=2, Camera=2)}"));
    }

    @Test
    public void twoStageQuerySplitsAtFiveHundredRows() throws IOException {
        File[] files = new File[501];
        for (int i = 0; i < files.length; i++) {
            // Single-byte files are enough here; times step by one second, so 500.jpg is newest
            // and 0.jpg oldest.
            files[i] = Fixtures.file("DCIM/Bulk/" + i + ".jpg", new byte[]{1});
            files[i].setLastModified(T0 + i * 1000L);
        }
        Fixtures.scan(files);
        MediaRepository repo = MediaRepository.getInstance();
        List<Media> first = repo.queryMedia(true);
        List<Media> rest = repo.queryMedia(false);
        // The first stage stops at 500 rows, newest first, which leaves only 0.jpg for the second
        // stage.
        assertEquals(500, first.size());
        assertEquals(Collections.singletonList("0.jpg"), names(rest));
        assertEquals("500.jpg", first.get(0).getDesplayName());
        // The set size shows the two stages do not overlap, and the list size that nothing is
        // duplicated.
        assertEquals(501, new HashSet<>(names(repo.getAllMedia())).size());
        assertEquals(501, repo.getAllMedia().size());
        assertEquals("{Bulk=501}", folders());
    }

    @Test
    public void folderAndDayGridsAreCachedInTheDao() throws IOException {
        // Times for i = 0..3 are T0, T0+1s, T0+DAY+2s and T0+DAY+3s, two files on each of two
        // days.
        for (int i = 0; i < 4; i++) Fixtures.scan(img("DCIM/Camera/" + i + ".jpg", T0 + i / 2 * DAY + i * 1000L));
        Fixtures.scan(img("Pictures/Trip/t.jpg", T0 + 5 * DAY));
        // The caches are filled by running MainActivity with the folder layer on and HOME_PAGE at
        // 1, then opening the time tab; the rows are read afterwards.
        MediaRepository.getInstance().setFolderLayerEnabled(true);
        PrefUtils.getInstance().put(PrefKeys.HOME_PAGE, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        activity.findViewById(R.id.tab_time).performClick();
        settle();

        Map<String, String> subs = new LinkedHashMap<>();
        for (CachedFolder row : App.getDaoSession().getCachedFolderDao().loadAll()) {
            row.handleSubs();
            subs.put(row.getDesplayName() + "=" + row.getSize(), String.join(",", names(row.getSubs())));
        }
        assertEquals(2, subs.size());
        // Camera keeps three of its four items as subs, newest first; the oldest, 0.jpg, is left
        // out.
        assertEquals("3.jpg,2.jpg,1.jpg", subs.get("Camera=4"));
        assertEquals("t.jpg", subs.get("Trip=1"));

        List<String> days = new ArrayList<>();
        for (CachedTimeFolder row : App.getDaoSession().getCachedTimeFolderDao().loadAll()) {
            row.handleSubs();
            days.add(row.getSize() + ":" + row.getSubs().size());
        }
        // In loadAll order: t.jpg's day with one item, then the two Camera days with two items
        // each.
        assertEquals(Arrays.asList("1:1", "2:2", "2:2"), days);
    }

    @Test
    public void fileOperationsReachTheScannerAndTheNextRefresh() throws IOException {
        File a = img("DCIM/Camera/a.jpg", T0), b = img("DCIM/Camera/b.jpg", T0 + DAY), c = img("Pictures/Trip/c.jpg", T0 + 2 * DAY);
        Fixtures.scan(a, b, c);
        MediaRepository repo = MediaRepository.getInstance();
        repo.setSortOrder(13, false);
        refresh();
        assertEquals("{Camera=2, Trip=1}", folders());

        // Deleting with false removes both the file and its MediaStore row; the folder counts are
        // read after a refresh.
        repo.deleteMediaList(Collections.singletonList(media(a)), false);
        settle();
        assertFalse(a.exists() || bucket(a) != null);
        refresh();
        assertEquals("{Camera=1, Trip=1}", folders());

        Media copy = new Media();
        copy.setPath(new File(c.getParentFile(), "b.jpg").getPath());
        // Copies b into Trip under the same name; Camera still has b, so the counts become
        // Camera=1 and Trip=2.
        repo.copyMedia(Collections.singletonList(media(b)), Collections.singletonList(copy));
        settle();
        settle();
        assertEquals("{Camera=1, Trip=2}", folders());

        repo.renameMedia(media(c), "r.jpg");
        settle();
        settle();
        assertEquals(Arrays.asList("b.jpg", "r.jpg"), names(repo.getFolderMedia(folderKey("Trip"))));

        Media moved = new Media();
        moved.setPath(new File(root(), "Pictures/Moved/b.jpg").getPath());
        // restoreMedia moves the file: b's old path is gone, and Camera, now empty, drops out of
        // the folder list.
        repo.restoreMedia(Collections.singletonList(media(b)), Collections.singletonList(moved));
        settle();
        settle();
        assertFalse(b.exists());
        assertEquals("{Moved=1, Trip=2}", folders());
    }

    @Test
    public void hiddenScanFindsNomediaAndDotFolders() throws IOException {
        Fixtures.scan(img("DCIM/Camera/a.jpg", T0));
        // Only a.jpg is scanned into the MediaStore; Secret with its .nomedia, .dots and Junk
        // exist only on disk, for the hidden scan to find.
        Fixtures.file("Pictures/Secret/.nomedia", new byte[0]);
        File secret = img("Pictures/Secret/s1.jpg", T0).getParentFile();
        img("Pictures/Secret/s2.jpg", T0 + DAY);
        File dots = img(".dots/d.png", T0).getParentFile();
        img("Junk/deep/j.jpg", T0);
        MediaRepository repo = MediaRepository.getInstance();
        repo.addExcludedDir(new File(root(), "Junk").getPath());
        settle();

        Map<String, String> got = new LinkedHashMap<>();
        // One item per hidden folder, keyed by folder path, with the item count, status -1 and the
        // newest file's name.
        for (Media m : scanHidden()) got.put(m.getFolderid(), m.getSize() + ":" + m.getStatus() + ":" + new File(m.getPath()).getName());
        Map<String, String> want = new LinkedHashMap<>();
        want.put(dots.getPath(), "1:-1:d.png");
        want.put(secret.getPath(), "2:-1:s2.jpg");
        // TreeMap sorts by path, so the comparison ignores the order of emission.
        assertEquals(want.toString(), new TreeMap<>(got).toString());
        // Scanned folder paths are persisted comma-joined under SCANNED_FOLDERS.
        assertEquals(dots.getPath() + "," + secret.getPath(), PrefUtils.getInstance().get(PrefKeys.SCANNED_FOLDERS, ""));
        assertEquals(Arrays.asList("s2.jpg", "s1.jpg"), names(repo.getHiddenFolderMedia(secret.getPath())));
        assertFalse(repo.isScanning());
        // A second scan yields the same two folders, not duplicates of the first.
        assertEquals(2, scanHidden().size());
    }

    @Test
    public void recycleBinNamesOrderRestoreClashAndPurge() throws IOException {
        File a = img("DCIM/Camera/a.jpg", T0), b = img("DCIM/Camera/b.png", T0 + DAY);
        Fixtures.scan(a, b);
        MediaRepository repo = MediaRepository.getInstance();
        // With false, deletion moves the files into PicCool/.recycle rather than removing them.
        repo.deleteMediaList(new ArrayList<>(repo.getAllMedia()), false);
        settle();
        File bin = new File(root(), "PicCool/.recycle");
        assertTrue(new File(bin, ".nomedia").exists());
        List<String> binNames = new ArrayList<>(Arrays.asList(bin.list()));
        Collections.sort(binNames);
        // Bin entries are the original name plus _pc_bin_ and digits, next to a .nomedia that
        // keeps media scanners out of the bin.
        assertTrue(binNames.toString(), binNames.get(0).equals(".nomedia") && binNames.get(1).matches("a\\.jpg_pc_bin_\\d+")
                && binNames.get(2).matches("b\\.png_pc_bin_\\d+") && binNames.size() == 3);
        List<Media> recycled = repo.getRecycledMedia();
        // Recycled items show their original names, newest modification time first: b.png before
        // a.jpg.
        assertEquals(Arrays.asList("b.png", "a.jpg"), names(recycled));
        assertEquals("image/*", recycled.get(0).getMimeType());

        // A new a.jpg takes the original path, so restoring the recycled a.jpg there has to pick
        // another name.
        File clash = img("DCIM/Camera/a.jpg", T0 + 5 * DAY);
        Fixtures.scan(clash);
        Media target = new Media();
        target.setPath(clash.getPath());
        target.name();
        repo.restoreMedia(Collections.singletonList(recycled.get(1)), Collections.singletonList(target));
        settle();
        settle();
        // The restored copy gets _piccool before its extension; the newer clashing file is listed
        // first.
        assertEquals(Arrays.asList("a.jpg", "a_piccool.jpg"), names(repo.getFolderMedia(folderKey("Camera"))));
        assertEquals(Collections.singletonList("b.png"), names(repo.getRecycledMedia()));

        // With true the recycled files are removed for good, leaving only the bin's .nomedia.
        repo.deleteMediaList(repo.getRecycledMedia(), true);
        settle();
        assertEquals(0, repo.getRecycledMedia().size());
        assertEquals(Collections.singletonList(".nomedia"), Arrays.asList(bin.list()));
    }

    @Test
    public void sortCodesOrderMediaFoldersAndTheQuery() throws IOException {
        MediaRepository repo = MediaRepository.getInstance();
        List<Media> list = new ArrayList<>();
        // Input order is b, C, a with sizes 20, 10, 30 and rising dates; the capital C shows that
        // name order ignores case.
        String[] fileNames = {"b.jpg", "C.jpg", "a.jpg"};
        long[] size = {20, 10, 30};
        for (int i = 0; i < 3; i++) {
            Media m = new Media();
            m.setPath("/x/" + fileNames[i]);
            m.setDateModified(T0 + i * DAY);
            m.setSize(size[i]);
            list.add(m);
        }
        Map<Integer, List<String>> orders = new LinkedHashMap<>();
        for (int code : new int[]{0, 1, 10, 11, 12, 13}) orders.put(code, names(repo.sortMedia(list, code)));
        // Traced codes: 0 date newest first, 1 date oldest first, 10 name A to Z, 11 name Z to A,
        // 12 size smallest first, 13 size largest first.
        assertEquals("{0=[a.jpg, C.jpg, b.jpg], 1=[b.jpg, C.jpg, a.jpg], 10=[a.jpg, b.jpg, C.jpg], 11=[C.jpg, b.jpg, a.jpg],"
                + " 12=[C.jpg, b.jpg, a.jpg], 13=[a.jpg, b.jpg, C.jpg]}", orders.toString());
        // sortMedia leaves the passed list in its original order.
        assertEquals(Arrays.asList("b.jpg", "C.jpg", "a.jpg"), names(list));

        File x = img("P/Big/x.jpg", T0), y = img("P/Big/y.jpg", T0 + DAY);
        Fixtures.scan(x, y, img("P/Small/z.jpg", T0 + 2 * DAY));
        Folder all = new Folder();
        all.setDir("all");
        all.setOrderType(13);
        StorageHolder.getStorage().storeOrUpdate(all);
        Folder big = new Folder();
        big.setDir(x.getParent());
        big.setOrderType(12);
        StorageHolder.getStorage().storeOrUpdate(big);
        repo.setSortOrder(10, false);
        refresh();
        assertEquals(Arrays.asList("x.jpg", "y.jpg", "z.jpg"), names(repo.getAllMedia()));
        // Big's stored code 12 wins over the global 10, under which x would come before y.
        assertEquals(Arrays.asList("y.jpg", "x.jpg"), names(repo.getFolderMedia(folderKey("Big"))));
        // Global code 10 orders folders by name; 11 reverses that, and 12 puts the one-item Small
        // before the two-item Big.
        assertEquals("{Big=2, Small=1}", folders());
        repo.setSortOrder(11, false);
        assertEquals("{Small=1, Big=2}", folders());
        repo.setSortOrder(12, false);
        assertEquals("{Small=1, Big=2}", folders());
    }

    @Test
    public void dateGroupsSplitTheLibraryByDay() throws IOException {
        TimeZone zone = TimeZone.getDefault();
        // A UTC default fixes the day boundaries, so a and b, one hour apart, share a day and c
        // falls on the next; the old zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Fixtures.scan(img("D/a.jpg", T0), img("D/b.jpg", T0 + 3600000L), img("D/c.jpg", T0 + DAY));
            MediaRepository repo = MediaRepository.getInstance();
            Map<String, Long> groups = new LinkedHashMap<>();
            for (Media group : repo.getDateGroups(true)) groups.put(group.getFolderid(), group.getSize());
            // Groups are keyed by yyyy-MM-dd, newest day first, each sized by its item count.
            assertEquals("{2023-11-15=1, 2023-11-14=2}", groups.toString());
            assertEquals(Arrays.asList("b.jpg", "a.jpg"), names(repo.getMediaByDate("2023-11-14")));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void folderOrderAndExcludedDirsArePersistedAndApplied() throws IOException {
        File camera = img("DCIM/Camera/a.jpg", T0).getParentFile();
        File trip = img("Pictures/Trip/t.jpg", T0).getParentFile();
        Fixtures.scan(new File(camera, "a.jpg"), new File(trip, "t.jpg"));
        MediaRepository repo = MediaRepository.getInstance();
        assertEquals(-1, repo.getSortOrder());
        List<Media> list = new ArrayList<>(repo.getFolderList(true));
        // Normalises the list to Trip, Camera, whatever order getFolderList returned.
        if (list.get(0).getFolderName().equals("Camera")) Collections.reverse(list);
        repo.setFolderOrder(list);
        assertEquals("{Trip=1, Camera=1}", folders());
        String joined = list.get(0).getFolderid() + MediaRepository.SEPARATOR + list.get(1).getFolderid();
        // The custom order is persisted as folder ids joined by SEPARATOR, and a new repository
        // reads the same order back.
        assertEquals(joined, PrefUtils.getInstance().get(PrefKeys.FOLDER_ORDER, ""));
        assertEquals(repo.getFolderOrder(), new MediaRepository().getFolderOrder());
        Collections.reverse(list);
        repo.setFolderOrder(list);
        assertEquals("{Camera=1, Trip=1}", folders());
        // Pinning Trip moves it ahead of Camera in the custom order.
        repo.pinFolder(list.get(1).getFolderid());
        assertEquals("{Trip=1, Camera=1}", folders());
        repo.setSortOrder(12, false);
        // Choosing a sort code clears the stored custom order to an empty string.
        assertEquals("", PrefUtils.getInstance().get(PrefKeys.FOLDER_ORDER, "x"));
        repo.setSortOrder(13, false);
        assertEquals("{Camera=1, Trip=1}", folders());

        repo.addExcludedDir(trip.getParent());
        settle();
        assertEquals("{Camera=1}", folders());
        assertEquals(Collections.singletonList(trip.getParent()), new MediaRepository().getExcludedDirs());
        repo.addExcludedDirs(Collections.singletonList(repo.getFolderList(true).get(0)));
        settle();
        assertEquals("{}", folders());
        // Excluded dirs persist joined by SEPARATOR, in the order they were added.
        assertEquals(trip.getParent() + MediaRepository.SEPARATOR + camera, PrefUtils.getInstance().get(PrefKeys.EXCLUDED_DIRS, ""));
        repo.removeExcludedDir(trip.getParent());
        settle();
        assertEquals("{Trip=1}", folders());
        // Removing Pictures brings Trip back but keeps Camera excluded, and a new repository reads
        // that back.
        assertEquals(Collections.singletonList(camera.getPath()), new MediaRepository().getExcludedDirs());

        Fixtures.file("Pictures/.nomedia", new byte[0]);
        // A .nomedia in Pictures makes its subfolder Trip count as hidden, while Pictures itself
        // and Camera do not.
        assertTrue(repo.isHiddenByNoMedia(trip.getPath()));
        assertFalse(repo.isHiddenByNoMedia(trip.getParent()));
        assertFalse(repo.isHiddenByNoMedia(camera.getPath()));
    }
}
