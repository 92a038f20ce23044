/*
 * Browses the device file system for the picker and keeps two stacks of BrowseLevel snapshots in
 * one shared instance. scanDirectory and scanDirectoryFiltered list a folder, split its entries
 * into a header that groups the matching media files, subfolders and other files, and push the
 * result onto pathStack. reloadCurrent rescans every level of that stack from the bottom up.
 * navigateTo and listFolders list folders only and build historyStack, so a deep path can be
 * opened together with its ancestors. deleteMedia removes entries off the main thread and then
 * asks the repository to reload and notify.
 */
package com.belrinix.piccool.data;

import android.os.Environment;

import com.common.android.utils.FileUtils;
import com.belrinix.piccool.R;
import com.belrinix.piccool.data.entity.Media;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

/** Helper to browse file system */
public class MediaBrowser {

    /**
     * Snapshot of one listed folder; it is an inner class, so each instance belongs to the
     * MediaBrowser that creates it.
     */
    public class BrowseLevel {
        public List<Media> items; // all files and folders to show in a folder level
        public String path; // the folder absolute path
        public int scrollPosition = 0; // saved position, carried over on reload

        public BrowseLevel() {}
    }

    /**
     * Read once when the class is loaded; displayPath and navigateTo compare paths against it as
     * plain strings.
     */
    public static String externalRoot =
            Environment.getExternalStorageDirectory().getAbsolutePath(); // internal storage root path

    private static final MediaBrowser instance = new MediaBrowser();

    private MediaRepository repository;
    private Stack<BrowseLevel> pathStack; // stack for file navigation levels
    private Stack<BrowseLevel> historyStack; // stack for navigation history to make user can go back

    private MediaBrowser() {
        repository = MediaRepository.getInstance();
        pathStack = new Stack<>();
        historyStack = new Stack<>();
    }

    /**
     * Removes the top level and returns the live stack itself, not a copy; on an empty stack, pop
     * throws EmptyStackException.
     */
    public Stack<BrowseLevel> popLevel() {
        pathStack.pop();
        return pathStack;
    }

    public Stack<BrowseLevel> getPathStack() {
        return pathStack;
    }

    public List<Media> getCurrentItems() {
        // Returns an immutable empty list when nothing has been scanned yet.
        return pathStack.size() == 0 ? Collections.emptyList() : pathStack.peek().items;
    }

    public List<Media> getCurrentSubs() {
        // Reads the subs of the first item, which scanDirectoryFiltered makes the header only when
        // the folder holds matching files; otherwise the first item is a folder or a plain file.
        return pathStack.size() == 0 || pathStack.peek().items.isEmpty() ? Collections.emptyList() : pathStack.peek().items.get(0).getSubs();
    }

    public static MediaBrowser getInstance() {
        return instance;
    }

    /**
     *
     * @return new media marked with status 1
     */
    public Media newPlaceholderMedia() {
        Media media = new Media();
        media.setStatus(1);
        return media;
    }

    /**
     *
     * @return icon for browse return button
     */
    public int getFileBackIcon() {
        return R.drawable.ic_file_back;
    }

    /**
     *
     * @return icon of folders shown in browser interface
     */
    public int getFolderIcon() {
        return R.drawable.ic_folder;
    }

    /**
     *
     * @return icon of files(images) shown in browser interface
     */
    public int getFileIcon() {
        return R.drawable.ic_file;
    }

    /**
     *
     * @return current files or folders in the expanded path to show in browser interface
     */
    public List<Media> reloadCurrent() {
        // Moves every level onto a second stack so that they come back out in root-to-leaf order
        // for rescanning.
        Stack<BrowseLevel> pendingLevels = new Stack<>();
        while (pathStack.size() > 0) {
            pendingLevels.push(pathStack.pop());
        }
        while (pendingLevels.size() > 0) {
            BrowseLevel level = pendingLevels.pop();
            // scanDirectory pushes a fresh level onto pathStack, so it must run before the peek
            // below; on the first pass the stack is empty and peek would throw. The popped level
            // itself is not put back.
            level.items = scanDirectory(level.path);
            pathStack.peek().scrollPosition = level.scrollPosition;
        }
        return getCurrentItems();
    }

    /**
     * refresh current path directory, scan for folders and files(images)
     * @param path of current selected folder
     * @return refreshed folders and files paths
     */
    public List<Media> scanDirectory(String path) {
        // Uses the repository's excluded directory list; like the filtered variant, every call
        // pushes a new level.
        return scanDirectoryFiltered(path, repository.getExcludedDirs());
    }

    /**
     * customized scan
     * @param path refresh current directory
     * @param pathPrefixes exclude directories
     * @return all folders and files in current directory
     */
    public List<Media> scanDirectoryFiltered(String path, ArrayList<String> pathPrefixes) {
        File dir = new File(path);
        // A hidden folder, or one that holds a .nomedia file, marks every entry built below with
        // status -1.
        boolean isHidden = dir.isHidden() || new File(path, ".nomedia").exists();
        String typePattern = repository.buildExtensionPattern();
        // The leading dot in the pattern needs at least one character before the extension, so
        // with a jpg type "a.JPG" matches (case is ignored) and a file named just ".jpg" does not.
        Pattern extensionPattern = Pattern.compile(".\\.(" + typePattern + ")$", Pattern.CASE_INSENSITIVE);

        List<Media> folders = new ArrayList<Media>();
        List<Media> files = new ArrayList<Media>();
        // The header collects the matching media files of this folder and enters the result only
        // if it counted at least one file.
        Media header = new Media();
        if (isHidden) {
            header.setStatus(-1);
        }
        header.setSize(0);
        // When listFiles returns null, for example if the path is not a folder, no entries are
        // added, yet an empty level is still pushed below.
        if (dir.listFiles() != null) {
            for (File file : dir.listFiles()) {
                // Entries the repository reports as excluded under the given prefixes are dropped
                // before any type check.
                if (repository.isExcludedPath(file.getAbsolutePath(), pathPrefixes, true)) {
                    continue;
                }
                if (file.isDirectory()) {
                    Media folder = new Media();
                    folder.setDesplayName(file.getName());
                    folder.setFolderid(file.getAbsolutePath());
                    folder.setPath(file.getAbsolutePath());
                    if (isHidden) {
                        folder.setStatus(-1);
                    }
                    folders.add(folder);
                } else if (file.isFile() && extensionPattern.matcher(file.getName()).find()) {
                    // 是文件的话，计算总文件的个数，并加入头部条目的子项
                    header.setSize(header.getSize() + 1);
                    // Overwritten by each match; after sorting it is reset to the path of the
                    // first sorted sub file.
                    header.setPath(file.getAbsolutePath());
                    header.setDesplayName(dir.getName());
                    header.setFolderid(dir.getAbsolutePath());

                    Media subFile = new Media();
                    subFile.setPath(file.getAbsolutePath());
                    subFile.setDesplayName(file.getName());
                    subFile.setDateModified(file.lastModified());
                    subFile.setSize(file.length());
                    // Keeps the extension with its dot, e.g. "IMG.PNG" gives ".PNG"; the pattern
                    // match above guarantees that a dot exists.
                    subFile.setMimeType(file.getName().substring(file.getName().lastIndexOf(".")));
                    if (isHidden) {
                        subFile.setStatus(-1);
                    }
                    header.getSubs().add(subFile);

                } else if (file.isFile() && repository.getMediaTypeFilter() == 0) {
                    Media otherFile = new Media();
                    otherFile.setPath(file.getAbsolutePath());
                    otherFile.setDesplayName(file.getName());
                    if (isHidden) {
                        otherFile.setStatus(-1);
                    }
                    files.add(otherFile);
                }
            }
        }
        // Folders and other files are sorted with the same repository type code 13.
        List<Media> items = repository.sortMedia(folders, 13);
        if (header.getSize() > 0) {
            header.setSubs(repository.sortMediaByDefault(header.getSubs()));
            header.setPath(header.getSubs().get(0).getPath());
            // Inserted at index 0, ahead of the folders, which is where getCurrentSubs looks for
            // it.
            items.add(0, header);
        }
        items.addAll(repository.sortMedia(files, 13));

        BrowseLevel level = new BrowseLevel();
        level.path = path;
        level.items = items;
        // Every scan pushes a level, even for a folder that is already on the stack.
        pathStack.push(level);
        return items;
    }

    /**
     * Runs the deletions on an io thread; folders are deleted by their folderid path and files by
     * their path. Afterwards the repository reloads and notifies on the main thread, and failures
     * are only printed. The call returns before deletion finishes.
     */
    public void deleteMedia(List<Media> medias) {
        Observable.create(emitter -> {
            for (Media media : medias) {
                if (media.isFolder()) {
                    FileUtils.deleteDir(media.getFolderid());
                } else {
                    FileUtils.deleteFile(media.getPath());
                }
            }
            emitter.onNext(0);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            repository.refresh();
            repository.notifyFolderChanged();
        }, Throwable::printStackTrace);
    }

    /**
     *
     * @param path path of folder
     * @return path with the storage root replaced by a readable label
     */
    public String displayPath(String path) {
        // String.replace swaps every occurrence of the root path, not only a leading one.
        return path.replace(externalRoot, "内部存储");
    }

    /**
     * Rebuilds historyStack so that it ends with path and its ancestors below the root. Example
     * with root /storage/emulated/0 and path /storage/emulated/0/DCIM/Camera: paths collects
     * Camera's path and then DCIM's, the loop stops at the root, and the folders are listed DCIM
     * first, then Camera, whose list is returned.
     */
    public List<Media> navigateTo(String path) {
        List<Media> list = null;
        if (path.equals(externalRoot)) {
            historyStack.clear();
            list = listFolders(path);
        } else {
            // Lists the root first; listFolders then leaves the root level on top of historyStack,
            // so the peek below always yields externalRoot as backRoot.
            listFolders(externalRoot);
            String backRoot = externalRoot.substring(0, externalRoot.lastIndexOf("/"));
            if (historyStack.size() > 0) {
                backRoot = historyStack.peek().path;
            }
            List<String> paths = new ArrayList<>();
            paths.add(path);
            String nextPath = path.substring(0, path.lastIndexOf("/"));
            while (!nextPath.equalsIgnoreCase(backRoot)) {
                // Stops once the path is no longer than the root, so a path outside the root does
                // not keep walking upward.
                if (nextPath.length() <= externalRoot.length()) {
                    break;
                }
                paths.add(nextPath);
                nextPath = nextPath.substring(0, nextPath.lastIndexOf("/"));
            }
            for (int i = paths.size() - 1; i>= 0; i--) {
                list = listFolders(paths.get(i));
            }
        }
        return list;
    }

    /**
     * Lists only subfolders, with no hidden or exclusion checks. If the history top already has
     * this path it is replaced, so listing the same folder twice in a row leaves one level.
     */
    public List<Media> listFolders(String path) {
        File dir = new File(path);
        List<Media> folders = new ArrayList<Media>();
        if (dir.listFiles() != null) {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    Media folder = new Media();
                    folder.setDesplayName(file.getName());
                    folder.setFolderid(file.getAbsolutePath());
                    folder.setPath(file.getAbsolutePath());
                    folders.add(folder);
                }
            }
        }
        List<Media> items = repository.sortMedia(folders, 13);
        if (historyStack.size() > 0) {
            if(historyStack.peek().path.equals(path)) {
                historyStack.pop();
            }
        }
        BrowseLevel level = new BrowseLevel();
        level.path = path;
        level.items = items;
        historyStack.push(level);
        return items;
    }

    public Stack<BrowseLevel> getHistoryStack() {
        return historyStack;
    }
}
