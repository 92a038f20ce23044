/*
 * Queries the MediaStore Files table, groups the rows by bucket into folderMap, and turns the
 * groups into a cached list of folder summaries. refresh reloads on an io thread and notifies each
 * ChangeListener on the main thread. getFolderList and getFolderMedia instead load synchronously
 * on first use through ensureLoaded. The loading flag keeps a second load from starting while one
 * runs, and loaded records that a load has begun. setMediaTypeFilter clears both caches, so the
 * next call loads again.
 */
package com.belrinix.piccool.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.belrinix.piccool.base.App;
import com.belrinix.piccool.data.entity.Folder;
import com.belrinix.piccool.data.entity.Media;

import com.common.android.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import xiaofei.library.datastorage.IDataStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreRepository extends MediaRepository {

    private static MediaRepository instance = new MediaStoreRepository();
    /**
     * 所有图片数据
     */
    private Map<String, List<Media>> folderMap = new HashMap<>(); // key-folder, val-list<image>
    /**
     * Folder summaries built by getFolderList; an empty list means they are rebuilt on the next
     * call.
     */
    private List<Media> cachedList = new ArrayList<>();
    /**
     * Volatile, so a write made by refresh on an io thread is seen by getFolderList on its
     * caller's thread.
     */
    volatile boolean loading;
    /**
     * Set before loading starts, so ensureLoaded skips a load that refresh has already begun.
     */
    private boolean loaded;
    /**
     * 视频和图片的筛选条件 all视频图片
     */
    private int mediaTypeFilter;
    private List<ChangeListener> listeners = new ArrayList<>();

    public static MediaRepository getInstance() {
        return instance;
    }

    @Override
    public void setMediaTypeFilter(final int mediaTypeFilter) {
        this.mediaTypeFilter = mediaTypeFilter;
        // Each pick request loads the media of its own type again.
        loaded = false;
        cachedList = new ArrayList<>();
    }

    @Override
    public int getMediaTypeFilter() {
        return this.mediaTypeFilter;
    }

    @Override
    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void refresh() {
        // Skips the reload while one is running; listeners are notified on the main thread after
        // loading on a background thread, also when the load fails.
        if (!loading) {
            loading = true;
            Observable.create(
                    emitter -> {
                        // Setting loaded first keeps ensureLoaded from starting a second,
                        // synchronous load. loadMedia resets loading only when it ends normally,
                        // hence the reset in the catch.
                        loaded = true;
                        try {
                            loadMedia(App.getContext(), 0);
                        } catch (Exception e) {
                            loading = false;
                            e.printStackTrace();
                        }
                        emitter.onNext(0);
                    }
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(id -> {
                        for (ChangeListener listener : listeners) {
                            listener.onLoaded();
                            listener.onDataChanged();
                        }
                    }, e -> {
                    });
        }
    }

    /**
     * method 0 loads all rows into a new map, 1 loads only the first 500 rows into a new map, and
     * 2 loads the rows after the first 500 and adds them to the current folderMap.
     */
    private List<Media> loadMedia(Context context, int method) {
        long time = System.currentTimeMillis();
        loading = true;
        // load folder type and sort order
        Map<String, Integer> folderOrderType = new HashMap<>();
        IDataStorage storage = StorageHolder.getStorage();
        List<Folder> folderOrderList = storage.loadAll(Folder.class);
        for (Folder folder : folderOrderList) {
            // Stored Folder entries give each directory its own sort type.
            folderOrderType.put(folder.getDir(), folder.getOrderType());
        }

        List<Media> images = new ArrayList<>();
        String sortField = "";
        int defaultSortType = getDefaultSortOrder();
        switch (defaultSortType) {
            case 0:
            case 1:
                sortField = MediaStore.Files.FileColumns.DATE_MODIFIED;
                break;
            case 10:
            case 11:
                sortField = MediaStore.Files.FileColumns.SIZE;
                break;
            case 12:
            case 13:
                sortField = "LOWER(" + MediaStore.Files.FileColumns.DISPLAY_NAME + ")";
                break;
        }

        // Even types sort descending and odd ones ascending; for example, default type 13 gives
        // LOWER(display name) ASC.
        String sortCondition = defaultSortType % 2 == 0 ? sortField + " DESC" : sortField + " ASC";

        // Method 2 adds to the current map as the rest after the first 500 rows; other methods
        // build a new map.
        Map<String, List<Media>> newFolderMap = method == 2 ? folderMap : new HashMap<>();
        if (method == 1) {
            // The limit clause is appended to the sort order text; in SQLite, limit -1 means no
            // upper limit.
            sortCondition += " limit 500";
        } else if (method == 2) {
            sortCondition += " limit -1 offset 500";
        }

        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");

        String selection = buildSelection();

        Cursor c = cr.query(
                uri,
                QUERY_COLUMNS,
                selection,
                null,
                sortCondition);

        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                String path = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA));

                // Rows without a path, or whose file no longer exists on disk, are skipped.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }

                File itemFile = new File(path);
                String bucketId = c.getString(c.getColumnIndex("bucket_id"));
                String bucketName = c.getString(c.getColumnIndex("bucket_display_name"));

                if (!itemFile.exists()) {
                    continue;
                }

                // The bucket name is joined to the id, so the key carries both.
                bucketId = bucketId + Media.FOLDER_SPLIT + bucketName;
                List<Media> mediaList;
                if (newFolderMap.containsKey(bucketId)) {
                    mediaList = newFolderMap.get(bucketId);
                } else {
                    mediaList = new ArrayList<>();
                    newFolderMap.put(bucketId, mediaList);
                }
                long size = c.getLong(c.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                Media item = new Media();
                item.setDesplayName(c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)));
                item.setMimeType(c.getString(c.getColumnIndex("mime_type")));
                item.setPath(path);
                item.setMediaType(c.getString(c.getColumnIndex("media_type")));
                // MediaStore keeps date_modified in seconds; multiplying by 1000 gives
                // milliseconds.
                item.setDateModified(c.getLong(c.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)) * 1000);
                item.setSize(size);
                item.setWidth(c.getString(c.getColumnIndex("width")));
                item.setHeight(c.getString(c.getColumnIndex("height")));

                mediaList.add(item);
                images.add(item);
            }
        }
        if (c != null) {
            c.close();
        }

        // Assigned before the sort loop, so the put below only replaces values of existing keys in
        // the map being iterated and leaves its key set unchanged.
        folderMap = newFolderMap;
        // sort every folder that has its own sort order
        for (String key : newFolderMap.keySet()) {
            // Every list here has at least one item, since a list is only created for a row that
            // is then added to it.
            String folderDir = newFolderMap.get(key).get(0).getFolderDir();
            // Only folders whose stored type differs from the default are resorted; the query
            // already returned the default order.
            if (folderOrderType.get(folderDir) != null && folderOrderType.get(folderDir) != defaultSortType) {
                int type = folderOrderType.get(folderDir);
                folderMap.put(key, sortMedia(newFolderMap.get(key), type));
            }
        }
        loading = false;
        LogUtils.d("gggggggggggggggggg " + (System.currentTimeMillis() - time));

        return images;
    }

    /**
     * Loads on the calling thread only once; finally resets loading even when loadMedia throws,
     * and the exception then reaches the caller with loaded already true.
     */
    private Map<String, List<Media>> ensureLoaded() {
        if (!loaded) {
            loaded = true;
            try {
                loadMedia(App.getContext(), 0);
            } finally {
                loading = false;
            }
        }
        return folderMap;
    }

    @Override
    public List<Media>getFolderList(boolean refresh) {
        // For performance, load medias from external if refresh is required,
        // or get from the cached Medias.加载过的数据就不再获取了，可以保证只用在第一次加载数据是有一点等待时间
        if (cachedList.size() == 0 || refresh) {
            // While any load runs, the caller gets an immutable empty list and has to wait for a
            // listener callback.
            if (loading) {
                // Do nothing as loading operation has been invoked.
                return Collections.emptyList();
            } else {
                ensureLoaded();
                // 将每个文件夹下遍历到的Media重新封装
                Map<String, Media> map = new HashMap<>();
                // Iterates a copy of the keys because empty folders are removed from folderMap
                // inside the loop.
                for (String key : new ArrayList<>(folderMap.keySet())) {
                    // drop folders without media
                    if (folderMap.get(key).size() == 0) {
                        folderMap.remove(key);
                        continue;
                    }

                    Media folder = new Media();
                    folder.setFolderid(key);
                    // The first item's path and the item count describe the folder.
                    folder.setPath(folderMap.get(key).get(0).getPath());
                    folder.setSize(folderMap.get(key).size());
                    if (isFolderLayerEnabled()) {
                        // Subs are attached only when folder layers are enabled, and they are
                        // folderMap's own list.
                        folder.setSubs(folderMap.get(key));
                    }
                    map.put(key, folder);
                }

                List<Media> result = new ArrayList<>();
                // sort by user custom order
                List<String> folderOrderList = getFolderOrder();
                // Folders in the user's saved order come first; for example, saved order B, A with
                // folders A, B and C gives B, A, then C as placed by sortFolders.
                if (folderOrderList != null && folderOrderList.size() > 0) {
                    for (String folderId : folderOrderList) {
                        if(map.containsKey(folderId)) {
                            result.add(map.get(folderId));
                            map.remove(folderId);
                        }
                    }
                }
                result.addAll(sortFolders(map));
                cachedList = result;
                return cachedList;
            }
        } else {
            return cachedList;
        }
    }

    @Override
    public List<Media>getFolderMedia(String folderKey) {
        ensureLoaded();
        // Returns folderMap's own list for a known key, so changes to it affect the map; an
        // unknown key gives a new empty list.
        return folderMap.get(folderKey) == null ? new ArrayList<>() : folderMap.get(folderKey);
    }
}
