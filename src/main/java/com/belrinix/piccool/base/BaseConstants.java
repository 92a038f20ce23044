package com.belrinix.piccool.base;

/**
 * 常量：偏好设置的键，成对的键共用一个值
 */
public class BaseConstants {
    public interface PrefKeys {
        String DEFAULT_SORT_ORDER = "default_sort_order";
        String MEDIA_TYPE_FILTER = "media_type_filter";
        String SORT_ORDER = "sort_order";
        String GRID_COLUMNS = "grid_columns";
        String FOLDER_COLUMNS = "folder_columns";
        String SPAN_COUNT = FOLDER_COLUMNS;
        String HOME_PAGE = "home_page";
        String CROP_THUMBNAILS = "crop_thumbnails";
        String SHOW_THUMBNAILS = CROP_THUMBNAILS;
        String FLOAT_MENU = "float_menu";
        String GROUP_BY_DATE = FLOAT_MENU;
        String BOTTOM_BAR = "bottom_bar";
        String CONFIRM_DELETE = BOTTOM_BAR;
        String NAV_BAR = "nav_bar";
        String STATUS_BAR_TINTED = NAV_BAR;
        String SHOW_SUB_FOLDERS = "show_sub_folders";
        String HIDE_EMPTY_FOLDERS = "hide_empty_folders";
        String SHOW_DATE = "show_date";
        String SHOW_SIZE = "show_size";
        String SHOW_FOLDER_COUNT = "show_folder_count";
        String SHOW_HIDDEN_FILES = "show_hidden_files";
        String SHOW_HIDDEN_FOLDERS = "show_hidden_folders";
        String USE_RECYCLE_BIN = "use_recycle_bin";
        String EXCLUDED_DIRS = "excluded_dirs";
        String FOLDER_ORDER = "folder_order";
        String SCANNED_FOLDERS = "scanned_folders";
    }
}
