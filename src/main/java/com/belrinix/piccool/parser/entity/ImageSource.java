/*
 * Scraping rules for one image site and its tabs, passed between screens as parcels. ImageSource
 * holds the site-wide rules: list selector, item thumbnail and name, page URL, total pages,
 * gallery image and next-page rules, and image request headers. Each Tabs has its own URL and may
 * override any rule. handleSubs gives every tab the parent URL as host, fills the rules a tab
 * leaves null and makes relative tab URLs absolute. It must run before a tab's host or handleUrl
 * is used. Header maps travel as JSON strings and are parsed lazily.
 */
package com.belrinix.piccool.parser.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrinix.piccool.parser.core.PageRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageSource implements Parcelable {

    private String title = "";
    private String url = "";
    // icon网址
    private String logo = "";
    // 图片列表
    private String listImg;

    // Media name
    private String itemImgName;
    // 图片缩略图地址
    private String itemImgUrl;

    /**
     * Rule for an item's own image URLs, used by the list screen only when the item has no page
     * URL.
     */
    private String itemPageImgUrl;

    // 图片请求需要header
    private Map<String, String> itemImgHeader;
    // 显示同组图片的页面网址
    private String pageUrl;
    // 总页数
    private String totalPage;
    // 图集页面中的图片地址
    private String pageImgUrl;
    // 多页图下一页网址
    private String pageNextUrl;
    // 多页图图片总数
    private String pageTotalImg;

    private List<Tabs> tabs;
    /**
     * Header JSON as read from a parcel; it is parsed into itemImgHeader on the first
     * getItemImgHeaderMap call.
     */
    private String itemImgHeaderStr;


    /**
     * Fields are read in the same order writeToParcel writes them, so a change must be made in
     * both places.
     */
    protected ImageSource(Parcel in) {
        title = in.readString();
        url = in.readString();
        logo = in.readString();
        listImg = in.readString();
        itemImgName = in.readString();
        itemImgUrl = in.readString();
        itemPageImgUrl = in.readString();
        itemImgHeaderStr = in.readString();
        pageUrl = in.readString();
        totalPage = in.readString();
        pageImgUrl = in.readString();
        pageNextUrl = in.readString();
        pageTotalImg = in.readString();
        // The Tabs class loader lets the list elements be unparceled as Tabs.
        tabs = in.readArrayList(Tabs.class.getClassLoader());
    }

    /**
     * Pushes this source's URL and rules into every tab, and a null tab list does nothing. Tabs
     * keep the values copied at that moment, so a later change to the source reaches them only
     * through another call.
     */
    public void handleSubs() {
        if (tabs != null) {
            for (Tabs sub : tabs) {
                sub.setImageSource(this);
            }
        }
    }

    /**
     * Empty titles are ignored, so the title stays at least the empty string.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.endsWith("/")) {
                url += '/';
            }
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            this.url = url;
        }
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        if (!TextUtils.isEmpty(logo)) {
            this.logo = logo;
        }
    }

    public void setListImg(String listImg) {
        this.listImg = listImg;
    }

    public String getListImg() {
        return listImg;
    }

    public void setItemImgName(String itemImgName) {
        this.itemImgName = itemImgName;
    }

    public String getItemImgName() {
        return itemImgName;
    }

    public void setItemImgUrl(String itemImgUrl) {
        this.itemImgUrl = itemImgUrl;
    }

    public String getItemImgUrl() {
        return itemImgUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public void setPageImgUrl(String pageImgUrl) {
        this.pageImgUrl = pageImgUrl;
    }

    public String getPageImgUrl() {
        return pageImgUrl;
    }

    /**
     * Empty JSON is ignored; invalid JSON prints the trace and keeps the previous map.
     */
    public void setItemImgHeader(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                itemImgHeader = new Gson().fromJson(json, PageRequest.MAP_TYPE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the map as JSON, or null when there is none; going through getItemImgHeaderMap first
     * means a parceled header string counts too.
     */
    public String getItemImgHeader() {
        if(getItemImgHeaderMap() != null){
            try {
                return new Gson().toJson(itemImgHeader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses once and caches. The returned map is the live field, so a caller that adds entries
     * changes this source.
     */
    public Map<String, String> getItemImgHeaderMap() {
        if (itemImgHeader == null && !TextUtils.isEmpty(itemImgHeaderStr)) {
            try {
                itemImgHeader = new Gson().fromJson(itemImgHeaderStr, PageRequest.MAP_TYPE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return itemImgHeader;
    }

    public String getPageNextUrl() {
        return pageNextUrl;
    }

    public void setPageNextUrl(String pageNextUrl) {
        this.pageNextUrl = pageNextUrl;
    }

    public String getPageTotalImg() {
        return pageTotalImg;
    }

    public void setPageTotalImg(String pageTotalImg) {
        this.pageTotalImg = pageTotalImg;
    }

    public void setTabs(List<Tabs> tabs) {
        this.tabs = tabs;
    }

    public List<Tabs> getTabs() {
        return tabs;
    }

    public String getItemPageImgUrl() {
        return itemPageImgUrl;
    }

    public void setItemPageImgUrl(String itemPageImgUrl) {
        this.itemPageImgUrl = itemPageImgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Headers are written as JSON and come back in itemImgHeaderStr; tabs are written with
     * writeList, each through its own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(logo);
        dest.writeString(listImg);
        dest.writeString(itemImgName);
        dest.writeString(itemImgUrl);
        dest.writeString(itemPageImgUrl);
        dest.writeString(getItemImgHeader());
        dest.writeString(pageUrl);
        dest.writeString(totalPage);
        dest.writeString(pageImgUrl);
        dest.writeString(pageNextUrl);
        dest.writeString(pageTotalImg);
        dest.writeList(tabs);
    }

    /**
     * Parcelable entry point; every parcel read goes through the reading constructor.
     */
    public static final Creator<ImageSource> CREATOR = new Creator<ImageSource>() {
        @Override
        public ImageSource createFromParcel(Parcel in) {
            return new ImageSource(in);
        }

        @Override
        public ImageSource[] newArray(int size) {
            return new ImageSource[size];
        }
    };

    /**
     * One tab of a source: its own URL and optional rule overrides, the host and inherited rules
     * filled in by setImageSource, and a string variable map.
     */
    public static class Tabs implements Parcelable {
        /**
         * The parent source URL; handleUrl joins root-relative links to it, and GlideUrlBuilder
         * sends it as Referer.
         */
        private String host;


        private String title;
        private String url;
        // 图片列表
        private String listImg;

        // Media name
        private String itemImgName;

        // 图片缩略图地址
        private String itemImgUrl;

        private String itemPageImgUrl;

        // 图片请求需要header
        private Map<String, String> itemImgHeader;

        // 显示同组图片的页面网址
        private String pageUrl;
        // 总页数
        private String totalPage;
        // 图集页面中的图片地址
        private String pageImgUrl;
        // 多页图下一页网址
        private String pageNextUrl;
        // 多页图图片总数
        private String pageTotalImg;


        private String itemImgHeaderStr;
        /**
         * JSON form of variableMap; this string is what gets parceled, and the map is rebuilt from
         * it on demand.
         */
        private String variable;
        private Map<String, String> variableMap;

        /**
         * Read order matches writeToParcel below; variableMap itself is not parceled.
         */
        protected Tabs(Parcel in) {
            host = in.readString();
            title = in.readString();
            url = in.readString();
            listImg = in.readString();
            itemImgName = in.readString();
            itemImgUrl = in.readString();
            itemPageImgUrl = in.readString();
            itemImgHeaderStr = in.readString();
            pageUrl = in.readString();
            totalPage = in.readString();
            pageImgUrl = in.readString();
            pageNextUrl = in.readString();
            pageTotalImg = in.readString();
            variable = in.readString();
        }

        /**
         * Always overwrites host. Each other rule is inherited only when the tab's value is null,
         * so an empty string set on the tab blocks inheritance. Headers are inherited when the tab
         * has none, by passing the parent map through JSON.
         */
        public void setImageSource(ImageSource imageSource) {
            setHost(imageSource.getUrl());
            if (getListImg() == null) {
                setListImg(imageSource.getListImg());
            }
            if (getItemImgUrl() == null) {
                setItemImgUrl(imageSource.getItemImgUrl());
            }
            if (getItemPageImgUrl() == null) {
                setItemPageImgUrl(imageSource.getItemPageImgUrl());
            }
            if (getItemImgName() == null) {
                setItemImgName(imageSource.getItemImgName());
            }
            if (TextUtils.isEmpty(getItemImgHeader())) {
                setItemImgHeader(imageSource.getItemImgHeader());
            }
            if (getPageUrl() == null) {
                setPageUrl(imageSource.getPageUrl());
            }
            if (getTotalPage() == null) {
                setTotalPage(imageSource.getTotalPage());
            }
            if (getPageImgUrl() == null) {
                setPageImgUrl(imageSource.getPageImgUrl());
            }
            if (getPageNextUrl() == null) {
                setPageNextUrl(imageSource.getPageNextUrl());
            }
            if (getPageTotalImg() == null) {
                setPageTotalImg(imageSource.getPageTotalImg());
            }
            // A relative tab URL is joined to the parent URL, one slash between them; a null tab
            // URL throws here.
            if (!getUrl().startsWith("http")) {
                boolean slash = getUrl().startsWith("/") && imageSource.getUrl().endsWith("/");
                setUrl(imageSource.getUrl() + (slash ? getUrl().substring(1) : getUrl()));
            }
        }

        /**
         * Resolves a scraped link. Null or empty gives an empty string, and a link longer than 4
         * characters that starts with http (any case) is kept. A root-relative link is joined to
         * host without its leading slash, assuming host ends in a slash. Any other link replaces
         * the last path segment of baseUrl.
         */
        public String handleUrl(String baseUrl, String url) {
            if (TextUtils.isEmpty(url)) {
                url = "";
            } else if (url.length() > 4 && url.substring(0, 4).equalsIgnoreCase("http")) {
                // 已是完整网址
            } else if (url.startsWith("/")) {
                url = getHost() + url.substring(1);
            } else {

                if (baseUrl.endsWith("/")) {
                    url = baseUrl + url;
                } else {
                    url = baseUrl.substring(0, baseUrl.lastIndexOf("/") + 1) + url;
                }
            }
            return url;
        }

        public String getVariable() {
            return variable;
        }

        public void setVariable(String variable) {
            this.variable = variable;
        }

        /**
         * Creates the map on first use, after getVariableMap has parsed any existing variable
         * string. It then writes the whole map back into variable so the change survives
         * parceling. Example: with no variable, putVariable("k","v") leaves variable as {"k":"v"}.
         */
        public void putVariable(String key, String value) {
            if (getVariableMap() == null) {
                variableMap = new HashMap<>();
            }
            variableMap.put(key, value);
            variable = new Gson().toJson(variableMap);
        }

        /**
         * Parses lazily and caches; unlike the header getters, a Gson parse error here is not
         * caught and reaches the caller.
         */
        public Map<String, String> getVariableMap() {
            if (variableMap == null && !TextUtils.isEmpty(variable)) {
                variableMap = new Gson().fromJson(variable, PageRequest.MAP_TYPE);
            }
            return variableMap;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setListImg(String listImg) {
            this.listImg = listImg;
        }

        public String getListImg() {
            return listImg;
        }

        public void setItemImgName(String itemImgName) {
            this.itemImgName = itemImgName;
        }

        public String getItemImgName() {
            return itemImgName;
        }

        public void setItemImgUrl(String itemImgUrl) {
            this.itemImgUrl = itemImgUrl;
        }

        public String getItemImgUrl() {
            return itemImgUrl;
        }

        public void setPageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
        }

        public String getPageUrl() {
            return pageUrl;
        }

        public void setTotalPage(String totalPage) {
            this.totalPage = totalPage;
        }

        public String getTotalPage() {
            return totalPage;
        }

        public void setPageImgUrl(String pageImgUrl) {
            this.pageImgUrl = pageImgUrl;
        }

        public String getPageImgUrl() {
            return pageImgUrl;
        }

        /**
         * Same rules as ImageSource.setItemImgHeader: empty input is ignored, and bad JSON keeps
         * the old map.
         */
        public void setItemImgHeader(String json) {
            if (!TextUtils.isEmpty(json)) {
                try {
                    itemImgHeader = new Gson().fromJson(json, PageRequest.MAP_TYPE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public String getItemImgHeader() {
            if(getItemImgHeaderMap() != null){
                try {
                    return new Gson().toJson(itemImgHeader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Cached after the first parse and returned live, which is why GlideUrlBuilder copies it
         * before adding defaults.
         */
        public Map<String, String> getItemImgHeaderMap() {
            if (itemImgHeader == null && !TextUtils.isEmpty(itemImgHeaderStr)) {
                try {
                    itemImgHeader = new Gson().fromJson(itemImgHeaderStr, PageRequest.MAP_TYPE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return itemImgHeader;
        }

        public String getItemPageImgUrl() {
            return itemPageImgUrl;
        }

        public void setItemPageImgUrl(String itemPageImgUrl) {
            this.itemPageImgUrl = itemPageImgUrl;
        }

        public String getPageNextUrl() {
            return pageNextUrl;
        }

        public void setPageNextUrl(String pageNextUrl) {
            this.pageNextUrl = pageNextUrl;
        }

        public String getPageTotalImg() {
            return pageTotalImg;
        }

        public void setPageTotalImg(String pageTotalImg) {
            this.pageTotalImg = pageTotalImg;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order must stay in step with the Tabs(Parcel) constructor, with variable written
         * last.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(host);
            dest.writeString(title);
            dest.writeString(url);
            dest.writeString(listImg);
            dest.writeString(itemImgName);
            dest.writeString(itemImgUrl);
            dest.writeString(itemPageImgUrl);
            dest.writeString(getItemImgHeader());
            dest.writeString(pageUrl);
            dest.writeString(totalPage);
            dest.writeString(pageImgUrl);
            dest.writeString(pageNextUrl);
            dest.writeString(pageTotalImg);
            dest.writeString(variable);
        }

        public static final Creator<Tabs> CREATOR = new Creator<Tabs>() {
            @Override
            public Tabs createFromParcel(Parcel in) {
                return new Tabs(in);
            }

            @Override
            public Tabs[] newArray(int size) {
                return new Tabs[size];
            }
        };
    }
}
