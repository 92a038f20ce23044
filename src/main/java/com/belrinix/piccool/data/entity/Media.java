/*
 * Represents one picture, video or folder entry. It is addressed by a file path, or by a content
 * Uri with status 2 when no path can be resolved. Width, height, MIME type and the GIF flag are
 * filled lazily by a single bounds-only decode (invodeDecodeFile), with EXIF tags as a later
 * fallback for the size and as the source of rotation. Type checks use mediaType codes "1" and
 * "3", or the file extension when the code is "0" or empty. The name overloads rewrite the path in
 * place until it no longer clashes with existing names. isFolder, equals and getDesplayName change
 * behaviour depending on whether folderid is set.
 */
package com.belrinix.piccool.data.entity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.media.ExifInterface;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.common.android.utils.FileUtils;
import com.common.android.utils.FormatUtils;
import com.belrinix.piccool.base.App;
import com.belrinix.piccool.data.MediaRepository;
import com.belrinix.piccool.util.PathResolver;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Media implements Serializable {
    /**
     * Separator inside folderid; getFolderName returns the text after its first occurrence.
     */
    public static String FOLDER_SPLIT = "$piccool$";
    @Expose
    protected String path = null;
    /**
     * Set only when setUri cannot resolve a path, or when copied; getUri builds a Uri from path
     * while this is null.
     */
    private Uri uri = null;
    /**
     * -1 means not set; setUri fills it from the file, and the copy constructor stamps the current
     * time instead of copying it.
     */
    private long dateModified = -1L;
    private long dateCreated = -1L;
    private int orientation = 0;
    /**
     * A non-empty value marks this object as a folder, is compared in equals, and may embed
     * FOLDER_SPLIT before the folder name that is shown.
     */
    @Expose
    private String folderid;
    @Expose
    private String desplayName = "";
    /**
     * Dimensions are kept as text because they come from decoder output or EXIF strings;
     * getWidthInt and getHeightInt parse them and give 0 when parsing fails.
     */
    private String width;
    private String height;
    /**
     * Raw type from the decoder or setMimeType, read by getMime; getMimeType ignores it.
     */
    private String mimeType;
    private String uriString = null;
    /**
     * -1 means unknown; getSizeFormat then asks FileUtils about the file at path.
     */
    @Expose
    private long size = -1L;
    private boolean selected = false;
    /**
     * 2 means the path could not be resolved and uri is the only handle, so getPath returns the
     * Uri text.
     */
    private int status = 0;
    /**
     * Cached after the first successful open; a failed open leaves it null, so the next call tries
     * again.
     */
    private ExifInterface exifInterface;
    private boolean mIsGIf;
    /**
     * Set after the first bounds decode, even a failed one, so that decode runs at most once per
     * object.
     */
    private boolean isInvokeDecodeFile;
    private List<Media> subs;
    private String mediaType;

    public Media() {
    }

    /**
     * Copies most fields, but stamps dateModified with the current time and shares the same subs
     * list object (getSubs creates it first if null). mediaType, selected and the cached decode
     * and EXIF state keep their defaults, so type checks on the copy fall back to the file
     * extension.
     */
    public Media(Media media) {
        path = media.path;
        uri = media.getUri();
        dateModified = System.currentTimeMillis();
        folderid = media.getFolderid();
        mimeType = media.getMimeType();
        orientation = media.getOrientation();
        desplayName = media.getDesplayName();
        width = media.getWidth();
        height = media.getHeight();
        uriString = media.getUriString();
        size = media.getSize();
        status = media.getStatus();
        subs = media.getSubs();
    }

    /**
     * Prefers the file path; otherwise it reads EXIF from a stream opened on the content Uri,
     * which try-with-resources closes after the constructor has read it. Any exception is printed
     * and null is returned.
     */
    public ExifInterface getExifInterface() {
        if (exifInterface == null) {
            try {
                if (!TextUtils.isEmpty(path)) {
                    exifInterface = new ExifInterface(path);
                } else if (uri != null) {
                    try (InputStream is = App.getContext().getContentResolver().openInputStream(uri)) {
                        if (is != null) {
                            exifInterface = new ExifInterface(is);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return exifInterface;
    }

    /**
     * Gives the zoom that makes the image cover the screen on its tighter axis: a 540x1920 image
     * on a 1080x1920 screen gives max(2.0, 1.0) = 2.0. Any exception leaves the result at 1.
     */
    public float getDoubleTapZoomScale() {
        float result = 1;
        try {
            result = Math.max(App.getScreenWidth() * 1.0f / getWidthInt(), App.getScreenHeight() * 1.0f / getHeightInt());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Renames against a list of Media; contains relies on equals, which compares this path with
     * each element's getPath. Each clash inserts "-piccool" before the last dot, so /d/a.jpg
     * becomes /d/a-piccool.jpg. It then clears uri so getUri rebuilds it from the new path, and
     * recurses until no element matches.
     */
    public void name(List<Media> list) {
        if (list.contains(this)) { //如果文件夹已经存在同名文件了,则重命名
            path = path.substring(0,
                    path.lastIndexOf(".")) +
                    "-piccool" +
                    path.substring(
                            path.lastIndexOf(
                                    "."
                            )
                    );
            uri = null;
            desplayName =
                    path.substring(
                            path.lastIndexOf(
                                    "/"
                            )
                                    + 1
                    );
            name(list);
        }
    }

    /**
     * Uses the same scheme against plain file names, with "_piccool": given names {a.jpg,
     * a_piccool.jpg}, /d/a.jpg becomes /d/a_piccool_piccool.jpg after two rounds. The path needs a
     * dot, since lastIndexOf returns -1 otherwise and substring throws.
     */
    public void name(Set<String> names) {
        // Derives the name from the last path segment so the first comparison has something to
        // match.
        if (TextUtils.isEmpty(desplayName))
            desplayName = path.substring(
                    path.lastIndexOf(
                            "/"
                    )
                            + 1
            );
        if (names.contains(getDesplayName())) { //如果文件夹已经存在同名文件了,则重命名
            path = path.substring(0,
                    path.lastIndexOf(".")) +
                    "_piccool" +
                    path.substring(
                            path.lastIndexOf(
                                    "."
                            )
                    );
            uri = null;
            desplayName =
                    path.substring(
                            path.lastIndexOf(
                                    "/"
                            )
                                    + 1
                    );
            name(names);
        }
    }

    /**
     * Wraps the array in a HashSet so each recursive lookup is constant-time.
     */
    public void name(String[] files) {
        Set<String> set = new HashSet<>();
        set.addAll(Arrays.asList(files));
        name(set);
    }

    /**
     * Checks against the names currently listed in the file's parent directory, as given by
     * getFolderDir.
     */
    public void name() {
        String[] files = new File(getFolderDir()).list();
        name(files);
    }

    /**
     * Creates the list on first access so callers can add to it directly; the stored list itself
     * is returned.
     */
    public List<Media> getSubs() {
        if (subs == null) {
            subs = new ArrayList<>();
        }
        return subs;
    }

    public void setSubs(List<Media> subs) {
        this.subs = subs;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Gives a wildcard type chosen by isImg, then isVideo, or empty when neither matches.
     */
    public String getMimeType() {
        if (isImg()) {
            return "image/*";
        } else if (isVideo()) {
            return "video/*";
        } else
            return "";
    }

    public String getMime() {
        if (isVideo()) {
            if (!TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(path) && path.contains(".")) {
                mimeType = path.substring(path.lastIndexOf("."));
            }
            if (!TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(uriString) && uriString.contains(".")) {
                mimeType = uriString.substring(uriString.lastIndexOf("."));
            }
            if (TextUtils.isEmpty(mimeType)) {
                return "video/*";
            }
            if (mimeType.startsWith(".")) {
                return "video/" + mimeType.substring(1);
            }
        } else if (!isInvokeDecodeFile) {
            invodeDecodeFile();
        }
        return mimeType;
    }

    /**
     * Code "1" means image. For "0" or no code, the extension with its dot (".JPG" from "a.JPG")
     * is matched case-insensitively against the repository's image list, taken from desplayName or
     * else from path.
     */
    public boolean isImg() {
        if ("0".equals(getMediaType()) || TextUtils.isEmpty(getMediaType())) {
            String name = TextUtils.isEmpty(desplayName) ? path.substring(path.lastIndexOf(".")) : desplayName.substring(desplayName.lastIndexOf("."));
            String[] exts = MediaRepository.getInstance().getImageExtensions();
            for (String ext : exts) {
                if (ext.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return "1".equals(getMediaType());
    }

    /**
     * Mirrors isImg, with code "3" and the repository's video extensions.
     */
    public boolean isVideo() {
        if ("0".equals(getMediaType()) || TextUtils.isEmpty(getMediaType())) {
            String name = TextUtils.isEmpty(desplayName) ? path.substring(path.lastIndexOf(".")) : desplayName.substring(desplayName.lastIndexOf("."));
            String[] exts = MediaRepository.getInstance().getVideoExtensions();
            for (String ext : exts) {
                if (ext.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return "3".equals(getMediaType());
    }

    /**
     * Triggers the bounds decode on the first call; true only when the decoder reported image/gif.
     */
    public boolean isGif() {
        if (!isInvokeDecodeFile)
            invodeDecodeFile();
        return mIsGIf;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Folders report getFolderName; files fill desplayName lazily from the last path segment, so
     * /d/a.jpg gives a.jpg.
     */
    public String getDesplayName() {
        if (isFolder()) {
            return getFolderName();
        } else {
            if (TextUtils.isEmpty(desplayName) && !TextUtils.isEmpty(path)) {
                desplayName = path.substring(path.lastIndexOf("/") + 1);
            }
            return desplayName;
        }
    }

    public String getUID() {
        return path;
    }

    public void setDesplayName(String desplayName) {
        this.desplayName = desplayName;
    }

    public String getPath() {
        // With status 2, path is null, so the Uri text is returned instead.
        return status == 2 ? uri.toString() : path;
    }

    /**
     * Returns the parent directory, so /d/e/a.jpg gives /d/e; when path equals folderid, the path
     * already is the folder and is returned whole.
     */
    public String getFolderDir() {
        if (path.equals(folderid)) {
            return folderid;
        } else {
            return path.substring(
                    0,
                    path.lastIndexOf(
                            "/"
                    )
            );
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Resolves the Uri to a file path through PathResolver. On failure path stays null, status
     * becomes 2, the Uri is kept and false is returned. On success date, size and name come from
     * the file and uri is left as it was.
     */
    public boolean setUri(Context context, Uri uri) {
        path = PathResolver.getDecodedPath(context, uri);
        if (path == null) {//无法获取文件实际路径时,改用uri
            status = 2;
            this.uri = uri;
            return false;
        } else {//成功解析路径
            File file = new File(path);
            setDateModified(file.lastModified());
            setSize(file.length());
            setDesplayName(file.getName());
            return true;
        }
    }

    public long getDateModified() {
        // Folders report their directory's modification time, read fresh on each call.
        return this.isFolder() ? new File(getFolderDir()).lastModified() : dateModified;
    }

    public String getWidth() {
        return width;
    }

    /**
     * Runs initWH when either dimension is missing, then parses; an empty or unparsable value
     * yields 0.
     */
    public int getWidthInt() {
        if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
            initWH();
        }
        int result = 0;
        try {
            result = Integer.parseInt(width);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Swaps the stored dimensions, so 4000x3000 becomes 3000x4000.
     */
    public void replaceWH() {
        String temp = width;
        width = height;
        height = temp;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    /**
     * Same lazy fill and 0 fallback as getWidthInt, applied to the height.
     */
    public int getHeightInt() {
        if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
            initWH();
        }
        int result = 0;
        try {
            result = Integer.parseInt(height);
        } catch (Exception e) {
        }
        return result;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * inJustDecodeBounds makes BitmapFactory read only the header, so no pixel memory is
     * allocated. If decoding fails, the decoder leaves outWidth and outHeight at -1 and
     * outMimeType null, so width becomes "-1". On the Uri branch an IOException is printed and the
     * fields stay unchanged; in every case the done flag is set.
     */
    private void invodeDecodeFile() {
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(
                    path,
                    opts
            );
            width = opts.outWidth + "";
            height = opts.outHeight + "";
            mimeType = opts.outMimeType;
            mIsGIf = "image/gif".equals(opts.outMimeType);
        } else if (uri != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            try (InputStream is = App.getContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(is,
                        null,
                        opts
                );
                width = opts.outWidth + "";
                height = opts.outHeight + "";
                mimeType = opts.outMimeType;
                mIsGIf = "image/gif".equals(opts.outMimeType);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        isInvokeDecodeFile = true;
    }

    /**
     * The first call uses the bounds decode. Later calls with a dimension still empty read the
     * EXIF image width and length tags instead, and those may themselves be null.
     */
    private void initWH() {
        if (!isInvokeDecodeFile) {
            invodeDecodeFile();
        } else {
            if (getExifInterface() != null) {
                width = getExifInterface().getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                height = getExifInterface().getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            }
        }
    }

    /**
     * Formats the size as "1920x1080" after the same lazy fill; a missing value prints as "null".
     */
    public String getResolution() {
        if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
            initWH();
        }
        return width + "x" + height;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public String getFolderid() {
        return folderid;
    }

    public void setFolderid(String folderid) {
        this.folderid = folderid;
    }

    /**
     * Any non-empty folderid makes this a folder, which changes getDesplayName, getDateModified
     * and equals.
     */
    public boolean isFolder() {
        return !TextUtils.isEmpty(folderid);
    }

    public String getFolderName() {
        // A folderid such as "x$piccool$Camera" gives "Camera"; without the separator it falls
        // back to desplayName. folderid must be non-null here.
        return folderid.contains(FOLDER_SPLIT) ? folderid.substring(folderid.indexOf(FOLDER_SPLIT) + FOLDER_SPLIT.length()) : desplayName;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getUriString() {
        return uriString;
    }

    public void setUriString(String uriString) {
        this.uriString = uriString;
    }

    public Uri getUri() {
        return uri != null ? uri : Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(
                App.getContext(),
                App.getContext().getPackageName() + ".fileprovider",
                new File(path)
        ) : Uri.fromFile(new File(path));
    }

    public long getSize() {
        return size;
    }

    /**
     * Formats the stored size when it is above 0; otherwise it asks FileUtils about the file at
     * path.
     */
    public String getSizeFormat() {
        return size > 0 ? FormatUtils.formatSize(size) : FileUtils.getFileSize(path);
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. A missing reader, a missing tag,
     * normal, flipped or transposed values all give 0.
     */
    public int readPictureDegree() {
        int degree = 0;
        ExifInterface exifInterface = getExifInterface();
        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        return degree;
    }

    /**
     * Folders match on folderid. Files match when this path equals the other object's getPath,
     * which for a status 2 object is its Uri text; a null path matches nothing.
     */
    @Override
    public boolean equals(Object obj) {
        return isFolder() ? folderid.equals(((Media) obj).getFolderid()) : path != null && path.equals(((Media) obj).getPath());
    }
}
