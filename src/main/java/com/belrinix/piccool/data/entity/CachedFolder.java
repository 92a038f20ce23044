/*
 * A Media subtype stored as one row of CACHED_FOLDER through CachedFolderDao. It keeps its own
 * copies of the Media fields and overrides the getters and setters, so the DAO reads and writes
 * only these copies. The constructor that copies a Media flattens at most three child paths into
 * the single sub string. handleSubs turns that string back into child Media objects, so it has to
 * run after a row is loaded and before getSubs is used.
 */
package com.belrinix.piccool.data.entity;

import android.text.TextUtils;

import com.belrinix.piccool.data.MediaRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存的文件夹易Media有部分重叠
 */
public class CachedFolder extends Media {
    /**
     * Hides the inherited path field: code that reads the field directly through a Media reference
     * sees the inherited one, while getPath here returns this one.
     */
    protected String path = null ;

    private String folderid ;
    private String mediaType ;
    private String desplayName = "" ;
    private String width ;
    private String height ;
    private long size = -1 ;
    private int status = 0 ;
    private String sub ;

    /**
     * Splits sub on SEPARATOR, which String.split treats as a regular expression, and replaces the
     * child list with one Media per piece that carries only a path. A null sub throws
     * NullPointerException; an empty sub yields one child with an empty path.
     */
    public void handleSubs() {
        String[] paths = this.sub.split(MediaRepository.SEPARATOR);

        ArrayList<Media> files = new ArrayList<>();
        for (String path : paths) {
            Media file = new Media();
            file.setPath(path);

            files.add(file);
        }
        this.setSubs(files);
    }

    public CachedFolder() {
    }

    public CachedFolder(Media media){
        this.path = media.path;
        this.folderid = media.getFolderid();
        this.desplayName = media.getDesplayName();
        this.mediaType = media.getMediaType();
        this.width = media.getWidth();
        this.height = media.getHeight();
        this.size = media.getSize();
        this.status = media.getStatus();

        //最多保存前三个子项的路径
        if(media.getSubs() != null) {
            List<String> subPaths = new ArrayList<>();
            // With five children, i runs from 0 to 2 and only those three paths are kept; with an
            // empty list, the joined sub is an empty string rather than null.
            for (int i = 0; i < 3 && i<media.getSubs().size(); i++) {
                subPaths.add(media.getSubs().get(i).getPath());
            }
            this.sub = TextUtils.join(MediaRepository.SEPARATOR, subPaths);
        } else {
            // Without a child list, the folder's own path becomes its single stored child, which
            // handleSubs later restores as one child.
            this.sub = media.path;
        }

    }

    /**
     * Sets every field exactly as given, which CachedFolderDao.readEntity relies on; sub stays a
     * joined string.
     */
    public CachedFolder(String path, String folderid, String mediaType, String desplayName,
                        String width, String height, long size, int status, String sub) {
        this.path = path;
        this.folderid = folderid;
        this.mediaType = mediaType;
        this.desplayName = desplayName;
        this.width = width;
        this.height = height;
        this.size = size;
        this.status = status;
        this.sub = sub;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getFolderid() {
        return folderid;
    }

    @Override
    public void setFolderid(String folderid) {
        this.folderid = folderid;
    }

    @Override
    public String getMediaType() {
        return mediaType;
    }

    @Override
    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public String getDesplayName() {
        return desplayName;
    }

    @Override
    public void setDesplayName(String desplayName) {
        this.desplayName = desplayName;
    }

    @Override
    public String getWidth() {
        return width;
    }

    @Override
    public void setWidth(String width) {
        this.width = width;
    }

    @Override
    public String getHeight() {
        return height;
    }

    @Override
    public void setHeight(String height) {
        this.height = height;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }
}
