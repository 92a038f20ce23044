package com.belrinix.piccool.parser.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One web gallery in a tab's list: path is its thumbnail URL; its images come from pageUrl, or
 * from pageImgUrls when it has no page.
 */
public class Media extends com.belrinix.piccool.data.entity.Media {
    private String pageUrl;
    private ArrayList<String> pageImgUrls;

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public ArrayList<String> getPageImgUrls() {
        return pageImgUrls;
    }

    /**
     * Keeps its own copy, so later changes to the caller's list do not show here. A null list
     * throws.
     */
    public void setPageImgUrls(List<String> pageImgUrls) {
        this.pageImgUrls = new ArrayList<>(pageImgUrls);
    }
}
