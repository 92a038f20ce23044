/** Stand-in for FABRevealMenu's OnFABMenuSelectedListener (not served by any registry here); id is the selected row's index. */
package com.hlab.fabrevealmenu.listeners;

import android.view.View;

public interface OnFABMenuSelectedListener {
    void onMenuItemSelected(View view, int id);
}
