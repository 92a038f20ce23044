/** Stand-in for ImmersionBar's BarHide (not served by any registry here): whether init() hides or shows the system bars. */
package com.gyf.barlibrary;

public enum BarHide {
    /**
     * Only two values; the library's BarHide also has FLAG_HIDE_STATUS_BAR and
     * FLAG_HIDE_NAVIGATION_BAR.
     */
    FLAG_HIDE_BAR, FLAG_SHOW_BAR
}
