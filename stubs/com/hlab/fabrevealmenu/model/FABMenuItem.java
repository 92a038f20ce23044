/** Stand-in for FABRevealMenu's FABMenuItem (not served by any registry here): a menu row's title, icon and id. */
package com.hlab.fabrevealmenu.model;

import android.graphics.drawable.Drawable;

public class FABMenuItem {
    private final String title;
    private final Drawable iconDrawable;
    private int id;

    public FABMenuItem(String title, Drawable iconDrawable) {
        this.title = title;
        this.iconDrawable = iconDrawable;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
