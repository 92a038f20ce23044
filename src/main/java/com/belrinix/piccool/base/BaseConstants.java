/*
 * Holds the preference key strings. Stored values are read and written under these strings, so a
 * constant's name need not match its value; e.g. DELETE_ALERT is stored under show_date, and code
 * should go through the constant.
 */
package com.belrinix.piccool.base;

/**
 * 常量：偏好设置的键（键值沿用已保存的字符串），成对的键共用一个值
 */
public class BaseConstants {
    public interface PrefKeys {
        String DEFAULT_SORT_ORDER = "default_sort_order";
        String MEDIA_TYPE_FILTER = "media_type_filter";
        String SORT_ORDER = "sort_order";
        String GRID_COLUMNS = "grid_columns";
        String FOLDER_COLUMNS = "folder_columns";
        /**
         * SPAN_COUNT is the same string as FOLDER_COLUMNS, so both read and write one stored
         * value.
         */
        String SPAN_COUNT = FOLDER_COLUMNS;
        String HOME_PAGE = "home_page";
        String CROP_THUMBNAILS = "crop_thumbnails";
        String FLOAT_MENU = "float_menu";
        String BOTTOM_BAR = "bottom_bar";
        String NAV_BAR = "nav_bar";
        String FOLDER_LAYER = "show_sub_folders";
        String TRANSITION = "hide_empty_folders";
        String DELETE_ALERT = "show_date";
        String NO_DONATION = "show_size";
        String PARSER = "show_folder_count";
        String CLICK_HELPER = "show_hidden_files";
        String BOTTOM_DETAIL = "show_hidden_folders";
        String USE_RECYCLE_BIN = "use_recycle_bin";
        String EXCLUDED_DIRS = "excluded_dirs";
        String FOLDER_ORDER = "folder_order";
        String SCANNED_FOLDERS = "scanned_folders";
    }
}
