/*
 * Loads the device's images and videos from MediaStore into static caches: one flat list, a map of
 * lists keyed by bucket, and day groups built on demand. It also finds folders of media that
 * MediaStore leaves out (hidden folders) by walking external storage. Folder and day summaries are
 * built from those caches and ordered by pins and a sort code. Deletes, recycle moves, restores,
 * copies and renames touch the file system on background threads, then ask MediaScannerConnection
 * to rescan and trigger a reload. Settings are mirrored in PrefUtils preferences. Registered
 * ChangeListener objects are told about each change, and a listener can be told to skip its next
 * notification.
 */
package com.belrinix.piccool.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.common.android.utils.FileUtils;
import com.common.android.utils.LogUtils;
import com.common.android.utils.PrefUtils;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.base.BaseConstants.PrefKeys;
import com.belrinix.piccool.data.entity.Folder;
import com.belrinix.piccool.data.entity.Media;
import com.belrinix.piccool.util.DateFormatUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class MediaRepository {
    /**
     * Joins the excluded directory list and the folder pin order into one preference string each;
     * the constructor splits them back with the same value.
     */
    public static String SEPARATOR = "_,.。_";
    /**
     * Static flag that is true only while loadMedia runs; refresh, getFolderList and getDateGroups
     * check it and return early, or return an empty list, during a load.
     */
    private static boolean loading;
    /**
     * Eagerly built singleton; its constructor reads PrefUtils and the storage root, so both must
     * be usable before the class is first touched.
     */
    private static MediaRepository INSTANCE = new MediaRepository();
    private List<ChangeListener> listeners;
    private List<ChangeListener> suppressedListeners;
    /**
     * Flat list of every indexed item from the last load; loadMedia replaces it, or appends to it
     * in paged mode.
     */
    private static List<Media> allMedia = new ArrayList<>();
    /**
     * Folder summary entries built by getFolderList and reused until they are rebuilt; loadMedia
     * empties it so the next read rebuilds it.
     */
    private static List<Media> folderCache = new ArrayList<>();
    /**
     * One summary entry per calendar day, built by getDateGroups.
     */
    private static List<Media> dateGroupCache = new ArrayList<>();
    /**
     * Entries for hidden folders found by scanMedia or added by hideFolders; their directory paths
     * are saved so the next scan checks them first.
     */
    private static List<Media> scannedFolders = new ArrayList<>();
    /**
     * Indexed items grouped by a key made of bucket id, Media.FOLDER_SPLIT and bucket name;
     * getFolderList's folder ids are these keys.
     */
    private static Map<String, List<Media>> mediaByFolder = new HashMap<>();
    /**
     * Items grouped by the formatted day string that getDateGroups uses as a group id.
     */
    private static Map<String, List<Media>> mediaByDate = new HashMap<>();
    /**
     * Items of hidden folders keyed by absolute directory path; every item put here by
     * collectFolder or hideFolders has status -1.
     */
    private static Map<String, List<Media>> hiddenMedia = new HashMap<>();
    /**
     * Becomes true before the first load starts and is never set back to false, so ensureLoaded
     * loads at most once on its own.
     */
    private static boolean loaded = false;
    private static final String[] SCAN_COLUMNS = new String[]{MediaStore.Files.FileColumns._ID, "bucket_id", "bucket_display_name", MediaStore.MediaColumns.DATA};
    private static final String[] MEDIA_TYPES = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
    /**
     * Projection read by loadMedia; each column is looked up by name with getColumnIndex, so the
     * order here does not matter.
     */
    protected static final String[] QUERY_COLUMNS = new String[]{"bucket_id", "bucket_display_name", MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DATE_MODIFIED};
    /**
     * Guards scanMedia against a second walk while one is still running.
     */
    private static boolean scanning = false;
    /**
     * Absolute directory paths left out both from the MediaStore query and from the storage walk.
     */
    ArrayList<String> excludedDirs = new ArrayList<>();
    /**
     * Pinned folder ids in display order; getFolderList places these folders first, in this order,
     * before the sorted rest.
     */
    List<String> folderOrder = new ArrayList<>();
    private int gridColumns;
    /**
     * Folder sort code: -1 means pinned and manual order, and other values use the same codes as
     * sortMedia.
     */
    private int sortOrder;
    boolean includeHidden = false;
    /**
     * Extensions with their dots; callers strip the dots and join the rest with "|" to build a
     * regex alternation.
     */
    String[] imageExtensions = new String[]{".jpg", ".png", ".jpeg", ".bmp", ".webp", ".gif", ".jpe"};
    String[] videoExtensions = new String[]{".mp4", ".mkv", ".webm", ".avi", ".3gp", ".mov", ".m4v", ".3gpp"};
    /**
     * Index of the first character after the storage root's trailing slash, e.g. a root of
     * "/sdcard" (length 7) gives 8.
     */
    int rootPathLength;

    public static MediaRepository getInstance() {
        return INSTANCE;
    }

    private int defaultSortOrder;
    private int mediaTypeFilter;
    private boolean cropThumbnailsEnabled;
    private boolean floatMenuEnabled;
    private boolean folderLayerEnabled;
    private boolean transitionEnabled;
    private boolean deleteAlertEnabled;
    private boolean noDonationEnabled;
    private boolean parserEnabled;
    private boolean clickHelperEnabled;
    private boolean bottomBarEnabled;
    private boolean useRecycleBin;
    private boolean bottomDetailEnabled;

    public MediaRepository() {
        // Every field is read from preferences once, here; the setters that do not write
        // preferences change only the in-memory value.
        rootPathLength = Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1;
        defaultSortOrder = PrefUtils.getInstance().get(PrefKeys.DEFAULT_SORT_ORDER, 0);
        mediaTypeFilter = PrefUtils.getInstance().get(PrefKeys.MEDIA_TYPE_FILTER, 0);
        cropThumbnailsEnabled = PrefUtils.getInstance().get(PrefKeys.CROP_THUMBNAILS, true);
        floatMenuEnabled = PrefUtils.getInstance().get(PrefKeys.FLOAT_MENU, true);
        folderLayerEnabled = PrefUtils.getInstance().get(PrefKeys.FOLDER_LAYER, false);
        transitionEnabled = PrefUtils.getInstance().get(PrefKeys.TRANSITION, false);
        deleteAlertEnabled = PrefUtils.getInstance().get(PrefKeys.DELETE_ALERT, true);
        noDonationEnabled = PrefUtils.getInstance().get(PrefKeys.NO_DONATION, false);
        parserEnabled = PrefUtils.getInstance().get(PrefKeys.PARSER, true);
        clickHelperEnabled = PrefUtils.getInstance().get(PrefKeys.CLICK_HELPER, false);
        bottomDetailEnabled = PrefUtils.getInstance().get(PrefKeys.BOTTOM_DETAIL, false);
        bottomBarEnabled = PrefUtils.getInstance().get(PrefKeys.BOTTOM_BAR, false);
        useRecycleBin = PrefUtils.getInstance().get(PrefKeys.USE_RECYCLE_BIN, true);
        listeners = new ArrayList<>();
        suppressedListeners = new ArrayList<>();
        // The -1 default starts with pinned, manual folder order.
        sortOrder = PrefUtils.getInstance().get(PrefKeys.SORT_ORDER, -1);
        gridColumns = PrefUtils.getInstance().get(PrefKeys.GRID_COLUMNS, 3);
        // The default exclusion is the Android directory under the storage root. Saved entries
        // that are empty or no longer exist on disk are dropped.
        String[] excluded = PrefUtils.getInstance().get(PrefKeys.EXCLUDED_DIRS, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android").split(SEPARATOR);
        for (String exclude : excluded) {
            if (!TextUtils.isEmpty(exclude) && new File(exclude).exists()) {
                excludedDirs.add(exclude);
            }
        }
        // An empty saved value splits into one empty string, which then sits in folderOrder but
        // matches no folder key.
        String[] orders = PrefUtils.getInstance().get(PrefKeys.FOLDER_ORDER, "").split(SEPARATOR);
        if (orders != null) {
            for (String order : orders) {
                folderOrder.add(order);
            }
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getGridColumns() {
        return gridColumns;
    }

    public void setGridColumns(int number) {
        gridColumns = number;
        PrefUtils.getInstance().put(PrefKeys.GRID_COLUMNS, number);
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * A change away from -1 drops all pins and saves the emptied order. Listeners are notified
     * only when refresh is true, and the new code is saved after that.
     */
    public void setSortOrder(int sort, boolean refresh) {
        if (sortOrder != sort) {
            if (sortOrder == -1) {
                folderOrder.clear();
                PrefUtils.getInstance().put(PrefKeys.FOLDER_ORDER, TextUtils.join(SEPARATOR, folderOrder));
            }
            sortOrder = sort;
            // A suppressed listener misses this one notification and is taken off the suppressed
            // list, so it gets the next one.
            if (refresh) {
                for (MediaRepository.ChangeListener listener : listeners) {
                    if (suppressedListeners.contains(listener)) {
                        suppressedListeners.remove(listener);
                    } else {
                        listener.onDataChanged();
                    }
                }
            }
            PrefUtils.getInstance().put(PrefKeys.SORT_ORDER, sort);
        }
    }

    /**
     * Puts the id at the front, so the latest pin shows first. There is no check for an id already
     * in the list, so pinning twice stores two entries.
     */
    public void pinFolder(String folder) {
        folderOrder.add(0, folder);
        for (MediaRepository.ChangeListener listener : listeners) {
            if (suppressedListeners.contains(listener)) {
                suppressedListeners.remove(listener);
            } else {
                listener.onDataChanged();
            }
        }
        PrefUtils.getInstance().put(PrefKeys.FOLDER_ORDER, TextUtils.join(SEPARATOR, folderOrder));
    }

    /**
     * List.remove drops only the first matching id; listeners are notified before the new order is
     * saved.
     */
    public void unpinFolder(String folder) {
        folderOrder.remove(folder);
        for (MediaRepository.ChangeListener listener : listeners) {
            if (suppressedListeners.contains(listener)) {
                suppressedListeners.remove(listener);
            } else {
                listener.onDataChanged();
            }
        }
        PrefUtils.getInstance().put(PrefKeys.FOLDER_ORDER, TextUtils.join(SEPARATOR, folderOrder));
    }

    public int getDefaultSortOrder() {
        return defaultSortOrder;
    }

    /**
     * Held in memory only; loadMedia may overwrite it with the stored "all" folder order.
     */
    public void setDefaultSortOrder(int order) {
        defaultSortOrder = order;
    }

    public int getMediaTypeFilter() {
        return mediaTypeFilter;
    }

    public void setMediaTypeFilter(int filter) {
        mediaTypeFilter = filter;
    }

    public boolean isCropThumbnailsEnabled() {
        return cropThumbnailsEnabled;
    }

    public void setCropThumbnailsEnabled(boolean enabled) {
        cropThumbnailsEnabled = enabled;
    }

    public boolean isFloatMenuEnabled() {
        return floatMenuEnabled;
    }

    public void setFloatMenuEnabled(boolean enabled) {
        floatMenuEnabled = enabled;
    }

    public boolean isFolderLayerEnabled() {
        return folderLayerEnabled;
    }

    public void setFolderLayerEnabled(boolean enabled) {
        folderLayerEnabled = enabled;
        PrefUtils.getInstance().put(PrefKeys.FOLDER_LAYER, enabled);
    }

    public boolean isParserEnabled() {
        return parserEnabled;
    }

    public void setParserEnabled(boolean enabled) {
        parserEnabled = enabled;
        PrefUtils.getInstance().put(PrefKeys.PARSER, enabled);
    }

    public boolean isTransitionEnabled() {
        return transitionEnabled;
    }

    public void setTransitionEnabled(boolean enabled) {
        transitionEnabled = enabled;
        PrefUtils.getInstance().put(PrefKeys.TRANSITION, enabled);
    }

    public boolean isBottomDetailEnabled() {
        return bottomDetailEnabled;
    }

    public void setBottomDetailEnabled(boolean enabled) {
        bottomDetailEnabled = enabled;
        PrefUtils.getInstance().put(PrefKeys.BOTTOM_DETAIL, enabled);
    }

    public boolean isUseRecycleBin() {
        return useRecycleBin;
    }

    public void setUseRecycleBin(boolean use) {
        useRecycleBin = use;
        PrefUtils.getInstance().put(PrefKeys.USE_RECYCLE_BIN, use);
    }

    public boolean isDeleteAlertEnabled() {
        return deleteAlertEnabled;
    }

    public void setDeleteAlertEnabled(boolean enabled) {
        deleteAlertEnabled = enabled;
        PrefUtils.getInstance().put(PrefKeys.DELETE_ALERT, enabled);
    }

    public boolean isClickHelperEnabled() {
        return clickHelperEnabled;
    }

    public void setClickHelperEnabled(boolean enabled) {
        clickHelperEnabled = enabled;
        PrefUtils.getInstance().put(PrefKeys.CLICK_HELPER, enabled);
    }

    public boolean isBottomBarEnabled() {
        return bottomBarEnabled;
    }

    public boolean isNoDonationEnabled() {
        return noDonationEnabled;
    }

    public void setNoDonationEnabled(boolean enabled) {
        noDonationEnabled = enabled;
        PrefUtils.getInstance().put(PrefKeys.NO_DONATION, enabled);
    }

    /**
     * The same listener can be added more than once and would then be called once per entry.
     */
    public void addListener(MediaRepository.ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Also clears any pending suppression so a later re-add starts fresh.
     */
    public void removeListener(MediaRepository.ChangeListener listener) {
        listeners.remove(listener);
        suppressedListeners.remove(listener);
    }

    /**
     * Each id must be a current key of mediaByFolder, because its list is used directly. Caches
     * are updated and listeners told first; the files are moved afterwards on a background thread.
     */
    public void deleteFolders(String[] ids) {
        List<Media> toRemove = new ArrayList<>();
        for (String id : ids) {
            for (Media media : folderCache) {
                if (media.getFolderid().equals(id)) {
                    // The loop breaks right after this removal, so the for-each iterator is never
                    // advanced over the changed list.
                    folderCache.remove(media);
                    break;
                }
            }

            List<Media> folder = mediaByFolder.get(id);
            allMedia.removeAll(folder);
            mediaByFolder.remove(id);
            toRemove.addAll(folder);
        }

        // Unlike the pin and sort setters, these notifications ignore suppression.
        for (MediaRepository.ChangeListener listener : listeners) {
            listener.onDataChanged();
        }

        for (MediaRepository.ChangeListener listener : listeners) {
            listener.onItemsRemoved(toRemove);
        }

        // Files are moved on the io scheduler. The collected paths then go to
        // MediaScannerConnection on the main thread so MediaStore picks up that the old paths are
        // gone.
        Observable.<String[]>create(emitter -> {
            String[] paths = new String[toRemove.size()];
            for (int i = 0; i < toRemove.size(); i++) {
                moveToRecycle(toRemove.get(i).getPath());
                paths[i] = toRemove.get(i).getPath();
            }
            emitter.onNext(paths);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(paths -> {
            MediaScannerConnection.scanFile(App.getContext(), paths, null, null);
        }, Throwable::printStackTrace);
    }

    /**
     * Status -1 marks an item from a hidden folder, which is not in the indexed caches, so it
     * takes the hidden path instead. force deletes the file outright instead of sending it to the
     * recycle folder.
     */
    public void deleteMedia(Media media, final boolean force) {
        if (media.getStatus() != -1) {
            allMedia.remove(media);
            List<Media> removed = new ArrayList<>();
            removed.add(media);
            // The emptied folder key is removed and the loop breaks at once, so the entry-set
            // iterator is not used after the map changed.
            for (Map.Entry<String, List<Media>> entry : mediaByFolder.entrySet()) {
                if (!entry.getValue().contains(media)) {
                    continue;
                }
                entry.getValue().remove(media);
                if (entry.getValue().size() == 0) {
                    mediaByFolder.remove(entry.getKey());
                }
                break;
            }

            for (MediaRepository.ChangeListener listener : listeners) {
                listener.onItemsRemoved(removed);
                listener.onDataChanged();
            }
            // The file work and the scan mirror deleteMediaList for a single item.
            Observable.<String[]>create(emitter -> {
                if (force) {
                    FileUtils.deleteFile(media.getPath());
                } else {
                    moveToRecycle(media.getPath());
                }
                emitter.onNext(new String[]{media.getPath()});
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(paths -> MediaScannerConnection.scanFile(App.getContext(), paths, null, null), Throwable::printStackTrace);
        } else {
            List<Media> removeList = new ArrayList<>();
            removeList.add(media);
            deleteHiddenMedia(removeList);
        }
    }

    /**
     * Folder ids here are hiddenMedia keys, i.e. absolute directory paths. Only ids found in the
     * map produce a size-0 entry for listeners, and their files are then moved on a plain thread
     * with no rescan.
     */
    public void deleteHiddenFolders(String[] folders) {
        List<Media> resultFolders = new ArrayList<>();
        List<Media> deleteMedia = new ArrayList<>();
        for (String folder : folders) {
            List<Media> medias = hiddenMedia.get(folder);
            hiddenMedia.remove(folder);
            if (medias != null) {
                deleteMedia.addAll(medias);
                Media folderEntry = new Media();
                folderEntry.setFolderid(folder);
                folderEntry.setSize(0);
                resultFolders.add(folderEntry);
            }
        }
        for (MediaRepository.ChangeListener listener : listeners) {
            listener.onHiddenFoldersDeleted(resultFolders);
        }
        new Thread(() -> {
            for (int i = 0; i < deleteMedia.size(); i++) {
                moveToRecycle(deleteMedia.get(i).getPath());
            }
        }).start();
    }

    /**
     * Every item is taken to share the first item's parent directory, and that directory path is
     * the hiddenMedia key whose list is shortened.
     */
    public void deleteHiddenMedia(List<Media> deleteMedia) {
        if (deleteMedia == null || deleteMedia.size() == 0) {
            return;
        }
        // The copy gives the background thread its own list, independent of the caller's list.
        List<Media> deletes = new ArrayList<>();
        deletes.addAll(deleteMedia);
        String parentPath = new File(deleteMedia.get(0).getPath()).getParent();

        List<Media> list = hiddenMedia.get(parentPath);
        if (list != null) {
            list.removeAll(deleteMedia);
        }
        // The single result entry carries the count that remains and a new cover path, or no path
        // when the folder became empty.
        List<Media> resultFolders = new ArrayList<>();
        Media result = new Media();
        result.setFolderid(parentPath);
        result.setSize(list.size());
        if (list.size() != 0) {
            result.setPath(list.get(0).getPath());
        }
        resultFolders.add(result);
        for (MediaRepository.ChangeListener listener : listeners) {
            listener.onItemsRemoved(deleteMedia);
            listener.onItemsHidden(resultFolders);
        }
        new Thread(() -> {
            for (int i = 0; i < deletes.size(); i++) {
                moveToRecycle(deletes.get(i).getPath());
            }
        }).start();
    }

    public void removeMedia(List<Media> deleteMedia) {
        deleteMediaList(deleteMedia, false);
    }

    /**
     * The first item's status decides the route for the whole list. A list starting with a hidden
     * item goes entirely to deleteHiddenMedia.
     */
    public void deleteMediaList(List<Media> deleteMedia, final boolean force) {
        if (deleteMedia == null || deleteMedia.size() == 0) {
            return;
        }
        if (deleteMedia.get(0).getStatus() == -1) {
            deleteHiddenMedia(deleteMedia);
            return;
        }

        // Snapshot for the background work, taken before any cache changes.
        List<Media> deletes = new ArrayList<>();
        deletes.addAll(deleteMedia);
        for (Media media : deleteMedia) {
            allMedia.remove(media);
            for (Map.Entry<String, List<Media>> entry : mediaByFolder.entrySet()) {
                if (!entry.getValue().contains(media)) {
                    continue;
                }
                entry.getValue().remove(media);
                if (entry.getValue().size() == 0) {
                    mediaByFolder.remove(entry.getKey());
                }
                break;
            }
        }

        for (MediaRepository.ChangeListener listener : listeners) {
            listener.onItemsRemoved(deleteMedia);
            listener.onDataChanged();
        }
        Observable.<String[]>create(emitter -> {
            String[] paths = new String[deletes.size()];
            for (int i = 0; i < deletes.size(); i++) {
                if (force) {
                    FileUtils.deleteFile(deletes.get(i).getPath());
                } else {
                    moveToRecycle(deletes.get(i).getPath());
                }
                paths[i] = deletes.get(i).getPath();
            }
            emitter.onNext(paths);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(paths -> MediaScannerConnection.scanFile(App.getContext(), paths, null, null), Throwable::printStackTrace);
    }

    /**
     * Called from background threads. When the recycle bin is on, the file is moved into the
     * recycle folder under a marked name; otherwise it is deleted.
     */
    private void moveToRecycle(final String path) {
        if (isUseRecycleBin()) {
            // The recycled name is the original name plus a marker and a millisecond time, moved on
            // past names already in the bin, so same-named files deleted together do not collide.
            String bin = Environment.getExternalStorageDirectory() + "/PicCool/.recycle/" + path.substring(path.lastIndexOf("/") + 1) + "_pc_bin_";
            // Example: deleting ".../x/a.jpg" at time t targets "a.jpg_pc_bin_" plus t, or t+1 if
            // that name is already taken.
            long time = System.currentTimeMillis();
            while (new File(bin + time).exists()) {
                time++;
            }
            FileUtils.moveFile(path, bin + time, () -> false);
        } else {
            FileUtils.deleteFile(path);
        }
        // The empty .nomedia file makes the Android media scanner skip the recycle folder. It is
        // checked after every move or delete and created when absent.
        File noMedia = new File(Environment.getExternalStorageDirectory() + "/PicCool/.recycle/", ".nomedia");
        if (!noMedia.exists()) {
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(noMedia);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds items from the files in the recycle folder. The display name is the part before the
     * marker, and the mime type field gets the extension with its dot, e.g. "a.jpg_pc_bin_5" gives
     * "a.jpg" and ".jpg". The result is sorted newest first.
     */
    public List<Media> getRecycledMedia() {
        List<Media> media = new ArrayList<>();
        String recycledPath = Environment.getExternalStorageDirectory() + "/PicCool/.recycle/";
        File recycledDir = new File(recycledPath);
        // Only regular files carrying the marker count. A missing folder makes listFiles return
        // null, and then the method returns an empty list.
        File[] files = recycledDir.listFiles(file -> file.isFile() && file.getName().contains("_pc_bin_"));
        if (files != null) {
            for (File file : files) {
                Media m = new Media();
                m.setPath(file.getAbsolutePath());
                m.setDateModified(file.lastModified());
                String name = file.getName().substring(0, file.getName().indexOf("_pc_bin_"));
                m.setDesplayName(name);
                m.setMimeType(name.substring(name.lastIndexOf(".")));
                media.add(m);
            }
            media = sortMedia(media, 0);
        }
        return media;
    }

    /**
     * Both lists are paired by index, so original.get(i) is where recycled.get(i) goes back to,
     * and they must have equal length. The reload runs once the scanner has reported every
     * restored path.
     */
    public void restoreMedia(final List<Media> recycled, final List<Media> original) {
        Observable.<String[]>create(emitter -> {
            // first half: target paths, second half: mime types
            String[] scanPaths = new String[recycled.size() * 2];
            for (int i = 0; i < recycled.size(); i++) {
                scanPaths[i] = original.get(i).getPath();
                scanPaths[i + recycled.size()] = recycled.get(i).getMimeType();
                FileUtils.moveFile(recycled.get(i).getPath(), original.get(i).getPath(), () -> false);
            }
            emitter.onNext(scanPaths);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(paths -> {
            // One-element array used as a counter that the scan callback lambda can change.
            final int[] count = {0};
            String[] restoredPaths = new String[recycled.size()];
            String[] mimeType = new String[recycled.size()];
            for (int i = 0; i < recycled.size(); i++) {
                restoredPaths[i] = paths[i];
                mimeType[i] = paths[recycled.size() + i];
            }
            MediaScannerConnection.scanFile(App.getContext(), restoredPaths, mimeType, (path, uri) -> {
                count[0]++;
                // A reload starts 1.5 seconds after the last path is reported, e.g. three restored
                // files trigger it on the third callback.
                if (count[0] == original.size()) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> refresh(), 1500);
                }
            });
        }, Throwable::printStackTrace);
    }

    /**
     * Lists the image and video files directly in the folder, whatever the media type filter is,
     * hands them to MediaScannerConnection with wildcard mime types, and reloads once all are
     * reported. A missing folder gives a null listing, which ends in the catch.
     */
    public void scanFolder(final String folder) {
        try {
            File dirFile = new File(folder);
            String allowed = TextUtils.join("|", getImageExtensions()).replace(".", "");
            String videoExtensions = TextUtils.join("|", getVideoExtensions()).replace(".", "");
            File[] match = dirFile.listFiles(new FilenameFilter() {
                // The leading "." needs at least one character before the extension, so "a.JPG"
                // matches (case is ignored) while a file named only ".jpg" does not.
                Pattern filterPattern = Pattern.compile(".\\.(" + allowed + "|" + videoExtensions + ")$", Pattern.CASE_INSENSITIVE);

                @Override
                public boolean accept(File dir, String name) {
                    File file = new File(dir, name);
                    return file.isFile() && filterPattern.matcher(name).find();
                }
            });

            String[] scannedPaths = new String[match.length];
            String[] mimeType = new String[match.length];
            Pattern videoPattern = Pattern.compile(".\\.(" + videoExtensions + ")$", Pattern.CASE_INSENSITIVE);
            for (int i = 0; i < match.length; i++) {
                scannedPaths[i] = match[i].getAbsolutePath();
                if (videoPattern.matcher(match[i].getName()).find()) {
                    mimeType[i] = "video/*";
                } else {
                    mimeType[i] = "image/*";
                }
            }
            final int[] count = {0};
            // The counter is compared with match.length, so the reload fires only after every path
            // has come back from the scanner.
            MediaScannerConnection.scanFile(App.getContext(), scannedPaths, mimeType, (path, uri) -> {
                count[0]++;
                if (count[0] == match.length) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> refresh(), 1500);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists are paired by index: each source file is copied to the destination path at the same
     * position. Copies run on the io scheduler and the new paths are then scanned.
     */
    public void copyMedia(final List<Media> source, final List<Media> destination) {
        Observable.<String[]>create(emitter -> {
            String[] scannedPaths = new String[source.size()];
            for (int i = 0; i < source.size(); i++) {
                scannedPaths[i] = destination.get(i).getPath();
                FileUtils.copyFile(source.get(i).getPath(), destination.get(i).getPath(), () -> false);
            }
            emitter.onNext(scannedPaths);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(paths -> {
            final int[] count = {0};
            MediaScannerConnection.scanFile(App.getContext(), paths, null, (path, uri) -> {
                count[0]++;
                if (count[0] == destination.size()) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> refresh(), 1500);
                }
            });
        }, Throwable::printStackTrace);
    }

    /**
     * name is a bare file name. Only when FileUtils.rename reports success is the Media object
     * changed in place and the new path scanned.
     */
    public void renameMedia(final Media source, final String name) {
        if (FileUtils.rename(source.getPath(), name)) {
            String sourcePath = source.getPath();
            // Keeps the directory part and swaps the last path segment, e.g. "/d/a.jpg" with
            // "b.jpg" gives "/d/b.jpg".
            source.setPath(sourcePath.substring(0, sourcePath.lastIndexOf("/")) + "/" + name);
            source.setDesplayName(name);
            rescanPath(source.getPath());
        }
    }

    /**
     * Scans one path and reloads 1.5 seconds after the scanner reports it.
     */
    public void rescanPath(String path) {
        String[] paths = new String[]{path};
        MediaScannerConnection.scanFile(App.getContext(), paths, null, (scanned, uri) -> new Handler(Looper.getMainLooper()).postDelayed(() -> refresh(), 1500));
    }

    /**
     * Does a full reload (loadMedia method 0) on the io scheduler. On the main thread it then
     * sends onLoaded and onDataChanged to each listener not suppressed.
     */
    public void refresh() {
        if (isLoading()) {
            return;
        }
        Observable.create(emitter -> {
            // Set before loading so ensureLoaded, called meanwhile, does not start a second load.
            loaded = true;
            loadMedia(App.getContext(), 0);
            emitter.onNext(0);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            for (MediaRepository.ChangeListener listener : listeners) {
                if (suppressedListeners.contains(listener)) {
                    suppressedListeners.remove(listener);
                } else {
                    listener.onLoaded();
                    listener.onDataChanged();
                }
            }
        }, Throwable::printStackTrace);
    }

    /**
     * Suppression is one-shot, and a listener already suppressed is not added twice.
     */
    public void suppressListener(MediaRepository.ChangeListener listener) {
        if (!suppressedListeners.contains(listener)) {
            suppressedListeners.add(listener);
        }
    }

    /**
     * On first use this loads everything synchronously on the caller's thread, so a first call
     * from the main thread blocks until the query is done.
     */
    private Map<String, List<Media>> ensureLoaded() {
        if (!loaded) {
            loaded = true;
            loadMedia(App.getContext(), 0);
        }
        return mediaByFolder;
    }

    public List<Media> getAllMedia() {
        ensureLoaded();
        return allMedia;
    }

    /**
     * Paged loading: true loads the first 500 rows and replaces the caches, and false appends the
     * rest onto them. The false call relies on the true call having run first.
     */
    public List<Media> queryMedia(boolean first) {
        List<Media> content;
        if (first) {
            content = loadMedia(App.getContext(), 1);
        } else {
            loaded = true;
            content = loadMedia(App.getContext(), 2);
        }
        return content;
    }

    /**
     * Returns the cached list itself, so later sorts stored by getMediaForFolder show through it;
     * an unknown id gives a new empty list.
     */
    public List<Media> getFolderMedia(String id) {
        ensureLoaded();
        return mediaByFolder.get(id) == null ? new ArrayList<>() : mediaByFolder.get(id);
    }

    public List<String> getFolderOrder() {
        return folderOrder;
    }

    /**
     * Replaces the pin order with the given folders' ids, in list order, and saves it.
     */
    public void setFolderOrder(List<Media> folders) {
        List<String> order = new ArrayList<>();
        for (int i = 0; i < folders.size(); i++) {
            order.add(folders.get(i).getFolderid());
        }
        folderOrder = order;
        PrefUtils.getInstance().put(PrefKeys.FOLDER_ORDER, TextUtils.join(SEPARATOR, order));
    }

    /**
     * Builds one summary per non-empty folder: folderid is the bucket key, path is the folder's
     * first item (its cover) and size is the item count. With folder layer on, the entry also
     * carries the items as subs. While a load runs it returns an empty list without touching the
     * cache.
     */
    public List<Media> getFolderList(boolean refresh) {
        if (folderCache.size() == 0 || refresh) {
            if (loading) {
                return Collections.emptyList();
            }
            ensureLoaded();
            Map<String, Media> result = new HashMap<>();
            // Iterates over a copy of the keys because empty folders are removed from the map
            // inside the loop.
            for (String id : new ArrayList<>(mediaByFolder.keySet())) {
                if (mediaByFolder.get(id).size() == 0) {
                    mediaByFolder.remove(id);
                    continue;
                }
                Media folderInfo = new Media();
                folderInfo.setFolderid(id);
                // The first item follows the query's sort order or the folder's own stored order,
                // so the cover changes with sorting.
                folderInfo.setPath(mediaByFolder.get(id).get(0).getPath());
                folderInfo.setSize(mediaByFolder.get(id).size());
                if (isFolderLayerEnabled()) {
                    folderInfo.setSubs(mediaByFolder.get(id));
                }
                result.put(id, folderInfo);
            }
            List<Media> ordered = new ArrayList<>();
            List<String> order = getFolderOrder();
            // Pinned ids are taken out of the result map as they are placed, so they are not
            // sorted again; pins naming folders that are gone are skipped.
            if (order != null && order.size() > 0) {
                for (String pinId : order) {
                    if (result.containsKey(pinId)) {
                        ordered.add(result.get(pinId));
                        result.remove(pinId);
                    }
                }
            }
            // Pinned folders come first and then the rest in sortFolders order.
            ordered.addAll(sortFolders(result));
            folderCache = ordered;
            return folderCache;
        } else {
            return folderCache;
        }
    }

    /**
     * Uses the same code-to-comparison table as sortMedia, but applied to the folder summaries.
     */
    protected List<Media> sortFolders(Map<String, Media> folders) {
        List<Media> result = new ArrayList<>();
        // With -1 the unpinned folders keep HashMap iteration order, which has no defined
        // sequence.
        if (sortOrder == -1) {
            result.addAll(folders.values());
        } else {
            result.addAll(folders.values());
            Collections.sort(result, (o1, o2) -> {
                if (o1 == o2) return 0;
                switch (sortOrder) {
                    case 0:
                        if (o2.getDateModified() == o1.getDateModified()) {
                            return 0;
                        }
                        if (o2.getDateModified() > o1.getDateModified()) {
                            return 1;
                        }
                        if (o2.getDateModified() < o1.getDateModified()) {
                            return -1;
                        }
                        break;
                    case 1:
                        if (o1.getDateModified() == o2.getDateModified()) {
                            return 0;
                        }
                        if (o1.getDateModified() > o2.getDateModified()) {
                            return 1;
                        }
                        if (o1.getDateModified() < o2.getDateModified()) {
                            return -1;
                        }
                        break;
                    case 10:
                        if (o2.getSize() == o1.getSize()) {
                            return 0;
                        }
                        if (o2.getSize() > o1.getSize()) {
                            return 1;
                        }
                        if (o2.getSize() < o1.getSize()) {
                            return -1;
                        }
                        break;
                    case 11:
                        if (o1.getSize() == o2.getSize()) {
                            return 0;
                        }
                        if (o1.getSize() > o2.getSize()) {
                            return 1;
                        }
                        if (o1.getSize() < o2.getSize()) {
                            return -1;
                        }
                        break;
                    case 12:
                        return o2.getDesplayName().toLowerCase().compareTo(o1.getDesplayName().toLowerCase());
                    case 13:
                        return o1.getDesplayName().toLowerCase().compareTo(o2.getDesplayName().toLowerCase());
                }
                return 0;
            });
        }
        return result;
    }

    /**
     * Groups all indexed media by calendar day, newest day first. Each group's cover is that day's
     * newest item, and the items of each day go into mediaByDate under the day string.
     */
    public List<Media> getDateGroups(boolean refresh) {
        if (dateGroupCache.size() <= 0 || refresh) {
            if (loading) {
                return Collections.emptyList();
            }
            ensureLoaded();
            mediaByDate.clear();
            dateGroupCache.clear();
            List<Media> sortedMedia = sortMedia(allMedia, 0);
            // An empty library has no day groups.
            if (sortedMedia.isEmpty()) {
                return dateGroupCache;
            }

            // The first group starts at size 0 because the loop below counts the first item again.
            // Example: days D1, D1, D2 give D1 with size 2 and D2 with size 1.
            Media group = new Media();
            group.setDesplayName(DateFormatUtils.formatDate(sortedMedia.get(0).getDateModified()));
            group.setFolderid(DateFormatUtils.formatDate(sortedMedia.get(0).getDateModified()));
            group.setSize(0);
            group.setPath(sortedMedia.get(0).getPath());
            dateGroupCache.add(group);
            // Sorting by date first keeps each day's items next to each other, so comparing only
            // with the current group is enough.
            for (Media media : sortedMedia) {
                if (DateFormatUtils.formatDate(media.getDateModified()).equals(group.getDesplayName())) {
                    group.setSize(group.getSize() + 1);
                } else {
                    group = new Media();
                    group.setDesplayName(DateFormatUtils.formatDate(media.getDateModified()));
                    group.setFolderid(DateFormatUtils.formatDate(media.getDateModified()));
                    group.setSize(1);
                    group.setPath(media.getPath());
                    dateGroupCache.add(group);
                }
                if (!mediaByDate.containsKey(group.getFolderid())) {
                    mediaByDate.put(group.getFolderid(), new ArrayList<>());
                }
                mediaByDate.get(group.getFolderid()).add(media);
            }

            // Runs after grouping so each day's list is complete when it is attached.
            if (isFolderLayerEnabled()) {
                for (Media info : dateGroupCache) {
                    info.setSubs(mediaByDate.get(info.getFolderid()));
                }
            }

            return dateGroupCache;
        } else {
            return dateGroupCache;
        }
    }

    /**
     * Only has data after getDateGroups has run; an unknown day gives an immutable empty list.
     */
    public List<Media> getMediaByDate(String id) {
        return mediaByDate.get(id) == null ? Collections.emptyList() : mediaByDate.get(id);
    }

    public boolean isLoading() {
        return loading;
    }

    // method: 0 = full query, 1 = first 500 rows, 2 = remaining rows appended to the current data
    private List<Media> loadMedia(final Context context, final int method) {
        // The start time feeds the elapsed-milliseconds debug log at the end.
        long time = System.currentTimeMillis();
        // Cleared in the finally block, so a failed query does not leave refresh and the list
        // builders blocked for good.
        loading = true;
        try {
            Map<String, Integer> folderOrderTypes = new HashMap<>();
            // Per-folder sort codes are keyed by directory. The "all" entry overrides
            // defaultSortOrder for the whole query.
            List<Folder> savedFolders = StorageHolder.getStorage().loadAll(Folder.class);
            for (Folder folder : savedFolders) {
                folderOrderTypes.put(folder.getDir(), folder.getOrderType());
            }
            if (folderOrderTypes.get("all") != null && folderOrderTypes.get("all") != defaultSortOrder) {
                defaultSortOrder = folderOrderTypes.get("all");
            }

            final List<Media> loadedMedia = new ArrayList<>();
            // Maps the sort code to a column. Even codes sort descending and odd codes ascending,
            // e.g. 11 gives "_size ASC".
            String sortCondition = "";
            switch (defaultSortOrder) {
                case 0:
                case 1:
                    sortCondition = MediaStore.MediaColumns.DATE_MODIFIED;
                    break;
                case 10:
                case 11:
                    sortCondition = MediaStore.MediaColumns.SIZE;
                    break;
                case 12:
                case 13:
                    sortCondition = "LOWER(" + MediaStore.MediaColumns.DISPLAY_NAME + ")";
                    break;
            }

            if (defaultSortOrder % 2 == 0) {
                sortCondition += " DESC";
            } else {
                sortCondition += " ASC";
            }

            // Paged mode 2 reuses the live map so the rest of the rows join the folders of the
            // first page.
            final Map<String, List<Media>> newMediaByFolder;
            if (method == 2) {
                newMediaByFolder = mediaByFolder;
            } else {
                newMediaByFolder = new HashMap<>();
            }

            // The limit text is added to the ORDER BY argument, which SQLite accepts. Page 1 reads
            // "... DESC limit 500", and page 2 reads "... limit -1 offset 500", where -1 in SQLite
            // means no limit.
            if (method == 1) {
                sortCondition += " limit 500";
            } else if (method == 2) {
                sortCondition += " limit -1 offset 500";
            }

            ContentResolver cr = context.getContentResolver();
            String selection = buildSelection();
            // No selection arguments are used; excluded paths are written into the selection
            // string by buildSelection.
            Cursor cursor = cr.query(MediaStore.Files.getContentUri("external"), QUERY_COLUMNS, selection, null, sortCondition);
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    if (TextUtils.isEmpty(path)) continue;
                    File file = new File(path);
                    String bucketId = cursor.getString(cursor.getColumnIndex("bucket_id"));
                    String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                    // Rows whose file no longer exists on disk are skipped, so stale index entries
                    // are not shown.
                    if (file.exists()) {
                        List<Media> folderMedia;
                        // A bucket seen for the first time gets a new list that is put into the
                        // map before any item is added.
                        String folderKey = bucketId + Media.FOLDER_SPLIT + bucketName;
                        if (newMediaByFolder.containsKey(folderKey)) {
                            folderMedia = newMediaByFolder.get(folderKey);
                        } else {
                            folderMedia = new ArrayList<>();
                            newMediaByFolder.put(folderKey, folderMedia);
                        }
                        long size = cursor.getLong((cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
                        Media media = new Media();
                        media.setDesplayName(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
                        media.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
                        media.setPath(path);
                        media.setMediaType(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)));
                        // MediaStore gives seconds; times are kept in milliseconds to match
                        // File.lastModified used for hidden items, e.g. 5 becomes 5000.
                        media.setDateModified(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000L);
                        media.setSize(size);
                        media.setWidth(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)));
                        media.setHeight(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)));
                        folderMedia.add(media);
                        loadedMedia.add(media);
                    }
                }
            }

            if (cursor != null) {
                cursor.close();
            }

            // Mode 2 adds to the existing flat list. Other modes replace it with a fresh copy, so
            // a list handed out earlier keeps the old data.
            if (method == 2) {
                allMedia.addAll(loadedMedia);
            } else {
                allMedia = new ArrayList<>(loadedMedia);
            }
            mediaByFolder = newMediaByFolder;
            // The folder list is rebuilt from this load when it is next read.
            folderCache = new ArrayList<>();

            // The query returns every folder in the default order. A folder with a different
            // stored order is re-sorted here, and put on an existing key does not change the map's
            // structure during the key loop.
            for (String folder : newMediaByFolder.keySet()) {
                String folderDir = newMediaByFolder.get(folder).get(0).getFolderDir();
                if (folderOrderTypes.get(folderDir) != null && folderOrderTypes.get(folderDir) != defaultSortOrder) {
                    mediaByFolder.put(folder, sortMedia(newMediaByFolder.get(folder), folderOrderTypes.get(folderDir)));
                }
            }

            LogUtils.d("gggggggggggggggggg " + (System.currentTimeMillis() - time));
            return loadedMedia;
        } finally {
            loading = false;
        }
    }

    /**
     * Filter 1 selects images only, 2 videos only, and any other value both, e.g. "media_type=1 or
     * media_type=3".
     */
    protected String buildSelection() {
        // The base type test is written first and wrapped in parentheses below, so its "or" binds
        // before the added exclusion "and" terms.
        String selection = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        if (getMediaTypeFilter() != 1) {
            if (getMediaTypeFilter() == 2) {
                selection = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            } else {
                selection += " or media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            }
        }
        if (excludedDirs != null && excludedDirs.size() > 0) {
            StringBuilder excludeBuilder = new StringBuilder("(" + selection + ")");
            // SQL SUBSTR counts from 1, so one is added to the 0-based rootPathLength to start
            // just after the root's slash.
            int idx = rootPathLength + 1;
            for (String exclude : excludedDirs) {
                // The excluded directory is matched as a parent directory relative to the storage
                // root, with single quotes doubled for the SQL literal, e.g. root "/sdcard" and
                // "/sdcard/Android" give "Android/%".
                excludeBuilder.append(" and (SUBSTR(_data," + idx + ") not like '" + exclude.substring(rootPathLength).replace("'", "''") + "/%')");
            }
            selection = excludeBuilder.toString();
        }
        return selection;
    }

    public String[] getImageExtensions() {
        return imageExtensions;
    }

    /**
     * Saves the shortened list, reloads in the background and tells listeners through onRefreshed.
     */
    public void removeExcludedDir(String path) {
        excludedDirs.remove(path);
        PrefUtils.getInstance().put(PrefKeys.EXCLUDED_DIRS, TextUtils.join(SEPARATOR, excludedDirs));
        refresh();
        notifyFolderChanged();
    }

    /**
     * Hidden folders equal to path or below it are dropped and reported as size-0 entries through
     * onItemsHidden. The path is then stored as excluded and the media reloaded.
     */
    public void addExcludedDir(String path) {
        List<String> removes = new ArrayList<>();
        for (String folder : hiddenMedia.keySet()) {
            // Adding "/" to both sides makes "/a/b" match itself and "/a/b/c" but not "/a/bc".
            if ((folder + "/").startsWith(path + "/")) {
                removes.add(folder);
            }
        }
        if (removes.size() > 0) {
            List<Media> removeFolder = new ArrayList<>();
            List<Media> removeItems = new ArrayList<>();
            for (String folderId : removes) {
                List<Media> hidden = hiddenMedia.get(folderId);
                hiddenMedia.remove(folderId);
                removeItems.addAll(hidden);
                Media media = new Media();
                media.setFolderid(folderId);
                media.setSize(0);
                removeFolder.add(media);
            }
            for (ChangeListener listener : listeners) {
                listener.onItemsHidden(removeFolder);
            }
        }
        excludedDirs.add(path);
        PrefUtils.getInstance().put(PrefKeys.EXCLUDED_DIRS, TextUtils.join(SEPARATOR, excludedDirs));
        refresh();
    }

    /**
     * Adds each entry's directory with no duplicate check, then saves once and reloads.
     */
    public void addExcludedDirs(List<Media> medias) {
        for (Media media : medias) {
            excludedDirs.add(media.getFolderDir());
        }
        PrefUtils.getInstance().put(PrefKeys.EXCLUDED_DIRS, TextUtils.join(SEPARATOR, excludedDirs));
        refresh();
    }

    public ArrayList<String> getExcludedDirs() {
        return excludedDirs;
    }

    public String[] getVideoExtensions() {
        return videoExtensions;
    }

    /**
     * A null or empty list excludes nothing.
     */
    private boolean isExcludedPath(final String absolutePath, ArrayList<String> dirs) {
        if (dirs == null || dirs.size() == 0) {
            return false;
        }
        for (String excludedDir : dirs) {
            // Both paths are compared from the slash after the storage root with a slash added,
            // so "/Secret" covers "/Secret/a" but not the sibling "/Secret2".
            if ((absolutePath + "/").substring(rootPathLength - 1).startsWith(excludedDir.substring(rootPathLength - 1) + "/")) {
                return true;
            }
        }
        return false;
    }

    boolean isExcludedPath(final String absolutePath, ArrayList<String> dirs, final boolean forScan) {
        return isExcludedPath(absolutePath, dirs);
    }

    /**
     * Exact string equality only, so "/a/b/" and "/a/b" count as different paths.
     */
    private boolean containsPath(final String path, ArrayList<String> dirs) {
        if (dirs != null) {
            for (String dir : dirs) {
                if (path.equals(dir)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Clears the guard so the next scanMedia call walks storage again.
     */
    public void resetScanning() {
        scanning = false;
    }

    /**
     * Runs synchronously on the caller's thread. It finds folders with matching files that are not
     * in the indexed folder list and not excluded, and sends each to the emitter as a hidden entry
     * via collectFolder. The found folders are saved, sorted by name, for the next scan.
     */
    public void scanMedia(boolean fullScan, final ObservableEmitter<Media> emitter) {
        if (scanning) return;
        scanning = true;
        hiddenMedia.clear();
        scannedFolders.clear();

        // Folders found by earlier scans are checked again directly and then added to the known
        // dirs so the tree walk below does not report them twice but still walks their subfolders.
        String[] existFolders = PrefUtils.getInstance().get(PrefKeys.SCANNED_FOLDERS, "").split(",");
        ArrayList<String> excludedPaths = new ArrayList<>();
        ArrayList<String> existingDirs = new ArrayList<>();

        // Directories of indexed folders are taken from each cover's path and marked known, so the
        // walk reports only folders missing from MediaStore.
        if (folderCache.size() == 0) {
            getFolderList(false);
        }
        for (Media media : folderCache) {
            existingDirs.add(media.getPath().substring(0, media.getPath().lastIndexOf("/")));
        }

        // Empty strings come from splitting an empty preference value and are skipped.
        for (String folder : existFolders) {
            if (!TextUtils.isEmpty(folder)) {
                File dir = new File(folder);
                if (dir.exists() && !isExcludedPath(dir.getPath(), getExcludedDirs(), true)
                        && !containsPath(dir.getPath(), existingDirs)) {
                    collectFolder(dir, emitter);
                }
                // Known even when it was not collected, e.g. because it is now indexed or no
                // longer exists.
                existingDirs.add(folder);
            }
        }

        excludedPaths.addAll(getExcludedDirs());
        // The walk starts at the storage root; hiddenMedia and scannedFolders were emptied above,
        // so they hold only this scan's results.
        scanDirectory(Environment.getExternalStorageDirectory(), emitter, excludedPaths, existingDirs);
        // Code 13 sorts by name ascending; the saved values are the entries' absolute directory
        // paths.
        scannedFolders = sortMedia(scannedFolders, 13);
        String[] array = new String[scannedFolders.size()];
        for (int i = 0; i < scannedFolders.size(); i++) {
            array[i] = scannedFolders.get(i).getFolderid();
        }
        PrefUtils.getInstance().put(PrefKeys.SCANNED_FOLDERS, TextUtils.join(",", array));
        scanning = false;
    }

    /**
     * Depth-first walk over subdirectories. An excluded directory stops the descent below it,
     * while a known directory is not collected but is still descended into.
     */
    private void scanDirectory(File directory, ObservableEmitter<Media> emitter, ArrayList<String> excludedPaths, ArrayList<String> existingDirs) {
        if (!isExcludedPath(directory.getPath(), excludedPaths, true)) {
            File[] children = directory.listFiles(file -> file.isDirectory());
            if (children != null) {
                for (File child : children) {
                    if (!isExcludedPath(child.getPath(), excludedPaths, true) && !containsPath(child.getPath(), existingDirs)) {
                        collectFolder(child, emitter);
                    }
                    // Recursion follows every child; the exclusion test at the top of the next
                    // call ends the branch for excluded children.
                    scanDirectory(child, emitter, excludedPaths, existingDirs);
                }
            }
        }
    }

    /**
     * Gives the extension alternation for the current media type filter, e.g. filter 2 gives
     * "mp4|mkv|webm|avi|3gp|mov|m4v|3gpp".
     */
    public String buildExtensionPattern() {
        String extension = TextUtils.join("|", getImageExtensions()).replace(".", "");
        String videoExtensions = TextUtils.join("|", getVideoExtensions()).replace(".", "");
        if (mediaTypeFilter != 1) {
            if (mediaTypeFilter == 2) {
                extension = videoExtensions;
            } else {
                extension += "|" + videoExtensions;
            }
        }
        return extension;
    }

    /**
     * Builds a hidden folder entry for one directory. Items get status -1, the cover follows the
     * folder's sort order, and the entry's folderid is the absolute directory path, which is also
     * its hiddenMedia key.
     */
    private void collectFolder(File dir, ObservableEmitter<Media> emitter) {
        File[] match = dir.listFiles(new FilenameFilter() {
            Pattern filterPattern = Pattern.compile(".\\.(" + buildExtensionPattern() + ")$", Pattern.CASE_INSENSITIVE);

            @Override
            public boolean accept(File dir, String name) {
                File file = new File(dir, name);
                return file.isFile() && filterPattern.matcher(name).find();
            }
        });
        // A stored per-folder order wins over defaultSortOrder for both the cover choice and the
        // item order.
        Folder folder = StorageHolder.getStorage().load(Folder.class, dir.getAbsolutePath());
        int sortOrder = defaultSortOrder;
        if (folder != null) {
            sortOrder = folder.getOrderType();
        }
        if (match == null || match.length <= 0) {
            return;
        }
        long dateModified = -1;
        long size = -1;
        Media coverMedia = null;
        String name = null;
        List<Media> media = new ArrayList<>();
        for (File file : match) {
            Media tempMedia = new Media();
            tempMedia.setPath(file.getAbsolutePath());
            tempMedia.setDateModified(file.lastModified());
            tempMedia.setSize(file.length());
            tempMedia.setDesplayName(file.getName());
            tempMedia.setMimeType(file.getName().substring(file.getName().lastIndexOf(".")));
            tempMedia.setStatus(-1);
            media.add(tempMedia);
            // The first file seeds every comparison. Example with code 0 and times 5, 9, 7: the
            // cover becomes the file with time 9.
            if (name == null) {
                name = file.getName();
                dateModified = file.lastModified();
                size = file.length();
                coverMedia = tempMedia;
            }
            // pick the cover item according to the folder's sort order
            switch (sortOrder) {
                case 0:
                    if (file.lastModified() > dateModified) {
                        dateModified = file.lastModified();
                        coverMedia = tempMedia;
                    }
                    break;
                case 1:
                    if (file.lastModified() < dateModified) {
                        dateModified = file.lastModified();
                        coverMedia = tempMedia;
                    }
                    break;
                case 12:
                    if (file.getName().compareTo(name) > 0) {
                        name = file.getName();
                        coverMedia = tempMedia;
                    }
                    break;
                case 13:
                    if (file.getName().compareTo(name) < 0) {
                        name = file.getName();
                        coverMedia = tempMedia;
                    }
                    break;
                case 11:
                    if (file.length() < size) {
                        size = file.length();
                        coverMedia = tempMedia;
                    }
                    break;
                case 10:
                    if (file.length() > size) {
                        size = file.length();
                        coverMedia = tempMedia;
                    }
                    break;
            }
        }
        // The folder's items are stored sorted by its order, so getHiddenFolderMedia and the cover
        // agree.
        if (coverMedia != null) {
            Media folderEntry = new Media();
            folderEntry.setSize(match.length);
            folderEntry.setDesplayName(dir.getName());
            folderEntry.setFolderid(dir.getAbsolutePath());
            folderEntry.setPath(coverMedia.getPath());
            folderEntry.setStatus(-1);
            emitter.onNext(folderEntry);
            hiddenMedia.put(folderEntry.getFolderid(), sortMedia(media, sortOrder));
            scannedFolders.add(folderEntry);
        }
    }

    /**
     * Lists a directory's image and video files, whatever the media type filter is, and returns
     * them sorted by the folder's stored order or the default. An empty or missing directory gives
     * an empty list.
     */
    public List<Media> getFolderMediaList(String source) {
        File dir = new File(source);
        List<Media> media = new ArrayList<>();
        String extension = TextUtils.join("|", getImageExtensions()).replace(".", "");
        String videoExtensions = TextUtils.join("|", getVideoExtensions()).replace(".", "");
        File[] match = dir.listFiles(new FilenameFilter() {
            Pattern filterPattern = Pattern.compile(".\\.(" + extension + "|" + videoExtensions + ")$", Pattern.CASE_INSENSITIVE);

            @Override
            public boolean accept(File dir, String name) {
                File file = new File(dir, name);
                return file.isFile() && filterPattern.matcher(name).find();
            }
        });
        Folder folder = StorageHolder.getStorage().load(Folder.class, source);
        int sortOrder = defaultSortOrder;
        if (folder != null) {
            sortOrder = folder.getOrderType();
        }
        if (match == null || match.length <= 0) {
            return sortMedia(media, sortOrder);
        }
        String name = null;
        for (File file : match) {
            Media tempMedia = new Media();
            tempMedia.setPath(file.getAbsolutePath());
            tempMedia.setDateModified(file.lastModified());
            tempMedia.setSize(file.length());
            tempMedia.setDesplayName(file.getName());
            tempMedia.setMimeType(file.getName().substring(file.getName().lastIndexOf(".")));
            media.add(tempMedia);
            if (name == null) {
                name = file.getName();
            }
            if (file.getName().compareTo(name) > 0) {
                name = file.getName();
            }
        }
        return sortMedia(media, sortOrder);
    }

    /**
     * Returns a sorted copy in the default order, never the stored list itself.
     */
    public List<Media> getHiddenFolderMedia(String folderId) {
        List<Media> hidden = hiddenMedia.get(folderId) == null ? new ArrayList<>() : hiddenMedia.get(folderId);
        return sortMediaByDefault(hidden);
    }

    public List<Media> sortMediaByDefault(List<Media> media) {
        return sortMedia(media, defaultSortOrder);
    }

    // sortBy: 0/1 date desc/asc, 10/11 size desc/asc, 12/13 name desc/asc
    public List<Media> sortMedia(List<Media> media, int sortBy) {
        // Sorts a copy and leaves the input untouched. Codes: 0/1 date, 10/11 size, 12/13
        // lowercased name. Any other code returns 0 for every pair, so input order is kept.
        List<Media> resultMedia = new ArrayList<>();
        resultMedia.addAll(media);
        // Collections.sort is stable, so items with equal keys keep their input order.
        Collections.sort(resultMedia, (o1, o2) -> {
            if (o1 == o2) return 0;
            switch (sortBy) {
                case 0:
                    if (o2.getDateModified() == o1.getDateModified()) {
                        return 0;
                    }
                    if (o2.getDateModified() > o1.getDateModified()) {
                        return 1;
                    }
                    if (o2.getDateModified() < o1.getDateModified()) {
                        return -1;
                    }
                    break;
                case 1:
                    if (o1.getDateModified() == o2.getDateModified()) {
                        return 0;
                    }
                    if (o1.getDateModified() > o2.getDateModified()) {
                        return 1;
                    }
                    if (o1.getDateModified() < o2.getDateModified()) {
                        return -1;
                    }
                    break;
                case 10:
                    if (o2.getSize() == o1.getSize()) {
                        return 0;
                    }
                    if (o2.getSize() > o1.getSize()) {
                        return 1;
                    }
                    if (o2.getSize() < o1.getSize()) {
                        return -1;
                    }
                    break;
                case 11:
                    if (o1.getSize() == o2.getSize()) {
                        return 0;
                    }
                    if (o1.getSize() > o2.getSize()) {
                        return 1;
                    }
                    if (o1.getSize() < o2.getSize()) {
                        return -1;
                    }
                    break;
                case 12:
                    return o2.getDesplayName().toLowerCase().compareTo(o1.getDesplayName().toLowerCase());
                case 13:
                    return o1.getDesplayName().toLowerCase().compareTo(o2.getDesplayName().toLowerCase());
            }
            return 0;
        });
        return resultMedia;
    }

    /**
     * Takes folder summaries whose folderid is a bucket key and whose path is the cover. It writes
     * .nomedia into each cover's directory and moves the folder's items into hiddenMedia under
     * that directory path. Each summary is changed in place into a hidden entry. Listeners hear
     * right away, and a reload follows once all .nomedia files are scanned.
     */
    public void hideFolders(final List<Media> list) {
        final String[] scannedPaths = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            String parentPath = new File(list.get(i).getPath()).getParent();
            Media mediaItem = list.get(i);
            mediaItem.setSelected(false);
            File parentDir = new File(parentPath);
            File noMedia = new File(parentDir, ".nomedia");
            scannedPaths[i] = noMedia.getAbsolutePath();
            if (!noMedia.exists()) {
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(noMedia);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!scannedFolders.contains(mediaItem)) {
                scannedFolders.add(mediaItem);
            }
            // The bucket key is read here, before folderid is overwritten with the directory path
            // below; the key must still be in mediaByFolder.
            for (Media m : mediaByFolder.get(mediaItem.getFolderid())) {
                m.setStatus(-1);
            }
            hiddenMedia.put(parentPath, mediaByFolder.get(mediaItem.getFolderid()));
            mediaItem.setDesplayName(mediaItem.getFolderName());
            // From here on the entry uses the directory path as its id, the same form scanMedia
            // produces.
            mediaItem.setFolderid(parentPath);
            mediaItem.setStatus(-1);
        }
        // Counts scanner callbacks and reloads once every .nomedia path has been reported.
        MediaScannerConnection.OnScanCompletedListener onScanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
            int count = 0;

            @Override
            public void onScanCompleted(String path, Uri uri) {
                count++;
                if (count == list.size()) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> refresh(), 1500);
                }
            }
        };

        MediaScannerConnection.scanFile(App.getContext(), scannedPaths, null, onScanCompletedListener);
        for (ChangeListener listener : listeners) {
            listener.onItemsHidden(list);
        }
    }

    /**
     * Takes hidden entries whose folderid is a directory path. It deletes each .nomedia, drops the
     * folder from hiddenMedia and scannedFolders, and rescans. Listeners learn of the change only
     * through the reload that follows.
     */
    public void showFolders(final List<Media> list) {
        final String[] scannedPaths = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            File parentDir = new File(list.get(i).getFolderid());
            File noMedia = new File(parentDir, ".nomedia");
            scannedPaths[i] = noMedia.getAbsolutePath();
            if (noMedia.exists()) {
                noMedia.delete();
            }
            hiddenMedia.remove(list.get(i).getFolderid());
        }
        MediaScannerConnection.OnScanCompletedListener onScanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
            int count = 0;

            @Override
            public void onScanCompleted(String path, Uri uri) {
                count++;
                if (count == list.size()) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> refresh(), 1500);
                }
            }
        };
        // Relies on Media.equals to match the given entries against the stored ones.
        scannedFolders.removeAll(list);
        MediaScannerConnection.scanFile(App.getContext(), scannedPaths, null, onScanCompletedListener);
    }

    /**
     * Walks up the parents one level per call until one holds .nomedia or the root is passed.
     * Example: "/s/a/x.jpg" checks "/s/a", then "/s", then "/".
     */
    public boolean isHiddenByNoMedia(String path) {
        File file = new File(path);
        String parent = file.getParent();
        if (parent == null) {
            return false;
        } else {
            File check = new File(parent, ".nomedia");
            return check.exists() ? true : isHiddenByNoMedia(parent);
        }
    }

    /**
     * Sends onRefreshed to every listener, ignoring suppression.
     */
    public void notifyFolderChanged() {
        for (MediaRepository.ChangeListener listener : listeners) {
            listener.onRefreshed();
        }
    }

    /**
     * Sorts with the given code and stores the result back into the cache, so later reads get the
     * same order. An indexed folder takes priority over a hidden one with the same id, and an id
     * found in neither gives null.
     */
    public List<Media> getMediaForFolder(String type, String folderId, int sort) {
        List<Media> sorted;
        if ("all".equals(type)) {
            allMedia = sortMedia(allMedia, sort);
            sorted = allMedia;
        } else {
            List<Media> folder = mediaByFolder.get(folderId);
            List<Media> hidden = hiddenMedia.get(folderId);

            if (folder != null) {
                sorted = sortMedia(folder, sort);
                mediaByFolder.put(folderId, sorted);
            } else if (hidden != null) {
                sorted = sortMedia(hidden, sort);
                hiddenMedia.put(folderId, sorted);
            } else {
                sorted = null;
            }
        }
        return sorted;
    }

    /**
     * A class with empty methods rather than an interface, so a listener overrides only the
     * callbacks it needs.
     */
    public static class ChangeListener {
        public void onItemsRemoved(List<Media> files) {
        }

        public void onItemsHidden(List<Media> files) {
        }

        public void onHiddenFoldersDeleted(List<Media> files) {
        }

        public void onLoaded() {
        }

        public void onDataChanged() {
        }

        public void onRefreshed() {
        }
    }
}
